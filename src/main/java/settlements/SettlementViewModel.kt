package settlements

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import models.SettlementInfo
import network.OrderRepository
import proto.AccountList
import proto.AccountRequest
import proto.Balance
import proto.RefundAccount
import state.UiState

/** The withdrawal page's title. */
data class SettlementForm(val title: String)

/**
 * Paying the balance out: the balance, the account it goes to (the default one), choosing another
 * account, and the withdrawal. Only a balance above 0 can be paid out.
 */
@HiltViewModel
class SettlementViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    private val state = MutableLiveData<UiState<Pair<SettlementInfo<AccountList>, Balance>>>()
    val accountState: LiveData<UiState<Pair<SettlementInfo<AccountList>, Balance>>> = state
    /** The member asks to choose another account. */
    val logout = MutableLiveData(false)
    /** (true, the account) when the member asks to pay out to it. */
    val dialogState = MutableLiveData(false to RefundAccount.getDefaultInstance())
    val formState: LiveData<SettlementForm> = MutableLiveData(SettlementForm(""))
    private val loads = mutableListOf<LiveData<*>>()

    fun load(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
        viewModelScope.launch {
            state.value = runCatching {
                SettlementInfo(repository.accounts().first, true) to repository.balance()
            }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) })
        }
    }

    /** The account paid out to: the default one, else the first. */
    fun target(list: AccountList): RefundAccount? = list.entriesList.firstOrNull { it.isDefault } ?: list.entriesList.firstOrNull()

    fun requestWithdrawal() {
        val data = (state.value as? UiState.OrderEvent)?.data ?: return
        val amount = data.second.amount.toIntOrNull() ?: 0
        if (amount <= 0) {
            state.value = UiState.ErrorState(IllegalStateException(NO_BALANCE))
            state.value = UiState.OrderEvent(data)
            return
        }
        target(data.first.account())?.let { dialogState.value = true to it }
    }

    /** Pays the balance out to the account of [request] (added first when the member has no such account); true when done. */
    fun save(owner: LifecycleOwner, request: AccountRequest): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching {
            fun find(list: AccountList) = list.entriesList.firstOrNull {
                it.bankCode == request.bankCode && it.accountNo == request.accountNumber &&
                    it.name == request.accountName && it.branchCode == request.branchCode
            }
            val saved = repository.accounts().first
            val account = find(saved) ?: run {
                repository.saveAccount(RefundAccount.newBuilder().setBankCode(request.bankCode).setAccountNo(request.accountNumber)
                    .setName(request.accountName).setBranchCode(request.branchCode).build())
                // The list shows numbers masked, so the account just added is the one with a new id.
                repository.accounts().first.entriesList.firstOrNull { added -> saved.entriesList.none { it.id == added.id } }
            } ?: throw IllegalStateException(NO_ACCOUNT)
            repository.withdraw(account.id)
            true
        }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { loads += it }

    private companion object {
        const val NO_BALANCE = "No balance to pay out"
        const val NO_ACCOUNT = "No such bank account"
    }
}
