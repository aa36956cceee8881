package addressform

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zalrirex.shopping.R

/**
 * EditStoreAddressFragment's arguments (res/xml/nav_graph.xml): the payment type (7-Eleven or
 * another chain), the store entry to edit (blank: a new one); titleRes: the form's heading.
 */
data class StoreAddressNavArgs(
    val titleRes: Int = R.string.select_store,
    val paymentType: Int = 0,
    val storeId: String = "",
    val isNew: Boolean = true,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = StoreAddressNavArgs(
            bundle.getInt("titleRes", R.string.select_store),
            bundle.getInt("paymentType", 0),
            bundle.getString("storeId").orEmpty(),
            bundle.getBoolean("isNew", true),
        )
    }
}
