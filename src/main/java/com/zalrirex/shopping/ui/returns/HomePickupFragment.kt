/*
 * Collects a home pickup address for a return and submits it. The ReturnRequest arrives as
 * protobuf bytes under "key_request", stored by the companion's navigate and parsed on first use.
 * Address fields live in AddressViewModel, which is handed to the Compose HomePickupScreen. A
 * picker flag on that model opens the city and area dialog. Submitting builds a PickupRequest from
 * those fields, validates it and asks for confirmation with the item count. It then sends a copy
 * of the request with the pickup attached through PickupViewModel and navigates to the result
 * screen with the returned order id.
 */
package com.zalrirex.shopping.ui.returns

import addressedit.AddressViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.address.edit.address.CityAreaPickerDialog
import databinding.FragmentHomePickupBinding
import datastore.DataStoreRepository
import dialog.showError
import mapper.ProtoMapper
import proto.OrderDetail
import proto.ReturnRequest
import proto.PaymentType
import proto.PickupRequest
import shared.HomePickupScreen
import shared.PickupViewModel
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.navigateTo
import util.showToast
import util.validatePickupRequest

@AndroidEntryPoint(BaseFragment::class)
class HomePickupFragment : Hilt_HomePickupFragment<FragmentHomePickupBinding>() {
    private val pickupViewModel: PickupViewModel by viewModels()
    private val addressViewModel: AddressViewModel by viewModels()

    /**
     * Lazy, so arguments are read only when the request is first needed, after the fragment has
     * its arguments.
     */
    private val request: ReturnRequest by lazy { readRequestArgument() }
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentHomePickupBinding.inflate(inflater, container, false)

    @Composable
    override fun ComposeContent() {
        HomePickupScreen(addressViewModel)
    }

    override fun getComposeView(): ComposeView = binding.compose

    override fun getScreenName(): String = "HomePickupFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Observers are attached through observeViewModel, whose owner check stops a later onReload
     * from registering them twice on the same view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()

