/*
 * Draws the payout page once accountState holds data: the balance, the account that target picks,
 * and two buttons. The change-account button only sets the logout flag. The withdraw button calls
 * requestWithdrawal, which checks the balance before it raises dialogState.
 */
package settlements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import state.UiState
import util.asState
import util.formatPrice

/** The balance, the account it is paid out to (another may be chosen), and the withdrawal. */
@Composable
fun SettlementContent(viewModel: SettlementViewModel) {
    // Splits the data into the account info and the balance. While loading, or after an error,
    // nothing is drawn.
    val (info, balance) = (viewModel.accountState.asState().value as? UiState.OrderEvent)?.data ?: return
    // The default account, else the first one; null when there is no account.
    val account = viewModel.target(info.account())
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.balance_title))
        Text(formatPrice(balance.amount), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        // With no account, only the balance and the buttons show.
        if (account != null) {
            Text("${account.bankName}  ${account.accountNo}", Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold)
            Text(account.name)
        }
        OutlinedButton(onClick = { viewModel.logout.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(R.string.settlement_change_account))
        }
        // Disabled without an account. A zero balance still enables it, and requestWithdrawal then
        // emits an error: amount "0" gives ErrorState, then the data again.
        Button(onClick = { viewModel.requestWithdrawal() }, enabled = account != null, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(R.string.balance_withdraw))
        }
    }
}
