/*
 * Shows a one-field numeric dialog prefilled with a store number, and on confirm hands the trimmed
 * entry, with the store type it was opened for, back to its parent fragment. The factory sets both
 * values on the new instance as fields. Only the type is written to the saved state; the typed
 * text comes back through the input's own view state.
 */
package com.zalrirex.shopping.ui.address.edit.store

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrirex.shopping.R
import proto.StoreAddressType

/** The store picker of the store form: the store's number, as the chain's store finder gives it. */
object StoreSelectionDialogFactory {
    fun create(storeId: String, storeType: StoreAddressType): DialogFragment = StoreNumberDialog().apply {
        number = storeId
        type = storeType
    }

    /** Asks the store number; the form (EditStoreAddressFragment.setStoreSelection) takes it. */
    class StoreNumberDialog : DialogFragment() {
        var number = ""
        var type = StoreAddressType.TYPE_SEVEN

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("store_type", type.name)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // On recreation the type is read back by its enum name; on first creation the bundle
            // is null and the factory's value stays.
            savedInstanceState?.getString("store_type")?.let { type = StoreAddressType.valueOf(it) }
            val input = EditText(requireContext()).apply {
                // A fixed id lets the framework restore what the member typed when the dialog is
                // recreated.
                id = R.id.store_number
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(number)
            }
            // Confirm only reaches the form when the parent is an EditStoreAddressFragment; under
            // any other parent the tap just closes the dialog.
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.input_store_select)
                .setView(input)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    (parentFragment as? EditStoreAddressFragment)?.setStoreSelection(input.text.toString().trim(), type)
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
        }
    }
}
