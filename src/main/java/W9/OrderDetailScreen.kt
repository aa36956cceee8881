/*
 * Renders one OrderEvent from OrderDetailViewModel.order as a scrolling page. It shows the header,
 * the item lines, the amounts and the recipient, then an action button for each flag the order
 * carries. Product, receipt and refund-tracking taps only set the view model's one-time live data
 * for the fragment to act on. Tracking, return form and returns open deep links. Rating navigates
 * straight away through the nav controller that owns this view.
 */
package W9

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.Navigation
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.rating.RatingAddingFragment
import util.asState
import util.formatPrice
import util.openDeepLink
import w9.OrderLinks

/** An order: status, lines (a tap opens the product), amounts, recipient, and what may be done with it. */
@Composable
fun OrderDetailScreen(viewModel: OrderDetailViewModel) {
    // Nothing is drawn until loadOrder succeeds and sets order; after a failed load the page stays
    // blank.
    val order = viewModel.order.asState().value ?: return
    val view = LocalView.current
    // A plain Column with verticalScroll composes every item line at once, which suits an order's
    // short item list.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.order_number_of, order.id), fontWeight = FontWeight.Bold)
        Text(order.status, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A blank status note takes no row at all.
        if (order.statusNote.isNotBlank()) Text(order.statusNote)
        Text(order.placedAt, fontSize = 13.sp)
        Divider(Modifier.padding(vertical = 8.dp))
        order.cartInfo.itemsList.forEach { item ->
            Column(Modifier.fillMaxWidth().clickable { viewModel.openProduct(item) }.padding(vertical = 6.dp)) {
                Text(item.name, fontWeight = FontWeight.Bold)
                Row {
                    // An item in Red, size M, quantity 2 reads "Red / M x2", with its formatted
                    // subtotal on the right.
                    Text("${item.color} / ${item.size} x${item.quantity}", Modifier.weight(1f))
                    Text(formatPrice(item.subtotal))
                }
            }
        }
        Divider(Modifier.padding(vertical = 8.dp))
        Text(stringResource(R.string.checkout_shipping_fee, formatPrice(order.shippingFee)))
        Text(stringResource(R.string.checkout_total, formatPrice(order.total)), fontWeight = FontWeight.Bold)
        Text(order.payment)
        Text("${order.recipient} ${order.phone}")
        Text(order.address)
        Divider(Modifier.padding(vertical = 8.dp))
        // Each flag is checked on its own, so any combination of buttons can appear, always in
        // this order.
        if (order.canTrack) Action(R.string.order_action_tracking) { view.openDeepLink(OrderLinks.logistics(order.id), viewModel.dataStore) }
        if (order.canRate) Action(R.string.order_action_rate) {
            // findNavController needs this view to sit under a NavController; the order's cart
            // info is passed to the rating screen.
            RatingAddingFragment.launch(Navigation.findNavController(view), order.id, order.cartInfo)
        }
        if (order.canReturn) Action(R.string.order_action_return) { view.openDeepLink(OrderLinks.returnForm(order.id), viewModel.dataStore) }
        if (order.hasReturns) Action(R.string.order_action_returns) { view.openDeepLink(OrderLinks.returns(order.id), viewModel.dataStore) }
        // hasReceipt is protobuf field presence, so the button shows only when a receipt was set.
        // openReceipt then republishes the current order through receipt.
        if (order.hasReceipt()) Action(R.string.order_action_receipt) { viewModel.openReceipt() }
        // The refund data is fetched asynchronously; a failure ends up in the view model's
        // message, not here.
        if (order.canTrackRefund) Action(R.string.order_action_refund_tracking) { viewModel.openRefundTracking() }
    }
}

@Composable
private fun Action(text: Int, onClick: () -> Unit) {
    // Full-width outlined button labelled by the string resource id in text.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) { Text(stringResource(text)) }
}
