/*
 * Binds the home-collection return layout to a compose host, a submit button and a loading bar,
 * all found by id in inflate before the binding is built.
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

/** View binding of res/layout/fragment_home_pickup.xml (a return collected at home). */
class FragmentHomePickupBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val submitButton: TextView,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    /**
     * Returns the root given to the constructor.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomePickupBinding {
            val root = inflater.inflate(R.layout.fragment_home_pickup, parent, false)
            // The root is attached by hand only when asked and when parent is non-null. The
            // inflater itself never attaches it.
            if (attachToParent) parent?.addView(root)
            return FragmentHomePickupBinding(root, root.findViewById(R.id.compose), root.findViewById(R.id.submit_button), root.findViewById(R.id.loading))
        }
    }
}
