/*
 * Detects a horizontal swipe toward the right and finishes the activity through
 * ZalrirexApplication.finishActivity. It also lets callers ask whether a swipe is currently
 * allowed. onDown clears the recorded direction. The first onScroll of a gesture records Left or
 * Right when horizontal movement outweighs vertical. onFling checks that record before comparing
 * the distance with a share of the screen width taken in the constructor. The remaining callbacks
 * only log and defer to the base class.
 */
package app.gesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import app.util2.AppUtils;

import state.ScreenInfo;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    // Minimum horizontal swipe distance, in percent of the screen width.
    private int swipeThreshold = 15;

    /**
     * Once lock() sets it, canSwipe refuses gestures recorded as horizontal.
     */
    private boolean locked=false;
    private boolean firstScroll=true;
    /**
     * Stays empty until the first scroll of a gesture finds mainly horizontal movement; a mainly
     * vertical first scroll leaves it empty.
     */
    private String direction="";
    private ScreenInfo tracker;


    private Context context;

    public SwipeGestureListener(Context context, Object... attributes) {
        this.context = context;
        // Screen size is taken once here and its width is used for every fling check.
        tracker =AppUtils.getScreenSize();

    }

    /**
     * Returns false only while locked and the current gesture was recorded as Left or Right;
     * vertical or undecided gestures stay allowed.
     */
    public boolean canSwipe() {
        if(locked)
            if(direction=="Left" || direction=="Right")
                return false;

        return true;
    }

    public void lock() {

        locked = true;

    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d("MyGestectorListener", "onDoubleTap");
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Log.d("MyGestuorListener", "onDoubleTapEvent");
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reset per gesture so the next onScroll decides the direction afresh.
        firstScroll = true;
        direction = "";
        Log.d("GesturectorListener", "onDown");
        return super.onDown(e);
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float diffX, diffY;
        Log.d("MyGtureDetectorListener", "onFling,horizon="+direction);
        // Without both start and end events no distance can be measured, so the base class handles
        // the fling.
        if(e1==null || e2==null)
        {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        else {

            // A horizontal fling from left to right closes the screen
            if(direction=="Right")
            {
                diffX = Math.abs(e1.getX()-e2.getX());
                diffY = Math.abs(e1.getY()-e2.getY());

                double viewWidth = tracker.width;

                // Example: on a 1080-pixel-wide screen the bar is 1080 / 100 * 15 = 162, so a
                // fling must cover more than 162 pixels across and more across than down.
                if (diffX > AppUtils.ceilToInt((double) viewWidth / 100 * swipeThreshold) && diffX > diffY) {
                    ZalrirexApplication.finishActivity(context);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("MyGestDetectorListener", "onLongPress");
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x,y;
        if(e1==null || e2==null)
        {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        else {
            // Only the first scroll event of a gesture decides its direction
            if(firstScroll)
            {
                // Start minus current: a positive x means the finger moved left, so going from 100
                // to 40 gives 60 and records Left.
                x = (e1.getX() - e2.getX());
                y = (e1.getY() - e2.getY());
                if (Math.abs(x) > Math.abs(y)) {
                    if (x > 0) {
                        direction = "Left";
                    }
                    if (x < 0) {
                        direction = "Right";
                    }
                } else {
                    Math.abs(x);
                    Math.abs(y);
                }
                // Cleared even when no direction was set, so a gesture that starts vertically is
                // never recorded as Right later.
                firstScroll = false;
            }

            Log.d("MyGestureDtorListener", "onScroll");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d("MyGesteDetectorListener", "onShowPress");
        super.onShowPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d("MyGesturtorListener", "onSingleTapConfirmed");
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d("GesturectorListener", "onSingleTapUp");
        return super.onSingleTapUp(e);
    }


}
