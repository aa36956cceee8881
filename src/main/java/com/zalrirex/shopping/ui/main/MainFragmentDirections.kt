/*
 * Gives MainFragment's search and login actions as directions that carry only an empty argument
 * bundle.
 */
package com.zalrirex.shopping.ui.main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** MainFragment's actions (res/xml/nav_graph.xml). */
object MainFragmentDirections {
    fun actionToSearch(): NavDirections = ActionOnlyNavDirections(R.id.action_to_search)

    fun actionToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_to_login)
}
