/*
 * Binds the overseas address edit layout to its swipe-refresh container and compose host. inflate
 * creates the tree and resolves both by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_edit_oversea_address.xml. */
class EditOverseaAddressBinding private constructor(
    private val rootView: View,
    val refreshLayout: SwipeRefreshLayout,
    val compose: ComposeView,
) : ViewBinding {
    /**
     * The root from inflate, as ViewBinding requires.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EditOverseaAddressBinding {
            val root = inflater.inflate(R.layout.fragment_edit_oversea_address, parent, false)
            // The inflater never attaches the root. When asked, it is added here, and a null
            // parent silently skips this step.
            if (attachToParent) parent?.addView(root)
            return EditOverseaAddressBinding(root, root.findViewById(R.id.refresh_layout), root.findViewById(R.id.compose))
        }
    }
}
