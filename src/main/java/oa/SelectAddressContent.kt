/*
 * Lists the member's loaded recipients as tappable rows and turns taps into ids in the view model.
 * The list comes from the view model's recipients LiveData, so it redraws whenever a load sets it;
 * until then, or when the list is empty, a no-address message shows. A row tap writes the
 * recipient's id to pendingAddressId and its edit button writes it to pendingPaymentId; this
 * function only sets them, and acting on them is left to whoever observes them.
 */
package oa

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import util.asState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import proto.HAddresses
import proto.PaymentType

/**
 * The member's recipients for [paymentType]: a tap on one delivers the order ([orderId]; blank:
 * the next order) there, its edit button opens its form.
 */
@Composable
fun selectAddressContent(viewModel: SelectAddressViewModel, paymentType: PaymentType?, orderId: String) {
    // A null Recipients (nothing loaded yet) and an empty list both end up as an empty list here.
    val recipients = viewModel.recipients.asState().value?.recipientInfosList.orEmpty()
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        if (recipients.isEmpty()) Text(stringResource(R.string.no_user_address), Modifier.padding(24.dp))
        recipients.forEach { recipient ->
            Row(
                Modifier.fillMaxWidth().clickable { viewModel.pendingAddressId.value = recipient.id }
                    .padding(16.dp).testTag("recipient_${recipient.id}"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) { describe(recipient.address).forEach { Text(it) } }
                TextButton({ viewModel.pendingPaymentId.value = recipient.id }) { Text(stringResource(R.string.edit)) }
            }
            Divider()
        }
    }
}

/**
 * Two display lines for one address, by whichever kind it holds, checked pickup first; an entry
 * with none gives no lines, leaving a blank row beside its edit button.
 */
private fun describe(entry: HAddresses): List<String> = when {
    entry.hasPickup() -> entry.pickup.run { listOf("$name $phone", "$storeName $address") }
    entry.hasHome() -> entry.home.run { listOf("$name $phone", "$city$area$detail") }
    entry.hasOversea() -> entry.oversea.run { listOf("$recipients +$callingCode $phone", "$addressLines $locality $country") }
    else -> emptyList()
}
