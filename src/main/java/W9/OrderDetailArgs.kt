/*
 * Reads the order detail screen's single argument, orderId, from a Bundle; a missing key gives a
 * blank id.
 */
package W9

import android.os.Bundle
import androidx.navigation.NavArgs

data class OrderDetailArgs(val orderId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderDetailArgs = OrderDetailArgs(bundle.getString("orderId").orEmpty())
    }
}
