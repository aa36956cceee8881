package com.zalrirex.shopping.ui.bind

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R
import ui.VerifyArgs

/** BindPhoneFragment's actions (res/xml/nav_graph.xml). */
object BindPhoneDirections {
    /** The code sent to [phone]: [isRegistration] gives the member the phone. */
    fun actionBindPhoneToVerify(phone: String, isRegistration: Boolean, countdownSeconds: Int): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_bind_phone_to_verify
        override val arguments = VerifyArgs(phone, isRegistration, countdownSeconds).toBundle()
    }

    /** Leaves the binding screen. */
    fun actionBack(): NavDirections = ActionOnlyNavDirections(R.id.action_back)
}
