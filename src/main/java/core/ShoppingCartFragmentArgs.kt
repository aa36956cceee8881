package core

import android.os.Bundle
import androidx.navigation.NavArgs

/** The cart's arguments: opened as its own screen (from a product), it has a back button. */
data class ShoppingCartFragmentArgs(val showBackButton: Boolean = false) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putBoolean("showBackButton", showBackButton) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShoppingCartFragmentArgs =
            ShoppingCartFragmentArgs(bundle.getBoolean("showBackButton", false))
    }
}
