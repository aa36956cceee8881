/*
 * Draws an order's e-invoice as one Compose column: order and invoice numbers, a row per invoice
 * line, then shipping, total, where the invoice was mailed, and a link to the page on invoices.
 * Every amount goes through formatPrice.
 */
package common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import proto.OrderEvent
import util.formatPrice

/** An order's e-invoice: number, lines, shipping and total; [onClick] opens the page on invoices. */
@Composable
fun ReceiptSummary(order: OrderEvent, receipt: OrderEvent.Receipt, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.order_number_of, order.id))
        Text(stringResource(R.string.receipt_number, receipt.number), fontWeight = FontWeight.Bold)
        Divider(Modifier.padding(vertical = 8.dp))
        // One row per invoice line, as "name xquantity" and its amount; an invoice without lines
        // leaves the two dividers next to each other.
        receipt.itemsList.forEach { item ->
            Row(Modifier.fillMaxWidth()) {
                // weight(1f) takes the row's free width, which pushes the amount to the right
                // edge.
                Text("${item.name} x${item.quantity}", Modifier.weight(1f))
                Text(formatPrice(item.amount))
            }
        }
        Divider(Modifier.padding(vertical = 8.dp))
        Text(stringResource(R.string.checkout_shipping_fee, formatPrice(receipt.shipping)))
        Text(stringResource(R.string.checkout_total, formatPrice(receipt.total)), fontWeight = FontWeight.Bold)
        // The mailed-to line appears only when an address is given.
        if (receipt.mailedTo.isNotBlank()) Text(stringResource(R.string.receipt_mailed_to, receipt.mailedTo))
        // clickable comes before padding, so the vertical padding is part of the tap area.
        Text(stringResource(R.string.receipt_about), Modifier.clickable(onClick = onClick).padding(vertical = 8.dp), color = Color(0xFF1565C0))
    }
}
