/*
 * Holds EditAddressFragment's four navigation arguments and rebuilds them from a Bundle. Each
 * missing key falls back to the same default the constructor declares.
 */
package addressedit

import android.os.Bundle
import androidx.navigation.NavArgs

/** EditAddressFragment's arguments (res/xml/nav_graph.xml); a blank addressId adds an address. */
data class AddressEditArgs(
    val isNew: Boolean = true,
    val addressId: String = "",
    val addressType: Int = 0,
    val paymentType: Int = 0,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AddressEditArgs(
            bundle.getBoolean("isNew", true),
            bundle.getString("addressId").orEmpty(),
            bundle.getInt("addressType", 0),
            bundle.getInt("paymentType", 0),
        )
    }
}
