package com.google.android.material.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

class ZalrirexTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * Null until useGradientIndicator first runs.
     */
    private var savedIndicator: Drawable? = null

    // Replaces the selected-tab indicator with an empty drawable, remembering the first one seen.
    fun useGradientIndicator() {
        // Only the first call stores the current value, so repeated calls never overwrite it with
        // the empty drawable.
        if (savedIndicator == null) savedIndicator = tabSelectedIndicator
        tabSelectedIndicator = GradientDrawable()
        requestLayout()
    }

    // Puts back the indicator remembered by useGradientIndicator, if any.
    fun restoreIndicator() {
        // Skips the layout pass when nothing would change.
        if (tabSelectedIndicator == savedIndicator) return
        savedIndicator?.let { tabSelectedIndicator = it }
        requestLayout()
    }

    fun dispatchScrollState(scrollState: Int) {
        updateViewPagerScrollState(scrollState)
    }
}
