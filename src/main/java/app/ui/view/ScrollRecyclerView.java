/*
 * A RecyclerView that turns off over-scroll effects and change animations and filters which touch
 * gestures it takes from its children. Moves that are mostly horizontal are never intercepted, so
 * child views keep them. A release that has moved beyond the touch slop on both axes is
 * intercepted outright. Every other event goes to the normal RecyclerView decision while the view
 * is enabled.
 */
package app.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecyclerView extends RecyclerView {

    public ScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        ((androidx.recyclerview.widget.SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        getItemAnimator().setChangeDuration(0);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() ;
    }

    private float startX = 0, startY = 0;
    private float touchSlop = 0 ;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            int action = event.getAction() ;
            switch( action ) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX() ;
                    startY = event.getY() ;
                    break ;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getX() - startX  ;
                    float deltaY = event.getY() - startY ;
                    /* 水平方向移動時不攔截事件 */
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 手指移動的X值
                    deltaX = event.getX() - startX ;
                    // 手指移動的Y值
                    deltaY = event.getY() - startY ;

                    /* 兩個方向都超過 touchSlop 時攔截事件 */
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) > touchSlop) {
                        return true;
                    }
            }
        } catch ( Exception ignored ) {
        }
        // Exceptions above are swallowed, so a failure falls through to the enabled check and the
        // superclass decision.
        res = isEnabled() && super.onInterceptTouchEvent(event);
        return res;
    }
}
