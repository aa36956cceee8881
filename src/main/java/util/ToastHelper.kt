/*
 * Shows short toasts; the fragment forms go through Context.showToast and do nothing while the
 * fragment has no context.
 */
package util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Short toasts for the K screens. */
object ToastHelper {
    fun show(fragment: Fragment, @StringRes text: Int) {
        // A null context skips the argument as well, so getString never runs on a detached
        // fragment.
        fragment.context?.showToast(fragment.getString(text))
    }
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(@StringRes text: Int) {
    ToastHelper.show(this, text)
}

fun Fragment.showToast(text: String) {
    context?.showToast(text)
}
