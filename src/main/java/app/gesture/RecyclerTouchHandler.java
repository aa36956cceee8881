/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks without a gesture
 * detector. Each onInterceptTouchEvent call updates the down position, down time and moved flag.
 * On release, a touch that never left the slop becomes a click or a long click, depending on how
 * long it was held. The child under the release point and its adapter position then go to the
 * listener. The other two listener methods do nothing.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchHandler implements RecyclerView.OnItemTouchListener {
    public interface SwipeListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private SwipeListener listener;
    private int downX;
    private int downY;
    private int touchSlop;
    private boolean tapPending = false;
    private boolean longPressPending = false;
    private boolean moved = false;

    private long downTime;

    public RecyclerTouchHandler(Context context, RecyclerTouchHandler.SwipeListener listener){
        // Scaled slop in pixels; a move must exceed it on either axis to stop the release counting
        // as a click.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();
                // Reset on each press so movement from an earlier gesture cannot cancel this one.
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8, going from x=100 to x=109 gives 9 > 8, so the release
                // will not count as a click.
                if(Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop){
                    // It has moved
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press held longer than one second counts as a long click
                if (!moved){
                    if (System.currentTimeMillis() - downTime > 1000) {
                        longPressPending = true;
                    } else {
                        tapPending = true;
                    }
                }
                break;
        }
        // The pending flag is set and consumed within the same up event, using the release point
        // to find the child.
        if(tapPending) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Cleared before the null check so a release over empty space does not carry the click
            // into a later event.
            tapPending = false;
            if (childView != null) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                // Returning true makes the RecyclerView intercept the release, so its children do
                // not get it as a normal up event.
                return true;
            }
        } else if (longPressPending) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            longPressPending = false;
            if (childView != null) {
                listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Not implemented
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Not implemented
    }
}
