/*
 * Binds the product-list layout: a pager, a mode image, a loading bar, a title text and a tab
 * strip, found once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.zalrirex.shopping.R

/** View binding of res/layout/product_list.xml (ProductListFragment). */
class ProductListBinding private constructor(
    private val rootView: View,
    val pager: ViewPager2,
    val mode: ImageView,
    val loading: ContentLoadingProgressBar,
    val title: TextView,
    val tabLayout: TabLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Static for Java callers; builds and binds in one call.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProductListBinding {
            // Returns the layout root, not the parent, because attachToRoot is false.
            val v = inflater.inflate(R.layout.product_list, parent, false)
            if (attachToParent) parent?.addView(v)
            // Five lookups in constructor order; the tab strip's id is tab_layout.
            return ProductListBinding(v, v.findViewById(R.id.pager), v.findViewById(R.id.mode), v.findViewById(R.id.loading),
                v.findViewById(R.id.title), v.findViewById(R.id.tab_layout))
        }
    }
}
