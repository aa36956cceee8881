/*
 * Runs the checkout step for a cart passed in through navigation arguments: it loads checkout
 * data, picks a saved recipient address that fits the payment type, prices the order, then
 * validates, confirms and submits it. A Compose PaymentScreen draws the form from the
 * fragment-scoped PaymentViewModel, while this fragment handles navigation, dialogs and order
 * submission; both read and write the same LiveData fields (addresses, receipt, card fields, fee).
 * On view creation it binds the view model, starts loadCartItems, and registers observers for
 * view-model request flags and for results left in the back stack's saved state. Pressing submit
 * runs submitPayment, which ends in a confirmation dialog whose positive button calls submitOrder,
 * and the server's answer decides which screen comes next.
 */
package com.zalrirex.shopping.ui.shoppingcart.payment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.util2.AppUtils
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.address.edit.oversea.CountryPickerDialog
import com.zalrirex.shopping.ui.shoppingcart.receipt.ReceiptFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.PaymentBinding
import datastore.DataStoreRepository
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.launch
import analytics.ScreenName
import model.isValidCardCvc
import model.isValidCardExpiry
import model.isValidCardNumber
import common.BaseFragment
import payment.PaymentScreen
import payment.PaymentViewModel
import proto.CreateOrderRequest
import proto.HAddress
import proto.HAddresses
import proto.OverseaAddress
import proto.PaymentType
import proto.PickupRequest
import proto.Receipt
import proto.ReceiptMethod
import proto.ShoppingCart as Cart
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.LinkSource
import util.formatPrice
import util.navigateTo
import util.openPaymentUrl
import util.showToast
import util.validateHomeAddress
import util.validateOverseaAddress
import util.validateStoreAddress

/**
 * Hilt injects dataStoreRepository when the fragment is attached, so it is ready by the time
 * onViewCreated reads from it.
 */
