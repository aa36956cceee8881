/*
 * A ViewPager whose page scroller is replaced by a SpeedScroller, so its speed can be adjusted
 * through setScrollerSpeed. On a press it tells the parent not to intercept, and keeps that block
 * while the drag is mostly horizontal. It releases the parent once vertical movement dominates.
 * Exceptions in touch handling are swallowed and reported as unhandled, and a disabled pager
 * neither intercepts nor consumes touches.
 */
package app.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.scroll.SpeedScroller;

public class SpeedViewPager extends ViewPager {

    private SpeedScroller scroller;
    private float lastX = 0, lastY = 0;
    private float deltaX = 0, deltaY = 0;

    public SpeedViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        injectScroller();
    }


    private void injectScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            // Puts a SpeedScroller into ViewPager's private field "mScroller" by reflection. If the field
            // is missing, the exception is swallowed and the default scroller stays in place.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            this.scroller = new SpeedScroller(getContext());
            scroller.set(this, this.scroller);
        } catch (Exception e) { }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            res = isEnabled() && super.onInterceptTouchEvent(event);
        } catch ( Exception ex ) {

        }

        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the press point, since lastX and lastY are set only
                    // on ACTION_DOWN. Example: 30 px sideways and 10 px down keeps the parent
                    // blocked.
                    deltaX = Math.abs(event.getX() - lastX);
                    deltaY = Math.abs(event.getY() - lastY);
                    if (deltaX > deltaY) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }

            res = isEnabled() && super.onTouchEvent(event);
        } catch ( Exception ignored ) {
        }

        return res;
    }

    public void setScrollerSpeed(int speed) {
        // Does nothing if the reflection step failed and no SpeedScroller was created.
        if ( scroller != null ) scroller.setSpeed(speed);
    }
}
