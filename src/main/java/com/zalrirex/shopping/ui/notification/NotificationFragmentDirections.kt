package com.zalrirex.shopping.ui.notification

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** NotificationFragment's actions (res/xml/nav_graph.xml). */
object NotificationFragmentDirections {
    /** The sales and events. */
    fun actionAll(): NavDirections = ActionOnlyNavDirections(R.id.action_all)

    /** The records of [type]: 0 the shipping updates, 1 the back-in-stock notices. */
    fun actionRecord(type: Int): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_record
        override val arguments = bundleOf("type" to type)
    }

    /** The customer-service messages. */
    fun actionOther(): NavDirections = ActionOnlyNavDirections(R.id.action_other)
}
