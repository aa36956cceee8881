/*
 * Draws the accounts in AccountViewModel.accounts; its buttons do no work themselves but set the
 * view model's event LiveData (add, edit, delete confirm, make default), leaving the action to
 * whoever observes those events.
 */
package refund

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import util.asState

/** The member's bank accounts, each with edit, delete and make-default, and adding one. */
@Composable
fun AccountContent(viewModel: AccountViewModel, kind: String) {
    // Nothing is drawn until accounts holds a list.
    val list = viewModel.accounts.asState().value ?: return
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // kind shows as a subtitle only when it isn't blank.
        if (kind.isNotBlank()) Text(kind, fontSize = 14.sp)
        list.entriesList.forEach { account ->
            Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Text("${account.bankName}  ${account.accountNo}", fontWeight = FontWeight.Bold)
                // The default account gets the default label after the holder's name.
                Text(account.name + if (account.isDefault) "  " + stringResource(R.string.account_default) else "")
                Row {
                    // Edit and make-default pass the whole account with true; delete passes only
                    // its id, to the confirmation.
                    TextButton(onClick = { viewModel.editEvent().value = true to account }) { Text(stringResource(R.string.account_edit)) }
                    TextButton(onClick = { viewModel.deleteConfirmEvent().value = true to account.id }) { Text(stringResource(R.string.account_delete)) }
                    // The make-default button is left off the account that is already the default.
                    if (!account.isDefault) {
                        TextButton(onClick = { viewModel.updateEvent().value = true to account }) { Text(stringResource(R.string.account_make_default)) }
                    }
                }
            }
            Divider()
        }
        // Adding only sets the add event to true.
        Button(onClick = { viewModel.addEvent().value = true }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            Text(stringResource(R.string.title_add_account))
        }
    }
}
