package dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Base of the one-time guide and notice dialogs: [showDialog] shows it in [scope] (the screen's
 * view scope, so nothing is shown once the view is gone), once per tag at a time.
 */
abstract class ScopedDialogFragment : DialogFragment() {

    fun showDialog(scope: CoroutineScope, fragmentManager: FragmentManager, tag: String?) {
        scope.launch {
            if (fragmentManager.findFragmentByTag(tag) == null && !fragmentManager.isStateSaved) {
                show(fragmentManager, tag)
            }
        }
    }
}
