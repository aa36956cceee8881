/*
 * Composes the home address form as an extension of AddressViewModel, binding each text field both
 * ways to its MutableLiveData. City and district are never typed. Tapping their row sets
 * pickerRequested for the host to open the picker, and the row shows a hint until city has a
 * value. Save only raises saveRequested; validation and the server call happen in the view model's
 * save.
 */
package addressedit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.zalrirex.shopping.R
import util.observeAsState

/** The home address form: name, phone, city and district (a tap opens the picker), street; save. */
@Composable
fun AddressViewModel.AddressEditScreen() {
    // An unset live data is read as "", and these locals shadow the view model's city and area
    // properties.
    val city = city.observeAsState("").value
    val area = area.observeAsState("").value
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        FormField(name, R.string.input_name_plz, "name")
        FormField(phone, R.string.input_phone_plz, "phone", KeyboardType.Phone)
        // Only city decides between hint and value. A city of "Taipei" with no district yet shows
        // "Taipei " with a trailing space.
        Text(
            if (city.isBlank()) stringResource(R.string.input_city_district) else "$city $area",
            Modifier.fillMaxWidth().clickable { pickerRequested.value = true }.padding(vertical = 16.dp).testTag("cityArea"),
        )
        FormField(detail, R.string.input_address_plz, "detail")
        // The receiver is passed on, since AddressViewModel is an AddressFormViewModel.
        SaveButton(this@AddressEditScreen)
    }
}

/** A text field of an address form, kept in [value]. */
@Composable
fun FormField(value: MutableLiveData<String>, label: Int, tag: String, type: KeyboardType = KeyboardType.Text) {
    // Each keystroke is written to the live data, and the field shows whatever that holds. Values
    // filled in by state() therefore appear without any extra wiring.
    OutlinedTextField(
        value = value.observeAsState("").value,
        onValueChange = { value.value = it },
        label = { Text(stringResource(label)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag(tag),
    )
}

/** The form's save button: asks the form to save. */
@Composable
fun SaveButton(viewModel: addressform.AddressFormViewModel) {
    // Setting saveRequested to true is the whole action; nothing is saved or checked in this
    // composable.
    Button(onClick = { viewModel.saveRequested.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp).testTag("save")) {
        Text(stringResource(R.string.save))
    }
}
