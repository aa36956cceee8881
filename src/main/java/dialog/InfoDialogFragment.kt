package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zalrirex.shopping.R

/** What the restock alerts are, told the first time the member opens them. */
class InfoDialogFragment : ScopedDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.arrival_notify)
            .setMessage(R.string.arrival_info)
            .setPositiveButton(R.string.confirm, null)
            .create()
}
