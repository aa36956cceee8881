/*
 * Shows the bank strings from the arguments as a single-choice list, with the current bank
 * checked, and hands the tapped one to the parent EditAccountFragment through applyBankCode. Build
 * it through newInstance, because onCreateDialog requires arguments.
 */
package com.zalrirex.shopping.ui.refund.account.edit

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrirex.shopping.R

/** The banks ("code name") to choose from; the one chosen goes back to the account form (its parent). */
class BankPickerDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val banks = requireArguments().getStringArrayList(KEY_BANKS).orEmpty()
        // indexOf returns -1 when the current bank is not in the list, and -1 leaves every item
        // unchecked.
        val selected = banks.indexOf(requireArguments().getString(KEY_SELECTED))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.err_bank_not_selected)
            .setSingleChoiceItems(banks.toTypedArray(), selected) { dialog, which ->
                (parentFragment as? EditAccountFragment)?.applyBankCode(banks[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY_BANKS = "banks"
        private const val KEY_SELECTED = "selected"

        /**
         * The list is copied into an ArrayList because that is the list type Bundle stores.
         */
        fun newInstance(banks: List<String>, selected: String) = BankPickerDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(KEY_BANKS, ArrayList(banks))
                putString(KEY_SELECTED, selected)
            }
        }
    }
}
