/*
 * Binds the card page layout to a WebView and a progress bar. inflate builds the tree and resolves
 * both once, so the fragment holds no lookups.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_credit_card.xml (the card page; the field names are the view ids). */
class FragmentCreditCardBinding private constructor(
    private val rootView: View,
    val c: WebView,
    val b: ContentLoadingProgressBar,
) : ViewBinding {
    /**
     * Root of the inflated layout.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCreditCardBinding {
            val root = inflater.inflate(R.layout.fragment_credit_card, parent, false)
            // With attachToParent true and a non-null parent, the root is added after inflation;
            // otherwise the caller attaches it.
            if (attachToParent) parent?.addView(root)
            return FragmentCreditCardBinding(
                root,
                root.findViewById(R.id.c),
                root.findViewById(R.id.b),
            )
        }
    }
}
