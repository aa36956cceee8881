/*
 * Binds the special-issue layout: a Compose host, a reset image, a header toggle, a loading bar, a
 * title bar, a category bar and a quick-link view. The static inflate both builds the tree and
 * resolves these seven views, so all fields refer to one inflation for the binding's whole life.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.QuickLinkView
import com.zalrirex.shopping.ui.view.TitleBar
import widget.HeaderToggleView

/** View binding of res/layout/fragment_special_issue.xml (SpecialIssueFragment). */
class FragmentSpecialIssueBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val resetButton: ImageView,
    val headerToggle: HeaderToggleView,
    val loading: ContentLoadingProgressBar,
    val titleBar: TitleBar,
    val categoryBar: View,
    val quickLink: QuickLinkView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSpecialIssueBinding {
            val v = inflater.inflate(R.layout.fragment_special_issue, parent, false)
            // Added to the parent only when asked and when a parent is given.
            if (attachToParent) parent?.addView(v)
            // Seven lookups in constructor order; header_toggle and category_bar feed headerToggle
            // and categoryBar.
            return FragmentSpecialIssueBinding(v, v.findViewById(R.id.compose), v.findViewById(R.id.reset_button), v.findViewById(R.id.header_toggle),
                v.findViewById(R.id.loading), v.findViewById(R.id.title_bar), v.findViewById(R.id.category_bar), v.findViewById(R.id.quick_link))
        }
    }
}
