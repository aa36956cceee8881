package feature

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.OrderDetail
import proto.ReturnRequest
import proto.ReturnResponse
import proto.ReturnsResponse
import state.UiState

/**
 * The return form: the order's lines that may go back with the reasons to choose from, and the
 * order's returns. A new return goes on to the choice of how the parcel goes back; a change of a
 * return still applied for is sent at once, by the way that return goes.
 */
@HiltViewModel
class ReturnViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    /** The rows as the view left them, and the lines it had selected. */
    val orderDetailResult = MutableLiveData<List<OrderItemUi>>()
    val selectedSkuIds = MutableLiveData<Set<String>>()
    /** The return reasons of the order's form. */
    var reasons: List<OrderDetail.Reason> = emptyList()
        private set
    private val loads = mutableListOf<LiveData<*>>()

    fun bindLifecycle(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    private var detail: Pair<String, LiveData<UiState<Pair<OrderDetail, ReturnsResponse>>>>? = null

    /** One read an order: the form asks twice (onReload and onViewCreated), and a second read answering
     *  later would clear the reasons chosen meanwhile. A failed read is made again. */
    fun getOrderDetail(orderSn: String, separateOrderSn: String): LiveData<UiState<Pair<OrderDetail, ReturnsResponse>>> {
        val key = "$orderSn/$separateOrderSn"
        val load = detail?.takeIf { it.first == key }?.second ?: liveData {
            emit(runCatching {
                val form = repository.returnForm(orderSn, separateOrderSn)
                reasons = form.reasonsList
                form to repository.returns(orderSn)
            }.fold({ UiState.OrderEvent(it) }, { detail = null; UiState.ErrorState(it) }))
        }.also { detail = key to it }
        loads += load
        return load
    }

    fun postreturnRequest(owner: LifecycleOwner, request: ReturnRequest): LiveData<UiState<ReturnResponse>> = liveData {
        emit(runCatching {
            val response = ReturnResponse.newBuilder()
            if (request.separateOrderSn.isBlank()) {
                response.setRequiresReturnMethod(true).setReturnDetail(ReturnResponse.ReturnDetail.newBuilder().setOrderId(request.orderSn))
            } else {
                val channel = repository.channelOf(request.orderSn, request.separateOrderSn)
                val done = repository.submitReturn(request, channel)
                response.setReturnDetail(ReturnResponse.ReturnDetail.newBuilder().setOrderId(done.order.orderId).setReturnChannel(channel))
            }
            response.build()
        }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { bindLifecycle(owner); loads += it }
}
