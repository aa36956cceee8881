/*
 * Inflates the order detail layout and keeps its root and two views found by id; callers go
 * through inflate because the constructor is private.
 */
package u9

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_order_detail.xml: b the order's Compose content, d its loading spinner. */
class FragmentOrderDetailBinding private constructor(
    private val rootView: View,
    val b: ComposeView,
    val d: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOrderDetailBinding {
            // Inflating with attachToParent false still applies the parent's layout params; the
            // root is added on the next line only when asked, and a null parent skips that.
            val root = inflater.inflate(R.layout.fragment_order_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentOrderDetailBinding(root, root.findViewById(R.id.b), root.findViewById(R.id.d))
        }
    }
}
