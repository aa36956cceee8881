package addressform

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * EditOverseaAddressFragment's arguments (res/xml/nav_graph.xml): the address to edit (blank: a
 * new one), the country it starts in, whether its fields can be changed, and the form's layout
 * (0: the full form).
 */
data class EditOverseaAddressArgs(
    val addressId: String = "",
    val country: String = "",
    val editable: Boolean = true,
    val formStyle: Int = 0,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EditOverseaAddressArgs(
            bundle.getString("addressId").orEmpty(),
            bundle.getString("country").orEmpty(),
            bundle.getBoolean("editable", true),
            bundle.getInt("formStyle", 0),
        )
    }
}
