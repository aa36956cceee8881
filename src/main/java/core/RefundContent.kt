/*
 * Draws the refund balance screen from RefundViewModel: the amount and a button to pay it out,
 * buttons to the settlement record and to the refunded orders, and a list of the balance's
 * records. Links open through openDeepLink with the view model's dataStore, and the buttons call
 * the view model.
 */
package core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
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
import com.zalrirex.shopping.R
import util.asState
import util.formatPrice
import util.openDeepLink
import w9.OrderLinks

/** The balance with its changes (a change of an order opens it), paying it out, the withdrawals and the orders refunded. */
@Composable
fun RefundContent(viewModel: RefundViewModel) {
    // Nothing is drawn until the balance has a value; each new value recomposes the whole screen.
    val balance = viewModel.balance.asState().value ?: return
    val view = LocalView.current
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.balance_title), fontSize = 16.sp)
        Text(formatPrice(balance.amount), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Button(onClick = { viewModel.requestRefund() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(R.string.balance_withdraw))
        }
        Row {
            // The settlement record opens by its fixed deep link and not through the view model.
            OutlinedButton(onClick = { view.openDeepLink(OrderLinks.SETTLE_RECORD, viewModel.dataStore) }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.balance_history))
            }
            OutlinedButton(onClick = { viewModel.showRefundOrders() }, modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                Text(stringResource(R.string.balance_orders))
            }
        }
        LazyColumn {
            // A record with an order id opens that order's detail when tapped; a record without
            // one can't be tapped.
            items(balance.recordsList) { record ->
                Column(Modifier.fillMaxWidth()
                    .clickable(enabled = record.orderId.isNotBlank()) { view.openDeepLink(OrderLinks.orderDetail(record.orderId), viewModel.dataStore) }
                    .padding(vertical = 8.dp)) {
                    Row {
                        Text(record.reason, Modifier.weight(1f))
                        Text(formatPrice(record.amount), fontWeight = FontWeight.Bold)
                    }
                    // With a blank order id this line shows only the date and a trailing space.
                    Text("${record.date} ${record.orderId}", fontSize = 13.sp)
                }
                Divider()
            }
        }
    }
}
