/*
 * Keeps the store form's fields and fills them once from the member's stored pickup entries. It
 * saves through ConsigneeService on the auth client, making blocking Retrofit calls on the IO
 * dispatcher. loadStore sets the chain and records entryId, which save falls back to when the
 * request has no numeric id. An id of 0 selects add instead of update. Validation uses the
 * member's login phone from the data store, not a form field.
 */
package addressform

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import addressedit.AddressViewModel
import app.api.ConsigneeService
import app.network.ApiClientProvider
import com.google.protobuf.MessageLite
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import datastore.DataStoreRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.MemberRepository
import proto.AddressRequest
import proto.PaymentType
import proto.PickupRequest
import proto.StoreAddressType
import retrofit2.Call
import state.UiState
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem
import util.validateStoreAddress
import viewmodel.result

/**
 * The store form: the recipient's name, the store (its number, chain, name and address) and the
 * member's stores as the app keeps them (its store calls, v1/users/store/{scope}); the phone is the
 * member's.
 */
@HiltViewModel
class EditStoreAddressViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataStore: DataStoreRepository,
) : AddressFormViewModel() {
    val name = MutableLiveData<String>()
    val address = MutableLiveData<String>()
    val storeId = MutableLiveData<String>()
    val storeType = MutableLiveData<StoreAddressType>()
    /** True when the member asked for the store picker; the form clears it. */
    val dialogVisible = MutableLiveData(false)
    /**
     * The id of the entry loadStore found. It stays 0 for a new store, and save reads 0 as "add".
     */
    private var entryId = 0

    fun init(owner: LifecycleOwner) {
    }

    /** The chain of [type], and the store entry [id] the first time (blank: a new one). */
    fun loadStore(context: Context, type: PaymentType?, id: String): LiveData<UiState<*>> = liveData {
        emit(result {
            // Set only once, so a later loadStore keeps the chain already chosen. Any payment type
            // other than FamilyMart, null included, gives TYPE_SEVEN.
            if (storeType.value == null) {
                storeType.value = if (type == PaymentType.PAYMENT_TYPE_FAMILY_MART) StoreAddressType.TYPE_FAMILY else StoreAddressType.TYPE_SEVEN
            }
            // A blank or non-numeric id gives null and skips the lookup, so the form starts empty.
            val entry = id.toIntOrNull()
            if (entry != null && storeId.value == null) {
                val book = call(service().getConsignees(0))
                // Searches the 7-Eleven entries first, then the other chains' entries, by numeric
                // id. An entry that isn't found fails the load.
                val store = (book.sevenStores + book.cvsStore).firstOrNull { it.id == entry } ?: throw IOException("store $id not found")
                entryId = entry
                name.value = store.name
                storeId.value = store.storeNumber
                address.value = store.address
            }
        })
    }

    override fun save(request: MessageLite): LiveData<UiState<*>> = liveData {
        emit(result {
            val info = (request as AddressRequest).store.info
            // The phone isn't on the form: the member's login phone is read, and "" when none is
            // stored, so the validator sees it as blank.
            val phone = dataStore.readString(MemberRepository.LOGIN_PHONE, "")
            // The validator takes a PickupRequest, so the name, phone and store number are copied
            // into one. A non-zero result is a string resource id for the message.
            val error = validateStoreAddress(PickupRequest.newBuilder().setName(info.name).setPhone(phone).setStoreId(info.storeId).build())
            if (error != 0) throw IOException(context.getString(error))
            val item = StoreConsigneeItem().apply {
                // A numeric request id wins; otherwise the id loadStore recorded is used. For
                // example, a blank request id with entryId 5 updates entry 5, while neither gives
                // 0 and adds.
                id = request.id.toIntOrNull() ?: entryId
                name = info.name
                this.phone = phone
                storeNumber = info.storeId
            }
            // Only TYPE_FAMILY uses scope 3; every other type, an unset one included, uses 2.
            val scope = if (info.type == StoreAddressType.TYPE_FAMILY) FAMILY else SEVEN
            // The update's answer is closed and not kept; the add's answer is the block's result.
            if (item.id == 0) call(service().addStore(scope, item)) else call(service().updateStore(scope, item)).close()
        })
    }

    /**
     * Builds a new auth client and service on every call.
     */
    private fun service() = ApiClientProvider(context).authClient().create(ConsigneeService::class.java)

    /**
     * execute blocks, hence the IO dispatcher. Retrofit leaves body null on a non-2xx answer,
     * which becomes an IOException carrying the error body's text through errorText, or for
     * example "HTTP 404" when there is no error body.
     */
    private suspend fun <T> call(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        response.body() ?: throw IOException(response.errorBody()?.string()?.let { AddressViewModel.errorText(it) } ?: "HTTP ${response.code()}")
    }

    private companion object {
        /** The store scopes of the app's calls: 7-Eleven, the other chains. */
        const val SEVEN = 2
        const val FAMILY = 3
    }
}
