/*
 * Binds the refund layout: a Compose host, a refund text and a loading bar, found by id once the
 * layout is inflated.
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

/** View binding of res/layout/refund.xml (the online account's balance). */
class RefundBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val refundButton: TextView,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RefundBinding {
            // The parent shapes the root's LayoutParams but is not attached to here.
            val root = inflater.inflate(R.layout.refund, parent, false)
            if (attachToParent) parent?.addView(root)
            // The layout must provide compose, refund_button and loading with these view types.
            return RefundBinding(root, root.findViewById(R.id.compose), root.findViewById(R.id.refund_button), root.findViewById(R.id.loading))
        }
    }
}
