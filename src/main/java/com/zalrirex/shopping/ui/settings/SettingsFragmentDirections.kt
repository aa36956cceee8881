package com.zalrirex.shopping.ui.settings

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** SettingsFragment's actions (res/xml/nav_graph.xml); the web view is also opened from other member screens. */
object SettingsFragmentDirections {
    /** The web view on [url]; [isAccountDeletionUrl]: the page that deletes the account. */
    fun actionToWebView(url: String, isAccountDeletionUrl: Boolean = false): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_to_web_view
        override val arguments = bundleOf("url" to url, "isAccountDeletionUrl" to isAccountDeletionUrl)
    }
}
