/*
 * Binds the account-deletion dialog to a message, a code field and cancel and confirm buttons,
 * each found by id once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/dialog_delete_account.xml. */
class DialogDeleteAccountBinding private constructor(
    private val rootView: View,
    val message: TextView,
    val code: EditText,
    val cancel: TextView,
    val confirm: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogDeleteAccountBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogDeleteAccountBinding {
            val root = inflater.inflate(R.layout.dialog_delete_account, parent, false)
            // The root is added only when attachToParent is true and parent is non-null.
            if (attachToParent) parent?.addView(root)
            return DialogDeleteAccountBinding(
                root,
                root.findViewById(R.id.message),
                root.findViewById(R.id.code),
                root.findViewById(R.id.cancel),
                root.findViewById(R.id.confirm),
            )
        }
    }
}
