package common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CartRepository
import proto.PayResponse
import proto.PaymentOrder
import proto.PaymentType
import state.UiState

/**
 * The result page of an order: the order as it stands, and paying it (again). Paying by card opens
 * the card page of the order ([paymentUrl] holds the order); LINE Pay answers with its own page.
 */
@HiltViewModel
class CartViewModel @Inject constructor(
    private val repository: CartRepository,
) : ViewModel() {

    private val requests = mutableListOf<LiveData<*>>()

    val order = MutableLiveData<PaymentOrder?>()
    /** One-time requests of the page: home, back, pay; and the order whose card page to open. */
    val navigateHome = MutableLiveData(false)
    val navigateUp = MutableLiveData(false)
    val paymentRequested = MutableLiveData(false)
    val paymentUrl = MutableLiveData("")

    /** Drops what [owner] observed of earlier loads, before it observes again. */
    fun bindLifecycle(owner: LifecycleOwner) {
        requests.forEach { it.removeObservers(owner) }
        requests.clear()
    }

    fun loadOrder(orderId: String): LiveData<UiState<PaymentOrder>> = request {
        repository.order(orderId).also { order.value = it }
    }

    fun pay(owner: LifecycleOwner, orderId: String, type: PaymentType): LiveData<UiState<PayResponse>> = request {
        repository.pay(orderId, type).also {
            if (type == PaymentType.PAYMENT_TYPE_CREDIT_CARD || type == PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC) {
                paymentUrl.value = orderId
            }
        }
    }

    private fun <T> request(call: suspend () -> T): LiveData<UiState<T>> = liveData {
        emit(runCatching { call() }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { requests += it }
}
