package ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * VerifyFragment's arguments (res/xml/nav_graph.xml): the phone the code went to, whether the
 * code gives the logged-in member the phone (bind or change) rather than logging in, and the
 * seconds before a new code may be asked.
 */
data class VerifyArgs(
    val phone: String = "",
    val isRegistration: Boolean = false,
    val countdownSeconds: Int = 60,
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("phone", phone)
        putBoolean("isRegistration", isRegistration)
        putInt("countdownSeconds", countdownSeconds)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = VerifyArgs(
            bundle.getString("phone").orEmpty(),
            bundle.getBoolean("isRegistration", false),
            bundle.getInt("countdownSeconds", 60),
        )
    }
}
