package app.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A decorator of Android {@link android.content.Context Context} to hook
 * {@link android.view.WindowManager WindowManager} of
 * {@link android.content.Context#getApplicationContext() ApplicationContext}.
 * <p>
 * It is used to handle
 * {@link android.view.WindowManager.BadTokenException BadTokenException}
 * and to notify the listener about it.
 */
public class ToastContextWrapper extends ContextWrapper {

    /**
     * May stay null. A bad-token failure in addView is then dropped without any notice.
     */
    private ToastCallback listener;

    /**
     * The toast is kept only so it can be handed back to the listener when its window cannot be
     * added.
     */
    ToastContextWrapper(Context baseContext, Toast msg) {
        super(baseContext);
        toast = msg;
    }

    private Toast toast;

    public void setListener(ToastCallback listener) {
        this.listener = listener;
    }

    /**
     * <p>
     * All of calls but calling on
     * {@link android.content.Context#getApplicationContext()}
     * , will be delegated to the
     * {@link android.content.ContextWrapper#getBaseContext()} .
     * </p>
     */
    @Override
    public Context getApplicationContext() {
        // A new wrapper is made on every call. The WINDOW_SERVICE hook applies only to lookups
        // made through this application context. getSystemService on this wrapper itself still
        // reaches the base context directly.
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
    }

    /**
     * A {@link android.content.ContextWrapper ContextWrapper} for
     * {@link android.content.Context Context} to expose
     * {@link android.view.WindowManagerImpl WindowManagerImpl} delegate.
     * <p>
     * Any methods for
     * {@link android.content.Context#getSystemService(String) getSystemService}
     * , will be delegated to the
     * {@link android.content.ContextWrapper#getBaseContext()} unless the
     * service name is {@link android.content.Context#WINDOW_SERVICE
     * WINDOW_SERVICE}.
     * </p>
     * <p>
     * When
     * {@link android.content.Context#getSystemService(String) getSystemService}
     * is called and the service name is
     * {@link android.content.Context#WINDOW_SERVICE WINDOW_SERVICE}, a
     * {@link WindowManagerWrapper WindowManagerWrapper} instance would be
     * returned.
     * </p>
     *
     * @see android.content.Context
     * @see android.view.WindowManagerImpl
     * @see android.content.Context#WINDOW_SERVICE
     */
    private final class ApplicationContextWrapper extends ContextWrapper {

        private ApplicationContextWrapper(Context base) {
            super(base);
        }

        /**
         * <p>
         * If the service name is
         * {@link android.content.Context#WINDOW_SERVICE WINDOW_SERVICE}, then a
         * {@link WindowManagerWrapper WindowManagerWrapper} instance would be
         * returned.
         * </p>
         */
        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                // A fresh WindowManagerWrapper is made for each lookup. Its only state is the
                // delegate, so instances are interchangeable.
                return new WindowManagerWrapper(
                        (WindowManager) getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }

    /**
     * A {@link android.view.WindowManager WindowManager} decorator to hook
     * {@link android.view.WindowManager#addView(android.view.View,
     * android.view.ViewGroup.LayoutParams) addView} and notify the given
     * listener when it fails with a bad token.
     *
     * @see android.view.WindowManagerImpl
     * @see android.view.WindowManagerImpl#addView(android.view.View,
     * android.view.ViewGroup.LayoutParams)
     */
    private final class WindowManagerWrapper implements WindowManager {

        private final WindowManager windowManager;

        private WindowManagerWrapper(WindowManager base) {
            windowManager = base;
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Any Throwable is caught, so addView never throws to its caller. Only
            // BadTokenException is reported, and only to a listener set at that moment.
            try {
                windowManager.addView(view, params);
            } catch (WindowManager.BadTokenException ignore) {
                // The listener field is read when the failure happens, so a listener set after
                // construction still gets the call.
                if (listener != null) {
                    listener.onCallback(toast);
                }
            } catch (Throwable ignore) {
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return windowManager.getDefaultDisplay();
        }

        /**
         * Only addView is guarded. Removal and layout updates let the delegate's exceptions pass
         * through.
         */
        @Override
        public void removeView(View view) {
            windowManager.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            windowManager.removeViewImmediate(view);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            windowManager.updateViewLayout(view, params);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        /**
         * A system method of the framework's WindowManager (not in the public SDK), so it carries
         * no @Override; it is passed on like the others.
         */
        public Region getCurrentImeTouchRegion() {
            return windowManager.getCurrentImeTouchRegion();
        }
    }
}
