package com.zalrirex.shopping.ui.login

import androidx.navigation.NavDirections
import com.zalrirex.shopping.R
import ui.VerifyArgs

/** LoginFragment's actions (res/xml/nav_graph.xml). */
object LoginFragmentDirections {
    /** The code step: verify the code sent to [phone] (a log-in). */
    fun toPayment(phone: String, isRegistration: Boolean = false, countdownSeconds: Int = 60): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_login_to_verify
        override val arguments = VerifyArgs(phone, isRegistration, countdownSeconds).toBundle()
    }
}
