package com.zalrirex.shopping.ui.address

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The address forms the address book opens (res/xml/nav_graph.xml); a blank id adds an address. */
object AddressNavigation {
    /** The home address form of a card-like payment type. */
    fun creditCardForm(paymentType: Int, shippingId: String, isEdit: Boolean): NavDirections =
        directions(R.id.to_credit_card, bundleOf("paymentType" to paymentType, "addressId" to shippingId, "isNew" to shippingId.isBlank()))

    /** The overseas form; [isEdit]: its fields can be changed. */
    fun overseaForm(shippingId: String, country: String, isEdit: Boolean): NavDirections =
        directions(R.id.to_oversea, bundleOf("addressId" to shippingId, "country" to country, "editable" to isEdit))

    /** The home address form with no payment type. */
    fun addressForm(paymentType: Int, shippingId: String, isEdit: Boolean): NavDirections =
        directions(R.id.action_to_home_address, bundleOf("paymentType" to paymentType, "addressId" to shippingId, "isNew" to shippingId.isBlank()))

    private fun directions(id: Int, args: android.os.Bundle): NavDirections = object : NavDirections {
        override val actionId: Int = id
        override val arguments = args
    }
}
