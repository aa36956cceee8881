package util

import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Drops the pager's adapter, so its pages and their views can go with the screen's view. */
fun ViewPager2.release() {
    adapter = null
}

fun RecyclerView.release() {
    adapter = null
}

/** A count badge: hidden at 0, "99+" above 99. */
fun showBadgeCount(count: Int, badge: TextView?) {
    badge ?: return
    badge.isVisible = count > 0
    badge.text = if (count > 99) "99+" else count.toString()
}

/** Colours the status and navigation bars, with dark icons when [darkIcons] is true. */
fun Window.updateSystemBars(darkIcons: Boolean, color: Int) {
    statusBarColor = color
    navigationBarColor = color
    WindowInsetsControllerCompat(this, decorView).apply {
        isAppearanceLightStatusBars = darkIcons
        isAppearanceLightNavigationBars = darkIcons
    }
}

/** Sets the view's width to [size] and its horizontal margins to [margin] (pixels). */
fun View.setSize(size: Int, margin: Int) {
    val params = layoutParams ?: return
    params.width = size
    params.height = size
    if (params is android.view.ViewGroup.MarginLayoutParams) {
        params.marginStart = margin
        params.marginEnd = margin
    }
    layoutParams = params
}
