/*
 * Serves order, review, return, balance and refund-account data as K protobuf messages, fetching
 * nearly all of it through the app's Retrofit services. Each public method creates a service from
 * a fresh auth client and runs the call through execute on the IO dispatcher. execute throws
 * IOException carrying the server's message when no body comes back. Each method then maps the
 * app's DTOs field by field into K builders, turning nulls into empty strings or zeros. Only
 * receiptFile goes through KApi. The return flow reads returnFormOf both for the form and again in
 * submitReturn, and CHANNELS is looked up in both directions.
 */
package network

import android.content.Context
import app.api.BankAccountService
import app.api.CommentService
import app.api.InvoiceService
import app.api.MemberOrderService
import app.api.OrderService
import app.api.ReturnOrderService
import app.network.ApiClientProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import proto.AccountList
import proto.Announcement
import proto.Attachment
import proto.Balance
import proto.Bank
import proto.BankList
import proto.LogisticsInfo
import proto.Order
import proto.OrderDetail
import proto.OrderEvent
import proto.OrderItem
import proto.OrderList
import proto.Rating
import proto.RatingRequest
import proto.Ratings
import proto.ReceiptFileRequest
import proto.ReceiptMethod
import proto.RefundAccount
import proto.ReturnChannel
import proto.ReturnRequest
import proto.ReturnsResponse
import proto.Settlements
import retrofit2.Call
import tw.com.zalrirex.shopping.api.model.CreateComment
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder
import tw.com.zalrirex.shopping.api.model.OrderReturn
import tw.com.zalrirex.shopping.api.model.ReturnProduct
import tw.com.zalrirex.shopping.api.model.SettleAccount
import tw.com.zalrirex.shopping.api.model.UserOrderItem

/**
 * The K order, return and refund calls. The app's own services (app/api) make them and their
 * answers are put into the K messages; only the e-invoice file's place on the upload host is a K
 * call (k/v1/orders/receipt).
 */
