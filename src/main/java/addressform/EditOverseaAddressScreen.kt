/*
 * Draws the overseas form as a scrolling column bound to the view model's LiveData. Each FormField
 * writes to the LiveData it is given. The country and calling-code texts only set a request flag
 * on the view model when tapped, and some other code shows the picker. Country and code are read
 * as state, so the texts recompose when a picker or a loaded address sets them.
 */
package addressform

import addressedit.FormField
import addressedit.SaveButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import util.observeAsState

/**
 * The overseas address form: the country (a tap opens its picker unless [presetCountry] fixes it),
 * the recipient, the phone with its calling code (a tap opens that picker), the address, e-mail
 * and ID number; save.
 */
@Composable
fun EditOverseaAddressScreen(viewModel: EditOverseaAddressViewModel, presetCountry: String) {
    // The LiveData starts empty, so "" is the initial state and the blank checks below cover both
    // "not yet set" and "set to blank".
    val country = viewModel.country.observeAsState("").value
    val code = viewModel.phoneCode.observeAsState("").value
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // A blank country shows the error string as the prompt. The tap is enabled only while
        // presetCountry is blank, so a country fixed by the arguments can't be changed here.
        Text(
            country.ifBlank { stringResource(R.string.address_error) },
            Modifier.fillMaxWidth().clickable(enabled = presetCountry.isBlank()) { viewModel.countryPickerRequested.value = true }
                .padding(vertical = 16.dp).testTag("country"),
        )
        // Each FormField gets the LiveData it edits, its hint string and a test tag; UI tests find
        // the fields by these tags.
        FormField(viewModel.recipients, R.string.input_name_plz, "recipients")
        // Shows "+" while no calling code is set. Unlike the country text, this one is always
        // clickable.
        Text(code.ifBlank { "+" }, Modifier.clickable { viewModel.phoneCodePickerRequested.value = true }.padding(vertical = 8.dp).testTag("phoneCode"))
        FormField(viewModel.phoneNumber, R.string.input_phone_plz, "phone", KeyboardType.Phone)
        FormField(viewModel.administrativeArea, R.string.oversea_state, "state")
        FormField(viewModel.locality, R.string.oversea_city, "city")
        FormField(viewModel.addressLines, R.string.input_address_plz, "lines")
        FormField(viewModel.email, R.string.oversea_email, "email", KeyboardType.Email)
        FormField(viewModel.idNumber, R.string.oversea_id_number, "idNumber")
        SaveButton(viewModel)
    }
}
