package app.scroll;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls can be given a fixed duration. Until setSpeed is called each scroll
 * keeps the duration its caller asks for.
 */
public class SpeedScroller extends Scroller {
    /**
     * Duration of every scroll in milliseconds; below 0 while not set.
     */
    private int duration = -1;

    public SpeedScroller(Context context) {
        super(context);
    }

    public void setSpeed(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if (duration >= 0) {
            super.startScroll(startX, startY, dx, dy, duration);
        } else {
            super.startScroll(startX, startY, dx, dy);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration >= 0 ? this.duration : duration);
    }
}
