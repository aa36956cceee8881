/*
 * Binds the shipment-tracking layout: carrier and tracking-number texts, a list and a loading bar.
 * Besides the lookups, inflate gives the list a layout manager, so the returned list is ready for
 * an adapter.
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

/** View binding of res/layout/logistics_detail.xml (a shipment's tracking). */
class LogisticsDetailBinding private constructor(
    private val rootView: View,
    val logisticsCompany: TextView,
    val trackingNumber: TextView,
    val recyclerView: RecyclerView,
    val loadingView: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LogisticsDetailBinding {
            val root = inflater.inflate(R.layout.logistics_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            // Kept in a local so it is configured before the binding is built.
            val list = root.findViewById<RecyclerView>(R.id.recycler_view)
            // LinearLayoutManager defaults to vertical; without a layout manager a RecyclerView
            // lays out no items.
            list.layoutManager = LinearLayoutManager(root.context)
            return LogisticsDetailBinding(root, root.findViewById(R.id.logistics_company), root.findViewById(R.id.tracking_number), list,
                root.findViewById(R.id.loading_view))
        }
    }
}
