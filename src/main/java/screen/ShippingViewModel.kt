package screen

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.CartRepository
import payment.Fee
import payment.feeFor
import proto.Contact
import proto.PaymentInfo
import proto.PaymentShippingInfo
import proto.PaymentShippingOverseaInfo
import proto.PaymentType
import proto.ShippingResponse
import proto.ShoppingCart
import state.UiState

/** The chosen payment with what the order comes to by it, and who is told about the order. */
data class Summary(
    val payment: PaymentInfo,
    val country: String,
    val fee: Fee,
    val contact: Contact,
)

/**
 * The shipping step: the payment and delivery choices the server offers for the cart's lines
 * (overseas ones per country), the member's choice, and what the order comes to by it.
 */
@HiltViewModel
class ShippingViewModel @Inject constructor(
    private val repository: CartRepository,
) : ViewModel() {

    private val shipping = MutableLiveData<ShippingResponse>()
    private val payment = MutableLiveData<PaymentInfo?>()
    private val error = MutableLiveData("")
    private val overseaPicker = MutableLiveData(false)
    private val overseaInfo = MutableLiveData<PaymentShippingOverseaInfo?>()
    private val currentSummary = MutableLiveData<Summary>()
    private val requests = mutableListOf<LiveData<*>>()

    /** Drops what [owner] observed of earlier loads, before it observes again. */
    fun bindLifecycle(owner: LifecycleOwner) {
        requests.forEach { it.removeObservers(owner) }
        requests.clear()
    }

    fun loadShipping(items: List<ShoppingCart.Item>): LiveData<UiState<ShippingResponse>> = liveData {
        emit(runCatching { repository.shipping(items) }.fold({
            shipping.value = it
            UiState.OrderEvent(it)
        }, { UiState.ErrorState(it) }))
    }.also { requests += it }

    fun selectedPayment(): MutableLiveData<PaymentInfo?> = payment

    /** A message to show once (blank when none). */
    fun errorMessage(): MutableLiveData<String> = error

    /** True while the overseas destination picker is asked for. */
    fun overseaPickerRequest(): MutableLiveData<Boolean> = overseaPicker

    fun shippingInfo(): LiveData<ShippingResponse> = shipping

    fun selectedOverseaInfo(): MutableLiveData<PaymentShippingOverseaInfo?> = overseaInfo

    fun summary(): MutableLiveData<Summary> = currentSummary

    /**
     * A payment the member taps: its remind is shown instead when it has one; an overseas one asks
     * for the destination first; any other is chosen.
     */
    fun choose(info: PaymentInfo) {
        when {
            info.overLimitRemind.isNotBlank() -> error.value = info.overLimitRemind
            info.type == PaymentType.PAYMENT_TYPE_OVERSEA || info.type == PaymentType.PAYMENT_TYPE_OVERSEA_CTBC ->
                overseaPicker.value = true
            else -> payment.value = info
        }
    }

    /** What [cart] comes to when paid by [info] (overseas: to the chosen destination). */
    fun buildSummary(context: Context, shipping: ShippingResponse, cart: ShoppingCart, info: PaymentInfo): Summary {
        val oversea = overseaInfo.value?.takeIf { it.payment.type == info.type }
        val shippingInfo = oversea?.shippingInfo
            ?: shipping.paymentInfo.paymentShippingInfosList.firstOrNull { it.paymentType == info.type }
            ?: PaymentShippingInfo.getDefaultInstance()
        return Summary(info, oversea?.country.orEmpty(), feeFor(cart.itemsList, shippingInfo), shipping.contact)
    }
}
