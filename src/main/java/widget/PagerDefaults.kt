package widget

import androidx.viewpager2.widget.ViewPager2

/** The K tab pagers' settings: the page beside the shown one is kept ready, so a swipe shows it at once. */
fun applyDefaults(pager: ViewPager2) {
    pager.offscreenPageLimit = 1
}
