/*
 * Holds the views of the bank-account layout, looked up once by id when inflate builds the
 * binding, so callers reach the title, compose host and progress bar directly.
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

/** View binding of res/layout/account.xml (the member's bank accounts). */
class AccountBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val compose: ComposeView,
    val progress: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Lets Java code call AccountBinding.inflate directly instead of through Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AccountBinding {
            // The inflater gets the parent only for layout params. Attaching is done by hand on
            // the next line and is skipped if parent is null.
            val root = inflater.inflate(R.layout.account, parent, false)
            if (attachToParent) parent?.addView(root)
            return AccountBinding(root, root.findViewById(R.id.title), root.findViewById(R.id.compose), root.findViewById(R.id.progress))
        }
    }
}
