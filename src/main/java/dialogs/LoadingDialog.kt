/*
 * Shows a spinner alone in a dialog and dismisses it one second after the dialog is created. The
 * size travels in the arguments, so a recreated dialog keeps it and starts a new timer.
 */
package dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import dialog.ScopedDialogFragment

/** A spinner of the given size over a screen that is opening; it closes itself after a moment. */
class LoadingDialog : ScopedDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val size = requireArguments().getInt(ARG_SIZE)
        // isAdded skips the dismiss once the fragment is gone; state loss is allowed because the
        // timer may fire after state is saved.
        Handler(Looper.getMainLooper()).postDelayed({ if (isAdded) dismissAllowingStateLoss() }, SHOWN_MILLIS)
        return Dialog(requireContext()).apply {
            // size is in pixels, as LayoutParams takes it.
            setContentView(ProgressBar(context), android.view.ViewGroup.LayoutParams(size, size))
            // The transparent background leaves only the spinner visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    companion object {
        private const val ARG_SIZE = "size"
        private const val SHOWN_MILLIS = 1000L

        fun create(size: Int) = LoadingDialog().apply { arguments = Bundle().apply { putInt(ARG_SIZE, size) } }
    }
}
