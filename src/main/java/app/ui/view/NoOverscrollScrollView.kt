/*
 * Builds a NestedScrollView whose over-scroll mode is set to never during construction, so no edge
 * effect shows.
 */
package app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

open class NoOverscrollScrollView(context: Context, attributeSet: AttributeSet?) :
    NestedScrollView(context, attributeSet) {

    /**
     * Code-only constructor: a null attribute set sends it through the same init block.
     */
    constructor(context: Context) : this(context, null)

    init {
        disableOverScroll()
    }

    private fun disableOverScroll() {
        this.overScrollMode = OVER_SCROLL_NEVER
    }
}
