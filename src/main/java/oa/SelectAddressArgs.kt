package oa

import android.os.Bundle
import androidx.navigation.NavArgs

/** The payment type (its number) whose addresses are offered, and the order to deliver there (blank: the next order). */
data class SelectAddressArgs(val paymentNumber: Int = 0, val orderId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectAddressArgs =
            SelectAddressArgs(bundle.getInt("paymentNumber", 0), bundle.getString("orderId").orEmpty())
    }
}
