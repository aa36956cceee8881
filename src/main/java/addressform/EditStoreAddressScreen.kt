/*
 * Draws the store form. The name field writes to the view model's name. One text shows the chosen
 * store, or a prompt while none is chosen, and tapping it only sets dialogVisible, which some
 * other code watches to open the store picker.
 */
package addressform

import addressedit.FormField
import addressedit.SaveButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import util.observeAsState

/** The store form: the recipient's name, the store (a tap opens the store picker), save. */
@Composable
fun EditStoreAddressScreen(viewModel: EditStoreAddressViewModel) {
    val store = viewModel.storeId.observeAsState("").value
    val address = viewModel.address.observeAsState("").value
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        FormField(viewModel.name, R.string.input_name_plz, "name")
        // Joins store number and address with a space; for example, "123" and "X Rd" show "123 X
        // Rd". A blank store number shows the prompt even when address holds text.
        Text(
            if (store.isBlank()) stringResource(R.string.input_store_select) else "$store $address",
            Modifier.fillMaxWidth().clickable { viewModel.dialogVisible.value = true }.padding(vertical = 16.dp).testTag("store"),
        )
        SaveButton(viewModel)
    }
}
