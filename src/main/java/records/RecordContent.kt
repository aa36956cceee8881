/*
 * Draws the settlements in RecordViewModel.state once it carries a loaded result: a message when
 * there are none, otherwise a lazy list with one block per settlement.
 */
package records

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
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

/** Each withdrawal: date, amount, status, and the account. */
@Composable
fun RecordContent(viewModel: RecordViewModel) {
    // Any other state, an error or no value yet, returns here and draws nothing.
    val records = (viewModel.state.asState().value as? UiState.OrderEvent)?.data ?: return
    // A count of zero shows the none message instead of an empty list.
    if (records.settlementsCount == 0) {
        Text(stringResource(R.string.settlement_none), Modifier.padding(16.dp))
        return
    }
    LazyColumn(Modifier.fillMaxWidth()) {
        // Date and bold amount share the first line; status with note, then bank, account and name
        // follow, joined by two spaces, and a divider comes after every entry, the last included.
        items(records.settlementsList) { s ->
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Row {
                    Text(s.date, Modifier.weight(1f))
                    Text(formatPrice(s.amount), fontWeight = FontWeight.Bold)
                }
                Text("${s.status}  ${s.note}")
                Text("${s.bank}  ${s.accountNo}  ${s.name}", fontSize = 13.sp)
            }
            Divider()
        }
    }
}
