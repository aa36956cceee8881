package com.zalrirex.shopping.ui.address.edit.oversea

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.shoppingcart.payment.PaymentFragment
import com.zalrirex.shopping.ui.shoppingcart.shipping.ShippingFragment

/**
 * A list of countries (or overseas destinations) to pick one from, shown by a screen as its child:
 * the index picked goes to that screen (PaymentFragment.selectAddress for a calling code,
 * ShippingFragment.showOverLimitRemind for a destination).
 */
class CountryPickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val values = args.getStringArrayList(KEY_VALUES).orEmpty()
        val labels = args.getStringArrayList(KEY_LABELS).orEmpty()
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.toTypedArray(), values.indexOf(args.getString(KEY_SELECTED))) { _, which ->
                deliver(which)
                dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun deliver(index: Int) {
        when (val screen = parentFragment) {
            is PaymentFragment -> screen.selectAddress(index)
            is ShippingFragment -> screen.showOverLimitRemind(index)
        }
    }

    companion object {
        private const val KEY_VALUES = "values"
        private const val KEY_LABELS = "labels"
        private const val KEY_SELECTED = "selected"
        private const val KEY_PHONE_CODE = "phone_code"

        /** [values] with their [labels]; [selected] (one of the values) is marked; [phoneCode]: the values are calling codes. */
        fun newInstance(values: List<String>, labels: List<String>, selected: String, phoneCode: Boolean) = CountryPickerDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(KEY_VALUES, ArrayList(values))
                putStringArrayList(KEY_LABELS, ArrayList(labels))
                putString(KEY_SELECTED, selected)
                putBoolean(KEY_PHONE_CODE, phoneCode)
            }
        }
    }
}
