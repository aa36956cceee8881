/*
 * Exposes static entry points that forward coroutine creation, interception and the suspended
 * marker to CoroutineBuilders and CoroutineIntrinsics, adding no logic of its own.
 */
package coroutine;

import app.async.Unit;

import continuation.Continuation;

import function.Function1;
import function.Function2;

public final class CoroutineSupport extends CoroutineIntrinsics {
    public static <T> Continuation<Unit> createCoroutine(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> completion) {
        return CoroutineBuilders.createCoroutine(block, completion);
    }

    public static <R, T> Continuation<Unit> createCoroutineWithReceiver(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return CoroutineBuilders.createCoroutineWithReceiver(block, receiver, completion);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return CoroutineBuilders.intercepted(continuation);
    }

    /**
     * Calls the superclass method by class name, so callers can reach it through this type as
     * well.
     */
    public static Object getCoroutineSuspended() {
        return CoroutineIntrinsics.getCoroutineSuspended();
    }
}
