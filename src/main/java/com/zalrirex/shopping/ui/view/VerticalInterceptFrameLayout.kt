/*
 * A frame layout that records where each gesture goes down and, on a move that is more vertical
 * than horizontal, tells its ancestors not to intercept the touch stream.
 */
package com.zalrirex.shopping.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class VerticalInterceptFrameLayout(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    /** Stores the last down coordinates of the event. */
    private var downX: Float = 0f
    private var downY: Float = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        with(e) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = x
                    downY = y
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX: Float = abs(x - downX)
                    val deltaY: Float = abs(y - downY)
                    // Down at (0,0), move to (3,10): deltaY 10 > deltaX 3, so ancestors stop
                    // intercepting; equal deltas do not trigger this.
                    if (deltaY > deltaX)
                        parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // This layout's own decision stays FrameLayout's default.
        return super.onInterceptTouchEvent(e)
    }

}
