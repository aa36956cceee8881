/*
 * Draws the shipping step from three of ShippingViewModel's values: the shipping response, the
 * selected payment and the summary. Both a row's tap and its radio button call choose, which may
 * show a remind or ask for an overseas destination instead of selecting. The totals appear only
 * once a summary has been set; this composable never builds one.
 */
package screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.asState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import util.formatPrice
import util.label

/**
 * The shipping step's list: the payments offered (a tap chooses one, see
 * [ShippingViewModel.choose]) and what the order comes to by the chosen one.
 */
@Composable
fun ShippingContent(viewModel: ShippingViewModel) {
    // Nothing is drawn until the shipping response has loaded.
    val shipping = viewModel.shippingInfo().asState().value ?: return
    val selected = viewModel.selectedPayment().asState().value
    val summary = viewModel.summary().asState().value
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.pay_type), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        shipping.paymentInfo.paymentsList.forEach { info ->
            Row(
                Modifier.fillMaxWidth().clickable { viewModel.choose(info) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Rows are matched by type alone, so every row whose type equals the selected
                // one's shows as checked.
                RadioButton(selected = selected?.type == info.type, onClick = { viewModel.choose(info) })
                Column {
                    // A blank name falls back to the type's label.
                    Text(info.name.ifBlank { info.type.label(context) }, fontSize = 16.sp)
                    if (info.description.isNotBlank()) Text(info.description, fontSize = 13.sp)
                }
            }
        }
        // The totals block appears only once a summary has been set.
        if (summary != null) {
            Divider(Modifier.padding(vertical = 12.dp))
            val payment = summary.payment.name.ifBlank { summary.payment.type.label(context) }
            // Only an overseas summary carries a country (buildSummary leaves it empty otherwise),
            // so a card payment to JP reads "Card (JP)" and others show just the name.
            Text(if (summary.country.isBlank()) payment else "$payment (${summary.country})", fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.checkout_subtotal, formatPrice(summary.fee.subtotal)))
            Text(stringResource(R.string.checkout_shipping_fee, formatPrice(summary.fee.shipping)))
            // The total comes from fee.amount, while the subtotal and shipping lines above come
            // from fee directly.
            Text(stringResource(R.string.checkout_total, formatPrice(summary.fee.amount.total)), fontWeight = FontWeight.Bold)
        }
    }
}