        binding.submitButton.setOnClickListener {
            onSubmitClicked(it)
        }
    }

    override fun isTopLevelScreen(): Boolean = false

    /**
     * Restarts the address model, then re-observes; the owner guard makes this a no-op when the
     * view has not been recreated.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        addressViewModel.start(viewLifecycleOwner)
        observeViewModel()
    }

    /**
     * Writes a chosen city and area straight into the view model fields that submitOrder later
     * reads.
     */
    fun setCityAndArea(city: String, area: String) {
        addressViewModel.city.value = city
        addressViewModel.area.value = area
    }

    private fun onAddressRequested(requested: Boolean) {
        if (!requested) return

        // The flag is reset before the dialog opens, so a replayed true value (LiveData hands its
        // latest value to a new observer) does not open a second picker.
        addressViewModel.pickerRequested.value = false
        // A dialog opens only while no child fragment is attached, so repeated requests during an
        // open picker are ignored; null city or area are passed as empty strings.
        if (childFragmentManager.fragments.isEmpty()) {
            // 尚未顯示子畫面時，開啟地址編輯對話框
            CityAreaPickerDialog
                .newInstance(
                    addressViewModel.city.value ?: "",
                    addressViewModel.area.value ?: ""
                )
                .show(
                    childFragmentManager,
                    CityAreaPickerDialog.toString()
                )
        }
    }

    /**
     * Every state from the address stream hides the loading view; only an error is shown to the
     * user.
     */
    private fun handleNavigation(event: UiState<*>) {
        binding.loading.hide()
        if (event is UiState.ErrorState) {
            showError(event.message)
        }
    }

    /**
     * Null fields become empty strings here and are left for validatePickupRequest to reject.
     */
    private fun submitOrder() {
        // 由地址 ViewModel 的欄位組合取件資料
        val pickupRequest = PickupRequest.newBuilder()
            .setName(addressViewModel.name.value ?: "")
            .setPhone(addressViewModel.phone.value ?: "")
            .setCity(addressViewModel.city.value ?: "")
            .setArea(addressViewModel.area.value ?: "")
            .setDetail(
                ProtoMapper.toDetail(
                    addressViewModel.detail.value ?: ""
                )
            )
            .build()

        // A positive result goes to showToast and stops submission; zero or below lets it
        // continue.
        val validationError = validatePickupRequest(pickupRequest)
        // 欄位驗證不符預期，顯示失敗訊息後略過
        if (validationError > 0) {
            showToast(validationError)
            return
        }

        // 計算退貨商品的總數量
        val numbers =
            request
                .itemsList
                .sumOf { it.quantity }

        // Any open dialog is dismissed first, so only one confirmation is on screen.
        currentDialog?.dismiss()

        // The count is passed twice: once to pick the plural form and once as the format value,
        // e.g. items with quantities 2 and 3 give 5 for both.
        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    titleResId = R.string.dialog_title_message,
                    titleSize = resources.getDimension(R.dimen.dialog_glyph_size),
                    messageText = requireContext()
                        .resources
                        .getQuantityString(
                            R.plurals.return_propmt_number,
                            numbers, numbers
                        ),
                    showCancel = true,
                    positiveButtonText = getString(R.string.common_dialog_btn_send),
                    negativeButtonText = getString(R.string.common_dialog_btn_cancel)
                ),
                { submitRequest(pickupRequest, it) },
                { dismissDialog(it) }
            )
        )
    }

    /**
     * Holds the owner the observers were attached to; a recreated view has a new
     * viewLifecycleOwner, so the check in observeViewModel lets observers attach again.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeViewModel() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        addressViewModel
            .state("", PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY)
            .observe(viewLifecycleOwner) { handleNavigation(it) }
        addressViewModel
            .pickerRequested
            .observe(viewLifecycleOwner) { onAddressRequested(it) }
    }

    private fun submitRequest(
        pickupRequest: PickupRequest,
        view: View
    ) {
        showLoading()

        val owner = viewLifecycleOwner
        // Copies the incoming request, marks it as not a store return and attaches the pickup; the
        // lazily parsed request itself is left unchanged.
        val event = ReturnRequest.newBuilder(request)
            .setStoreReturn(false)
            .setPickup(pickupRequest)
            .build()
        // Each confirmed submit observes the LiveData returned by that call.
        pickupViewModel
            .submit(owner, event)
            .observe(viewLifecycleOwner) { handleEvent(it) }
    }

    /**
     * Loading is hidden for every state before it is examined.
     */
    private fun handleEvent(event: UiState<*>) {
        hideLoading()

        when (event) {
            is UiState.ErrorState ->
                showError(event.message, true)

            is UiState.OrderEvent ->
                (event.data as OrderDetail)
                    .returnInfo
                    .orderId
                    .let { orderId ->
                        val controller = findNavController()
                        controller.navigateTo(
                            HomePickupFragmentDirections.toReturnResult(orderId)
                        )
                    }

            else -> Unit
        }
    }

    /**
     * Cancel callback of the confirmation dialog; it closes whichever dialog is current.
     */
    private fun dismissDialog(view: View) =
        currentDialog?.dismiss()

    private fun onSubmitClicked(view: View) =
        submitOrder()

    private fun readRequestArgument(): ReturnRequest {
        // A missing bundle or key falls through to the default instance, whose item list is empty.
        val bytes = arguments?.getByteArray("key_request")
        return if (bytes != null) {
            ReturnRequest.parseFrom(bytes) ?: ReturnRequest.getDefaultInstance()
        } else {
            ReturnRequest.getDefaultInstance()
        }
    }

    companion object {

        /**
         * Stores the serialized request under the same key readRequestArgument reads, then follows
         * the pickup action with that bundle.
         */
        fun navigate(
            controller: NavController,
            bytes: ByteArray
        ) {
            val bundle = Bundle().apply {
                putByteArray("key_request", bytes)
            }
            controller.navigateTo(
                R.id.action_pickup_to_purchase,
                bundle
            )
        }
    }
}
