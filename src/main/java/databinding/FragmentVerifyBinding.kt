/*
 * Binds the phone-verification layout: a phone text, one code input, a try-again text with a
 * separate line view, three numbered code views, a wrong-phone text and a countdown text. The
 * three code views are plain Views apart from the EditText, so keeping them in step with the typed
 * code is left to the code using the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_verify.xml. */
class FragmentVerifyBinding private constructor(
    private val rootView: View,
    val tvPhone: TextView,
    val code: EditText,
    val tvTryAgain: TextView,
    val vTryAgainLine: View,
    val vCode1: View,
    val vCode2: View,
    val vCode3: View,
    val tvWrongPhone: TextView,
    val tvCountdown: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentVerifyBinding {
            val root = inflater.inflate(R.layout.fragment_verify, parent, false)
            if (attachToParent) parent?.addView(root)
            // v_code1 to v_code3 fill vCode1 to vCode3 in order; reordering parameters means
            // reordering these lookups.
            return FragmentVerifyBinding(
                root,
                root.findViewById(R.id.tv_phone),
                root.findViewById(R.id.code),
                root.findViewById(R.id.tv_try_again),
                root.findViewById(R.id.v_try_again_line),
                root.findViewById(R.id.v_code1),
                root.findViewById(R.id.v_code2),
                root.findViewById(R.id.v_code3),
                root.findViewById(R.id.tv_wrong_phone),
                root.findViewById(R.id.tv_countdown),
            )
        }
    }
}
