/*
 * Offers two ways to send a return's parcel back, each a button with a note under it. The buttons
 * only set flags in ReturnMethodViewModel, one for home pickup and one for self return. Whatever
 * observes those flags acts on them, and neither flag is reset here.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R

/** The ways a return's parcel can go back. */
@Composable
fun ReturnMethodScreen(viewModel: ReturnMethodViewModel) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.return_method_title), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // setValue notifies observers even when the value is already true, so each tap is
        // delivered again.
        OutlinedButton(onClick = { viewModel.homePickupSelected.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            Text(stringResource(R.string.return_method_pickup))
        }
        Text(stringResource(R.string.return_method_pickup_note), fontSize = 13.sp)
        // Sets the self-return flag in the same way as the pickup button above.
        OutlinedButton(onClick = { viewModel.selfReturnSelected.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            Text(stringResource(R.string.return_method_self))
        }
        Text(stringResource(R.string.return_method_self_note), fontSize = 13.sp)
    }
}
