package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.zalrirex.shopping.R
import main.MainViewModel

/**
 * One-time notes MainFragment shows over its tabs; each marks itself shown in the shared
 * MainViewModel, so it is not shown again in this run of the app.
 */
abstract class GuideDialog(private val message: Int) : ScopedDialogFragment() {
    protected val mainViewModel by activityViewModels<MainViewModel>()

    abstract fun markShown()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        markShown()
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.dialog_ok, null)
            .create()
    }
}

/** Shown on the first visit of the catalog tab. */
class CatalogDialog : GuideDialog(R.string.catalog_guide) {
    override fun markShown() {
        mainViewModel.catalogDialogShown = true
    }
}

/** Shown once when a screen asks for it through MainViewModel.requestDialogEvent. */
class RequestDialog : GuideDialog(R.string.request_guide) {
    override fun markShown() {
        mainViewModel.requestDialogShown = true
    }
}

/** Like RequestDialog, placed [offset] pixels above the bottom (the bottom sheet's peek height). */
class OffsetDialog : GuideDialog(R.string.request_guide) {
    override fun markShown() {
        mainViewModel.offsetDialogShown = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            gravity = android.view.Gravity.BOTTOM
            y = requireArguments().getInt(ARG_OFFSET)
        }
    }

    companion object {
        private const val ARG_OFFSET = "offset"

        fun newInstance(offset: Int) = OffsetDialog().apply { arguments = Bundle().apply { putInt(ARG_OFFSET, offset) } }
    }
}
