package V9

import android.os.Bundle
import androidx.navigation.NavArgs

/** The order list's arguments: tabCount - 1 is the tab first shown; keyword, the order search. */
data class OrderArgs(val tabCount: Int = 0, val keyword: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderArgs =
            OrderArgs(bundle.getInt("tabCount", 0), bundle.getString("keyword").orEmpty())
    }
}
