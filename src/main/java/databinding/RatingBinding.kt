/*
 * Binds the rating layout: a list, a loading bar stored as stateView, a pull-to-refresh layout, a
 * title text and a scroll-to-top button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.ScrollTopButton

/** View binding of res/layout/rating.xml (RatingFragment). */
class RatingBinding private constructor(
    private val rootView: View,
    val recycler: RecyclerView,
    val stateView: ContentLoadingProgressBar,
    val swipeRefresh: SwipeRefreshLayout,
    val titleView: TextView,
    val scrollTop: ScrollTopButton,
) : ViewBinding {
    /**
     * Same view for every call: the root made in inflate.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RatingBinding {
            // Inflated detached so v is the layout root the constructor stores.
            val v = inflater.inflate(R.layout.rating, parent, false)
            if (attachToParent) parent?.addView(v)
            // Lookups in constructor order; state_view must be a ContentLoadingProgressBar to fit
            // its field.
            return RatingBinding(v, v.findViewById(R.id.recycler), v.findViewById(R.id.state_view), v.findViewById(R.id.swipe_refresh),
                v.findViewById(R.id.title_view), v.findViewById(R.id.scroll_top))
        }
    }
}
