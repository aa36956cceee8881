package common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.RatingRequest
import proto.Ratings
import state.UiState

/** The reviews of an order's lines: those written, and new ones sent. */
@HiltViewModel
class RatingViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private var orderId = ""
    private var current: Ratings? = null
    private val loads = mutableListOf<LiveData<*>>()

    fun attach(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    fun fetchRatings(orderId: String): LiveData<UiState<Ratings>> {
        this.orderId = orderId
        return liveData {
            emit(runCatching { repository.ratings(orderId) }.fold({
                current = it
                UiState.OrderEvent(it)
            }, { UiState.ErrorState(it) }))
        }.also { loads += it }
    }

    /** The reviews already written (by line), once loaded. */
    fun currentState(): Ratings? = current

    /** Sends the new reviews of the order whose reviews were fetched. */
    fun submitRatings(request: RatingRequest, owner: LifecycleOwner): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching { repository.rate(request.toBuilder().setOrderId(orderId).build()) }.fold({ UiState.OrderEvent(true) }, { UiState.ErrorState(it) }))
    }.also { loads += it }
}
