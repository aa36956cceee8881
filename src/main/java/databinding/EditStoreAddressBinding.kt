/*
 * Binds the store address edit layout to a compose host and a loading bar, both looked up by id
 * once inside inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_edit_store_address.xml. */
class EditStoreAddressBinding private constructor(
    private val rootView: View,
    val compose: ComposeView,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    /**
     * ViewBinding's root, the inflated view.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EditStoreAddressBinding {
            // The parent is passed only so the root's layout params are built for it. Attaching
            // waits for the next line.
            val root = inflater.inflate(R.layout.fragment_edit_store_address, parent, false)
            if (attachToParent) parent?.addView(root)
            return EditStoreAddressBinding(root, root.findViewById(R.id.compose), root.findViewById(R.id.loading))
        }
    }
}
