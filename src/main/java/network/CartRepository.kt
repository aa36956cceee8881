/*
 * Wraps the K cart and checkout endpoints as suspend calls. Each sends one request message to a
 * path through KApi.call and parses the reply with the matching message parser. The calls are
 * independent and keep no state. checkCarrier alone goes through a Retrofit service built on the
 * app's authorised client.
 */
package network

import android.content.Context
import app.api.CarrierValidationService
import app.network.ApiClientProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import proto.CartRequest
import proto.Checkout
import proto.CheckoutRequest
import proto.CountriesRequest
import proto.CountriesResponse
import proto.CreateOrderRequest
import proto.CreateOrderResponse
import proto.MoveToFavoriteRequest
import proto.OrderRequest
import proto.PayRequest
import proto.PayResponse
import proto.PaymentOrder
import proto.PaymentType
import proto.Recipients
import proto.RecipientsRequest
import proto.SelectRecipientRequest
import proto.SelectRecipientResponse
import proto.ShippingRequest
import proto.ShippingResponse
import proto.ShoppingCart
import proto.UpdateCartRequest

/**
 * The K cart and checkout calls: the member's cart, the shipping and payment choices of its
 * lines, the checkout (recipients, fees, receipt), placing and paying an order. The invoice
 * carrier check is the app's own call (POST v1/validate/carrier).
 */
@Singleton
class CartRepository @Inject constructor(
    private val api: KApi,
    @ApplicationContext private val context: Context,
) {
    suspend fun cart(): ShoppingCart =
        api.call("k/v1/cart", CartRequest.getDefaultInstance(), ShoppingCart.parser())

    /** Replaces the member's cart lines with [items] (quantity and selection); the answer is the cart. */
    suspend fun updateCart(items: List<ShoppingCart.Item>): ShoppingCart =
        api.call("k/v1/cart/update", UpdateCartRequest.newBuilder().addAllItems(items).build(), ShoppingCart.parser())

    /**
     * Answers the whole cart after the move, so the caller can redraw from the reply.
     */
    suspend fun moveToFavorite(skuId: String): ShoppingCart =
        api.call("k/v1/cart/favorite", MoveToFavoriteRequest.newBuilder().setSkuId(skuId).build(), ShoppingCart.parser())

    /**
     * Sends the given lines as they are; nothing is read from the stored cart here.
     */
    suspend fun shipping(items: List<ShoppingCart.Item>): ShippingResponse =
        api.call("k/v1/checkout/shipping", ShippingRequest.newBuilder().addAllItems(items).build(), ShippingResponse.parser())

    suspend fun checkout(items: List<ShoppingCart.Item>): Checkout =
        api.call("k/v1/checkout", CheckoutRequest.newBuilder().addAllItems(items).build(), Checkout.parser())

    suspend fun countries(): CountriesResponse =
        api.call("k/v1/countries", CountriesRequest.getDefaultInstance(), CountriesResponse.parser())

    /**
     * The caller builds the whole request, and it is sent unchanged.
     */
    suspend fun createOrder(request: CreateOrderRequest): CreateOrderResponse =
        api.call("k/v1/orders/create", request, CreateOrderResponse.parser())

    suspend fun order(orderId: String): PaymentOrder =
        api.call("k/v1/orders/get", OrderRequest.newBuilder().setOrderId(orderId).build(), PaymentOrder.parser())

    suspend fun pay(orderId: String, type: PaymentType): PayResponse =
        api.call("k/v1/orders/pay", PayRequest.newBuilder().setOrderId(orderId).setPaymentType(type).build(), PayResponse.parser())

    /**
     * The list is requested for one payment type at a time.
     */
    suspend fun recipients(type: PaymentType): Recipients =
        api.call("k/v1/recipients", RecipientsRequest.newBuilder().setPaymentType(type).build(), Recipients.parser())

    suspend fun selectRecipient(recipientId: String, orderId: String, type: PaymentType): SelectRecipientResponse =
        api.call(
            "k/v1/recipients/select",
            SelectRecipientRequest.newBuilder().setRecipientId(recipientId).setOrderId(orderId).setPaymentType(type).build(),
            SelectRecipientResponse.parser(),
        )

    /** Whether the invoice service knows this mobile barcode. */
    suspend fun checkCarrier(barcode: String): Boolean = withContext(Dispatchers.IO) {
        // A new client and service are built for each check, and execute blocks, which is why the
        // block runs on the IO dispatcher.
        val response = ApiClientProvider(context).authClient().create(CarrierValidationService::class.java)
            .validateCarrier(barcode).execute()
        // Any non-2xx status throws, as in "carrier check: HTTP 500", rather than counting as an
        // unknown barcode.
        if (!response.isSuccessful) throw IOException("carrier check: HTTP ${response.code()}")
        // Only a body of true counts; false or an empty body means the barcode is not known.
        response.body() == true
    }
}
