/*
 * Reads the order id from navigation arguments; a missing orderId becomes "".
 */
package screen

import android.os.Bundle
import androidx.navigation.NavArgs

data class LogisticsDetailArgs(val orderId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LogisticsDetailArgs = LogisticsDetailArgs(bundle.getString("orderId").orEmpty())
    }
}
