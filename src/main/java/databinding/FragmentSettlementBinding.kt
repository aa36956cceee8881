/*
 * Binds the settlement layout to a Compose host and a loading bar, both found by id once the tree
 * exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_settlement.xml. */
class FragmentSettlementBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettlementBinding {
            // The parent only supplies LayoutParams for the root here; the root is not added to it
            // yet.
            val root = inflater.inflate(R.layout.fragment_settlement, parent, false)
            if (attachToParent) parent?.addView(root)
            // Both ids must exist in fragment_settlement with these view types.
            return FragmentSettlementBinding(root, root.findViewById(R.id.compose), root.findViewById(R.id.loading))
        }
    }
}
