/*
 * Shows a Compose address picker for checkout inside a view-binding layout whose toolbar title is
 * chosen from the payment type in the navigation arguments. The fragment observes three LiveData
 * values from the view model: the load state, a pending address id and a pending payment id. A
 * pending address id is submitted through the view model, and a true result pops the screen. A
 * pending payment id, or a tap on the select button, opens a screen chosen by payment type and
 * then reloads. Each pending id is reset to empty once consumed, so it is handled only once.
 */
package com.zalrirex.shopping.ui.shoppingcart.address

import state.UiState
import dialog.DialogHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import common.BaseFragment
import oa.SelectAddressArgs
import oa.SelectAddressViewModel
import oa.selectAddressContent
import databinding.FragmentSelectAddressBinding
import datastore.DataStoreRepository
import proto.PaymentType
import util.NavigationHelper
import w9.PaymentTypeLabels

@AndroidEntryPoint(BaseFragment::class)
class SelectAddressFragment : Hilt_SelectAddressFragment<FragmentSelectAddressBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = "SelectAddressFragment"

    private val viewModel: SelectAddressViewModel by viewModels()
    private val args: SelectAddressArgs by navArgs()

    /**
     * Recomputed from the argument number on every access. A number with no matching constant maps
     * to UNRECOGNIZED, and navigateToPayment then takes its else branch and does nothing.
     */
    private val paymentType: PaymentType
        get() = PaymentType.forNumber(args.paymentNumber) ?: PaymentType.UNRECOGNIZED

    override fun useComposeView(): Boolean = true

    @Composable
    override fun ComposeContent() {
        selectAddressContent(
            viewModel = viewModel,
            paymentType = paymentType,
            orderId = args.orderId
        )
    }

    override fun getComposeView(): ComposeView = binding.compose

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSelectAddressBinding {
        return FragmentSelectAddressBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeState()

        binding.toolbar.setText(
            PaymentTypeLabels.titleFor(
                paymentType,
                view.context,
                getString(R.string.select_address)
            )
        )
        binding.select.setOnClickListener { onSelectClick() }
    }

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.load(viewLifecycleOwner)
        observeState()
    }

    private fun observeState() {
        viewModel.orderState(emptyList()).observe(viewLifecycleOwner) { state ->
            handleLoadState(state)
        }
        viewModel.pendingAddressId.observe(viewLifecycleOwner) { id ->
            handlePendingAddress(id)
        }
        viewModel.pendingPaymentId.observe(viewLifecycleOwner) { id ->
            handlePendingPayment(id)
        }
    }

    /**
     * Both the inline indicator and the base overlay are hidden for every state, including null.
     * Only an error state leads to a dialog.
     */
    private fun handleLoadState(state: UiState<*>?) {
        binding.loadingIndicator.hide()
        hideLoading()
        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this, state.message)
            else -> Unit
        }
    }

    private fun handlePendingAddress(id: String?) {
        if (id.isNullOrBlank()) return
        // The value is reset before acting, so the empty value emitted by the reset hits the blank
        // check above and is ignored instead of being submitted a second time.
        viewModel.pendingAddressId.value = ""
        requestAddress(id)
    }

    private fun handlePendingPayment(id: String?) {
        if (id.isNullOrBlank()) return
        viewModel.pendingPaymentId.value = ""
        navigateToPayment(id)
        // The load runs after navigation is requested, so the order state is refreshed when the
        // user returns.
        viewModel.load(viewLifecycleOwner)
    }

    private fun onSelectClick() {
        // With no pending payment id, the tap passes an empty id to the chosen destination.
        navigateToPayment("")
        viewModel.load(viewLifecycleOwner)
    }

    private fun requestAddress(id: String) {
        showLoading()
        // A new observer is attached to the LiveData returned by each submit call.
        viewModel.submitAddress(viewLifecycleOwner, id).observe(viewLifecycleOwner) { state ->
            handleSubmitState(state)
        }
    }

    private fun handleSubmitState(state: UiState<Boolean>) {
        hideLoading()
        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this, state.message, true)
            is UiState.OrderEvent -> {
                // Only a true result leaves the screen. A false result keeps the user here with
                // the loader already hidden.
                if (state.data) {
                    findNavController().navigateUp()
                }
            }
            else -> Unit
        }
    }

    private fun navigateToPayment(id: String) {
        when (paymentType) {
            PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN,
            PaymentType.PAYMENT_TYPE_FAMILY_MART -> {
                // Convenience-store routes receive the raw argument number, while the card branch
                // passes paymentType.number. Both are equal for any recognized type.
                NavigationHelper.navigate(
                    findNavController(),
                    AddressFragmentDirections.toConvenienceStore(args.paymentNumber, id)
                )
            }

            PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC,
            PaymentType.PAYMENT_TYPE_CREDIT_CARD,
            PaymentType.PAYMENT_TYPE_LINE_PAY,
            PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY,
            PaymentType.PAYMENT_TYPE_APPLE_PAY -> {
                NavigationHelper.navigate(
                    findNavController(),
                    AddressFragmentDirections.toCreditCard(paymentType.number, id)
                )
            }

            PaymentType.PAYMENT_TYPE_OVERSEA_CTBC,
            PaymentType.PAYMENT_TYPE_OVERSEA -> {
                // Overseas routes take the order id instead of a payment number.
                NavigationHelper.navigate(
                    findNavController(),
                    AddressFragmentDirections.toOversea(id, args.orderId)
                )
            }

            else -> Unit
        }
    }
}
