/*
 * Keeps one merged AddressList LiveData built from two back ends: a Retrofit consignee service for
 * home entries and the K API for overseas ones. load fetches both in sequence and maps consignees
 * into the proto Address shape. refresh and deleteAddresses both go through load, and call turns a
 * Retrofit call into a suspending result on the IO dispatcher or an IOException.
 */
package common

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import addressedit.AddressViewModel
import app.api.ConsigneeService
import app.network.ApiClientProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.KApi
import proto.Address
import proto.AddressList
import proto.AddressListRequest
import proto.DeleteAddressesRequest
import proto.HAddress
import proto.Recipient
import retrofit2.Call
import state.UiState
import tw.com.zalrirex.shopping.api.model.DeleteConsignee
import viewmodel.result

/**
 * The member's address book: home addresses (the app's consignee calls) and overseas ones (the K
 * calls), the entry tapped, and the ids picked in delete mode (null: not in delete mode). Home
 * entries have the app's consignee ids (numbers), overseas ones the server's ("o1", ...).
 */
@HiltViewModel
class AddressListViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: KApi,
) : ViewModel() {
    val addresses = MutableLiveData<AddressList?>()
    val selectedAddress = MutableLiveData<Address?>()
    val selectedIds = MutableLiveData<Set<String>?>(null)
    private val state = MutableLiveData<UiState<*>>()
    val uiState: LiveData<UiState<*>> = state

    fun refresh(owner: LifecycleOwner) {
        viewModelScope.launch {
            // Only an OrderEvent result replaces addresses; any other state leaves the last list
            // in place, while uiState gets every result.
            val loaded = result { load() }
            if (loaded is UiState.OrderEvent) addresses.value = loaded.data
            state.value = loaded
        }
    }

    /** Deletes the entries [ids] and shows the book as it is then. */
    fun deleteAddresses(owner: LifecycleOwner, ids: List<String>): LiveData<UiState<*>> = liveData {
        val done = result {
            // Ids are split by form: "12" parses as an int and goes to the consignee delete, while
            // "o1" does not and goes to the K delete call.
            val homes = ids.mapNotNull { it.toIntOrNull() }.map { DeleteConsignee().apply { id = it } }
            if (homes.isNotEmpty()) call(service().deleteConsignees(ArrayList(homes)))
            val others = ids.filter { it.toIntOrNull() == null }
            if (others.isNotEmpty()) api.call("k/v1/addresses/delete", DeleteAddressesRequest.newBuilder().addAllIds(others).build(), AddressList.parser())
            // These run only after both deletes return; if either throws, the rest of the block is
            // skipped, so delete mode and the shown list stay as they were.
            selectedIds.value = null
            addresses.value = load()
        }
        emit(done)
    }

    private suspend fun load(): AddressList {
        // Each consignee becomes an Address with its numeric id as a string, null fields as empty
        // strings and remote set to the opposite of isServiced.
        val homes = call(service().getConsignees(AddressViewModel.HOME)).consignees.map { c ->
            Address.newBuilder().setId(c.id.toString()).setRecipient(Recipient.newBuilder().setHome(
                HAddress.newBuilder().setName(c.name.orEmpty()).setPhone(c.phone.orEmpty()).setCity(c.city.orEmpty())
                    .setArea(c.region.orEmpty()).setDetail(c.address.orEmpty()).setZipCode(c.postalCode.orEmpty())
                    .setRemote(!c.isServiced))).build()
        }
        val overseas = api.call("k/v1/addresses", AddressListRequest.getDefaultInstance(), AddressList.parser())
        return AddressList.newBuilder().addAllItems(homes).addAllItems(overseas.itemsList).build()
    }

    private fun service() = ApiClientProvider(context).authClient().create(ConsigneeService::class.java)

    private suspend fun <T> call(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        // A null body fails the call; the message is the error body passed through
        // AddressViewModel.errorText, or, when there is no error body, text like "HTTP 500".
        response.body() ?: throw IOException(response.errorBody()?.string()?.let { AddressViewModel.errorText(it) } ?: "HTTP ${response.code()}")
    }
}
