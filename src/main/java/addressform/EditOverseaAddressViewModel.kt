/*
 * Holds each overseas field as its own LiveData, which the screen edits. fetchCountries loads the
 * delivery countries and, for an existing address, fills the fields once from the member's address
 * list. save validates the request the fragment built and posts it. Both run inside liveData
 * builders, so each emits one state when the fragment observes it.
 */
package addressform

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.google.protobuf.MessageLite
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import network.CartRepository
import network.KApi
import proto.AddressList
import proto.AddressListRequest
import proto.CountriesResponse
import proto.SaveAddressRequest
import state.UiState
import util.validateOverseaAddress
import viewmodel.result

/**
 * The overseas address form: its fields, the countries the shop delivers to (and their calling
 * codes), the pickers of both, and the member's overseas addresses (the K address calls).
 */
@HiltViewModel
class EditOverseaAddressViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cartRepository: CartRepository,
    private val api: KApi,
) : AddressFormViewModel() {
    val countries = MutableLiveData<CountriesResponse>()
    /**
     * Set to true by the screen's country and calling-code taps.
     */
    val countryPickerRequested = MutableLiveData(false)
    val phoneCodePickerRequested = MutableLiveData(false)
    val country = MutableLiveData<String>()
    val phoneCountry = MutableLiveData<String>()
    val phoneCode = MutableLiveData<String>()
    val administrativeArea = MutableLiveData<String>()
    val locality = MutableLiveData<String>()
    val addressLines = MutableLiveData<String>()
    val recipients = MutableLiveData<String>()
    val phoneNumber = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val idNumber = MutableLiveData<String>()
    /**
     * Filled from a saved address, although the screen has no field for it.
     */
    val label = MutableLiveData<String>()

    fun bindLifecycle(owner: LifecycleOwner) {
    }

    /** The countries, and the address [addressId] the first time (blank: a new one). */
    fun fetchCountries(addressId: String): LiveData<UiState<CountriesResponse>> = liveData {
        // The liveData builder runs this block on the main thread, which is why the LiveData
        // values below can be set directly.
        emit(result {
            val list = cartRepository.countries()
            countries.value = list
            // Fills the fields only for an existing address and only while recipients is still
            // null, that is, before any load or typing. A repeated fetch therefore leaves the
            // member's edits alone.
            if (addressId.isNotBlank() && recipients.value == null) {
                // Reads the whole list and picks the entry by id. An id missing from the list
                // fails the load with an IOException instead of leaving an empty form.
                val saved = api.call("k/v1/addresses", AddressListRequest.getDefaultInstance(), AddressList.parser()).itemsList
                    .firstOrNull { it.id == addressId }?.recipient?.address ?: throw IOException("address $addressId not found")
                country.value = saved.country
                phoneCode.value = saved.callingCode
                phoneNumber.value = saved.phone
                administrativeArea.value = saved.administrativeArea
                locality.value = saved.locality
                addressLines.value = saved.addressLines
                recipients.value = saved.recipients
                email.value = saved.email
                idNumber.value = saved.idNumber
                label.value = saved.label
            }
            // The same list stored in countries is the block's result.
            list
        })
    }

    override fun save(request: MessageLite): LiveData<UiState<*>> = liveData {
        emit(result {
            // Assumes the fragment's buildRequest made a SaveAddressRequest; any other message
            // type throws ClassCastException here.
            val save = request as SaveAddressRequest
            // The validator returns a string resource id, with 0 meaning valid. A non-zero id
            // becomes the IOException's localized message, and the call is never made.
            val error = validateOverseaAddress(save.address.oversea)
            if (error != 0) throw IOException(context.getString(error))
            // Posts to the overseas endpoint; the parsed AddressList is the block's result.
            api.call("k/v1/addresses/oversea", save, AddressList.parser())
        })
    }
}
