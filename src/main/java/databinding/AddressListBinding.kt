/*
 * Binds the address list layout: a selection toggle, add-address, add-card and delete buttons, a
 * compose host and a loading bar, each found by id once in inflate.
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

/** View binding of res/layout/fragment_address_list.xml. */
class AddressListBinding private constructor(
    private val rootView: View,
    val selectionToggle: TextView,
    val compose: ComposeView,
    val addAddressButton: TextView,
    val addCreditCardButton: TextView,
    val deleteButton: TextView,
    val loadingView: ContentLoadingProgressBar,
) : ViewBinding {
    /**
     * Returns the inflated root, which the caller sets as its content.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AddressListBinding {
            val root = inflater.inflate(R.layout.fragment_address_list, parent, false)
            if (attachToParent) parent?.addView(root)
            // The arguments are positional and five of them are TextViews. Swapping two ids here
            // would still compile but would wire the wrong button to each field.
            return AddressListBinding(
                root,
                root.findViewById(R.id.selection_toggle),
                root.findViewById(R.id.compose),
                root.findViewById(R.id.add_address_button),
                root.findViewById(R.id.add_credit_card_button),
                root.findViewById(R.id.delete_button),
                root.findViewById(R.id.loading_view),
            )
        }
    }
}
