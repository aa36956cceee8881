package payment

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import network.CartRepository
import proto.Checkout
import proto.CountriesResponse
import proto.CreateOrderRequest
import proto.CreateOrderResponse
import proto.HAddress
import proto.OverseaAddress
import proto.PaymentShippingInfo
import proto.PickupRequest
import proto.Receipt
import proto.ShoppingCart
import state.UiState

/** What an order comes to, in dollars as text: the lines, delivery, handling, and all of it. */
data class Fee(
    val subtotal: String,
    val shipping: String,
    val handling: String,
    val amount: Amount,
) {
    data class Amount(val total: String)
}

/**
 * The fee of [items] (their price times quantity) delivered as [info] says: its fee, none from its
 * free threshold up (a blank or zero threshold never makes delivery free), plus its handling fee.
 */
fun feeFor(items: List<ShoppingCart.Item>, info: PaymentShippingInfo): Fee {
    val subtotal = items.fold(BigDecimal.ZERO) { sum, item -> sum + item.price.money() * item.quantity.toBigDecimal() }
    val threshold = info.freeThreshold.money()
    val shipping = if (threshold > BigDecimal.ZERO && subtotal >= threshold) BigDecimal.ZERO else info.fee.money()
    val handling = info.handlingFee.money()
    return Fee(subtotal.text(), shipping.text(), handling.text(), Fee.Amount((subtotal + shipping + handling).text()))
}

private fun String.money(): BigDecimal = trim().toBigDecimalOrNull() ?: BigDecimal.ZERO

private fun BigDecimal.text(): String = stripTrailingZeros().toPlainString()

/**
 * The payment step: the checkout of the cart's lines (recipients, delivery fees, the receipt the
 * member last used), the recipient, card and receipt the member gives, and placing the order.
 */
@HiltViewModel
class PaymentViewModel @Inject constructor(
    private val repository: CartRepository,
) : ViewModel() {

    private val requests = mutableListOf<LiveData<*>>()
    private val checkout = MutableLiveData<Checkout>()
    private val countries = MutableLiveData<CountriesResponse>()

    /** The overseas recipient, and the country whose calling code the member picked for it. */
    val address = MutableLiveData<OverseaAddress?>()
    val addressList: LiveData<CountriesResponse> = countries
    val selectedAddressName = MutableLiveData<String?>()
    /** The member's login phone: the phone of a recipient who has none. */
    val selectedAddressId = MutableLiveData<String?>()
    val selectedStore = MutableLiveData<PickupRequest?>()
    val selectedPickup = MutableLiveData<HAddress?>()
    val receipt = MutableLiveData<Receipt?>()
    val receiptInfo: LiveData<Checkout> = checkout
    val agreeReturn = MutableLiveData<Boolean>()
    val cardNumber = MutableLiveData("")
    val cardExpiry = MutableLiveData("")
    val cardCvc = MutableLiveData("")
    val agreeChecked = MutableLiveData(false)
    val fee = MutableLiveData<Fee?>()
    /** One-time requests of the screen: the receipt options, the overseas terms, a calling code. */
    val receiptResult = MutableLiveData(false)
    val agreeRequest = MutableLiveData(false)
    val addressDialogState = MutableLiveData(false)
    val overseaNotice = MutableLiveData<String?>()

    /** Drops what [owner] observed of earlier loads, before it observes again. */
    fun bindLifecycle(owner: LifecycleOwner) {
        requests.forEach { it.removeObservers(owner) }
        requests.clear()
    }

    fun loadCheckout(items: List<ShoppingCart.Item>): LiveData<UiState<Checkout>> = request {
        repository.checkout(items).also { checkout.value = it }
    }

    fun calculateFee(context: Context, checkout: Checkout, cart: ShoppingCart, shippingInfo: PaymentShippingInfo): Fee =
        feeFor(cart.itemsList, shippingInfo)

    fun loadCountries(owner: LifecycleOwner): LiveData<UiState<CountriesResponse>> = request {
        repository.countries().also { countries.value = it }
    }

    /** Places the order for the recipient [recipientId] (blank: the addresses in [request]). */
    fun createOrder(owner: LifecycleOwner, request: CreateOrderRequest, recipientId: String): LiveData<UiState<CreateOrderResponse>> =
        request { repository.createOrder(CreateOrderRequest.newBuilder(request).setRecipientId(recipientId).build()) }

    private fun <T> request(call: suspend () -> T): LiveData<UiState<T>> = liveData {
        emit(runCatching { call() }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) }))
    }.also { requests += it }
}
