/*
 * Gives typed access to the views of the staggered shop-window layout. The private constructor
 * leaves the companion's inflate as the only way to build one. inflate builds the tree detached,
 * adds it to the parent only when asked and a parent exists, then resolves each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.QuickLinkView
import widget.ShopWindowColumnHolder

/** View binding of res/layout/fragment_staggered_shop_window.xml (StaggeredShopWindowFragment). */
class StaggeredShopWindowBinding private constructor(
    private val rootView: View,
    val progress: ContentLoadingProgressBar,
    val quickLink: QuickLinkView,
    val layout: LinearLayout,
    val title: TextView,
    val columnHolder: ShopWindowColumnHolder,
    val shareButton: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StaggeredShopWindowBinding {
            // Passing parent with attach false lets the parent's layout params apply to the root
            // while the root itself is returned.
            val v = inflater.inflate(R.layout.fragment_staggered_shop_window, parent, false)
            if (attachToParent) parent?.addView(v)
            // Arguments follow the constructor's order, so two ids of the same view type swapped
            // here would bind the wrong views.
            return StaggeredShopWindowBinding(v, v.findViewById(R.id.progress), v.findViewById(R.id.quick_link), v.findViewById(R.id.layout),
                v.findViewById(R.id.title), v.findViewById(R.id.column_holder), v.findViewById(R.id.share_button))
        }
    }
}
