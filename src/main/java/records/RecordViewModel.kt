/*
 * Holds the settlements result for RecordContent: load() fetches in viewModelScope and replaces
 * state with a loaded or an error value.
 */
package records

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.OrderRepository
import proto.Settlements
import state.UiState

/** The member's withdrawals of the balance, newest first. */
@HiltViewModel
class RecordViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val records = MutableLiveData<UiState<Settlements>>()
    val state: LiveData<UiState<Settlements>> = records

    fun load(owner: LifecycleOwner) {
        viewModelScope.launch {
            // runCatching turns any exception from settlements() into an ErrorState, so a failed
            // call shows as a state rather than being thrown; each load overwrites the previous
            // result.
            records.value = runCatching { repository.settlements() }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) })
        }
    }
}
