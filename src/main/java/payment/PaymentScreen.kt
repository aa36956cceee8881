/*
 * Draws the payment step from the view model's LiveData and writes the member's input straight
 * back to it. The payment type decides which parts appear: overseas types drop the invoice and add
 * the terms, and card fields depend on the type and the fee total. Taps on the calling code, the
 * invoice line and the terms text only set flags on the view model (addressDialogState,
 * receiptResult, agreeRequest); opening the matching dialogs is left to whoever observes those
 * flags. Card text and the agreement box are read with defaults, so they start empty and
 * unchecked.
 */
package payment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import util.asState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrirex.shopping.R
import proto.PaymentType
import proto.ReceiptMethod
import util.formatPrice
import util.label

/**
 * The payment step: where the order goes, the invoice (a tap opens its options), the card for a
 * card payment that has something to pay and for overseas orders, the overseas terms, and what
 * the order comes to. The order is placed with the screen's submit button.
 */
@Composable
fun PaymentScreen(viewModel: PaymentViewModel, type: PaymentType) {
    val context = LocalContext.current
    val store = viewModel.selectedStore.asState().value
    val home = viewModel.selectedPickup.asState().value
    val oversea = viewModel.address.asState().value
    // Shown in place of a blank recipient phone in the address section.
    val loginPhone = viewModel.selectedAddressId.asState().value.orEmpty()
    val receipt = viewModel.receipt.asState().value
    val fee = viewModel.fee.asState().value
    val notice = viewModel.overseaNotice.asState().value
    val cardNumber = viewModel.cardNumber.asState("").value
    val cardExpiry = viewModel.cardExpiry.asState("").value
    val cardCvc = viewModel.cardCvc.asState("").value
    val agreed = viewModel.agreeChecked.asState(false).value
    // Both overseas types hide the invoice section and show the terms checkbox.
    val isOversea = type == PaymentType.PAYMENT_TYPE_OVERSEA || type == PaymentType.PAYMENT_TYPE_OVERSEA_CTBC
    // Null when no fee has been worked out yet or its total isn't a number; then no card fields
    // show, overseas or not.
    val total = fee?.amount?.total?.toDoubleOrNull()
    // Card fields show for a card payment with more than zero to pay, or for any overseas order.
    // For example, a total of "0" hides them for PAYMENT_TYPE_CREDIT_CARD but still shows them for
    // PAYMENT_TYPE_OVERSEA.
    val cardNeeded = total != null &&
        ((type == PaymentType.PAYMENT_TYPE_CREDIT_CARD || type == PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC) && total > 0.0 || isOversea)

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Section(stringResource(R.string.pay_type))
        Text(type.label(context))

        Section(stringResource(R.string.payment_address))
        // Only one recipient shows, checked in this order: a store pickup, then a home address,
        // then an overseas one; with none set the section stays empty.
        when {
            store != null -> {
                Text("${store.name}  ${store.phone.ifBlank { loginPhone }}")
                Text("${store.storeName} ${store.address}")
            }
            home != null -> {
                Text("${home.name}  ${home.phone.ifBlank { loginPhone }}")
                Text("${home.city}${home.area}${home.detail}")
            }
            oversea != null -> {
                Text("${oversea.recipients}  ${oversea.country}")
                // A tap sets addressDialogState to ask the screen for the calling-code choice.
                Text(
                    stringResource(R.string.checkout_calling_code, oversea.callingCode, oversea.phone.ifBlank { loginPhone }),
                    Modifier.clickable { viewModel.addressDialogState.value = true }.testTag("calling_code"),
                )
                Text("${oversea.addressLines} ${oversea.locality} ${oversea.administrativeArea}")
            }
        }

        if (!isOversea) {
            Section(stringResource(R.string.invoice))
            // A tap sets receiptResult to ask for the invoice options.
            Text(
                receiptText(receipt?.receiptMethod, receipt?.mobileBarcode, receipt?.taxId),
                Modifier.fillMaxWidth().clickable { viewModel.receiptResult.value = true }.padding(vertical = 4.dp).testTag("receipt"),
            )
        }

        if (cardNeeded) {
            Section(stringResource(R.string.pay_credit))
            OutlinedTextField(
                cardNumber, { viewModel.cardNumber.value = it }, Modifier.fillMaxWidth().testTag("card_number"),
                label = { Text(stringResource(R.string.credit_card)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Row {
                OutlinedTextField(
                    cardExpiry, { viewModel.cardExpiry.value = it }, Modifier.weight(1f).testTag("card_expiry"),
                    label = { Text(stringResource(R.string.credit_card_good_thru)) },
                )
                OutlinedTextField(
                    cardCvc, { viewModel.cardCvc.value = it }, Modifier.weight(1f).padding(start = 8.dp).testTag("card_cvc"),
                    label = { Text(stringResource(R.string.credit_card_cvv)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        }

        if (isOversea) {
            if (!notice.isNullOrBlank()) Text(notice, Modifier.padding(top = 12.dp), fontSize = 13.sp)
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The box writes agreeChecked; tapping the terms text beside it sets agreeRequest
                // instead of ticking the box.
                Checkbox(agreed, { viewModel.agreeChecked.value = it }, Modifier.testTag("agree"))
                Text(
                    stringResource(R.string.checkout_oversea_terms),
                    Modifier.clickable { viewModel.agreeRequest.value = true },
                )
            }
        }

        // The breakdown appears only once fee is set.
        if (fee != null) {
            Divider(Modifier.padding(vertical = 12.dp))
            Text(stringResource(R.string.checkout_subtotal, formatPrice(fee.subtotal)))
            Text(stringResource(R.string.checkout_shipping_fee, formatPrice(fee.shipping)))
            // Handling shows only when it parses above zero, so "0", blank or unreadable text
            // hides it.
            if ((fee.handling.toDoubleOrNull() ?: 0.0) > 0.0) Text(stringResource(R.string.checkout_handling_fee, formatPrice(fee.handling)))
            Text(stringResource(R.string.checkout_total, formatPrice(fee.amount.total)), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Bold heading placed above each part of the payment step.
 */
@Composable
private fun Section(title: String) {
    Text(title, Modifier.padding(top = 16.dp, bottom = 4.dp), fontSize = 17.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun receiptText(method: ReceiptMethod?, barcode: String?, taxId: String?): String = when (method) {
    ReceiptMethod.RECEIPT_METHOD_MOBILE_BARCODE -> "${stringResource(R.string.receipt_method_mobile_barcode)} $barcode"
    ReceiptMethod.RECEIPT_METHOD_TAX_ID_NUMBER -> "${stringResource(R.string.receipt_method_tax_id)} $taxId"
    ReceiptMethod.RECEIPT_METHOD_DONATION_CODE -> stringResource(R.string.receipt_method_donation)
    else -> stringResource(R.string.receipt_method_member_carrier)
}
