package com.zalrirex.shopping.ui.address.edit.oversea

import A9.EditOverseaAddressArgs
import A9.EditOverseaAddressScreen
import A9.EditOverseaAddressViewModel
import A9.SearchArgs
import C9.showErrorDialog
import state.UiState
import W2.Address
import W2.OverseaAddress
import Z2.PaymentType
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.address.edit.address.AddressPickerDialog
import h9.ProtoMapper
import javax.inject.Inject
import datastore.DataStoreRepository
import u9.EditOverseaAddressBinding
import vc.SaveAddressRequest
import w9.buildTitle
import zc.CountriesResponse

class EditOverseaAddressFragment :
    SearchArgs<SaveAddressRequest, EditOverseaAddressViewModel, EditOverseaAddressBinding>() {

    companion object

    private val viewModel: EditOverseaAddressViewModel by viewModels()

    override val fragmentViewModel: EditOverseaAddressViewModel
        get() = viewModel

    override val screenName: String
        get() = "EditOverseaAddressFragment"

    private val navArgs: EditOverseaAddressArgs by navArgs()

    private fun observeViewModel() {
        with(viewModel) {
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
                country.observe(viewLifecycleOwner) {
                    selectCountryByName(it)
                }
            }
        }
    }

    private fun showDetailedCountryPicker(show: Boolean) {
        if (show) {
            // This reset happens before the picker opens, so a request that is delivered again
            // cannot open a second picker.
            viewModel.phoneCodePickerRequested.n(false)
            viewModel.countries.value?.let { countryList ->
                if (childFragmentManager.fragments.isEmpty()) {
                    CountryPickerDialog
                        .newInstance(
                            countryList.countriesList.map { it.code + it.dialCode },
                            countryList.countriesList
                                .map { it.code + " " + it.name + " " + it.dialCode },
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

    private fun selectCountryByName(countryName: String) {
        viewModel.countries.value?.let { countryList ->
            countryList.countriesList.firstOrNull { it.code == countryName }?.let {
                viewModel.phoneCode.n(it.dialCode)
                viewModel.phoneCountry.n(it.code)
            }
        }
    }

    private fun handleCountryResult(event: UiState<CountriesResponse>) {
        // Refresh and loading are cleared for every state, not only for success or error.
        binding.refreshLayout.finishRefresh()
        dismissLoading()
        when (event) {
            is UiState.OrderEvent -> {
                // A preset country fills the phone code only while none is set, so a saved or
                // chosen code is not overwritten. An unknown country gives an empty code.
                if (navArgs.country.isNotBlank() &&
                    viewModel.phoneCode.value?.isNotBlank() != true
                ) {
                    viewModel.phoneCode.n(
                        event.data.countriesList.firstOrNull { it.code == navArgs.country }
                            ?.dialCode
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

    private fun showCountryPicker(show: Boolean) {
        if (show) {
            viewModel.countryPickerRequested.n(false)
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
     * The index is a position in countriesList, the order the picker lists were built from. An
     * index outside it throws.
     */
    fun selectCountry(countryListIndex: Int) {
        viewModel.countries.value?.let { countryList ->
            viewModel.country.n(countryList.countriesList[countryListIndex].code)
        }
    }

    /**
     * The dial code and the country code come from the same entry, so they always agree.
     */
    fun selectCountryAndRegion(countryListIndex: Int) {
        viewModel.countries.value?.let { countryList ->
            viewModel.phoneCode.n(countryList.countriesList[countryListIndex].dialCode)
            viewModel.phoneCountry.n(countryList.countriesList[countryListIndex].code)
        }
    }

    override fun reload(savedInstanceState: Bundle?) {
        // Observers are attached again on reload, tied to the current view lifecycle.
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preset country is applied before the observers are attached.
        viewModel.country.n(navArgs.country)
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

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): EditOverseaAddressBinding {
        return EditOverseaAddressBinding.inflate(inflater, container, false)
    }

    override fun buildAddressProto(): SaveAddressRequest {
        // Unset fields become empty strings because protobuf builders reject null.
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
            // When the country requires an ID, a blank one is sent empty rather than as the
            // placeholder.
            idNumber = if (ProtoMapper.requiresIdNumber(shippingCountry)) {
                ""
            } else {
                "000000"
            }
        }
        val label = viewModel.label.value ?: ""
        return SaveAddressRequest.newBuilder()
            .setId(navArgs.addressId)
            .setAddress(
                Address.newBuilder()
                    .setOversea(
                        OverseaAddress.newBuilder()
                            .setCountry(shippingCountry)
                            .setAdministrativeArea(administrativeArea)
                            .setLocality(locality)
                            .setPhoneCode(phoneCode)
                            .setAddressLines(addressLines)
                            .setRecipients(recipients)
                            .setPhoneNumber(phoneNumber)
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

    override fun repository() = dataStoreRepository

    override fun getTitle(context: Context): String {
        return buildTitle(
            PaymentType.PAYMENT_TYPE_OVERSEA,
            context,
            getString(
                if (navArgs.addressId
                        .isNotBlank()
                ) R.string.edit_address_title else R.string.add_address_title
            )
        )
    }

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getFormStyle(): Int {
        return navArgs.formStyle
    }
}
