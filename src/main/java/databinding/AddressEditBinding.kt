/*
 * Binds the address-edit layout. inflate creates the view tree and looks up the compose host, the
 * address button and the loading bar once, so the screen reads them as fields.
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

/** View binding of res/layout/fragment_edit_address.xml. */
class AddressEditBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val addressButton: TextView,
    val loadingView: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AddressEditBinding {
            val root = inflater.inflate(R.layout.fragment_edit_address, parent, false)
            // With attachToParent true, the root is added to parent here rather than by the
            // inflater. A null parent leaves it unattached without error.
            if (attachToParent) parent?.addView(root)
            return AddressEditBinding(
                root,
                root.findViewById(R.id.compose),
                root.findViewById(R.id.address_button),
                root.findViewById(R.id.loading_view),
            )
        }
    }
}
