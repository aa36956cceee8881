/*
 * Renders the address book as a scrolling column of rows, recomposing from the view model's
 * address list and delete-mode selection. Taps only write back into the view model, either the
 * tapped address or a toggled id set, and each row's text comes from lines.
 */
package common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import proto.Address
import util.observeAsState

/**
 * The address book: each entry's name, phone and address; a tap opens it, or in delete mode
 * (selectedIds not null) picks it.
 */
@Composable
fun AddressListScreen(viewModel: AddressListViewModel) {
    // A list that has not loaded yet (null) and an empty list both give no items, so both show the
    // no-address text.
    val items = viewModel.addresses.observeAsState(null).value?.itemsList.orEmpty()
    val selected = viewModel.selectedIds.observeAsState(null).value
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        if (items.isEmpty()) Text(stringResource(R.string.no_address), Modifier.padding(16.dp))
        items.forEach { address ->
            Row(
                Modifier.fillMaxWidth().clickable {
                    // Toggles membership: with selected {"3"}, tapping "3" gives {} and tapping
                    // "o1" gives {"3", "o1"}; the new set replaces the LiveData value, so the
                    // screen recomposes.
                    if (selected == null) viewModel.selectedAddress.value = address
                    else viewModel.selectedIds.value = if (address.id in selected) selected - address.id else selected + address.id
                }.padding(16.dp).testTag("address:" + address.id),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange null makes the checkbox display-only; the row's click does the
                // toggling.
                if (selected != null) Checkbox(checked = address.id in selected, onCheckedChange = null)
                Column(Modifier.padding(start = 8.dp)) {
                    lines(address).forEach { Text(it) }
                }
            }
            Divider()
        }
    }
}

/** What an entry shows: the recipient, the phone, the address. */
private fun lines(address: Address): List<String> {
    val recipient = address.recipient
    return if (recipient.hasAddress()) {
        val o = recipient.address
        // Blank overseas parts are dropped before joining, so "12 Main St", "", "Osaka", "JP"
        // gives "12 Main St, Osaka, JP".
        listOf(o.recipients, "${o.callingCode} ${o.phone}", listOf(o.addressLines, o.locality, o.administrativeArea, o.country).filter { it.isNotBlank() }.joinToString(", "))
    } else {
        val h = recipient.home
        // Home address parts are joined with no separator.
        listOf(h.name, h.phone, "${h.city}${h.area}${h.detail}")
    }
}
