/*
 * Shows one refund request as a padded, full-width column: the order number, the amount and where
 * it goes back to, whether the refund is done, then a divider and each recorded step as its time
 * and text.
 */
package core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import proto.OrderEvent.RefundRequested
import util.formatPrice

/** How a cancelled order's money goes back: amount, where to, and each step so far. */
@Composable
fun TrackingContent(refund: RefundRequested) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.order_number_of, refund.orderId), fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.refund_amount, formatPrice(refund.amount), refund.paymentSource))
        // Only the success flag picks between the done and in-progress strings, and the larger
        // bold text makes this line the status heading.
        Text(stringResource(if (refund.success) R.string.refund_done else R.string.refund_in_progress), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Divider(Modifier.padding(vertical = 8.dp))
        refund.stepsList.forEach { Text("${it.time}  ${it.text}", Modifier.padding(vertical = 4.dp)) }
    }
}
