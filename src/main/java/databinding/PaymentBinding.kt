/*
 * Binds the payment layout: a Compose host, a submit text, a loading bar and a price text, all
 * resolved in inflate right after the tree is built.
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

/** View binding of res/layout/fragment_payment.xml (the payment step). */
class PaymentBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val submit: TextView,
    val loadingView: ContentLoadingProgressBar,
    val price: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PaymentBinding {
            val root = inflater.inflate(R.layout.fragment_payment, parent, false)
            // Attaching is optional and skipped when parent is null.
            if (attachToParent) parent?.addView(root)
            // Order matters: loading_view goes third and price last, matching the constructor.
            return PaymentBinding(
                root,
                root.findViewById(R.id.compose),
                root.findViewById(R.id.submit),
                root.findViewById(R.id.loading_view),
                root.findViewById(R.id.price),
            )
        }
    }
}
