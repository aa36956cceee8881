/*
 * Inflates the address-selection layout and exposes a Compose host, a title bar, a select text and
 * a loading bar, each found by id straight after inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.TitleBar

/** View binding of res/layout/fragment_select_address.xml (the address choice of an order). */
class FragmentSelectAddressBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val toolbar: TitleBar,
    val select: TextView,
    val loadingIndicator: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSelectAddressBinding {
            val root = inflater.inflate(R.layout.fragment_select_address, parent, false)
            // The safe call means a null parent leaves the root unattached even when
            // attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // The layout must hold all four ids with matching view types, since the lookups run
            // only here.
            return FragmentSelectAddressBinding(
                root,
                root.findViewById(R.id.compose),
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.select),
                root.findViewById(R.id.loading_indicator),
            )
        }
    }
}
