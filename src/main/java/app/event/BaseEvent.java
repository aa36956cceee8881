/*
 * Base for these events: a typed data payload, a silent flag, and helpers that post the event to
 * the default EventBus, plain or sticky.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseEvent<T> {
    public T data;
    public boolean silent = false;

    public BaseEvent() {
    }

    public BaseEvent(T data) {
        this.data = data;
    }

    public BaseEvent(boolean silent) {
        this.silent = silent;
    }

    public void postEvent() {
        postEventUnlessSilent(false);
    }

    /**
     * Posts unless the argument is true; the silent field itself is not read.
     */
    public void postEventUnlessSilent(boolean silent) {
        if (!silent) EventBus.getDefault().post(this);
    }

    public void postStickyEvent() {
        postStickyEventUnlessSilent(false);
    }

    /**
     * Sticky posts are also kept for subscribers that register later.
     */
    public void postStickyEventUnlessSilent(boolean silent) {
        if (!silent) EventBus.getDefault().postSticky(this);
    }
}
