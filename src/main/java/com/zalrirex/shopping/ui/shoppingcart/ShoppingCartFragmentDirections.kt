/*
 * Builds the cart screen's navigation actions, each a bare action id of the graph with no
 * arguments, so the target gets an empty argument set.
 */
package com.zalrirex.shopping.ui.shoppingcart

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The cart's actions (res/xml/nav_graph.xml). */
object ShoppingCartFragmentDirections {
    fun toLogin(): NavDirections = ActionOnlyNavDirections(R.id.to_login)

    fun toLoginFromCheckout(): NavDirections = ActionOnlyNavDirections(R.id.to_login_from_checkout)
}
