/*
 * ConstraintLayout that records where each touch goes down and, once a later move has travelled
 * further vertically than horizontally, asks its ancestors not to intercept the rest of the
 * gesture, while still returning the default interception result.
 */
package com.zalrirex.shopping.misc

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

class InterceptConstraintLayout(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    private var lastDownX = 0f

    private var lastDownY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownX = e.x
                lastDownY = e.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Both deltas are measured from the down point, so a drag 30 px down and 10 px
                // right of it counts as vertical.
                val deltaX = abs(e.x - lastDownX)
                val deltaY = abs(e.y - lastDownY)
                // Mostly vertical drags keep the parent from taking over the gesture.
                if (deltaY > deltaX) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