@AndroidEntryPoint(BaseFragment::class)
class PaymentFragment : Hilt_PaymentFragment<PaymentBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Scoped to this fragment, so the same instance and its form state survive configuration
     * changes, but not leaving the screen for good.
     */
    private val paymentViewModel: PaymentViewModel by viewModels()

    // Id of the recipient the order is created for
    private var recipientId = ""

    /**
     * Binding hook override; attachToParent is false because the fragment system adds the returned
     * view to the container itself.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): PaymentBinding = PaymentBinding.inflate(inflater, container, false)

    /**
     * The Compose form is hosted inside binding.compose, while the price text and the submit
     * button stay in the classic layout.
     */
    override fun getComposeView(): ComposeView = binding.compose

    @Composable
    override fun ComposeContent() {
        // The payment type is re-read from the arguments on every recomposition.
        PaymentScreen(paymentViewModel, getPaymentType())
    }

    override val isFullScreen: Boolean
        get() = true

    override fun getScreenName(): String = ScreenName.PAYMENT.value

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Decodes the cart from the protobuf bytes written by open. With no arguments or no bytes, an
     * empty default cart is returned, so item lists are empty rather than null. It is parsed again
     * on each call, so each caller gets its own message object.
     */
    private fun getCart(): Cart {
        return arguments?.getByteArray(KEY_CART)?.let {
            Cart.parseFrom(it)
        } ?: Cart.getDefaultInstance()
    }

    /**
     * Empty when no country was passed. A non-blank value switches loadCartItems to oversea
     * shipping and recipient lookup.
     */
    private fun getCountryCode(): String {
        return arguments?.getString(KEY_COUNTRY).orEmpty()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so the seven-eleven fallback applies only when
     * arguments is null. Numbers the enum does not know map to UNRECOGNIZED, which falls into the
     * else branches of the when blocks below.
     */
    private fun getPaymentType(): PaymentType {
        val paymentType = arguments?.getInt(KEY_TYPE) ?: PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN.number
        return PaymentType.forNumber(paymentType) ?: PaymentType.UNRECOGNIZED
    }
    /**
     * Applies a country from the already loaded list to the oversea address. It copies the current
     * address with that entry's calling code and records the entry's code as the selected name.
     * Nothing happens unless both the list and an address exist, and an index outside
     * countriesList throws.
     */
    fun selectAddress(index:Int){
        paymentViewModel.addressList.value?.let { address ->
            paymentViewModel.address.value?.let {
                paymentViewModel.address.value = OverseaAddress.newBuilder(it)
                    .setCallingCode(address.countriesList[index].callingCode)
                    .build()
                paymentViewModel.selectedAddressName.value = address.countriesList[index].code
            }
        }
    }

    private fun observeReceiptResults() {
        // Reads values another destination left in this entry's saved state; if there is no
        // current back stack entry, no observers are registered.
        val backStack = findNavController().currentBackStackEntry?.savedStateHandle ?: return
        // Each value is removed once it has been copied, so the same receipt is not applied again
        // when observers are registered anew for a recreated view.
        backStack.getLiveData<ByteArray>("key_receipt").observe(viewLifecycleOwner) { bytes ->
            paymentViewModel.receipt.value = Receipt.parseFrom(bytes)
            backStack.remove<ByteArray>("key_receipt")
        }
        // Same consume-then-remove pattern for the return-agreement choice.
        backStack.getLiveData<Boolean>("key_agree_return").observe(viewLifecycleOwner) { agree ->
            paymentViewModel.agreeReturn.value = agree
            backStack.remove<Boolean>("key_agree_return")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is bound to the view lifecycle before any of its loaders are observed.
        paymentViewModel.bindLifecycle(viewLifecycleOwner)
        loadCartItems()
        observeViewModel()
        observeReceiptResults()

        // LINE Pay gets its own button background and label; all other types keep the layout's
        // defaults.
        if (getPaymentType() == PaymentType.PAYMENT_TYPE_LINE_PAY) {
            binding.submit.setBackgroundResource(R.drawable.bg_line_pay_button)
            binding.submit.setText(R.string.pay_with_line_pay)
        }
        binding.submit.setOnClickListener { onPayClick() }

        // The stored login phone becomes selectedAddressId. submitPayment uses it as the phone for
        // any address without one, and as the default contact shown for confirmation. A null or
        // blank value leaves the field unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            val phone = dataStoreRepository.readString("login_phone", "")
            if (phone != null && phone.isNotBlank()) {
                paymentViewModel.selectedAddressId.value = phone
            }
        }
    }

    /**
     * A reload only rebinds and refetches the checkout. Observers registered in onViewCreated stay
     * in place and are not added twice.
     */
    override fun onReload(bundle: Bundle?) {
        paymentViewModel.bindLifecycle(viewLifecycleOwner)
        loadCartItems()
    }

    /**
     * Shown by loadCartItems when a store-pickup order prices to zero. Any open dialog is
     * dismissed first, so only one is visible.
     */
    private fun showErrorDialog() {
        currentDialog?.dismiss()
        val dialogFactory = DialogFactory
        val context = requireContext()
        val fontSize = resources.getDimension(R.dimen.dialog_glyph_size)
        val message = resources.getString(R.string.payment_notice_message)
        val confirmText = resources.getString(R.string.dialog_ok)
        val dialog = dialogFactory.create(
            context,
            DialogConfig(
                titleResId = R.string.payment_notice_title,
                titleSize = fontSize,
                positiveButtonText = confirmText,
                messageText = message
            ),
            { this.dismissDialog(it) }
        )
        showDialog(dialog)
    }

    private fun dismissDialog(v: View) {
        currentDialog?.dismiss()
    }

    private fun onPayClick() {
        submitPayment()
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: LINE app
     * presence, the address for the payment type, store availability, card fields, then oversea
     * terms. Only after all pass is the confirmation dialog shown; no order is sent from here.
     */
    private fun submitPayment() {
        // Each of the three addresses is copied with its phone filled in from selectedAddressId
        // when blank. It stays null when the view model holds none. All three are built regardless
        // of payment type and handed on to submitOrder.
        val sAddress = paymentViewModel.selectedStore.value?.let { address ->
            val phone = if (address.phone.isBlank()) {
                paymentViewModel.selectedAddressId.value.orEmpty()
            } else {
                address.phone
            }
            PickupRequest.newBuilder(address).setPhone(phone).build()
        }
        val hAddress = paymentViewModel.selectedPickup.value?.let { address ->
            val phone = if (address.phone.isBlank()) {
                paymentViewModel.selectedAddressId.value.orEmpty()
            } else {
                address.phone
            }
            HAddress.newBuilder(address).setPhone(phone).build()
        }
        val oAddress = paymentViewModel.address.value?.let { address ->
            val phone = if (address.phone.isBlank()) {
                paymentViewModel.selectedAddressId.value.orEmpty()
            } else {
                address.phone
            }
            OverseaAddress.newBuilder(address).setPhone(phone).build()
        }
        // memberName starts as the login phone and is replaced by the chosen address's phone in
        // the when below. It is the contact shown in the confirmation message.
        var memberName = paymentViewModel.selectedAddressId.value ?: ""
        // LINE Pay needs the LINE app, and this is checked before any address validation.
        if (getPaymentType() == PaymentType.PAYMENT_TYPE_LINE_PAY) {
            if (!AppUtils.isLineInstalled()) {
                showToast(R.string.line_pay_not_installed)
                return
            }
        }
        // Validators return a string resource id, and any value above zero counts as an error; a
        // missing address yields delivery_address_required. Types not listed, such as
        // PAYMENT_TYPE_OVERSEA_CTBC or UNRECOGNIZED, skip address validation and keep the login
        // phone as memberName.
        when (getPaymentType()) {
            PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN, PaymentType.PAYMENT_TYPE_FAMILY_MART -> {
                val errorRes = sAddress?.let { validateStoreAddress(it) } ?: R.string.delivery_address_required
                if (errorRes > 0) {
                    showToast(errorRes)
                    return
                }
                // A null sAddress has already returned above, so memberName becomes the store
                // address's phone.
                sAddress?.phone?.let { memberName = it }
            }

            PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY,
            PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC,
            PaymentType.PAYMENT_TYPE_CREDIT_CARD,
            PaymentType.PAYMENT_TYPE_LINE_PAY,
            PaymentType.PAYMENT_TYPE_APPLE_PAY -> {
                val errorRes = hAddress?.let { validateHomeAddress(it) } ?: R.string.delivery_address_required
                if (errorRes > 0) {
                    showToast(errorRes)
                    return
                }
                hAddress?.phone?.let { memberName = it }
            }

            PaymentType.PAYMENT_TYPE_OVERSEA -> {
                val errorRes = oAddress?.let { validateOverseaAddress(it) } ?: R.string.delivery_address_required
                if (errorRes > 0) {
                    showToast(errorRes)
                    return
                }
                val countryCode = oAddress?.callingCode ?: ""
                oAddress?.phone?.let { memberName = it }
                // The calling code is prefixed with a space: callingCode "81" and phone "9000"
                // give "81 9000". With no calling code, the result begins with a space.
                memberName = "$countryCode $memberName"
            }

            else -> Unit
        }

        // A saved store can be flagged unavailable; submitting stops here while such a store is
        // selected.
        if (getPaymentType() == PaymentType.PAYMENT_TYPE_FAMILY_MART ||
            getPaymentType() == PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN
        ) {
            val selectedStore = paymentViewModel.selectedStore.value
            if (selectedStore?.unavailable == true) {
                showToast(R.string.pickup_store_unavailable)
                return
            }
        }

        // Card checks run only under isCardInputRequired. Today's year and month are passed, so
        // expiry is compared against the current date.
        if (isCardInputRequired()) {
            val today = LocalDate.now()
            val cardNumber = paymentViewModel.cardNumber.value.orEmpty()
            if (!isValidCardNumber(cardNumber)) {
                showToast(R.string.card_number_invalid)
                return
            }
            val expireDate = paymentViewModel.cardExpiry.value.orEmpty()
            if (!isValidCardExpiry(expireDate, today.year, today.monthValue)) {
                showToast(R.string.card_expiry_invalid)
                return
            }
            val cvc = paymentViewModel.cardCvc.value.orEmpty()
            if (!isValidCardCvc(cvc)) {
                showToast(R.string.card_cvc_invalid)
                return
            }
        }

        // Oversea orders also need the terms box ticked before the confirmation dialog appears.
        if (getPaymentType() == PaymentType.PAYMENT_TYPE_OVERSEA &&
            paymentViewModel.agreeChecked.value != true
        ) {
            showToast(R.string.oversea_terms_required)
            return
        }

        val context = requireContext()
        currentDialog?.dismiss()
        val dialogFactory = DialogFactory

        val fontSize = resources.getDimension(R.dimen.dialog_glyph_size)
        // The contact is coloured and drawn 1.35 times larger. Both spans cover exactly
        // memberName's characters after the prefix; for example, a 10-character prefix and a
        // 9-character name give the range 10 to 19. An empty memberName gives an empty range.
        val message = SpannableStringBuilder().apply {
            val title = resources.getString(R.string.payment_confirm_contact_prefix)
            append(title)
            append(memberName)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.payment_member_highlight)),
                title.length,
                title.length + memberName.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                RelativeSizeSpan(1.35f),
                title.length,
                title.length + memberName.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val config = DialogConfig(
            titleResId = R.string.ic_notice,
            titleSize = fontSize,
            positiveButtonText = resources.getString(R.string.payment_confirm_place_order),
            showCancel = true,
            negativeButtonText = resources.getString(R.string.payment_confirm_back),
            messageText = message
        )
        // The addresses built above are captured in the positive callback, so submitOrder sends
        // what was validated even if the view model changes while the dialog is open.
        val confirmDialog = dialogFactory.create(
            context,
            config,
            { onConfirmPaymentClick(sAddress, hAddress, oAddress, it) },
            { onCancelPaymentClick(it) }
        )
        showDialog(confirmDialog)
    }

    /**
     * Closes the confirmation and passes the addresses validated in submitPayment on to
     * submitOrder.
     */
    private fun onConfirmPaymentClick(
        sAddress: PickupRequest?,
        hAddress: HAddress?,
        oAddress: OverseaAddress?,
        v: View
    ) {
        currentDialog?.dismiss()
        submitOrder(sAddress, hAddress, oAddress)
    }

    private fun onCancelPaymentClick(v: View) {
        currentDialog?.dismiss()
    }

    /**
     * Builds the CreateOrderRequest and observes the view model's answer. Only cart items marked
     * selected are sent, each as SKU id plus quantity.
     */
    private fun submitOrder(
        sAddress: PickupRequest?,
        hAddress: HAddress?,
        oAddress: OverseaAddress?
    ) {
        showLoading()
        val orderBuilder = CreateOrderRequest.newBuilder()
            .addAllItems(
                getCart().itemsList
                    .filter { it.selected }
                    .map { item ->
                        CreateOrderRequest.Item.newBuilder()
                            .setSkuId(item.skuId)
                            .setQuantity(item.quantity)
                            .build()
                    }
            )
            .setPaymentType(getPaymentType())

        // Every non-null address is attached, so one request can carry several address kinds. The
        // oversea copy gets a fixed default zip code when its own is blank.
        val addressesBuilder = HAddresses.newBuilder()
        sAddress?.let { addressesBuilder.setPickup(it) }
        hAddress?.let { addressesBuilder.setHome(it) }
        oAddress?.let {
            addressesBuilder.setOversea(
                OverseaAddress.newBuilder(it)
                    .setZipCode(it.zipCode.ifBlank { "000000" })
                    .build()
            )
        }

        // The total is the string computed by calculateFee, or empty when no fee exists yet.
        // agreeReturn is sent as false unless it was set to true.
        orderBuilder.setAddress(addressesBuilder.build())
            .setTotal(paymentViewModel.fee.value?.amount?.total.orEmpty())
            .setAgreeReturn(paymentViewModel.agreeReturn.value == true)

        // Card data is attached under the same rule that made submitPayment validate it.
        if (isCardInputRequired()) {
            orderBuilder.setCard(
                CreateOrderRequest.CardInfo.newBuilder()
                    .setNumber(paymentViewModel.cardNumber.value.orEmpty())
                    .setExpiry(paymentViewModel.cardExpiry.value.orEmpty())
                    .setCvc(paymentViewModel.cardCvc.value.orEmpty())
                    .build()
            )
        }

        // Oversea orders carry no receipt; other orders send the chosen receipt or an empty
        // default.
        if (getPaymentType() != PaymentType.PAYMENT_TYPE_OVERSEA) {
            orderBuilder.setReceipt(
                paymentViewModel.receipt.value ?: Receipt.getDefaultInstance()
            )
        }

        // Loading is hidden on the first emitted state, whatever its kind.
        paymentViewModel
            .createOrder(viewLifecycleOwner, orderBuilder.build(), recipientId)
            .observe(viewLifecycleOwner) { state ->
                hideLoading()
                // Errors are reported against R.id.paymentFragment; state kinds other than error
                // and order event are ignored.
                when (state) {
                    is UiState.ErrorState -> showError(state.error, false, R.id.paymentFragment)
                    is UiState.OrderEvent -> {
                        val payload = state.data

                        // Purchase analytics parse the total and shipping strings, counting
                        // unparsable values as 0.0.
                        tracker
                            .logPurchase(
                                payload.order.id,
                                payload.order.cartInfo.total.toDoubleOrNull() ?: 0.0,
                                payload.order.cartInfo.quantity,
                                payload.order.cartInfo.shipping.toDoubleOrNull() ?: 0.0,
                                payload.order.cartInfo
                            )

                        // Redirect takes precedence over transfer when both are set. A redirect
                        // opens paymentUrlApp through openPaymentUrl and then also navigates to
                        // the order result. A transfer shows payment info built from the order id
                        // and transfer.info. Anything else goes straight to the order result.
                        when {
                            payload.payment.hasRedirect() -> {
                                openPaymentUrl(
                                    payload.payment.redirect.paymentUrlApp,
                                    LinkSource.SOURCE_PAYMENT,
                                    dataStoreRepository
                                )
                                val controller = findNavController()
                                controller.navigateTo(
                                    PaymentFragmentDirections.actionToOrderResult(payload.order.id)
                                )
                            }
                            payload.payment.hasTransfer() -> {
                                val controller = findNavController()
                                val codeString = payload.order.id
                                val codeLink = payload.payment.transfer.info
                                controller.navigateTo(
                                    PaymentFragmentDirections.actionToPaymentInfo(codeString, codeLink)
                                )
                            }
                            else -> {
                                val controller = findNavController()
                                controller.navigateTo(
                                    PaymentFragmentDirections.actionToOrderResult(payload.order.id)
                                )
                            }
                        }
                    }
                    else -> Unit
                }
            }
    }

    /**
     * Each observer handles a one-shot request flag from the screen. It resets the flag to false
     * first, so the action runs once, and the false value is ignored when it comes back through
     * the same observer.
     */
    private fun observeViewModel() {
        paymentViewModel.receiptResult.observe(viewLifecycleOwner) { request ->
            if (request) {
                paymentViewModel.receiptResult.value = false
                // If the receipt or its info is missing, the request is dropped, because the flag
                // was already cleared.
                val receipt = paymentViewModel.receipt.value ?: return@observe
                val receiptInfo = paymentViewModel.receiptInfo.value ?: return@observe
                val controller = findNavController()
                // agreeReturn defaults to true when it is unset.
                ReceiptFragment.open(
                    controller,
                    receipt,
                    receiptInfo.receiptInfo,
                    paymentViewModel.agreeReturn.value ?: true
                )
            }
        }

        paymentViewModel.agreeRequest.observe(viewLifecycleOwner) { request ->
            if (request) {
                paymentViewModel.agreeRequest.value = false
                val controller = findNavController()
                // The agreement screen receives the country code and the payment type's number.
                controller.navigateTo(
                    PaymentFragmentDirections.actionToAgreement(getCountryCode(), getPaymentType().number)
                )
            }
        }

        paymentViewModel.addressDialogState.observe(viewLifecycleOwner) { request ->
            if (request) {
                paymentViewModel.addressDialogState.value = false
                // The country list is fetched again each time the dialog is requested.
                showLoading()
                paymentViewModel.loadCountries(viewLifecycleOwner)
                    .observe(viewLifecycleOwner) { state ->
                        hideLoading()
                        when (state) {
                            is UiState.ErrorState -> showError(state.error, true)
                            is UiState.OrderEvent -> {
                                // Only one picker is shown at a time: if the child fragment
                                // manager already holds any fragment, the loaded list is
                                // discarded.
                                if (childFragmentManager.fragments.isEmpty()) {
                                    // Entries are keyed as code followed by calling code, so code
                                    // JP with calling code 81 gives JP81. The preselected value
                                    // below is built the same way from the current country and
                                    // calling code.
                                    val countries = state.data.countriesList.map { "${it.code}${it.callingCode}" }
                                    val countryDetails = state.data.countriesList.map { "${it.code} ${it.name} ${it.callingCode}" }
                                    // The name chosen through selectAddress wins over the saved
                                    // address's country.
                                    val currentAddress = paymentViewModel.selectedAddressName.value
                                        ?: paymentViewModel.address.value?.country ?: ""
                                    val callingCode = paymentViewModel.address.value?.callingCode ?: ""
                                    val dialog = CountryPickerDialog.newInstance(
                                        countries,
                                        countryDetails,
                                        currentAddress + callingCode,
                                        true
                                    )
                                    dialog.show(childFragmentManager, CountryPickerDialog.toString())
                                }
                            }
                            else -> Unit
                        }
                    }
            }
        }

        // Logs add-payment-info every time a non-null fee is posted, including after reloads.
        paymentViewModel.fee.observe(viewLifecycleOwner) { fee ->
            fee?.let {
                tracker.logAddPaymentInfo(
                    getCart(),
                    it.amount.total.toDoubleOrNull() ?: 0.0,
                    getPaymentType()
                )
            }
        }
    }

    /**
     * Fetches checkout data for the cart and derives the receipt default, the shipping fee and the
     * recipient. When no fitting recipient exists, it navigates to an address entry screen.
     */
    private fun loadCartItems() {
        paymentViewModel.loadCheckout(getCart().itemsList).observe(viewLifecycleOwner) { state ->
            binding.loadingView.hide()
            hideLoading()
            when (state) {
                is UiState.ErrorState -> showError(state.error)
                is UiState.OrderEvent -> {
                    val checkout = state.data
                    // The receipt is initialised only once, so a receipt already set, for example
                    // one returned from the receipt screen, is not overwritten by a reload. An
                    // unspecified method becomes member carrier.
                    if (paymentViewModel.receipt.value == null) {
                        val receiptInfo = checkout.receiptInfo
                        paymentViewModel.receipt.value = Receipt.newBuilder()
                            .setReceiptMethod(
                                if (receiptInfo.method == ReceiptMethod.RECEIPT_METHOD_UNSPECIFIED) {
                                    ReceiptMethod.RECEIPT_METHOD_MEMBER_CARRIER
                                } else {
                                    receiptInfo.method
                                }
                            )
                            .setMobileBarcode(receiptInfo.carrier)
                            .setDonateUnitId(receiptInfo.donationCode)
                            .setTaxId(receiptInfo.taxId)
                            .build()
                    }

                    // Oversea orders look up shipping by country, local ones by payment type
                    val shippingInfo = if (getCountryCode().isNotBlank()) {
                        // The country is matched as given; the oversea notice becomes null when no
                        // entry matches.
                        val overseaInfo = checkout.shipping.paymentShippingOverseaInfosList
                            .firstOrNull { it.country == getCountryCode() }
                        paymentViewModel.overseaNotice.value = overseaInfo?.notice
                        overseaInfo?.shippingInfo
                    } else {
                        checkout.shipping.paymentShippingInfosList
                            .firstOrNull { it.paymentType == getPaymentType() }
                    }

                    // Without a matching shipping entry, no fee is computed and this code does not
                    // enable submit.
                    if (shippingInfo != null) {
                        val context = context
                        if (context != null) {
                            val fee = paymentViewModel.calculateFee(context, checkout, getCart(), shippingInfo)
                            paymentViewModel.fee.value = fee
                            binding.price.text = formatPrice(fee.amount.total)
                            binding.submit.isEnabled = true
                            if ((getPaymentType() == PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN ||
                                    getPaymentType() == PaymentType.PAYMENT_TYPE_FAMILY_MART) &&
                                fee.amount.total.isNotBlank() &&
                                fee.amount.total.toDouble() == 0.0
                            ) {
                                showErrorDialog()
                            }
                        }
                    }

                    // Recipients are scanned in list order and the first match wins; recipientId
                    // is set only on a match.
                    val recipients = checkout.recipients.recipientInfosList
                    if (getCountryCode().isNotBlank()) {
                        val recipient = recipients.firstOrNull {
                            it.address.hasOversea() && it.address.oversea.country == getCountryCode()
                        }
                        if (recipient != null) {
                            recipientId = recipient.id
                            paymentViewModel.address.value = recipient.address.oversea
                        } else {
                            // With no matching recipient, the user is sent to the oversea address
                            // form for this country, with this destination's id as popUpToId.
                            findNavController().navigateTo(
                                PaymentFragmentDirections.actionToOverseaAddress(
                                    country = getCountryCode(),
                                    popUpToId = R.id.paymentFragment
                                )
                            )
                        }
                    } else {
                        // Store types match on pickup storeType; cash on delivery needs a home
                        // address not marked remote; every other type takes the first home
                        // address.
                        when (getPaymentType()) {
                            PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN -> {
                                val recipient = recipients.firstOrNull {
                                    it.address.pickup.storeType == PickupRequest.StoreType.TYPE_SEVEN
                                }
                                if (recipient != null) {
                                    recipientId = recipient.id
                                    paymentViewModel.selectedStore.value = recipient.address.pickup
                                } else {
                                    findNavController().navigateTo(
                                        PaymentFragmentDirections.actionToStoreAddress(
                                            getPaymentType().number,
                                            popUpToId = R.id.paymentFragment
                                        )
                                    )
                                }
                            }

                            PaymentType.PAYMENT_TYPE_FAMILY_MART -> {
                                val recipient = recipients.firstOrNull {
                                    it.address.pickup.storeType == PickupRequest.StoreType.TYPE_FAMILY
                                }
                                if (recipient != null) {
                                    recipientId = recipient.id
                                    paymentViewModel.selectedStore.value = recipient.address.pickup
                                } else {
                                    findNavController().navigateTo(
                                        PaymentFragmentDirections.actionToStoreAddress(
                                            getPaymentType().number,
                                            popUpToId = R.id.paymentFragment
                                        )
                                    )
                                }
                            }

                            PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY -> {
                                val recipient = recipients.firstOrNull {
                                    it.address.hasHome() && !it.address.home.remote
                                }
                                if (recipient != null) {
                                    recipientId = recipient.id
                                    paymentViewModel.selectedPickup.value = recipient.address.home
                                } else {
                                    findNavController().navigateTo(
                                        PaymentFragmentDirections.actionToHomeAddress(
                                            getPaymentType().number,
                                            popUpToId = R.id.paymentFragment
                                        )
                                    )
                                }
                            }

                            else -> {
                                val recipient = recipients.firstOrNull { it.address.hasHome() }
                                if (recipient != null) {
                                    recipientId = recipient.id
                                    paymentViewModel.selectedPickup.value = recipient.address.home
                                } else {
                                    findNavController().navigateTo(
                                        PaymentFragmentDirections.actionToHomeAddress(
                                            getPaymentType().number,
                                            popUpToId = R.id.paymentFragment
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    // Card details are needed for paid credit card orders and for every oversea order
    private fun isCardInputRequired(): Boolean {
        // With no fee yet, or a total that is not a number, the result is false for every type.
        // Because && binds before ||, total > 0 matters only for the two credit card types. For
        // example, CREDIT_CARD with total "0" gives false, while OVERSEA with total "0" gives
        // true.
        val total = paymentViewModel.fee.value?.amount?.total?.toDoubleOrNull() ?: return false
        return (getPaymentType() == PaymentType.PAYMENT_TYPE_CREDIT_CARD ||
            getPaymentType() == PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC) && total > 0.0 ||
            getPaymentType() == PaymentType.PAYMENT_TYPE_OVERSEA ||
            getPaymentType() == PaymentType.PAYMENT_TYPE_OVERSEA_CTBC
    }

    companion object {
        private const val KEY_CART = "key_cart"
        private const val KEY_TYPE = "key_type"
        private const val KEY_COUNTRY = "key_country"

        /**
         * Starts this screen with the cart as protobuf bytes and the type as its enum number,
         * matching the getters above. An empty country means a domestic order; any non-blank value
         * switches to oversea handling.
         */
        fun open(navController: NavController, cart: Cart, type: PaymentType, country: String) {
            val bundle = Bundle().apply {
                putByteArray(KEY_CART, cart.toByteArray())
                putInt(KEY_TYPE, type.number)
                putString(KEY_COUNTRY, country)
            }
            navController.navigateTo(R.id.nav_payment, bundle)
        }
    }
}
