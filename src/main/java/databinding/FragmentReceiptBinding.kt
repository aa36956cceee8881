/*
 * Binds the receipt options layout to a compose host and a text view, both found by id once when
 * inflate runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_receipt.xml (the receipt options; the field names are the view ids). */
class FragmentReceiptBinding private constructor(
    private val rootView: View,
    val c: ComposeView,
    val e: TextView,
) : ViewBinding {
    /**
     * The inflated root, as ViewBinding requires.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReceiptBinding {
            // The inflater gets the parent for layout params but does not attach. The next line
            // adds the root when attachToParent is true.
            val root = inflater.inflate(R.layout.fragment_receipt, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentReceiptBinding(
                root,
                root.findViewById(R.id.c),
                root.findViewById(R.id.e),
            )
        }
    }
}
