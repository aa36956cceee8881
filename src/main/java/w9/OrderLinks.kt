package w9

import android.content.Context
import android.net.Uri
import androidx.navigation.NavController
import com.zalrirex.shopping.R
import main.MainViewModel
import proto.Order

/**
 * The links (https://store.example/...) of the order, return and balance screens, as their
 * destinations in res/xml/nav_graph.xml list them; the screens open each other by these.
 */
object OrderLinks {
    private const val BASE = "https://store.example"

    /** The order list on tab [tabCount] - 1 (0: the first tab); a keyword lists the matching orders. */
    fun orders(tabCount: Int = 0, keyword: String = ""): String =
        "$BASE/member/orders?tab=$tabCount&keyword=${Uri.encode(keyword)}"

    fun orderDetail(orderId: String) = "$BASE/member/orderdetail?orderid=${Uri.encode(orderId)}"

    fun logistics(orderId: String) = "$BASE/member/logistics?orderid=${Uri.encode(orderId)}"

    /** The return form of an order: a new return, or a change of the return [returnId]. */
    fun returnForm(orderId: String, returnId: String = "") =
        "$BASE/member/return?orderid=${Uri.encode(orderId)}&id=${Uri.encode(returnId)}"

    fun returns(orderId: String) = "$BASE/member/returntracking?orderid=${Uri.encode(orderId)}"

    const val BALANCE = "$BASE/member/balance"
    const val SETTLE = "$BASE/member/balance/settle"
    const val SETTLE_RECORD = "$BASE/settlerecord"
    const val BANK_ACCOUNTS = "$BASE/member/bankaccounts"
}

/** Where each source of the order screens is reported from. */
enum class TrackingSource { SOURCE_ORDER_LIST, SOURCE_ORDER_DETAIL }

/** The order list's tab title of a state. */
fun label(state: Order.OrderState, context: Context): String = context.getString(
    when (state) {
        Order.OrderState.STATE_WAIT_SELLER_SEND -> R.string.order_state_wait_send
        Order.OrderState.STATE_WAIT_BUYER_CONFIRM -> R.string.order_state_shipped
        Order.OrderState.STATE_WAIT_RATING -> R.string.order_state_wait_rating
        Order.OrderState.STATE_HAS_RETURN -> R.string.order_state_returns
        else -> R.string.order_state_all
    }
)

/** Opens the link a screen left pending in the activity's model (its first part), if the graph knows it. */
fun openDestination(navController: NavController, viewModel: MainViewModel) {
    val link = viewModel.deepLink.value?.first?.takeIf { it.isNotBlank() } ?: return
    val uri = Uri.parse(link)
    if (navController.graph.hasDeepLink(uri)) navController.navigate(uri)
}
