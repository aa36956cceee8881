package com.zalrirex.shopping.ui.bind.modify

import androidx.navigation.NavDirections
import com.zalrirex.shopping.R
import ui.VerifyArgs

/** ModifyPhoneFragment's actions (res/xml/nav_graph.xml). */
object ModifyPhoneDirections {
    /** The code sent to the new [phone]: [isRegistration] gives the member the phone. */
    fun actionModifyPhoneToVerify(phone: String, isRegistration: Boolean, countdownSeconds: Int): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_modify_phone_to_verify
        override val arguments = VerifyArgs(phone, isRegistration, countdownSeconds).toBundle()
    }
}
