package creditcard

import android.os.Bundle
import androidx.navigation.NavArgs

/** The card page's order, and what the payment service is handed with it. */
data class CreditCardFragmentArgs(val orderId: String = "", val meta: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreditCardFragmentArgs =
            CreditCardFragmentArgs(bundle.getString("orderId").orEmpty(), bundle.getString("meta").orEmpty())
    }
}
