package com.zalrirex.shopping.ui.address.edit.oversea

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Picks a country ([labels], their [values]), the present one checked; with [phoneCode] the pick
 * is a calling code. The form (EditOverseaAddressFragment) takes the index picked.
 */
class CountryPickerDialog : DialogFragment() {
    private var values: List<String> = emptyList()
    private var labels: List<String> = emptyList()
    private var selected = ""
    private var phoneCode = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.toTypedArray(), values.indexOf(selected)) { dialog, which ->
                val form = parentFragment as? EditOverseaAddressFragment
                if (phoneCode) form?.selectCountryAndRegion(which) else form?.selectCountry(which)
                dialog.dismiss()
            }
            .create()

    fun showDialog(fragmentManager: FragmentManager, tag: String) = show(fragmentManager, tag)

    companion object {
        fun newInstance(values: List<String>, labels: List<String>, selected: String, phoneCode: Boolean) = CountryPickerDialog().apply {
            this.values = values
            this.labels = labels
            this.selected = selected
            this.phoneCode = phoneCode
        }
    }
}
