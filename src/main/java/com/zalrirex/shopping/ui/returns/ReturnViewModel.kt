package com.zalrirex.shopping.ui.returns

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.ReturnsResponse
import state.UiState

/** The returns of an order (a return's id here is its order's number), the one shown, and where to go next. */
@HiltViewModel
class ReturnViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    val returns = MutableLiveData<ReturnsResponse>()
    val selectedIndex = MutableLiveData(0)
    /** Go on to the order's returns. */
    val navigateToDetailEvent = MutableLiveData(false)
    /** Go on shopping. */
    val navigateEvent = MutableLiveData(false)
    private val loads = mutableListOf<LiveData<*>>()

    fun bindLifecycle(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    fun loadReturn(returnId: String): LiveData<UiState<Pair<String, ReturnsResponse>>> = liveData {
        emit(runCatching { repository.returns(returnId) }.fold({
            returns.value = it
            UiState.OrderEvent(returnId to it)
        }, { UiState.ErrorState(it) }))
    }.also { loads += it }
}
