package com.zalrirex.shopping.ui.shoppingcart.payment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R
import util.UrlHelper

/**
 * The payment step's actions (res/xml/nav_graph.xml). An address form is told where it was opened
 * from (popUpToId) and that it adds an address.
 */
object PaymentFragmentDirections {
    /** The terms of overseas orders to [country], in the web view. */
    fun actionToAgreement(country: String, paymentType: Int): NavDirections =
        directions(R.id.action_to_agreement, bundleOf("url" to UrlHelper.agreementUrl(country, paymentType)))

    fun actionToHomeAddress(paymentType: Int, popUpToId: Int): NavDirections =
        directions(R.id.action_to_home_address, bundleOf("paymentType" to paymentType, "isNew" to true, "popUpToId" to popUpToId))

    fun actionToStoreAddress(paymentType: Int, popUpToId: Int): NavDirections =
        directions(R.id.action_to_store_address, bundleOf("paymentType" to paymentType, "isNew" to true, "popUpToId" to popUpToId))

    fun actionToOverseaAddress(country: String, popUpToId: Int): NavDirections =
        directions(R.id.action_to_oversea_address, bundleOf("country" to country, "popUpToId" to popUpToId))

    fun actionToOrderResult(orderId: String): NavDirections =
        directions(R.id.action_to_order_result, bundleOf("orderId" to orderId))

    /** The transfer details of order [code] ([link]: how to pay it). */
    fun actionToPaymentInfo(code: String, link: String): NavDirections =
        directions(R.id.action_to_payment_info, bundleOf("key_title" to code, "key_list_item" to arrayListOf(link)))

    private fun directions(id: Int, args: Bundle): NavDirections = object : NavDirections {
        override val actionId: Int = id
        override val arguments: Bundle = args
    }
}
