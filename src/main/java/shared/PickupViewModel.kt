/*
 * Submits a home-pickup return request through the order repository and reports the outcome as a
 * one-shot UiState live data. Each new submit first detaches the given owner from earlier submit
 * results, so a repeated tap leaves that owner observing only the latest result.
 */
package shared

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.OrderDetail
import proto.ReturnChannel
import proto.ReturnRequest
import state.UiState

/** Applying for a return collected at home (from the request's pickup contact and address). */
@HiltViewModel
class PickupViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val loads = mutableListOf<LiveData<*>>()

    fun submit(owner: LifecycleOwner, request: ReturnRequest): LiveData<UiState<OrderDetail>> {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
        return liveData {
            emit(runCatching { repository.submitReturn(request, ReturnChannel.RETURN_CHANNEL_HOME_PICKUP) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }.also { loads += it }
    }
}
