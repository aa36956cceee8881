package com.zalrirex.shopping.ui.address.edit.address

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** EditAddressFragment's actions (res/xml/nav_graph.xml). */
object EditAddressFragmentDirections {
    /** The member's saved addresses to choose from instead. */
    fun actionEditAddressToPicker(isNew: Boolean): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_edit_address_to_picker
        override val arguments = bundleOf("isNew" to isNew)
    }
}
