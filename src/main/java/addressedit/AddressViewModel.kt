package addressedit

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import addressform.AddressFormViewModel
import app.api.ConsigneeService
import app.network.ApiClientProvider
import com.google.protobuf.MessageLite
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import proto.AddressMessage
import proto.HAddress
import proto.PaymentType
import retrofit2.Call
import state.UiState
import tw.com.zalrirex.shopping.api.model.ConsigneeItem
import util.validateHomeAddress
import viewmodel.result

/**
 * The home address form: its fields, the city and district picker, and the member's home
 * addresses as the app keeps them (its consignee calls, v1/users/consignee(s)).
 */
@HiltViewModel
class AddressViewModel @Inject constructor(@ApplicationContext private val context: Context) : AddressFormViewModel() {
    val name = MutableLiveData<String>()
    val phone = MutableLiveData<String>()
    val city = MutableLiveData<String>()
    val area = MutableLiveData<String>()
    val detail = MutableLiveData<String>()
    /** True when the member asked for the city and district picker; the form clears it. */
    val pickerRequested = MutableLiveData(false)
    val cityAreaChanged = MutableLiveData(false)

    /** The fields live as long as the form; nothing to bind again. */
    fun start(owner: LifecycleOwner) {
    }

    /** Fills the form with the address [addressId] the first time (a blank id: a new address). */
    fun state(addressId: String, type: PaymentType?): LiveData<UiState<*>> = liveData {
        emit(result {
            val id = addressId.toIntOrNull()
            if (id != null && name.value == null) {
                val item = call(service().getConsignees(HOME)).consignees.firstOrNull { it.id == id }
                    ?: throw IOException("address $addressId not found")
                name.value = item.name
                phone.value = item.phone
                city.value = item.city
                area.value = item.region
                detail.value = item.address
            }
        })
    }

    override fun save(request: MessageLite): LiveData<UiState<*>> = liveData {
        emit(result {
            val message = request as AddressMessage
            val pickup = message.address.pickupRequest
            val error = validateHomeAddress(HAddress.newBuilder().setName(pickup.name).setPhone(pickup.phone)
                .setCity(pickup.city).setArea(pickup.area).setDetail(pickup.detail).build())
            if (error != 0) throw IOException(context.getString(error))
            val item = ConsigneeItem().apply {
                id = message.addressId.toIntOrNull() ?: 0
                name = pickup.name
                phone = pickup.phone.trim()
                city = pickup.city
                region = pickup.area
                address = pickup.detail
            }
            if (item.id == 0) call(service().addConsignee(item)) else call(service().updateConsignee(item)).close()
        })
    }

    private fun service() = ApiClientProvider(context).authClient().create(ConsigneeService::class.java)

    private suspend fun <T> call(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        response.body() ?: throw IOException(response.errorBody()?.string()?.let { errorText(it) } ?: "HTTP ${response.code()}")
    }

    companion object {
        /** The consignee scope of home addresses in the app's calls. */
        const val HOME = 1

        /** The "message" of the server's error answer, else the answer. */
        fun errorText(body: String): String =
            runCatching { org.json.JSONObject(body).optString("message") }.getOrNull()?.takeIf { it.isNotEmpty() } ?: body
    }
}
