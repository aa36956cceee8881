/*
 * Binds the login layout: a phone-number input, a login text, terms, privacy and support texts,
 * and a Facebook LoginButton. The Facebook widget is inflated from the layout like the platform
 * views, and all six are resolved once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.facebook.login.widget.LoginButton
import com.zalrirex.shopping.R

/** View binding of res/layout/login.xml. */
class LoginBinding private constructor(
    private val rootView: View,
    val etPhoneNumber: EditText,
    val btnLogin: TextView,
    val tvTermsOfUse: TextView,
    val tvPrivacyPolicy: TextView,
    val tvSupport: TextView,
    val loginButton: LoginButton,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoginBinding {
            val root = inflater.inflate(R.layout.login, parent, false)
            if (attachToParent) parent?.addView(root)
            // Lookups in constructor order; login_button is the Facebook button and btn_login the
            // TextView, two distinct ids.
            return LoginBinding(
                root,
                root.findViewById(R.id.et_phone_number),
                root.findViewById(R.id.btn_login),
                root.findViewById(R.id.tv_terms_of_use),
                root.findViewById(R.id.tv_privacy_policy),
                root.findViewById(R.id.tv_support),
                root.findViewById(R.id.login_button),
            )
        }
    }
}
