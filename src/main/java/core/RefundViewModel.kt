package core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.OrderRepository
import proto.Balance
import proto.Order
import state.UiState

/** The orders that had money back (returns, refunds), to choose from. */
class RefundOrders(val orders: List<Order>) {
    fun itemCount(): Int = orders.size
}

/**
 * The online account: its balance and changes, paying the balance out to the member's default bank
 * account, and the orders the money came back from.
 */
@HiltViewModel
class RefundViewModel @Inject constructor(
    private val repository: OrderRepository,
    val dataStore: DataStoreRepository,
) : ViewModel() {
    private val state = MutableLiveData<UiState<Balance>?>()
    val uiState: LiveData<UiState<Balance>?> = state
    /** The balance last read: an error shown later leaves it on screen. */
    val balance = MutableLiveData<Balance?>()
    val showRefundDialog = MutableLiveData(false)
    /** The number of refund steps of an order chosen to follow (-1: none pending). */
    val selectionResult = MutableLiveData(-1)
    val orderResult = MutableLiveData<RefundOrders?>()
    val searchText = MutableLiveData("")
    val searchLoading = MutableLiveData(false)

    /** Loads the balance again for [owner]'s new view. */
    fun attach(owner: LifecycleOwner) {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            state.value = runCatching { repository.balance() }.onSuccess { balance.value = it }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) })
        }
    }

    /** Asks before paying out: only a balance above 0 can be paid out. */
    fun requestRefund() {
        val amount = (balance.value?.amount ?: "0").toIntOrNull() ?: 0
        if (amount > 0) showRefundDialog.value = true
        else state.value = UiState.ErrorState(IllegalStateException(NO_BALANCE))
    }

    /** Pays the whole balance out to the default bank account, then [onDone]. */
    fun refund(onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching {
                val account = repository.accounts().first.entriesList.let { list -> list.firstOrNull { it.isDefault } ?: list.firstOrNull() }
                    ?: throw IllegalStateException(NO_ACCOUNT)
                repository.withdraw(account.id)
            }.onSuccess { onDone() }.onFailure { state.value = UiState.ErrorState(it) }
        }
    }

    /** The orders with returns or refunds, for the member to choose from. */
    fun showRefundOrders() {
        viewModelScope.launch {
            runCatching { repository.orders() }
                .onSuccess { list -> orderResult.value = RefundOrders(list.ordersList.filter { Order.OrderState.STATE_HAS_RETURN in it.statesList }) }
                .onFailure { state.value = UiState.ErrorState(it) }
        }
    }

    private companion object {
        const val NO_BALANCE = "No balance to pay out"
        const val NO_ACCOUNT = "Add a bank account first"
    }
}