@Singleton
class OrderRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: KApi,
) {
    /**
     * A getter, so every use builds a new ApiClientProvider and auth client. Services are created
     * per call and nothing is cached between calls.
     */
    private val auth get() = ApiClientProvider(context).authClient()

    suspend fun orders(): OrderList {
        // The list's filterStatus numbers become tabs through STATES, and mapNotNull drops unknown
        // ones: [1, 3, 9] gives STATE_WAIT_SELLER_SEND and STATE_WAIT_RATING.
        val orders = execute(auth.create(MemberOrderService::class.java).getOrders())
        return OrderList.newBuilder()
            .addAllOrders(orders.orders.map { o ->
                Order.newBuilder()
                    .setOrderId(o.sn.orEmpty())
                    .setStatus(o.statusDisplay.orEmpty())
                    .setTotal(o.totalAmount.toString())
                    .setQuantity(o.productQty)
                    .addAllImages(o.productImages.orEmpty())
                    .addAllStates(o.filterStatus.orEmpty().mapNotNull { STATES[it] })
                    .build()
            })
            .setAnnouncement(orders.bulletin?.let { Announcement.newBuilder().setId(it.id.toString()).setMessage(it.title.orEmpty()) }
                ?: Announcement.newBuilder())
            .build()
    }

    suspend fun order(orderId: String): OrderEvent {
        val o = execute(auth.create(MemberOrderService::class.java).getOrderDetail(orderId))
        // The invoice is fetched only when canShowInv is true. Any failure of that call becomes
        // null, so the order still loads, just without a receipt.
        val receipt = if (o.canShowInv) runCatching { execute(auth.create(InvoiceService::class.java).getInvoice(orderId)) }.getOrNull() else null
        return toOrderEvent(o, receipt)
    }

    /** Where the order's e-invoice file is on the upload host. */
    suspend fun receiptFile(orderId: String): Attachment =
        api.call("k/v1/orders/receipt", ReceiptFileRequest.newBuilder().setOrderId(orderId).build(), Attachment.parser())

    suspend fun logistics(orderId: String): LogisticsInfo {
        val d = execute(auth.create(OrderService::class.java).getTracking(orderId))
        return LogisticsInfo.newBuilder()
            .setLogisticsCompanyName(d.logisticCompany.orEmpty())
            .setShipmentTrackingNumber(d.trackingNo.orEmpty())
            .addAllStates(d.trackingStates.orEmpty().map {
                // replace swaps every 'T' in the time, so an ISO-style date-time reads with a
                // space between the date and the time.
                LogisticsInfo.State.newBuilder().setTitle(it.desc.orEmpty()).setNote(it.note.orEmpty())
                    .setTime(it.time.orEmpty().replace('T', ' ')).build()
            })
            .build()
    }

    suspend fun refundTracking(orderId: String): OrderEvent.RefundRequested {
        val t = execute(auth.create(OrderService::class.java).getRefundTracking(orderId))
        return OrderEvent.RefundRequested.newBuilder()
            .setOrderId(orderId)
            .setAmount((t.amount ?: 0.0).toInt().toString())
            .setPaymentSource(t.paymentSource.orEmpty())
            .setSuccess(t.success == true)
            .addAllSteps(t.trackings.orEmpty().map { OrderEvent.RefundRequested.Step.newBuilder().setTime(it.key.orEmpty()).setText(it.value.orEmpty()).build() })
            .build()
    }

    /** The reviews already written for the order's lines. */
    suspend fun ratings(orderId: String): Ratings {
        val c = execute(auth.create(CommentService::class.java).getOrderComments(orderId))
        return Ratings.newBuilder()
            .putAllRatings(c.comments.orEmpty().filter { it.isCompleted }.associate { it.sn.orEmpty() to Rating.newBuilder().setContent(it.content.orEmpty()).build() })
            .build()
    }

    suspend fun rate(request: RatingRequest) {
        // Each map entry becomes a CreateComment with the line sn and the Rating's content. No
        // other Rating field is sent.
        val body = ArrayList(request.ratingsMap.map { (sn, rating) -> CreateComment().apply { this.sn = sn; content = rating.content } })
        // The answer body is closed unread; only a failure from execute matters to the caller.
        execute(auth.create(CommentService::class.java).createComments(request.orderId, body)).close()
    }

    /**
     * The lines of the order that may still go back (quantity: units left; editing the return
     * [returnId], its own units count as left) and the reasons to choose from.
     */
    suspend fun returnForm(orderId: String, returnId: String): OrderDetail {
        val form = returnFormOf(orderId, returnId)
        // Keys listed in descriptionReasonType mark reasons that need a note. Reasons go out by
        // text only, and submitReturn maps a chosen text back to its key.
        val described = form.descriptionReasonType.orEmpty().toSet()
        return OrderDetail.newBuilder()
            .setOrder(OrderDetail.OrderInfo.newBuilder().setOrderId(form.orderNo.orEmpty()).setShipment(
                OrderDetail.Shipment.newBuilder()
                    .setItemCount(form.details.orEmpty().size)
                    .addAllItems(form.details.orEmpty().map { d ->
                        OrderEvent.ProductSelected.newBuilder()
                            .setId(d.sn.orEmpty()).setItemId(d.sn.orEmpty()).setSkuId(d.sn.orEmpty())
                            .setName(d.productName.orEmpty()).setColor(d.color.orEmpty()).setSize(d.size.orEmpty())
                            .setImage(d.image.orEmpty())
                            .setQuantity(if (d.acceptReturn) d.maxCount else 0)
                            .setDiscountedUnitPrice(d.price.toString())
                            .build()
                    })))
            .addAllReasons(form.options.orEmpty().map { OrderDetail.Reason.newBuilder().setText(it.value.orEmpty()).setNeedNote(it.key in described).build() })
            .build()
    }

    suspend fun returns(orderId: String): ReturnsResponse {
        val info = execute(auth.create(ReturnOrderService::class.java).getReturnOrder(orderId))
        return ReturnsResponse.newBuilder()
            .setOrderId(info.orderNo.orEmpty())
            .addAllReturns(info.details.orEmpty().map { r ->
                ReturnsResponse.ReturnInfo.newBuilder()
                    .setId(r.id.toString())
                    .setSeparateOrderSn(r.id.toString())
                    .setReturnNo(r.returnNo.orEmpty())
                    .setStatus(r.status.orEmpty())
                    .setChannel(r.returnTypeDisplay.orEmpty())
                    .setTotal(r.totalPrice.toString())
                    .setCount(r.totalCount)
                    .setIsReturnable(r.canEdit)
                    .setTip(r.returnTip.orEmpty())
                    .addAllItems(r.details.orEmpty().map {
                        // Item and sku ids are both the line sn; reason is the display text the
                        // server sent.
                        OrderItem.newBuilder().setItemId(it.sn.orEmpty()).setSkuId(it.sn.orEmpty()).setQuantity(it.count).setReason(it.reason.orEmpty()).build()
                    })
                    .addAllSteps(r.tracking.orEmpty().map { OrderEvent.RefundRequested.Step.newBuilder().setTime(it.key.orEmpty()).setText(it.value.orEmpty()).build() })
                    .build()
            })
            .build()
    }

    /** The channel the return [returnId] of the order goes back by. */
    suspend fun channelOf(orderId: String, returnId: String): ReturnChannel {
        // A returnId that matches no return, or a return whose returnType is null, gives type 0.
        val type = execute(auth.create(ReturnOrderService::class.java).getReturnOrder(orderId)).details.orEmpty()
            .firstOrNull { it.id.toString() == returnId }?.returnType ?: 0
        // Type 0 and any number outside 1 to 3 are missing from CHANNELS, so they answer
        // RETURN_CHANNEL_UNSPECIFIED.
        return CHANNELS[type] ?: ReturnChannel.RETURN_CHANNEL_UNSPECIFIED
    }

    /**
     * Applies for the return (or changes the return separate_order_sn): its lines go back by
     * [channel]; a home pickup is collected from the request's pickup contact and address.
     */
    suspend fun submitReturn(request: ReturnRequest, channel: ReturnChannel): OrderDetail {
        // The form is fetched again so that the reason texts chosen on the form can be turned back
        // into the app's reason keys.
        val form = returnFormOf(request.orderSn, request.separateOrderSn)
        // Keyed by reason text; if two options share a text, the last key wins. A text not found
        // here is sent as reason 0 below.
        val reasons = form.options.orEmpty().associate { it.value to it.key }
        val body = CreateReturnOrder().apply {
            // A blank or non-numeric separateOrderSn is sent as returnOrderId 0.
            returnOrderId = request.separateOrderSn.toIntOrNull() ?: 0
            orderNo = request.orderSn
            // A reverse lookup of CHANNELS: HOME_PICKUP sends 1 and SELF sends 2. A channel
            // missing from the table, such as UNSPECIFIED, sends 0.
            returnType = CHANNELS.entries.firstOrNull { it.value == channel }?.key ?: 0
            // The pickup contact is copied whatever the channel. The city field gets the city and
            // area joined with no separator.
            returnName = request.pickup.name
            returnPhone = request.pickup.phone
            returnCity = request.pickup.city + request.pickup.area
            returnCountry = request.pickup.area
            returnAddress = request.pickup.detail
            details = ArrayList(request.itemsList.map { item ->
                ReturnProduct().apply {
                    sn = item.itemId
                    count = item.quantity
                    reason = reasons[item.reason] ?: 0
                    description = item.note
                }
            })
        }
        // Only the order and return numbers of the answer are kept; the rest of the returned
        // OrderDetail stays at its defaults.
        val result = execute(auth.create(ReturnOrderService::class.java).createReturnOrder(body))
        return OrderDetail.newBuilder()
            .setOrder(OrderDetail.OrderInfo.newBuilder().setOrderId(result.orderNo.orEmpty()))
            .setReturnInfo(OrderDetail.ReturnInfo.newBuilder().setOrderId(result.orderNo.orEmpty()).setReturnNo(result.returnNo.orEmpty()))
            .build()
    }

    suspend fun balance(): Balance {
        val b = execute(auth.create(BankAccountService::class.java).getBalance())
        return Balance.newBuilder()
            .setAmount(b.amount.toString())
            .addAllRecords(b.details.orEmpty().map {
                Balance.Record.newBuilder().setAmount(it.changeAmount.toString()).setOrderId(it.orderNo.orEmpty())
                    .setReason(it.reason.orEmpty()).setDate(it.createDate.orEmpty()).build()
            })
            .setHasSettlements(b.hasRecord)
            .build()
    }

    /** The member's bank accounts (numbers masked) and the banks an account may be at. */
    suspend fun accounts(): Pair<AccountList, BankList> {
        // One call returns both the saved accounts and the bank options. bankId is written as text
        // to bankCode, and saveAccount parses it back.
        val a = execute(auth.create(BankAccountService::class.java).getBankAccounts())
        val accounts = AccountList.newBuilder().addAllEntries(a.bankAccounts.orEmpty().map {
            RefundAccount.newBuilder().setId(it.id.toString()).setName(it.bankAccountName.orEmpty())
                .setBankCode(it.bankId.toString()).setBankName(it.bank.orEmpty()).setAccountNo(it.bankAccount.orEmpty())
                .setIsDefault(it.isDefault).build()
        }).build()
        // Bank options are key/value pairs: the key becomes the bank code and the value its name.
        val banks = BankList.newBuilder().addAllBanks(a.bankOptions.orEmpty().map {
            Bank.newBuilder().setCode(it.key.orEmpty()).setName(it.value.orEmpty()).build()
        }).build()
        return accounts to banks
    }

    /** Adds the account (blank id) or changes it. */
    suspend fun saveAccount(account: RefundAccount) {
        // Id and bank code are parsed back to numbers, and text that is not a number becomes 0.
        val body = SettleAccount().apply {
            id = account.id.toIntOrNull() ?: 0
            bankAccountName = account.name
            bankId = account.bankCode.toIntOrNull() ?: 0
            bank = account.bankName
            bankAccount = account.accountNo
            isDefault = account.isDefault
        }
        val service = auth.create(BankAccountService::class.java)
        // An id that is empty or only spaces adds the account; any other id updates it. The answer
        // body is closed unread.
        execute(if (account.id.isBlank()) service.addBankAccount(body) else service.updateBankAccount(body)).close()
    }

    /** Deletes the account; answers how many are left. */
    suspend fun deleteAccount(id: String): Int =
        execute(auth.create(BankAccountService::class.java).deleteBankAccount(id.toIntOrNull() ?: 0))

    /** Pays the whole balance out to the account [id]. */
    suspend fun withdraw(id: String) {
        // A non-numeric id is sent as 0. The answer body is closed unread.
        execute(auth.create(BankAccountService::class.java).applyBalance(id.toIntOrNull() ?: 0)).close()
    }

    suspend fun settlements(): Settlements {
        val list = execute(auth.create(BankAccountService::class.java).getAccountClosures())
        return Settlements.newBuilder().addAllSettlements(list.map {
            Settlements.Settlement.newBuilder()
                .setStatus(it.status?.let { s -> context.getString(s.value) }.orEmpty())
                .setNote(it.statusDesc.orEmpty()).setDate(it.date.orEmpty()).setName(it.name.orEmpty())
                .setBank(it.bankName.orEmpty()).setAccountNo(it.accountNo.orEmpty()).setAmount(it.amount.orEmpty())
                .build()
        }).build()
    }

    /**
     * Shared by returnForm and submitReturn. A blank or non-numeric returnId asks for the form
     * with 0.
     */
    private suspend fun returnFormOf(orderId: String, returnId: String): OrderReturn =
        execute(auth.create(ReturnOrderService::class.java).getReturnOrderDetail(orderId, returnId.toIntOrNull() ?: 0))

    private fun toOrderEvent(o: UserOrderItem, invoice: tw.com.zalrirex.shopping.api.model.InvoiceDetail?): OrderEvent {
        // skuId is set only when the related product has a non-blank sn and otherwise stays at the
        // proto default. firstImage wins over image when present.
        val lines = o.details.orEmpty().map { d ->
            OrderEvent.ProductSelected.newBuilder()
                .setId(d.sn.orEmpty())
                .setItemId(d.sn.orEmpty())
                .apply { d.relatedProduct?.sn?.takeIf { it.isNotBlank() }?.let { setSkuId(it) } }
                .setName(d.name.orEmpty()).setColor(d.color.orEmpty()).setSize(d.size.orEmpty())
                .setImage(d.firstImage ?: d.image.orEmpty())
                .setQuantity(d.quantity)
                .setDiscountedUnitPrice(d.price.toString())
                .setSubtotal(d.amount.toString())
                .build()
        }
        val builder = OrderEvent.newBuilder()
            .setId(o.sn.orEmpty())
            .setStatus(o.orderStatus?.title.orEmpty())
            .setStatusNote(o.orderStatus?.content.orEmpty())
            .setPlacedAt(o.orderTimeDisplay.orEmpty())
            .setPayment(o.paymentDisplay.orEmpty())
            .setRecipient(o.consigneeName.orEmpty())
            .setPhone(o.consigneePhone.orEmpty())
            .setAddress(o.consigneeAddr ?: o.consigneeStoreAddr.orEmpty())
            .setCartInfo(OrderEvent.CartInfo.newBuilder().addAllItems(lines))
            .setSubtotal(o.originalSubTotal.toString())
            .setShippingFee(o.shippingFee.toString())
            .setDiscount(o.discount.toString())
            .setTotal(o.totalAmount.toString())
            .setReceiptMethod(ReceiptMethod.RECEIPT_METHOD_MEMBER_CARRIER)
            .setReceiptOptions(OrderEvent.ReceiptOptions.newBuilder().setIsTaxIdAllowed(o.canShowInv))
            .setCanTrack(o.canTracking)
            .setCanRate(o.canComment)
            .setCanReturn(o.canReturn)
            .setHasReturns(o.canReturnTracking)
            .setCanTrackRefund(o.status in 5..7)
            .setFreeReturnDate(o.freeReturnDate.orEmpty())
        if (invoice != null) {
            // The receipt's items reuse the built lines' name, quantity and subtotal rather than
            // invoice lines. The mailing address is the invoice's city and address joined.
            val receipt = OrderEvent.Receipt.newBuilder()
                .setNumber(invoice.invoiceNo.orEmpty())
                .setTotal(invoice.total.toString())
                .setShipping(invoice.shipping.toString())
                .addAllItems(lines.map { OrderEvent.Receipt.Item.newBuilder().setName(it.name).setQuantity(it.quantity).setAmount(it.subtotal).build() })
                .setMailedTo(invoice.userInfo?.let { it.city.orEmpty() + it.address.orEmpty() }.orEmpty())
                .build()
            // The same receipt is put in both receipt fields.
            builder.setReceipt(receipt).setPlainReceipt(receipt)
        }
        return builder.build()
    }

    /** The answer of a call of the app's services; a failure's message is the server's. */
    private suspend fun <T> execute(call: Call<T>): T = withContext(Dispatchers.IO) {
        val response = call.execute()
        // When a body exists it is returned. Otherwise the error body's JSON message is used, or
        // the raw text if it is not JSON. A JSON body without a message gives a blank that, like
        // an empty body, falls back to text such as "HTTP 404". A successful answer with no body
        // also throws.
        response.body() ?: throw IOException(
            response.errorBody()?.string()?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() ?: it }
                ?.ifBlank { null } ?: "HTTP ${response.code()}"
        )
    }

    /**
     * Both tables are read only in this class. CHANNELS is looked up by key in channelOf and by
     * value in submitReturn.
     */
    private companion object {
        /** The order list's filter numbers (0 all, 1 not shipped, 2 shipped, 3 to review, 4 after-sales) as tabs. */
        val STATES = mapOf(
            0 to Order.OrderState.STATE_ALL,
            1 to Order.OrderState.STATE_WAIT_SELLER_SEND,
            2 to Order.OrderState.STATE_WAIT_BUYER_CONFIRM,
            3 to Order.OrderState.STATE_WAIT_RATING,
            4 to Order.OrderState.STATE_HAS_RETURN,
        )

        /** The app's return types (1 home pickup, 2 self-shipping, 3 by store) as channels. */
        val CHANNELS = mapOf(
            1 to ReturnChannel.RETURN_CHANNEL_HOME_PICKUP,
            2 to ReturnChannel.RETURN_CHANNEL_SELF,
            3 to ReturnChannel.RETURN_CHANNEL_SEVEN_ELEVEN,
        )
    }
}
