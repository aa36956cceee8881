package com.zalrirex.shopping.ui.webview

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** WebViewFragment's action (res/xml/nav_graph.xml). */
object WebViewDirections {
    /** The action under a help-centre answer: the chat with customer service. */
    fun openAction(): NavDirections = ActionOnlyNavDirections(R.id.open_action)
}
