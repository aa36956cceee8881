package feature

import android.os.Bundle
import androidx.navigation.NavArgs

/** The return form's order, and the return it changes (blank: a new return). */
data class ReturnArgs(val orderSn: String = "", val separateOrderSn: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReturnArgs =
            ReturnArgs(bundle.getString("orderSn").orEmpty(), bundle.getString("separateOrderSn").orEmpty())
    }
}
