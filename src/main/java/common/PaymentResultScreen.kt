/*
 * Draws the order result page from the view model's order LiveData and shows only the order number
 * until the order arrives. The page makes no server calls itself: its buttons only set the
 * paymentRequested or navigateHome flags in the view model. The pay button appears only when the
 * order is both in a payable state and uses an online payment type.
 */
package common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.asState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import proto.PaymentOrder
import proto.PaymentType
import util.displayTitle
import util.formatPrice
import util.label

/**
 * The result page of order [orderId]: its state, payment and total; an order waiting for (or
 * failed) payment by card or LINE Pay can be paid from here.
 */
@Composable
fun ComposeScreen(viewModel: CartViewModel, orderId: String) {
    val context = LocalContext.current
    val order = viewModel.order.asState().value
    Column(Modifier.fillMaxWidth().padding(24.dp)) {
        Text(stringResource(R.string.checkout_order_number, orderId), fontSize = 16.sp)
        if (order != null) {
            Text(order.displayTitle(context), Modifier.padding(vertical = 12.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.checkout_payment, order.paymentType.label(context)))
            Text(stringResource(R.string.checkout_total, formatPrice(order.total)))
            if (order.address.isNotBlank()) Text("${order.recipient} ${order.address}")
            // Both conditions must hold: a failed LINE Pay order gets the button, while an
            // awaiting order with any other payment type gets none.
            val payable = order.state == PaymentOrder.State.STATE_AWAITING_PAYMENT || order.state == PaymentOrder.State.STATE_PAYMENT_FAILED
            val online = order.paymentType == PaymentType.PAYMENT_TYPE_CREDIT_CARD ||
                order.paymentType == PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC ||
                order.paymentType == PaymentType.PAYMENT_TYPE_LINE_PAY
            if (payable && online) {
                Button({ viewModel.paymentRequested.value = true }, Modifier.fillMaxWidth().padding(top = 16.dp).testTag("pay")) {
                    // The label follows the state: repay after a failed payment, and the plain
                    // payment label while payment is still awaited.
                    Text(stringResource(if (order.state == PaymentOrder.State.STATE_PAYMENT_FAILED) R.string.repay else R.string.payment))
                }
            }
        }
        // This button shows whether or not the order has loaded.
        OutlinedButton({ viewModel.navigateHome.value = true }, Modifier.fillMaxWidth().padding(top = 16.dp).testTag("home")) {
            Text(stringResource(R.string.continue_shopping))
        }
    }
}
