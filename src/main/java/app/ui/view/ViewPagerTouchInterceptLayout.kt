/*
 * Wraps one scrollable child inside a ViewPager2 and keeps the pager from taking drags while the
 * child can still scroll along the pager's axis. Each touch event routed through
 * onInterceptTouchEvent runs handleTouchEvent. That method records the down point, then on each
 * move compares slop-scaled deltas to decide whether the pager may intercept.
 */
package app.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

open class ViewPagerTouchInterceptLayout(context: Context) : RelativeLayout(context) {
    /**
     * Distance in pixels a finger must travel before a move counts as a drag.
     */
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX: Float = 0f
    private var initialY: Float = 0f
    private var viewPager: ViewPager2? = null
    companion object

    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private val parentViewPager: ViewPager2?
        get() {
            // Walks up the ancestors until it reaches a ViewPager2, giving null if there is none.
            var view: View? = parent as? View
            while (view != null && view !is ViewPager2) {
                view = view.parent as? View
            }
            return view as? ViewPager2
        }

    private fun canScrollInOrientation(orientation: Int, direction: Float): Boolean {
        // A finger moving left gives a negative delta, which becomes +1 here, so the check asks
        // whether the child can scroll toward its right or bottom.
        val actualDirection = -Math.signum(direction).toInt()

        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(actualDirection) ?: false
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(actualDirection) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    // Decides whether the parent may intercept the gesture, so that the child can scroll along the pager's axis
    private fun handleTouchEvent(event: MotionEvent) {
        // An ancestor pager takes precedence over one set through setCustomViewPager; with
        // neither, the event is left alone.
        val orientation =
            parentViewPager?.orientation ?: viewPager?.orientation ?: return
        // If the child cannot scroll either way on this axis, the pager keeps its normal
        // behaviour.
        val scrollPossible = canScrollInOrientation(orientation, -1f) ||
                canScrollInOrientation(orientation, 1f)
        if (!scrollPossible)
            return

        if (event.action == MotionEvent.ACTION_DOWN) {
            initialX = event.x
            initialY = event.y
            // Claims the gesture at touch-down so the pager cannot intercept before the direction
            // is known.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val deltaX = event.x - initialX
            val deltaY = event.y - initialY

            val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // The pager-axis delta is halved, so a horizontal pager only counts a move as
            // horizontal when dx exceeds twice dy. For example, dx=40 and dy=30 give 20 and 30,
            // which counts as a cross-axis drag.
            val scaledDeltaX = abs(deltaX) * if (isHorizontal) 0.5f else 1f
            val scaledDeltaY = abs(deltaY) * if (isHorizontal) 1f else 0.5f

            if (scaledDeltaX > touchSlop || scaledDeltaY > touchSlop) {
                // A drag mostly across the pager's axis is released to the parent.
                if (isHorizontal == (scaledDeltaY > scaledDeltaX)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Along the axis, the child keeps the drag only if it can still scroll that
                    // way; at its edge, the pager takes over.
                    if (canScrollInOrientation(orientation, if (isHorizontal) deltaX else deltaY))
                        parent.requestDisallowInterceptTouchEvent(true)
                    else
                        parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        handleTouchEvent(event)
        return super.onInterceptTouchEvent(event)
    }

    fun setCustomViewPager(viewPager: ViewPager2) {
       this.viewPager = viewPager
    }
}
