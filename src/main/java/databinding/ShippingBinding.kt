/*
 * Gives typed access to the views of the shipping-step layout, so a screen reads them as fields
 * instead of looking each one up. The inflate factory builds the layout, attaches it only when
 * asked, and resolves every listed child by id once.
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

/** View binding of res/layout/fragment_shipping.xml (the shipping step). */
class ShippingBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val btnNext: TextView,
    val loadingView: ContentLoadingProgressBar,
    val tvPhone: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ShippingBinding {
            // Attach is false here so the call returns the layout's own root, which the binding
            // must hold, while a given parent still supplies its layout params.
            val root = inflater.inflate(R.layout.fragment_shipping, parent, false)
            // With a null parent the root stays detached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return ShippingBinding(
                root,
                root.findViewById(R.id.compose),
                root.findViewById(R.id.btn_next),
                root.findViewById(R.id.loading_view),
                root.findViewById(R.id.tv_phone),
            )
        }
    }
}
