package com.zalrirex.shopping.ui.address.edit.oversea

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.shoppingcart.payment.PaymentFragment
import com.zalrirex.shopping.ui.shoppingcart.shipping.ShippingFragment

/**
 * Picks a country (or an overseas destination) of [labels] ([values] behind them), the present one
 * checked; with phoneCode the pick is a calling code. The screen that shows it as its child takes
 * the index picked: the overseas address form (EditOverseaAddressFragment), the payment step's
 * calling code (PaymentFragment.selectAddress), the shipping step's destination
 * (ShippingFragment.showOverLimitRemind).
 */
class CountryPickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val values = args.getStringArrayList(KEY_VALUES).orEmpty()
        val labels = args.getStringArrayList(KEY_LABELS).orEmpty()
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels.toTypedArray(), values.indexOf(args.getString(KEY_SELECTED))) { dialog, which ->
                deliver(which, args.getBoolean(KEY_PHONE_CODE))
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun deliver(index: Int, phoneCode: Boolean) {
        when (val screen = parentFragment) {
            is EditOverseaAddressFragment -> if (phoneCode) screen.selectCountryAndRegion(index) else screen.selectCountry(index)
            is PaymentFragment -> screen.selectAddress(index)
            is ShippingFragment -> screen.showOverLimitRemind(index)
        }
    }

    fun showDialog(fragmentManager: FragmentManager, tag: String) = show(fragmentManager, tag)

    companion object {
        private const val KEY_VALUES = "values"
        private const val KEY_LABELS = "labels"
        private const val KEY_SELECTED = "selected"
        private const val KEY_PHONE_CODE = "phone_code"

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
