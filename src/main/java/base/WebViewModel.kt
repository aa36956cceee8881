package base

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * WebViewFragment's navigation arguments (res/xml/nav_graph.xml): the page's [url], the [title]
 * shown over it (blank: the page's own) and whether the way to the chat is shown under it.
 */
data class WebViewModel(val title: String = "", val showAction: Boolean = false, val url: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = WebViewModel(
            bundle.getString("title").orEmpty(),
            bundle.getBoolean("showAction", false),
            bundle.getString("url").orEmpty(),
        )
    }
}
