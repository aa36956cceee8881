package select

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrirex.shopping.R

/** What a [SelectDialog] offers: its title and its choices. */
enum class SelectKind(@StringRes val title: Int, @ArrayRes val choices: Int) {
    /** What a chat with an agent is about; the choice is the chat's first message. */
    CHAT(R.string.chat_topic_title, R.array.chat_topics),
}

/** A list of choices of one [SelectKind]; the one tapped goes to the listener and the dialog closes. */
class SelectDialog : DialogFragment() {
    private var onSelected: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val kind = SelectKind.valueOf(requireArguments().getString(KIND).orEmpty())
        val choices = resources.getStringArray(kind.choices)
        // A dialog restored without its listener has nothing to report to.
        if (onSelected == null) dismissAllowingStateLoss()
        return AlertDialog.Builder(requireContext())
            .setTitle(kind.title)
            .setItems(choices) { _, which -> onSelected?.invoke(choices[which]) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KIND = "kind"

        fun newInstance(kind: SelectKind, onSelected: (String) -> Unit) = SelectDialog().apply {
            arguments = Bundle().apply { putString(KIND, kind.name) }
            this.onSelected = onSelected
        }
    }
}
