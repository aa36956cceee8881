/*
 * Draws the receipt form from viewModel.receipt and writes every choice back to it as a new
 * Receipt built from the current one, so the form redraws from the stored value. The fields for
 * the barcode, the tax id and the donation unit show only while their method is the chosen one.
 * The second barcode field and the returns checkbox write to their own LiveData,
 * mobileBarcodeInput and agreeReturn, not to the receipt.
 */
package receipt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.asState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrirex.shopping.R
import proto.Receipt
import proto.ReceiptInfo
import proto.ReceiptMethod

/**
 * The receipt options: the member's carrier, a mobile barcode (typed twice), a company tax id or a
 * donation to one of [donations]; and the agreement on how returns are invoiced.
 */
@Composable
fun ReceiptScreen(viewModel: ReceiptViewModel, donations: List<ReceiptInfo.Donation>, mobileBarcode: String) {
    // Until viewModel.receipt holds a value, the proto default instance is drawn, and the first
    // edit builds from it.
    val receipt = viewModel.receipt.asState().value ?: Receipt.getDefaultInstance()
    val confirm = viewModel.mobileBarcodeInput.asState("").value
    val agree = viewModel.agreeReturn.asState(true).value
    // Copies the receipt drawn now into a builder, applies change and stores the result, so
    // untouched fields survive: a tax id typed earlier is still there after switching to the
    // member carrier and back.
    fun edit(change: Receipt.Builder.() -> Unit) {
        viewModel.receipt.value = Receipt.newBuilder(receipt).apply(change).build()
    }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(R.string.choose_invoice))
        Method(receipt, ReceiptMethod.RECEIPT_METHOD_MEMBER_CARRIER, stringResource(R.string.receipt_method_member_carrier)) { edit { setReceiptMethod(it) } }
        Method(receipt, ReceiptMethod.RECEIPT_METHOD_MOBILE_BARCODE, stringResource(R.string.receipt_method_mobile_barcode)) {
            // Choosing the barcode method fills in the mobileBarcode argument only when the
            // receipt's barcode is blank; one the member already typed is kept.
            edit {
                setReceiptMethod(it)
                if (getMobileBarcode().isBlank()) setMobileBarcode(mobileBarcode)
            }
        }
        if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_MOBILE_BARCODE) {
            // Each keystroke is trimmed before it is stored, so a space typed at either end is
            // dropped at once.
            OutlinedTextField(
                receipt.mobileBarcode, { text -> edit { setMobileBarcode(text.trim()) } },
                Modifier.fillMaxWidth().testTag("mobile_barcode"), label = { Text(stringResource(R.string.input_mobile_barcode)) },
            )
            // This copy goes to mobileBarcodeInput; nothing here compares it with the barcode
            // above.
            OutlinedTextField(
                confirm, { viewModel.mobileBarcodeInput.value = it.trim() },
                Modifier.fillMaxWidth().testTag("mobile_barcode_confirm"), label = { Text(stringResource(R.string.confirm_mobile_barcode)) },
            )
        }
        Method(receipt, ReceiptMethod.RECEIPT_METHOD_TAX_ID_NUMBER, stringResource(R.string.receipt_method_tax_id)) { edit { setReceiptMethod(it) } }
        if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_TAX_ID_NUMBER) {
            OutlinedTextField(
                receipt.taxId, { text -> edit { setTaxId(text.trim()) } },
                Modifier.fillMaxWidth().testTag("tax_id"), label = { Text(stringResource(R.string.receipt_method_tax_id)) },
            )
        }
        Method(receipt, ReceiptMethod.RECEIPT_METHOD_DONATION_CODE, stringResource(R.string.receipt_method_donation)) { edit { setReceiptMethod(it) } }
        if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_DONATION_CODE) {
            // One row per donation; a tap on the row or on its radio stores that unit id, and the
            // radio is on when the ids match. An empty list shows no rows.
            donations.forEach { donation ->
                Row(Modifier.padding(start = 24.dp).clickable { edit { setDonateUnitId(donation.unitId) } }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(receipt.donateUnitId == donation.unitId, { edit { setDonateUnitId(donation.unitId) } })
                    Text(donation.name)
                }
            }
        }
        Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(agree, { viewModel.agreeReturn.value = it }, Modifier.testTag("agree_return"))
            Text(stringResource(R.string.receipt_agree_return))
        }
    }
}

/**
 * One method's row; tapping anywhere on it or on its radio passes method to choose, and the radio
 * shows whether the receipt's method equals it.
 */
@Composable
private fun Method(receipt: Receipt, method: ReceiptMethod, title: String, choose: (ReceiptMethod) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { choose(method) }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(receipt.receiptMethod == method, { choose(method) })
        Text(title)
    }
}
