/*
 * Restores the return request from saved state as protobuf bytes, and loads the order's return
 * form for its order numbers when state is first observed. submit sends a request through the
 * self-return channel, after detaching the owner from earlier submits.
 */
package screens

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.OrderDetail
import proto.ReturnChannel
import proto.ReturnRequest
import state.UiState

/** A return the member sends back: its lines (from the order's return form), and sending the application. */
@HiltViewModel
class SelfReturnViewModel @Inject constructor(
    private val repository: OrderRepository,
    savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing key gives the default instance, which has no lines and empty order numbers.
     * parseFrom throws on bytes that are not a ReturnRequest.
     */
    val request: ReturnRequest = savedState.get<ByteArray>("key_request")?.let { ReturnRequest.parseFrom(it) } ?: ReturnRequest.getDefaultInstance()
    private val loads = mutableListOf<LiveData<*>>()

    /** The order's return form: the names of the lines that go back. */
    val state: LiveData<UiState<OrderDetail>> = liveData {
        emit(runCatching { repository.returnForm(request.orderSn, request.separateOrderSn) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }

    /**
     * Detaches owner from earlier submits and forgets them, so one owner never hears from two
     * submits.
     */
    fun bindLifecycle(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    /**
     * Sends the request it is given, not necessarily the restored one, which is used only for the
     * form. Emits the OrderDetail the repository returns, or an ErrorState.
     */
    fun submit(owner: LifecycleOwner, request: ReturnRequest): LiveData<UiState<OrderDetail>> = liveData {
        emit(runCatching { repository.submitReturn(request, ReturnChannel.RETURN_CHANNEL_SELF) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { bindLifecycle(owner); loads += it }
}
