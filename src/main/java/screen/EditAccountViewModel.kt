/*
 * Holds the bank account form as LiveData that the screen writes and other observers read: the
 * account pair, the save-request and bank-picker flags, and the bank list. state loads the banks
 * once, when it is first observed, and copies them into bankList. createAccount and updateAccount
 * both go through save, which detaches the owner from earlier saves before recording the new one.
 */
package screen

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.OrderRepository
import proto.BankList
import proto.CreateAccountRequest
import proto.RefundAccount
import proto.UpdateAccountRequest
import state.UiState

/** The bank account form: the account (with whether it is saved already), the banks to choose from, and saving it. */
@HiltViewModel
class EditAccountViewModel @Inject constructor(private val repository: OrderRepository) : ViewModel() {
    /**
     * The Boolean says whether the account is saved already. edit does nothing until this holds a
     * pair.
     */
    val account = MutableLiveData<Pair<Boolean, RefundAccount>>()
    /** A tap on save: (true, the account as filled in). */
    val submitRequest = MutableLiveData(false to RefundAccount.getDefaultInstance())
    val showBankPicker = MutableLiveData(false)
    val bankPicked = MutableLiveData(false)
    val bankList = MutableLiveData<BankList>()
    private val loads = mutableListOf<LiveData<*>>()

    /** The banks an account may be at. */
    val state: LiveData<UiState<BankList>> = liveData {
        // Only the second half of accounts() is used here. On failure an ErrorState is emitted and
        // bankList stays unset.
        emit(runCatching { repository.accounts().second }.fold({
            bankList.value = it
            UiState.OrderEvent(it)
        }, { UiState.ErrorState(it) }))
    }

    /**
     * Detaches owner from every earlier save and forgets those saves, so one owner never hears
     * from two saves at once.
     */
    fun init(owner: LifecycleOwner) {
        loads.forEach { it.removeObservers(owner) }
        loads.clear()
    }

    fun edit(change: RefundAccount.Builder.() -> Unit) {
        val (saved, current) = account.value ?: return
        // The message is rebuilt through a builder, with the change applied there; the saved flag
        // is kept as it was.
        account.value = saved to current.toBuilder().apply(change).build()
    }

    fun createAccount(owner: LifecycleOwner, request: CreateAccountRequest): LiveData<UiState<Boolean>> = save(owner, request.account)

    /**
     * Copies the request's id onto the account before saving; createAccount passes its account
     * unchanged.
     */
    fun updateAccount(owner: LifecycleOwner, request: UpdateAccountRequest): LiveData<UiState<Boolean>> =
        save(owner, request.account.toBuilder().setId(request.id).build())

    /**
     * Each call makes a new LiveData, and the repository call runs once it is observed. The
     * earlier saves are detached first, then this one is recorded, so it is not removed by its own
     * init call.
     */
    private fun save(owner: LifecycleOwner, account: RefundAccount): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching { repository.saveAccount(account) }.fold({ UiState.OrderEvent(true) }, { UiState.ErrorState(it) }))
    }.also { init(owner); loads += it }
}
