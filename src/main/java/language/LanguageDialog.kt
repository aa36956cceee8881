/*
 * Shows a language choice in code: onCreateView stacks the prompt and two choices and binds each
 * choice to choose. choose runs in the fragment's lifecycle scope, saving the tag, closing the
 * dialog and then applying the tag as the app-wide locale list. display is the guarded way to show
 * it, keyed by the caller's tag.
 */
package language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The first-start language choice (Traditional Chinese or English). The choice is stored as
 * laguage_select ("zh-TW" or "en") and becomes the app's language; the dialog can only be closed
 * by choosing.
 */
@AndroidEntryPoint(DialogFragment::class)
class LanguageDialog : Hilt_LanguageDialog() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_language, container, false)
        // The layout's texts are stacked: the prompt, then the two choices below it.
        listOf(R.id.language_traditional_text_view to R.id.language_select_text_view,
            R.id.language_english_text_view to R.id.language_traditional_text_view).forEach { (id, above) ->
            view.findViewById<View>(id).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Each view is placed directly below the view paired with it, so the three end up
                // stacked in order; these params take effect only inside a RelativeLayout parent.
                addRule(RelativeLayout.BELOW, above)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                // dp_16 is converted to whole pixels for the current screen density.
                topMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
            }
        }
        view.findViewById<TextView>(R.id.language_select_text_view).setText(R.string.select_language)
        view.findViewById<TextView>(R.id.language_traditional_text_view).apply {
            setText(R.string.language_traditional)
            setOnClickListener { choose("zh-TW") }
        }
        view.findViewById<TextView>(R.id.language_english_text_view).apply {
            setText(R.string.language_english)
            setOnClickListener { choose("en") }
        }
        return view
    }

    private fun choose(language: String) {
        lifecycleScope.launch {
            // The tag is saved first and the locale applied last, because applying locales can
            // recreate the activity and this fragment with it.
            dataStoreRepository.putString("laguage_select", language)
            // Allows dismissal even after the host's state has been saved, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss()
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
        }
    }

    /** Shows the dialog unless one with [tag] is already there. */
    fun display(fragmentManager: FragmentManager, tag: String) {
        // A dialog already shown under tag is left as it is, so repeated calls don't stack copies.
        if (fragmentManager.findFragmentByTag(tag) == null) show(fragmentManager, tag)
    }

    companion object {
        fun create() = LanguageDialog()

        override fun toString() = "LanguageDialog"
    }
}
