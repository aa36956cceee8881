/*
 * A SwipeRefreshLayout subclass whose spinner a screen starts and stops with explicit calls, plus
 * a binding that inflates order_list.xml and finds its announcement bar, status tabs, refresh
 * layout and Compose view by id.
 */
package u9

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.ZalrirexTabLayout
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.AnnouncementView

/** A pull-to-refresh whose spinner a screen starts and stops itself. */
class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    fun startRefreshing() {
        // Setting isRefreshing from code shows the spinner without calling the refresh listener;
        // only a user's pull calls it.
        isRefreshing = true
    }

    fun stopRefreshing() {
        isRefreshing = false
    }
}

/** View binding of res/layout/order_list.xml (the order list). */
class OrderListBinding private constructor(
    private val rootView: View,
    val announce: AnnouncementView,
    val orderStateTab: ZalrirexTabLayout,
    val swipeRefreshLayout: RefreshLayout,
    val compose: ComposeView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OrderListBinding {
            // Inflates unattached and adds to the parent only on request. A missing id fails when
            // the binding is constructed, because the fields are non-null.
            val root = inflater.inflate(R.layout.order_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return OrderListBinding(
                root,
                root.findViewById(R.id.announce),
                root.findViewById(R.id.order_state_tab),
                root.findViewById(R.id.swipe_refresh_layout),
                root.findViewById(R.id.compose),
            )
        }
    }
}
