/*
 * Collects the home-pickup contact and address for a return. Each field is bound to a live value
 * of the shared AddressViewModel, and each edit is written straight back into that value, so the
 * view model holds what was typed. The city and district line cannot be typed into here. Tapping
 * it only sets pickerRequested, and whoever observes that flag must open the picker and fill in
 * city and area.
 */
package shared

import addressedit.AddressViewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import util.asState

/** Where the courier collects the return: contact, phone, city and district (a tap opens the picker), street. */
@Composable
fun HomePickupScreen(viewModel: AddressViewModel) {
    val name = viewModel.name.asState("").value
    val phone = viewModel.phone.asState("").value
    val city = viewModel.city.asState("").value
    val area = viewModel.area.asState("").value
    val detail = viewModel.detail.asState("").value
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.return_method_pickup), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.return_method_pickup_note), fontSize = 13.sp)
        OutlinedTextField(name, { viewModel.name.value = it }, Modifier.fillMaxWidth().testTag("pickup_name"),
            label = { Text(stringResource(R.string.account_holder)) }, singleLine = true)
        OutlinedTextField(phone, { viewModel.phone.value = it }, Modifier.fillMaxWidth().testTag("pickup_phone"),
            label = { Text(stringResource(R.string.pickup_phone)) }, singleLine = true)
        // Only city decides whether the prompt shows. With a blank city the prompt shows even when
        // area is set. With a city and a blank area the text is the city plus a trailing space.
        // For example, city "Taipei" and area "Da'an" show "Taipei Da'an".
        Text(if (city.isBlank()) stringResource(R.string.input_city_district) else "$city $area",
            Modifier.fillMaxWidth().clickable { viewModel.pickerRequested.value = true }.padding(vertical = 16.dp))
        OutlinedTextField(detail, { viewModel.detail.value = it }, Modifier.fillMaxWidth().testTag("pickup_detail"),
            label = { Text(stringResource(R.string.pickup_address)) })
    }
}
