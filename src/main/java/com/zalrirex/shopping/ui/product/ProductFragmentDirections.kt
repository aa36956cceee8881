/*
 * Builds ProductFragment's navigation directions, putting each action's arguments in a bundle
 * through one private helper; the login action carries none.
 */
package com.zalrirex.shopping.ui.product

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** ProductFragment's actions (res/xml/nav_graph.xml). */
object ProductFragmentDirections {
    fun toReviews(productId: String): NavDirections = directions(R.id.to_reviews, Bundle().apply { putString("productId", productId) })

    /** The product list of a collection; [currentCategory] is the tab it opens on. */
    fun toCollection(isCollection: Boolean, categoryId: String, currentCategory: String): NavDirections =
        directions(R.id.to_collection, Bundle().apply {
            putString("categoryId", categoryId)
            // Example: isCollection true gives "collection" and false gives an empty type; the
            // category id is passed either way.
            putString("categoryType", if (isCollection) "collection" else "")
            putString("currentCategory", currentCategory)
        })

    fun toCart(showBackButton: Boolean): NavDirections = directions(R.id.to_cart, Bundle().apply { putBoolean("showBackButton", showBackButton) })

    fun toLogin(): NavDirections = ActionOnlyNavDirections(R.id.to_login)

    private fun directions(id: Int, args: Bundle): NavDirections = object : NavDirections {
        override val actionId = id
        override val arguments = args
    }
}
