/*
 * Renders the change-phone form from ModifyPhoneViewModel. Both fields read their LiveData as
 * state and write each edit back to it, and the button only raises the ViewModel's submitting
 * flag.
 */
package modifyphone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import bindphone.PhoneField
import com.zalrirex.shopping.R

/** The member's phone now, the new one typed twice, and the button that sends the new one a code. */
@Composable
fun ModifyPhoneContent(viewModel: ModifyPhoneViewModel, initialPhone: String) {
    // Until the LiveData holds a value, the field shows an empty string.
    val newPhone = viewModel.newPhone.observeAsState("").value
    val confirmPhone = viewModel.confirmPhone.observeAsState("").value
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.current_phone, initialPhone))
        PhoneField(newPhone, R.string.new_phone, "newPhone") { viewModel.newPhone.value = it }
        // The two entries aren't compared here; both reach the ViewModel as typed.
        PhoneField(confirmPhone, R.string.confirm_new_phone, "confirmPhone") { viewModel.confirmPhone.value = it }
        Button(onClick = { viewModel.submitting.value = true },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).testTag("submit")) {
            Text(stringResource(R.string.send_code))
        }
    }
}
