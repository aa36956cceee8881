/*
 * Binds the phone-binding layout to a back button, a title and a compose host. inflate creates the
 * tree and resolves all three by id before the binding exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_bind_phone.xml. */
class BindingLayout private constructor(
    private val rootView: View,
    val backButton: TextView,
    val title: TextView,
    val compose: ComposeView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BindingLayout {
            // The inflater is told not to attach, so it returns the root itself rather than the
            // parent. The next line attaches the root when asked.
            val root = inflater.inflate(R.layout.fragment_bind_phone, parent, false)
            if (attachToParent) parent?.addView(root)
            return BindingLayout(
                root,
                root.findViewById(R.id.back_button),
                root.findViewById(R.id.title),
                root.findViewById(R.id.compose),
            )
        }
    }
}
