/*
 * Binds the return method layout to its single compose host, found by id once in inflate, so the
 * screen reaches it as a field.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_return_method.xml (how a return goes back). */
class FragmentReturnMethodBinding private constructor(private val rootView: View, val compose: ComposeView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReturnMethodBinding {
            val root = inflater.inflate(R.layout.fragment_return_method, parent, false)
            // The root is added only when attachToParent is true and parent is non-null. The
            // inflater never attaches it.
            if (attachToParent) parent?.addView(root)
            return FragmentReturnMethodBinding(root, root.findViewById(R.id.compose))
        }
    }
}
