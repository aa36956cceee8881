/*
 * Holds the order id read from navigation arguments; fromBundle turns a missing "orderId" entry
 * into an empty string instead of null.
 */
package com.zalrirex.shopping.ui.shoppingcart.result

import android.os.Bundle
import androidx.navigation.NavArgs

/** The order whose result is shown. */
data class PaymentResultFragmentArgs(val orderId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PaymentResultFragmentArgs = PaymentResultFragmentArgs(bundle.getString("orderId").orEmpty())
    }
}
