/*
 * Binds the order result layout to a compose host, a loading bar and a title bar, each resolved by
 * id inside inflate so the screen reads them as fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.TitleBar

/** View binding of res/layout/fragment_payment_result.xml (the order result). */
class FragmentPaymentResultBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val loadingView: ContentLoadingProgressBar,
    val titleBar: TitleBar,
) : ViewBinding {
    /**
     * The inflated root.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPaymentResultBinding {
            val root = inflater.inflate(R.layout.fragment_payment_result, parent, false)
            // The root is attached here only if asked and parent is non-null.
            if (attachToParent) parent?.addView(root)
            // The positional arguments must follow constructor order: compose host, loading view,
            // then title bar.
            return FragmentPaymentResultBinding(
                root,
                root.findViewById(R.id.compose),
                root.findViewById(R.id.loading_view),
                root.findViewById(R.id.title_bar),
            )
        }
    }
}
