package refund

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import model.AccountListResult
import network.OrderRepository
import proto.AccountList
import proto.RefundAccount
import proto.UpdateAccountRequest
import state.UiState

/**
 * The member's bank accounts and the four things done with them: add, edit, delete (after a
 * confirmation) and make one the default (the one paid out to); each asked for as a one-time event.
 */
@HiltViewModel
class AccountViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val add = MutableLiveData(false)
    private val edit = MutableLiveData(false to RefundAccount.getDefaultInstance())
    private val deleteConfirm = MutableLiveData(false to "")
    private val update = MutableLiveData(false to RefundAccount.getDefaultInstance())
    private val loads = mutableListOf<LiveData<*>>()
    /** The accounts last loaded. */
    val accounts = MutableLiveData<AccountList>()

    fun addEvent() = add
    fun editEvent() = edit
    fun deleteConfirmEvent() = deleteConfirm
    fun updateEvent() = update

    /** Drops the pending events and what [owner] observed before. */
    fun clearSelection(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    fun accountListState(): LiveData<UiState<AccountListResult<AccountList>>> = liveData {
        emit(runCatching { repository.accounts().first }.fold({
            accounts.value = it
            UiState.OrderEvent(AccountListResult(it, true))
        }, { UiState.ErrorState(it) }))
    }.also { loads += it }

    /** Deletes the account; answers how many are left. */
    fun deleteAccount(owner: LifecycleOwner, id: String): LiveData<UiState<Int>> = liveData {
        emit(runCatching { repository.deleteAccount(id) }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { loads += it }

    /** Makes the request's account the default; answers true when it is. */
    fun updateAccount(owner: LifecycleOwner, request: UpdateAccountRequest): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching {
            repository.saveAccount(request.account.toBuilder().setId(request.id).setIsDefault(true).build())
            true
        }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { loads += it }
}
