/*
 * Gives PersonnelInfoFragment's address-book and order-history actions as directions that carry no
 * arguments.
 */
package com.zalrirex.shopping.ui.personnelinfo

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** PersonnelInfoFragment's actions (res/xml/nav_graph.xml). */
object PersonnelInfoFragmentDirections {
    fun actionToOtherAddressBook(): NavDirections = ActionOnlyNavDirections(R.id.action_to_other_address_book)

    fun actionToHistoryOrder(): NavDirections = ActionOnlyNavDirections(R.id.action_to_history_order)
}
