/*
 * Draws the bind-phone form in Compose. The field shows phoneInput, starting from initialPhone,
 * and each edit writes back to phoneInput. The button only sets submitting, and the screen
 * watching that flag sends the code.
 */
package bindphone

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.foundation.border
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.graphics.Color
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R

/** The phone to bind (starting from the member's present one) and the button that sends it a code. */
@Composable
fun BindPhoneContent(viewModel: BindPhoneViewModel, initialPhone: String) {
    // Before the member types, phoneInput has no value, so the initial phone is what the field
    // shows.
    val phone = viewModel.phoneInput.observeAsState(initialPhone).value
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.login_phone_binding_remind))
        PhoneField(phone, R.string.login_phone, "phone") { viewModel.phoneInput.value = it }
        // If the field was never edited, phoneInput is still null, so the shown number is copied
        // in first. That way the screen has a phone to read once submitting turns true.
        Button(onClick = {
            if (viewModel.phoneInput.value == null) viewModel.phoneInput.value = phone
            viewModel.submitting.value = true
        }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp).testTag("submit")) {
            Text(stringResource(R.string.send_code))
        }
    }
}

/** A phone number field of the account forms: its label, then the number. */
@Composable
fun PhoneField(value: String, label: Int, tag: String, onChange: (String) -> Unit) {
    Text(stringResource(label), Modifier.padding(top = 12.dp))
    // The field keeps no text of its own: onChange must feed the new text back through value, or
    // typing shows nothing. The tag lets UI tests find it.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        modifier = Modifier.fillMaxWidth().border(1.dp, Color.Gray).padding(12.dp).testTag(tag),
    )
}
