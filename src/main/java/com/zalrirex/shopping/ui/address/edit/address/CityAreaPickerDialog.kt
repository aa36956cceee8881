/*
 * A two-stage list dialog that picks a city, then one of its districts. The city table is fetched
 * off the main thread and fills a single adapter. The first tap stores the city and swaps the list
 * for its districts. The second tap passes city and district to whichever known parent fragment
 * hosts the dialog, then closes it.
 */
package com.zalrirex.shopping.ui.address.edit.address

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.api.ConsigneeService
import app.network.ApiClientProvider
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.returns.HomePickupFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tw.com.zalrirex.shopping.api.model.Address
import util.showToast

/**
 * The city, then its district, of a home address (the app's table, GET v1/addresses); the form's
 * present choice is the title. The choice goes to the form (EditAddressFragment.updateCityArea,
 * HomePickupFragment.setCityAndArea).
 */
class CityAreaPickerDialog : DialogFragment() {
    /**
     * The title text, set only through newInstance; when blank, the title falls back to the prompt
     * string.
     */
    private var current = ""
    private var cities: List<Address> = emptyList()
    /**
     * Null while a city is being chosen. Once set, list positions index its regions.
     */
    private var city: Address? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        // A null item listener keeps the dialog from closing on the first tap; taps are handled on
        // the list view instead.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(current.ifBlank { getString(R.string.input_city_district) })
            .setAdapter(adapter, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The list view exists only once the dialog is shown, so its listener is attached here.
        dialog.setOnShowListener {
            dialog.listView.setOnItemClickListener { _, _, position, _ ->
                val chosen = city
                // Example: cities [A, B] and a tap on position 1 stores B and lists B's districts.
                if (chosen == null) {
                    city = cities[position]
                    adapter.clear()
                    adapter.addAll(cities[position].regions.map { it.region })
                } else {
                    (parentFragment as? EditAddressFragment)?.updateCityArea(chosen.city, chosen.regions[position].region)
                    (parentFragment as? HomePickupFragment)?.setCityAndArea(chosen.city, chosen.regions[position].region)
                    dismiss()
                }
            }
        }
        // Runs in the fragment's scope, so it is cancelled if the dialog is destroyed first.
        lifecycleScope.launch {
            cities = runCatching {
                withContext(Dispatchers.IO) {
                    // A blocking call on the IO dispatcher; a response without a body becomes an
                    // empty list.
                    ApiClientProvider(requireContext().applicationContext).plainClient().create(ConsigneeService::class.java)
                        .addresses.execute().body()
                }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull().orEmpty()
            // An empty table, from failure or an empty reply, shows the network error and closes
            // the dialog.
            if (cities.isEmpty()) {
                showToast(R.string.error_network)
                dismiss()
            }
            adapter.addAll(cities.map { it.city })
        }
        return dialog
    }

    companion object {
        /**
         * Trimming handles blank parts: ("", "") gives "", which falls back to the prompt, and
         * ("X", "") gives "X".
         */
        fun newInstance(city: String, area: String) = CityAreaPickerDialog().apply { current = "$city $area".trim() }
    }
}
