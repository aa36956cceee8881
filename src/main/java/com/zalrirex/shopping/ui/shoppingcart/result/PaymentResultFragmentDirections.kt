/*
 * Builds this result screen's only action, putting the order id into a fresh Bundle under the
 * "orderId" key that the payment destination reads.
 */
package com.zalrirex.shopping.ui.shoppingcart.result

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

object PaymentResultFragmentDirections {
    /** The card page of the order. */
    fun actionToPayment(orderId: String): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_to_payment
        override val arguments: Bundle = Bundle().apply { putString("orderId", orderId) }
    }
}
