package oa

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.CartRepository
import proto.PaymentType
import proto.Recipients
import state.UiState

/**
 * The address choice: the member's recipients for the payment type of the screen's arguments
 * (paymentNumber), and which one the order (orderId; blank: the next order) is delivered to.
 */
@HiltViewModel
class SelectAddressViewModel @Inject constructor(
    private val repository: CartRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    private val args = SelectAddressArgs(savedState["paymentNumber"] ?: 0, savedState["orderId"] ?: "")
    private val state = MutableLiveData<UiState<Recipients>?>()

    /** The recipients as loaded. */
    val recipients = MutableLiveData<Recipients>()
    /** The recipient the member picked for the order, once (blank when none). */
    val pendingAddressId = MutableLiveData<String?>()
    /** The recipient the member wants to edit, once (blank when none). */
    val pendingPaymentId = MutableLiveData<String?>()

    private val paymentType: PaymentType
        get() = PaymentType.forNumber(args.paymentNumber) ?: PaymentType.PAYMENT_TYPE_UNSPECIFIED

    fun load(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            state.value = UiState.Loading
            state.value = runCatching { repository.recipients(paymentType) }.fold({
                recipients.value = it
                UiState.OrderEvent(it)
            }, { UiState.ErrorState(it) })
        }
    }

    /** The state of the last load. */
    fun orderState(skipIds: List<String>): LiveData<UiState<Recipients>?> = state

    fun submitAddress(owner: LifecycleOwner, id: String): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching { repository.selectRecipient(id, args.orderId, paymentType).selected }
            .fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }
}
