/*
 * Binds the rating-entry layout: a list, a submit container, a message text, a submit text and a
 * loading bar.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/rating_adding.xml (reviewing an order's lines). */
class RatingAddingBinding private constructor(
    private val rootView: View,
    val recyclerView: RecyclerView,
    val submitContainer: View,
    val messageText: TextView,
    val submitButton: TextView,
    val loadingView: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RatingAddingBinding {
            val root = inflater.inflate(R.layout.rating_adding, parent, false)
            // Attaches only when asked and a parent is present.
            if (attachToParent) parent?.addView(root)
            // Five lookups in constructor order; submit_container is bound as a plain View, so any
            // view type with that id fits.
            return RatingAddingBinding(root, root.findViewById(R.id.recycler_view), root.findViewById(R.id.submit_container),
                root.findViewById(R.id.message_text), root.findViewById(R.id.submit_button), root.findViewById(R.id.loading_view))
        }
    }
}
