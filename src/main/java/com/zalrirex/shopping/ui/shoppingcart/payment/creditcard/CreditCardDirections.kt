package com.zalrirex.shopping.ui.shoppingcart.payment.creditcard

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The card page's action (res/xml/nav_graph.xml). */
object CreditCardDirections {
    /** The order's result page, in place of the card page. */
    fun actionCreditCardToResult(orderId: String): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_credit_card_to_result
        override val arguments = bundleOf("orderId" to orderId)
    }
}
