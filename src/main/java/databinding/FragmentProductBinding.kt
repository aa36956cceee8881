/*
 * Binds the product page layout to a paging list, an add-to-cart button with a cart badge, a
 * favourite checkbox, toolbar background, service, cart and back views, a scroll-to-top button and
 * an image, all resolved by id in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.PagerRecyclerView
import com.zalrirex.shopping.ui.view.ScrollTopButton

/** View binding of res/layout/fragment_product.xml (ProductFragment). */
class FragmentProductBinding private constructor(
    private val rootView: View,
    val recycler: PagerRecyclerView,
    val addToCart: TextView,
    val cartBadge: TextView,
    val favorite: CheckBox,
    val toolbarBackground: View,
    val service: View,
    val cart: View,
    val back: View,
    val scrollTop: ScrollTopButton,
    val flyImage: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentProductBinding {
            val v = inflater.inflate(R.layout.fragment_product, parent, false)
            // The root is attached by hand, and only on request.
            if (attachToParent) parent?.addView(v)
            // Eleven arguments go in by position. Four are plain View, so swapping the
            // toolbar_background, service, cart or back ids here still compiles but binds the
            // wrong view.
            return FragmentProductBinding(
                v, v.findViewById(R.id.recycler), v.findViewById(R.id.add_to_cart), v.findViewById(R.id.cart_badge),
                v.findViewById(R.id.favorite), v.findViewById(R.id.toolbar_background), v.findViewById(R.id.service),
                v.findViewById(R.id.cart), v.findViewById(R.id.back), v.findViewById(R.id.scroll_top), v.findViewById(R.id.fly_image),
            )
        }
    }
}
