/*
 * Builds the actions toward the convenience-store, credit-card and oversea address forms, packing
 * each form's arguments into a Bundle wrapped by the shared directions helper.
 */
package com.zalrirex.shopping.ui.shoppingcart.address

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The address forms the address choice opens (res/xml/nav_graph.xml); a blank id adds an address. */
object AddressFragmentDirections {
    /**
     * isNew is derived from the id: a blank or whitespace-only storeId such as "  " gives isNew
     * true, while "s12" gives false.
     */
    fun toConvenienceStore(paymentType: Int, storeId: String): NavDirections =
        directions(R.id.to_convenience_store, bundleOf("paymentType" to paymentType, "storeId" to storeId, "isNew" to storeId.isBlank()))

    fun toCreditCard(paymentType: Int, addressId: String): NavDirections =
        directions(R.id.to_credit_card, bundleOf("paymentType" to paymentType, "addressId" to addressId, "isNew" to addressId.isBlank()))

    /**
     * The oversea form gets no isNew flag, only the two ids.
     */
    fun toOversea(addressId: String, orderId: String): NavDirections =
        directions(R.id.to_oversea, bundleOf("addressId" to addressId, "orderId" to orderId))

    private fun directions(id: Int, args: Bundle): NavDirections = object : NavDirections {
        override val actionId: Int = id
        override val arguments: Bundle = args
    }
}
