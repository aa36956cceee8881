package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zalrirex.shopping.R
import datastore.DataStoreRepository
import kotlinx.coroutines.launch
import proto.PaymentOrder
import proto.PaymentType

/** The screen that sent the member to a payment app. */
enum class LinkSource { SOURCE_PAYMENT, SOURCE_PAYMENT_RESULT }

/**
 * Opens a payment app's page (LINE Pay's) for the member to pay there; the screen it was opened
 * from is kept under "payment_link_source".
 */
fun Fragment.openPaymentUrl(url: String, source: LinkSource, dataStore: DataStoreRepository) {
    lifecycleScope.launch { dataStore.putString(KEY_PAYMENT_LINK_SOURCE, source.name) }
    IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

const val KEY_PAYMENT_LINK_SOURCE = "payment_link_source"

/** The result page's title for the order: placed, paid, or waiting for (or failed) payment. */
fun PaymentOrder.displayTitle(context: Context): String = context.getString(
    when (state) {
        PaymentOrder.State.STATE_PAID -> R.string.payment_result_paid
        PaymentOrder.State.STATE_AWAITING_PAYMENT -> R.string.payment_result_unpaid
        PaymentOrder.State.STATE_PAYMENT_FAILED -> R.string.payment_fail
        else -> R.string.order_success
    },
)

/** The name the screens give a payment type. */
fun PaymentType.label(context: Context): String = context.getString(
    when (this) {
        PaymentType.PAYMENT_TYPE_CREDIT_CARD, PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC -> R.string.pay_credit
        PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY -> R.string.cash_on_delivery
        PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN -> R.string.pay_seven
        PaymentType.PAYMENT_TYPE_FAMILY_MART -> R.string.pay_family
        PaymentType.PAYMENT_TYPE_LINE_PAY -> R.string.pay_linepay
        PaymentType.PAYMENT_TYPE_APPLE_PAY -> R.string.pay_apple_pay
        PaymentType.PAYMENT_TYPE_OVERSEA, PaymentType.PAYMENT_TYPE_OVERSEA_CTBC -> R.string.pay_oversea
        else -> R.string.no_select
    },
)
