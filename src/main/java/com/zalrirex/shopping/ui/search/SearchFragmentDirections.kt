package com.zalrirex.shopping.ui.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** SearchFragment's actions (res/xml/nav_graph.xml). */
object SearchFragmentDirections {
    /** The results of a search made on the search screen (so going back returns to it). */
    fun toSearchResult(hotKeywordId: String = "", keyword: String = "", showKeyboard: Boolean = false): NavDirections =
        object : NavDirections {
            override val actionId = R.id.to_search_result
            override val arguments = Bundle().apply {
                putString("hotKeywordId", hotKeywordId)
                putString("keyword", keyword)
                putBoolean("showKeyboard", showKeyboard)
                putBoolean("fromSearch", true)
            }
        }
}

/** SearchResultFragment's actions. */
object SearchResultFragmentDirections {
    fun actionToSearch(keyword: String): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_search
        override val arguments = Bundle().apply { putString("keyword", keyword) }
    }
}
