/*
 * Hosts the screen for adding or editing an overseas shipping address: a Compose form backed by
 * EditOverseaAddressViewModel, with country lists loaded through fetchCountries for the address id
 * from the navigation arguments. The fragment watches the view model's picker-request flags and
 * opens a CountryPickerDialog in its child fragment manager. The dialog's choice comes back
 * through selectCountry or selectCountryAndRegion, which write the country, phone country and
 * calling code into the view model. buildRequest reads those values, plus the other form fields,
 * into a SaveAddressRequest. observeViewModel is called from both onViewCreated and onReload, so
 * it guards against attaching observers twice to the same view.
 */
package com.zalrirex.shopping.ui.address.edit.oversea

import addressform.EditOverseaAddressArgs
import addressform.EditOverseaAddressScreen
import addressform.EditOverseaAddressViewModel
import addressform.BaseAddressFragment
import dialog.showError as showErrorDialog
import state.UiState
import proto.Address
import proto.OverseaAddress
import proto.PaymentType
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.address.edit.address.CityAreaPickerDialog as AddressPickerDialog
import mapper.ProtoMapper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.EditOverseaAddressBinding
import proto.SaveAddressRequest
import w9.PaymentTypeLabels
import proto.CountriesResponse

@AndroidEntryPoint(BaseAddressFragment::class)
class EditOverseaAddressFragment :
    Hilt_EditOverseaAddressFragment<EditOverseaAddressBinding, EditOverseaAddressViewModel>() {

    companion object

    private val viewModel: EditOverseaAddressViewModel by viewModels()

    override val baseViewModel: EditOverseaAddressViewModel
        get() = viewModel

    override fun getScreenName(): String = "EditOverseaAddressFragment"

    private val navArgs: EditOverseaAddressArgs by navArgs()

    /**
     * Remembers which view lifecycle owner already has observers, so repeated observeViewModel
     * calls for one view add nothing while a recreated view gets fresh observers.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeViewModel() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        with(viewModel) {
            // The result stream is keyed by the address id; every emitted state goes to
            // handleCountryResult.
            fetchCountries(navArgs.addressId)
                .observe(viewLifecycleOwner) {
                    handleCountryResult(it)
                }

            countryPickerRequested.observe(viewLifecycleOwner) {
                showCountryPicker(it)
            }

            phoneCodePickerRequested.observe(viewLifecycleOwner) {
                showDetailedCountryPicker(it)
            }

            // Without a preset country, the phone code follows the chosen country
            if (navArgs.country.isBlank()) {
                // Country values are matched by code, so picking a country also sets the phone
                // country and calling code, unless a preset country fixes them.
                country.observe(viewLifecycleOwner) {
                    selectCountryByName(it)
                }
            }
        }
    }

    /**
     * Each list entry is keyed by code plus calling code, so with code "JP" and calling code "+81"
     * the key is "JP+81"; the current selection is built the same way from phoneCountry and
     * phoneCode so it can match.
     */
    private fun showDetailedCountryPicker(show: Boolean) {
        if (show) {
            // Resetting the flag first means a new observer on a recreated view does not reopen
            // the picker.
            viewModel.phoneCodePickerRequested.value = false
            viewModel.countries.value?.let { countryList ->
                if (childFragmentManager.fragments.isEmpty()) {
                    CountryPickerDialog
                        .newInstance(
                            countryList.countriesList.map { it.code + it.callingCode },
                            countryList.countriesList
                                .map { it.code + " " + it.name + " " + it.callingCode },
                            (viewModel.phoneCountry.value ?: "") + (viewModel.phoneCode.value ?: ""),
                            true
                        )
                        .showDialog(
                            childFragmentManager,
                            AddressPickerDialog.toString()
                        )
                }
            }
        }
    }

    /**
     * Compares against the country code, not a display name; does nothing if countries are not
     * loaded or nothing matches.
     */
    private fun selectCountryByName(countryName: String) {
        viewModel.countries.value?.let { countryList ->
            countryList.countriesList.firstOrNull { it.code == countryName }?.let {
                viewModel.phoneCode.value = it.callingCode
                viewModel.phoneCountry.value = it.code
            }
        }
    }

    private fun handleCountryResult(event: UiState<CountriesResponse>) {
        // Refresh and loading indicators stop for every state, before the state is inspected.
        binding.refreshLayout.isRefreshing = false
        hideLoading()
        when (event) {
            is UiState.OrderEvent -> {
                // Fills the calling code from the preset country only when no calling code is set
                // yet; an unknown preset country yields an empty string.
                if (navArgs.country.isNotBlank() &&
                    viewModel.phoneCode.value?.isNotBlank() != true
                ) {
                    viewModel.phoneCode.value = (
                        event.data.countriesList.firstOrNull { it.code == navArgs.country }
                            ?.callingCode
                            ?: ""
                    )
                }
            }

            is UiState.ErrorState -> {
                showErrorDialog(event.error)
            }

            else -> {}
        }
    }

    /**
     * Same flow as the detailed picker, but keys are bare codes and the selection is the current
     * country.
     */
    private fun showCountryPicker(show: Boolean) {
        if (show) {
            viewModel.countryPickerRequested.value = false
            viewModel.countries.value?.let { countryList ->
                if (childFragmentManager.fragments.isEmpty()) {
                    CountryPickerDialog
                        .newInstance(
                            countryList.countriesList.map { it.code },
                            countryList.countriesList.map { it.code + " " + it.name },
                            viewModel.country.value ?: "",
                            false
                        )
                        .showDialog(
                            childFragmentManager,
                            AddressPickerDialog.toString()
                        )
                }
            }
        }
    }

    /**
     * The index refers to the same countriesList order used to build the dialog; an out-of-range
     * index throws, and nothing happens while the list is null.
     */
    fun selectCountry(countryListIndex: Int) {
        viewModel.countries.value?.let { countryList ->
            viewModel.country.value = countryList.countriesList[countryListIndex].code
        }
    }

    /**
     * Sets calling code and phone country together from one list entry, keeping the pair
     * consistent.
     */
    fun selectCountryAndRegion(countryListIndex: Int) {
        viewModel.countries.value?.let { countryList ->
            viewModel.phoneCode.value = countryList.countriesList[countryListIndex].callingCode
            viewModel.phoneCountry.value = countryList.countriesList[countryListIndex].code
        }
    }

    /**
     * Binds the view model to the current view, then attaches observers; the owner check in
     * observeViewModel keeps this from duplicating work done in onViewCreated.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preset country is applied only while no country is set.
        if (viewModel.country.value.isNullOrBlank()) viewModel.country.value = navArgs.country
        // Runs after the preset country is applied, so the country observer sees that value first.
        observeViewModel()
    }

    override fun getComposeView(): ComposeView {
        return binding.compose
    }

    @Composable
    override fun ComposeContent() {
        EditOverseaAddressScreen(
            viewModel,
            navArgs.country
        )
    }

    override fun hasTopBar(): Boolean {
        return true
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): EditOverseaAddressBinding {
        return EditOverseaAddressBinding.inflate(inflater, container, false)
    }

    /**
     * Every missing field becomes an empty string, so the builder never receives null.
     */
    override fun buildRequest(): SaveAddressRequest {
        val shippingCountry = viewModel.country.value ?: ""
        val administrativeArea = viewModel.administrativeArea.value ?: ""
        val locality = viewModel.locality.value ?: ""
        val phoneCode = viewModel.phoneCode.value ?: ""
        val addressLines = viewModel.addressLines.value ?: ""
        val recipients = viewModel.recipients.value ?: ""
        val phoneNumber = viewModel.phoneNumber.value ?: ""
        val email = viewModel.email.value ?: ""
        var idNumber = viewModel.idNumber.value ?: ""
        // A placeholder ID number is sent where the country does not ask for one
        if (idNumber.isBlank()) {
            // For example, a blank ID for a country where requiresIdNumber returns false is sent
            // as the placeholder; for one where it returns true it stays empty.
            idNumber = if (ProtoMapper.requiresIdNumber(shippingCountry)) {
                ""
            } else {
                "000000"
            }
        }
        val label = viewModel.label.value ?: ""
        // A blank address id here corresponds to the "add" title chosen in getTitle.
        return SaveAddressRequest.newBuilder()
            .setId(navArgs.addressId)
            .setAddress(
                Address.newBuilder()
                    .setOversea(
                        OverseaAddress.newBuilder()
                            .setCountry(shippingCountry)
                            .setAdministrativeArea(administrativeArea)
                            .setLocality(locality)
                            .setCallingCode(phoneCode)
                            .setAddressLines(addressLines)
                            .setRecipients(recipients)
                            .setPhone(phoneNumber)
                            .setEmail(email)
                            .setIdNumber(idNumber)
                            .setLabel(label)
                            .build()
                    )
            )
            .build()
    }

    override fun isAddressEditable(): Boolean {
        return navArgs.editable
    }

    override fun getRepository() = dataStoreRepository

    /**
     * The base title comes from the address id: non-blank means editing an existing address, blank
     * means adding one; PaymentTypeLabels combines it with the overseas payment type.
     */
    override fun getTitle(context: Context): String {
        return PaymentTypeLabels.titleFor(
            PaymentType.PAYMENT_TYPE_OVERSEA,
            context,
            getString(
                if (navArgs.addressId
                        .isNotBlank()
                ) R.string.edit_address_title else R.string.add_address_title
            )
        )
    }

    /**
     * Hilt injects this field when the fragment attaches, so getRepository must not be called
     * before then.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * The form style comes straight from the navigation arguments.
     */
    override fun getFormStyle(): Int {
        return navArgs.formStyle
    }
}
