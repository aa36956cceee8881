package refund

import android.os.Bundle
import androidx.navigation.NavArgs

/** The bank accounts page: in edit mode a tap on an account chooses it as the one paid out to; kind is a subtitle. */
data class AccountArgs(val isEditMode: Boolean = false, val kind: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AccountArgs = AccountArgs(bundle.getBoolean("isEditMode", false), bundle.getString("kind").orEmpty())
    }
}
