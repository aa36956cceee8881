package com.zalrirex.shopping.ui.order

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The order list's actions (res/xml/nav_graph.xml). */
object OrderDirections {
    /** The orders whose number holds [keyword], on the all-orders tab. */
    fun toOrderSearch(keyword: String): NavDirections = object : NavDirections {
        override val actionId = R.id.to_order_search
        override val arguments = Bundle().apply {
            putString("keyword", keyword)
            putInt("tabCount", 5)
        }
    }
}
