/*
 * Inflates the search-result layout and binds seven children of its root: a pager, a mode image,
 * keyword and title texts, a tab strip, a quick-link view and a loading bar.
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
import com.zalrirex.shopping.ui.view.QuickLinkView

/** View binding of res/layout/fragment_search_result.xml (SearchResultFragment). */
class FragmentSearchResultBinding private constructor(
    private val rootView: View,
    val pager: ViewPager2,
    val mode: ImageView,
    val keyword: TextView,
    val tabLayout: TabLayout,
    val quickLink: QuickLinkView,
    val loading: ContentLoadingProgressBar,
    val title: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchResultBinding {
            // With attachToRoot false, inflate returns the new root rather than the parent, which
            // is what the constructor stores.
            val v = inflater.inflate(R.layout.fragment_search_result, parent, false)
            if (attachToParent) parent?.addView(v)
            // Arguments follow constructor order, so tab_layout feeds tabLayout and quick_link
            // feeds quickLink.
            return FragmentSearchResultBinding(v, v.findViewById(R.id.pager), v.findViewById(R.id.mode), v.findViewById(R.id.keyword),
                v.findViewById(R.id.tab_layout), v.findViewById(R.id.quick_link), v.findViewById(R.id.loading), v.findViewById(R.id.title))
        }
    }
}
