package util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Setup of the K screens' pagers. */
object PagerHelper {
    /** A pager that keeps its neighbours and never shows the overscroll glow. */
    fun setup(pager: ViewPager2) {
        pager.offscreenPageLimit = pager.offscreenPageLimit.coerceAtLeast(1)
        clearEdgeEffect(pager)
    }

    fun attachAdapter(pager: ViewPager2, adapter: RecyclerView.Adapter<*>) {
        pager.adapter = adapter
    }

    fun clearEdgeEffect(pager: ViewPager2) {
        (pager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
    }

    /** Pages beside the current one are drawn at [scale] of its size. */
    fun setPageScale(pager: ViewPager2, scale: Float) {
        pager.setPageTransformer { page, position ->
            val s = 1f - (1f - scale) * kotlin.math.abs(position).coerceAtMost(1f)
            page.scaleX = s
            page.scaleY = s
        }
    }
}
