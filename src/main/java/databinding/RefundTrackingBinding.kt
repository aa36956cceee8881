/*
 * Binds the refund-tracking layout to its single Compose host.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/refund_tracking.xml (a refund's progress). */
class RefundTrackingBinding private constructor(private val rootView: View, val composeView: ComposeView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RefundTrackingBinding {
            // Inflated detached so root is the layout's own top view.
            val root = inflater.inflate(R.layout.refund_tracking, parent, false)
            // Attaching is a separate step so the stored root never becomes the parent.
            if (attachToParent) parent?.addView(root)
            // Only compose_view is bound; other views in the layout stay reachable through
            // getRoot.
            return RefundTrackingBinding(root, root.findViewById(R.id.compose_view))
        }
    }
}
