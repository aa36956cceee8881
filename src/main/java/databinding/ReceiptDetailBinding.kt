/*
 * Binds the e-invoice layout: a Compose host and an action text, both looked up once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/receipt_detail.xml (an order's e-invoice). */
class ReceiptDetailBinding private constructor(
    private val rootView: View,
    val composeView: ComposeView,
    val actionButton: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ReceiptDetailBinding {
            // attachToRoot false keeps the return value as the layout root.
            val root = inflater.inflate(R.layout.receipt_detail, parent, false)
            // A null parent leaves the root detached.
            if (attachToParent) parent?.addView(root)
            // compose_view and action_button fill composeView and actionButton, in that order.
            return ReceiptDetailBinding(root, root.findViewById(R.id.compose_view), root.findViewById(R.id.action_button))
        }
    }
}
