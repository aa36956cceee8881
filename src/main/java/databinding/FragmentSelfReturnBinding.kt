/*
 * Wraps the self-return layout: a Compose host, a submit text and a loading bar, looked up once in
 * inflate.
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

/** View binding of res/layout/fragment_self_return.xml (a return the member sends back). */
class FragmentSelfReturnBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val submitButton: TextView,
    val loadingView: ContentLoadingProgressBar,
) : ViewBinding {
    /**
     * Always the view created in inflate; rootView is a val and is never re-inflated.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSelfReturnBinding {
            // Returns the inflated root because attachToRoot is false.
            val root = inflater.inflate(R.layout.fragment_self_return, parent, false)
            if (attachToParent) parent?.addView(root)
            // Lookups must match the constructor order: compose, then submit_button, then
            // loading_view.
            return FragmentSelfReturnBinding(root, root.findViewById(R.id.compose), root.findViewById(R.id.submit_button), root.findViewById(R.id.loading_view))
        }
    }
}
