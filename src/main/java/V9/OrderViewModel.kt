package V9

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.OrderRepository
import proto.Order
import proto.OrderList
import state.UiState

/**
 * The member's orders by tab. With a keyword (the order search's argument) only the orders whose
 * number holds it are listed.
 */
@HiltViewModel
class OrderViewModel @Inject constructor(
    private val repository: OrderRepository,
    val dataStore: DataStoreRepository,
    savedState: SavedStateHandle,
) : ViewModel() {
    val keyword: String = savedState.get<String>("keyword").orEmpty()

    private val states = MutableLiveData<UiState<OrderList>>()
    val orderStates: LiveData<UiState<OrderList>> = states

    /** The tab shown (-1: none chosen yet). */
    val selectedTab = MutableLiveData(-1)
    /** The last list loaded, kept for the next view. */
    val pendingScroll = MutableLiveData<OrderList?>()
    val refreshRequested = MutableLiveData(false)
    /** A keyword the member searched for (blank when none is pending). */
    val announcementText = MutableLiveData("")
    val dialogPrompt = MutableLiveData(false)
    val tabMode: LiveData<Int> = MutableLiveData(0)
    val tabState: LiveData<Int> = MutableLiveData(0)
    val selectedIndex: LiveData<Int> = selectedTab
    val tabOffset: LiveData<Float> = MutableLiveData()

    private var loading = false
    private val afterLoad = mutableListOf<() -> Unit>()

    /** Loads the orders again; [owner]'s view shows them through [orderStates]. */
    fun loadOrders(owner: LifecycleOwner) {
        loading = true
        viewModelScope.launch {
            states.value = runCatching { repository.orders() }.fold({ list ->
                UiState.OrderEvent(if (keyword.isBlank()) list else list.toBuilder().clearOrders()
                    .addAllOrders(list.ordersList.filter { it.orderId.contains(keyword.trim(), ignoreCase = true) }).build())
            }, { UiState.ErrorState(it) })
            loading = false
            afterLoad.toList().also { afterLoad.clear() }.forEach { it() }
        }
    }

    /** Runs [block] once the load under way ends (at once when none is). */
    fun doAfterLoad(block: () -> Unit) {
        if (loading) afterLoad += block else block()
    }

    /** The orders of the tab at [index]: the five states in the tabs' order; past them, all. */
    fun ordersOf(list: OrderList, index: Int): List<Order> {
        val state = TABS.getOrElse(index) { Order.OrderState.STATE_ALL }
        return list.ordersList.filter { state in it.statesList }
    }

    fun search(text: String) {
        if (text.isNotBlank()) announcementText.value = text.trim()
    }

    companion object {
        val TABS = listOf(
            Order.OrderState.STATE_WAIT_SELLER_SEND,
            Order.OrderState.STATE_WAIT_BUYER_CONFIRM,
            Order.OrderState.STATE_WAIT_RATING,
            Order.OrderState.STATE_HAS_RETURN,
            Order.OrderState.STATE_ALL,
        )
    }
}
