package favorites

import android.os.Bundle
import androidx.navigation.NavArgs

/** FavoriteFragment's arguments (res/xml/nav_graph.xml): the page to open, 0 favourites, 1 restock alerts. */
data class FavoriteArgs(val position: Int = 0) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FavoriteArgs(bundle.getInt("position", 0))
    }
}
