package com.zalrirex.shopping.ui.refund.settlement

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** After a withdrawal: its history, in the place of the withdrawal page. */
object SettlementDestinations {
    fun next(): NavDirections = ActionOnlyNavDirections(R.id.to_settle_record)
}
