/*
 * Inflates the settings layout and binds eight text views and two SwitchCompat switches. The
 * binding only holds references; any checked state or click handling is set up by the code that
 * uses it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_settings.xml. */
class FragmentSettingsBinding private constructor(
    private val rootView: View,
    val version: TextView,
    val share: TextView,
    val checkUpdate: TextView,
    val terms: TextView,
    val privacy: TextView,
    val deleteAccount: TextView,
    val logout: TextView,
    val overseaAddress: TextView,
    val notificationSwitch: SwitchCompat,
    val logisticsSwitch: SwitchCompat,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Static so Java code can call FragmentSettingsBinding.inflate without naming the
         * companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingsBinding {
            val root = inflater.inflate(R.layout.fragment_settings, parent, false)
            // Attaches only on request and only when a parent exists.
            if (attachToParent) parent?.addView(root)
            // Ten lookups in constructor order; each snake_case id maps to its camelCase field,
            // for example oversea_address to overseaAddress and logistics_switch to
            // logisticsSwitch.
            return FragmentSettingsBinding(
                root,
                root.findViewById(R.id.version),
                root.findViewById(R.id.share),
                root.findViewById(R.id.check_update),
                root.findViewById(R.id.terms),
                root.findViewById(R.id.privacy),
                root.findViewById(R.id.delete_account),
                root.findViewById(R.id.logout),
                root.findViewById(R.id.oversea_address),
                root.findViewById(R.id.notification_switch),
                root.findViewById(R.id.logistics_switch),
            )
        }
    }
}
