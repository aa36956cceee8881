/*
 * Binds the return form layout to a product list, two buttons and a progress bar. Unlike the other
 * bindings, inflate also gives the list its layout manager.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_multiple_return.xml (the return form). */
class FragmentMultipleReturnBinding private constructor(
    private val rootView: View,
    val rvProducts: RecyclerView,
    val btBackInto: TextView,
    val btReturnSubmit: TextView,
    val uiStateBackInto: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMultipleReturnBinding {
            val root = inflater.inflate(R.layout.fragment_multiple_return, parent, false)
            if (attachToParent) parent?.addView(root)
            // The list is looked up first, with its type given explicitly, because it must be
            // configured before the binding is built.
            val list = root.findViewById<RecyclerView>(R.id.rv_products)
            // A vertical LinearLayoutManager is set here, so callers only need to attach an
            // adapter. Without a layout manager, the RecyclerView would lay out no items.
            list.layoutManager = LinearLayoutManager(root.context)
            return FragmentMultipleReturnBinding(root, list, root.findViewById(R.id.bt_back_into), root.findViewById(R.id.bt_return_submit),
                root.findViewById(R.id.ui_state_back_into))
        }
    }
}
