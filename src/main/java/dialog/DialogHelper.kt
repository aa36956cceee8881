package dialog

import androidx.fragment.app.Fragment
import common.BaseFragment
import util.DialogConfig
import util.DialogFactory

/**
 * Shows a message or a failure to the user in the app's standard alert, owned by the fragment
 * (a base fragment keeps it as its current dialog). With [enableCancel] a tap outside or back
 * closes it; otherwise only its button does.
 */
object DialogHelper {
    fun showError(fragment: Fragment, message: String, enableCancel: Boolean = false) {
        val context = fragment.context ?: return
        val dialog = DialogFactory.create(context, DialogConfig(messageText = message, cancelable = enableCancel), {}, null, enableCancel)
        (fragment as? BaseFragment<*>)?.let { it.currentDialog?.dismiss(); it.currentDialog = dialog }
    }

    /** A base fragment's error goes through its own [BaseFragment.showError] (its retry). */
    fun showError(fragment: Fragment, error: Throwable, enableCancel: Boolean = false) {
        if (fragment is BaseFragment<*>) fragment.showError(error, enableCancel) else showError(fragment, error.message.orEmpty(), enableCancel)
    }
}

fun Fragment.showError(message: String, enableCancel: Boolean = false) = DialogHelper.showError(this, message, enableCancel)

fun Fragment.showError(error: Throwable, enableCancel: Boolean = false) = DialogHelper.showError(this, error, enableCancel)
