/*
 * Lists the lines of the return request held by the view model, naming each one from the order's
 * return form once that form has loaded. The lines come from the request alone, so they show even
 * while the form is loading or has failed.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

/** The lines the member sends back, and how. */
@Composable
fun SelfReturnScreen(viewModel: SelfReturnViewModel) {
    // Null while the form is loading or after an error.
    val form = (viewModel.state.asState().value as? UiState.OrderEvent)?.data
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.return_method_self), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.return_method_self_note))
        viewModel.request.itemsList.forEach { line ->
            val item = form?.order?.shipment?.itemsList?.firstOrNull { it.itemId == line.itemId }
            // Falls back to the item id when the form has no matching item, as in "Shirt x2
            // (size)" or "A123 x2 (size)".
            Text("${item?.name ?: line.itemId} x${line.quantity} (${line.reason})", Modifier.padding(top = 8.dp))
        }
    }
}
