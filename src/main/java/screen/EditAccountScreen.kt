/*
 * Draws the bank account form from the view model's account pair, and sends every keystroke and
 * tick back through edit, so each field shows the account as last rebuilt. Tapping the bank line
 * only raises showBankPicker, and tapping save only puts a request into submitRequest; whatever
 * observes those flags does the picking and saving.
 */
package screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import util.asState

/** The bank account form: holder, bank (a tap opens the picker), number, default; save. */
@Composable
fun EditAccountScreen(viewModel: EditAccountViewModel) {
    // The saved flag is dropped here. While the account pair is null the form is not drawn at all.
    val (_, account) = viewModel.account.asState().value ?: return
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        OutlinedTextField(account.name, { v -> viewModel.edit { name = v } }, Modifier.fillMaxWidth().testTag("account_name"),
            label = { Text(stringResource(R.string.account_holder)) }, singleLine = true)
        // With no bank code the not-selected message shows. Otherwise the bank's name shows, or
        // its code when the name is blank: code "012" with name "" shows "012".
        Text(
            if (account.bankCode.isBlank()) stringResource(R.string.err_bank_not_selected) else account.bankName.ifBlank { account.bankCode },
            Modifier.fillMaxWidth().clickable { viewModel.showBankPicker.value = true }.padding(vertical = 16.dp),
        )
        OutlinedTextField(account.accountNo, { v -> viewModel.edit { accountNo = v } }, Modifier.fillMaxWidth().testTag("account_number"),
            label = { Text(stringResource(R.string.account_number)) }, singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Like every field here, this goes through edit, which changes nothing while the
            // account pair is null.
            Checkbox(account.isDefault, { v -> viewModel.edit { isDefault = v } })
            Text(stringResource(R.string.account_default))
        }
        // Reads the view model's current account rather than the one captured when this was
        // composed, so the latest edit is sent. It falls back to the captured one only when the
        // value is null.
        Button(onClick = { viewModel.submitRequest.value = true to (viewModel.account.value?.second ?: account) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.account_save))
        }
    }
}
