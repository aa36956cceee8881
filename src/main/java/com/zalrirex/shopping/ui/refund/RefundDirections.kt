package com.zalrirex.shopping.ui.refund

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

private fun directions(action: Int, args: Bundle = Bundle()): NavDirections = object : NavDirections {
    override val actionId = action
    override val arguments = args
}

/** The balance page's actions (res/xml/nav_graph.xml). */
object RefundDirections {
    fun toRefundTracking(): NavDirections = directions(R.id.to_refund_tracking)

    /** The orders with returns (the order list's fourth tab). */
    fun toOrderSelection(): NavDirections = directions(R.id.to_order_selection, Bundle().apply { putInt("tabCount", 4) })

    /** The member's bank accounts: to manage them, or (edit mode) to choose the one paid out to. */
    fun toRefundDetail(kind: String, isEditMode: Boolean): NavDirections =
        directions(R.id.to_refund_detail, Bundle().apply {
            putString("kind", kind)
            putBoolean("isEditMode", isEditMode)
        })

    fun toSearchResult(keyword: String): NavDirections = directions(R.id.to_search_result, Bundle().apply { putString("keyword", keyword) })
}

/** The bank accounts page as the withdrawal opens it. */
object RefundDestinations {
    fun create(kind: String, isEditMode: Boolean): NavDirections = RefundDirections.toRefundDetail(kind, isEditMode)
}
