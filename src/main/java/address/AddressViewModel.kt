package address

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.PaymentType
import state.UiState
import tw.com.zalrirex.shopping.api.model.Address

/**
 * A home address form (name, phone, city, district, street), filled first with the member's
 * address for a payment type; the city and district are chosen from the cities' list.
 */
@HiltViewModel
class AddressViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val name = MutableLiveData("")
    private val phone = MutableLiveData("")
    private val city = MutableLiveData("")
    private val area = MutableLiveData("")
    private val detail = MutableLiveData("")
    private val requested = MutableLiveData(false)
    /** The cities with their districts, once loaded. */
    var cities: List<Address> = emptyList()
        private set
    private val loads = mutableListOf<LiveData<*>>()

    fun name() = name
    fun phone() = phone
    fun city() = city
    fun area() = area
    fun detail() = detail

    /** True while the city and district picker is asked for. */
    fun addressRequested() = requested

    fun attach(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    /** Fills the form with the member's address for [paymentType] (the address [addressId] is not looked up apart). */
    fun loadAddress(addressId: String, paymentType: PaymentType): LiveData<UiState<Unit>> = liveData {
        emit(runCatching {
            cities = repository.cities()
            if (name.value.isNullOrBlank()) repository.homeAddress(paymentType.number)?.let {
                name.value = it.name.orEmpty()
                phone.value = it.phone.orEmpty()
                city.value = it.city.orEmpty()
                area.value = it.region.orEmpty()
                detail.value = it.address.orEmpty()
            }
        }.fold({ UiState.OrderEvent(Unit) }, { UiState.ErrorState(it) }))
    }.also { loads += it }
}
