/*
 * Binds the bank account form to its title bar, compose host and loading bar, each found by id
 * when inflate runs, so the screen does no lookups of its own.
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

/** View binding of res/layout/edit_account.xml (the bank account form). */
class EditAccountBinding private constructor(
    private val rootView: View,
    val titleBar: TitleBar,
    val compose: ComposeView,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EditAccountBinding {
            val root = inflater.inflate(R.layout.edit_account, parent, false)
            if (attachToParent) parent?.addView(root)
            // The title bar, compose host and loading bar are passed in constructor order, and
            // each id is looked up in edit_account.
            return EditAccountBinding(root, root.findViewById(R.id.title_bar), root.findViewById(R.id.compose), root.findViewById(R.id.loading))
        }
    }
}
