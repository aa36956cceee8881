package W9

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.OrderRepository
import proto.OrderEvent
import state.UiState

/**
 * One order: its detail, and what the page opens next (a product, a web page, the e-invoice, the
 * refund's progress), each a one-time value the fragment clears once acted on.
 */
@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val repository: OrderRepository,
    val dataStore: DataStoreRepository,
) : ViewModel() {
    val order = MutableLiveData<OrderEvent>()
    val message = MutableLiveData("")
    val navigation = MutableLiveData("")
    val receipt = MutableLiveData<OrderEvent?>()
    val products = MutableLiveData<OrderEvent.ProductSelected?>()
    val refunds = MutableLiveData<OrderEvent.RefundRequested?>()
    private val loads = mutableListOf<LiveData<*>>()

    /** Drops what [owner] observed of earlier loads. */
    fun start(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    fun loadOrder(orderId: String): LiveData<UiState<OrderEvent>> = liveData {
        emit(runCatching { repository.order(orderId) }.fold({
            order.value = it
            UiState.OrderEvent(it)
        }, { UiState.ErrorState(it) }))
    }.also { loads += it }

    fun openProduct(item: OrderEvent.ProductSelected) {
        products.value = item
    }

    fun openReceipt() {
        receipt.value = order.value
    }

    /** Loads how the cancelled order's money goes back, then opens it (or tells why it can't). */
    fun openRefundTracking() {
        val id = order.value?.id ?: return
        viewModelScope.launch {
            runCatching { repository.refundTracking(id) }
                .onSuccess { refunds.value = it }
                .onFailure { message.value = it.message.orEmpty() }
        }
    }
}
