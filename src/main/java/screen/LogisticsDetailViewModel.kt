/*
 * Loads an order's shipment and turns its states into list items, with only the first one marked
 * latest. Every load is recorded, so attachLifecycle can detach an owner from earlier loads before
 * it observes again.
 */
package screen

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.zalrirex.shopping.ui.logistics.LogisticsCompositeItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.LogisticsInfo
import state.UiState

/** An order's shipment: its carrier and number, and its steps as list items. */
@HiltViewModel
class LogisticsDetailViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val loads = mutableListOf<LiveData<*>>()

    fun attachLifecycle(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    /**
     * Emits the shipment together with its items. State i == 0 becomes latest, so the order the
     * states arrive in decides which row is bold: three states give true, false, false. A failed
     * call emits ErrorState.
     */
    fun loadLogistics(context: Context, orderId: String): LiveData<UiState<Pair<LogisticsInfo, List<LogisticsCompositeItem>>>> = liveData {
        emit(runCatching { repository.logistics(orderId) }.fold({ info ->
            UiState.OrderEvent(info to info.statesList.mapIndexed { i, s -> LogisticsCompositeItem(s.title, s.note, s.time, i == 0) })
        }, { UiState.ErrorState(it) }))
    }.also { loads += it }
}
