/*
 * Inflates the cart layout and exposes eleven views: a title bar, checkout, back-home and
 * select-all texts, a pull-to-refresh layout, a list, a selection bar, a total-price text,
 * separate empty and content views, and an announcement view. Nothing here shows or hides views,
 * so choosing between the empty and content views is up to the code holding the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.AnnouncementView
import com.zalrirex.shopping.ui.view.TitleBar

/** View binding of res/layout/fragment_shopping_cart.xml (the cart tab). */
class FragmentShoppingCartBinding private constructor(
    private val rootView: View,
    val toolbar: TitleBar,
    val checkout: TextView,
    val refreshLayout: SwipeRefreshLayout,
    val backHome: TextView,
    val selectAll: TextView,
    val recyclerView: RecyclerView,
    val selectionBar: View,
    val totalPrice: TextView,
    val emptyView: View,
    val contentView: View,
    val announce: AnnouncementView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentShoppingCartBinding {
            // attachToRoot false keeps root as the inflated layout; adding happens on the next
            // line.
            val root = inflater.inflate(R.layout.fragment_shopping_cart, parent, false)
            if (attachToParent) parent?.addView(root)
            // Eleven lookups in constructor order; refresh_layout, recycler_view and total_price
            // map to refreshLayout, recyclerView and totalPrice.
            return FragmentShoppingCartBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.checkout),
                root.findViewById(R.id.refresh_layout),
                root.findViewById(R.id.back_home),
                root.findViewById(R.id.select_all),
                root.findViewById(R.id.recycler_view),
                root.findViewById(R.id.selection_bar),
                root.findViewById(R.id.total_price),
                root.findViewById(R.id.empty_view),
                root.findViewById(R.id.content_view),
                root.findViewById(R.id.announce),
            )
        }
    }
}
