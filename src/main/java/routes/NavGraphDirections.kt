package routes

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The graph's global actions (res/xml/nav_graph.xml). */
object NavGraphDirections {
    /** Opens a page in the web view. */
    fun toWeb(url: String): NavDirections = object : NavDirections {
        override val actionId = R.id.to_web
        override val arguments = Bundle().apply { putString("url", url) }
    }
}
