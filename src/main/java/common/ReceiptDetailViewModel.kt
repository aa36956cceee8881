/*
 * Loads where an order's e-invoice file is, as a one-shot LiveData that emits OrderEvent with the
 * Attachment or ErrorState with the failure.
 */
package common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.Attachment
import state.UiState

/** The e-invoice page: where the order's invoice file is. */
@HiltViewModel
class ReceiptDetailViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val requests = mutableListOf<LiveData<*>>()

    fun stateFor(owner: LifecycleOwner, orderId: String): LiveData<UiState<Attachment>> {
        // Detaches this owner from earlier loads and forgets them, so only the newest request's
        // result reaches the screen.
        requests.forEach { it.removeObservers(owner) }
        requests.clear()
        return liveData {
            emit(runCatching { repository.receiptFile(orderId) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
        }.also { requests += it }
    }
}
