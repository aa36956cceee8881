/*
 * Builds the style-book detail screen's single action, toward the cart.
 */
package com.zalrirex.shopping.ui.stylebook

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** StyleBookDetailFragment's actions (res/xml/nav_graph.xml). */
object StyleBookDetailDirections {
    fun actionToCart(showBackButton: Boolean): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_cart
        // Each call makes a new Bundle, holding just the flag under "showBackButton".
        override val arguments = Bundle().apply { putBoolean("showBackButton", showBackButton) }
    }
}
