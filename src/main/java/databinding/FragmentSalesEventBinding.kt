/*
 * Inflates the sales-event layout and wraps its root together with six child views: a pager, a
 * list, a loading bar, a quick-link view, a header and a tab strip. The private constructor leaves
 * inflate as the only way to build it, so every instance points into one freshly inflated tree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.QuickLinkView

/** View binding of res/layout/fragment_sales_event.xml (SalesEventFragment). */
class FragmentSalesEventBinding private constructor(
    private val rootView: View,
    val pager: ViewPager2,
    val recycler: RecyclerView,
    val loader: ContentLoadingProgressBar,
    val quickLinks: QuickLinkView,
    val header: View,
    val tabs: TabLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSalesEventBinding {
            // Passing the parent lets the inflater turn the root's layout attributes into
            // LayoutParams; attaching is left to the next line.
            val v = inflater.inflate(R.layout.fragment_sales_event, parent, false)
            if (attachToParent) parent?.addView(v)
            return FragmentSalesEventBinding(v, v.findViewById(R.id.pager), v.findViewById(R.id.recycler), v.findViewById(R.id.loader),
                v.findViewById(R.id.quick_links), v.findViewById(R.id.header), v.findViewById(R.id.tabs))
        }
    }
}
