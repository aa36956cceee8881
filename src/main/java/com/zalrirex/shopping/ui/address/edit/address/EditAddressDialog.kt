package com.zalrirex.shopping.ui.address.edit.address

import address.AddressViewModel
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.returns.HomePickupFragment

/**
 * The cities and districts of the address form (its parent's [AddressViewModel]) to choose from,
 * as "city district"; the one chosen goes back to the form.
 */
class EditAddressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent = requireParentFragment()
        val places = ViewModelProvider(parent)[AddressViewModel::class.java].cities
            .flatMap { c -> c.regions.orEmpty().filter { it.isServiced }.map { c.city.orEmpty() to it.region.orEmpty() } }
        val current = places.indexOf(requireArguments().getString(KEY_CITY).orEmpty() to requireArguments().getString(KEY_AREA).orEmpty())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.input_city_district)
            .setSingleChoiceItems(places.map { "${it.first} ${it.second}" }.toTypedArray(), current) { dialog, which ->
                (parent as? HomePickupFragment)?.setCityAndArea(places[which].first, places[which].second)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY_CITY = "city"
        private const val KEY_AREA = "area"

        fun newInstance(city: String, area: String) = EditAddressDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_CITY, city)
                putString(KEY_AREA, area)
            }
        }
    }
}
