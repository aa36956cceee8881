/*
 * Runs the shipping step of checkout for a protobuf cart passed as bytes in the fragment
 * arguments. It asks the view model to load shipping data for the cart's items and observes four
 * LiveData streams: UI state, selected payment, error messages and requests for the overseas
 * picker. Choosing a payment builds a summary, shows the formatted phone and enables the next
 * button. Pressing next either shows a prohibit dialog and pops back, or opens the payment screen
 * with the chosen payment type and overseas address.
 */
package com.zalrirex.shopping.ui.shoppingcart.shipping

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
import com.zalrirex.shopping.ui.address.edit.oversea.CountryPickerDialog
import com.zalrirex.shopping.ui.shoppingcart.payment.PaymentFragment
import util.showToast
import databinding.ShippingBinding
import datastore.DataStoreRepository
import dagger.hilt.android.AndroidEntryPoint
import proto.PaymentType
import javax.inject.Inject
import analytics.ScreenName
import proto.PaymentInfo
import proto.ShoppingCart as Cart
import common.BaseFragment
import screen.ShippingContent
import screen.ShippingViewModel
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.PhoneNormalizer
import util.navigateTo

@AndroidEntryPoint(BaseFragment::class)
class ShippingFragment : Hilt_ShippingFragment<ShippingBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getScreenName(): String = ScreenName.SHIPPING.value
    override fun useComposeView(): Boolean = true
    /**
     * Rebinds the view model to the current view lifecycle. Calling observeData again here is
     * harmless, because its owner check skips re-registration for the same view.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeData()
    }

    @Composable
    override fun ComposeContent() {
        ShippingContent(viewModel)
    }

    override fun getComposeView(): ComposeView = binding.compose

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Scoped to this fragment, so selections and loaded shipping data survive view recreation.
     */
    private val viewModel: ShippingViewModel by viewModels()
    /**
     * Parses the argument bytes again on every call, so each caller gets its own instance. A
     * missing bundle or key gives the default, empty cart.
     */
    private fun readCart(): Cart = arguments?.getByteArray("cart")?.let { Cart.parseFrom(it) }
        ?: Cart.getDefaultInstance()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ShippingBinding =
        ShippingBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
        binding.btnNext.setOnClickListener { onNextClick(it) }
    }


    /**
     * Observers are registered once per view lifecycle owner. A recreated view has a new owner and
     * gets fresh observers, while repeat calls for the same view do nothing.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeData() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        // Each registration calls loadShipping again with the cart items and observes the LiveData
        // it returns.
        viewModel.loadShipping(readCart().itemsList).observe(viewLifecycleOwner) { handleUiState(it) }
        viewModel.selectedPayment().observe(viewLifecycleOwner) { handlePaymentSelected(it) }
        viewModel.errorMessage().observe(viewLifecycleOwner) { handleErrorMessage(it) }
        viewModel.overseaPickerRequest().observe(viewLifecycleOwner) { handleAddressDialogRequest(it) }
    }

    /**
     * The picker opens only when shipping info is loaded and the child fragment manager is empty,
     * which stops a second picker from stacking. The request flag is reset even when no dialog
     * opens, so a redelivered true value cannot reopen it.
     */
    private fun handleAddressDialogRequest(requested: Boolean) {
        if (requested) {
            val shipping = viewModel.shippingInfo().value
            if (shipping != null) {
                val fmg = childFragmentManager
                if (fmg.fragments.isEmpty()) {
                    // Both lists map the same overseas info list, so their positions match the
                    // index later passed to showOverLimitRemind. With nothing selected, the
                    // current address is an empty string.
                    val dialog = CountryPickerDialog.newInstance(
                        shipping.paymentInfo.paymentShippingOverseaInfosList.map { it.address },
                        shipping.paymentInfo.paymentShippingOverseaInfosList.map { it.address + " " + it.detail },
                        viewModel.selectedOverseaInfo().value?.address ?: "",
                        false
                    )
                    dialog.show(childFragmentManager, CountryPickerDialog.toString())
                }
            }
            viewModel.overseaPickerRequest().value = false
        }
    }

    /**
     * Every state, including success, hides both loading indicators. Only an error state adds a
     * toast.
     */
    private fun handleUiState(state: UiState<*>) {
        binding.loadingView.hide()
        hideLoading()
        if (state is UiState.ErrorState) {
            showToast(state.message)
        }
    }

    private fun handlePaymentSelected(info: PaymentInfo?) {
        info?.let {
            context?.let { ctx ->
                viewModel.shippingInfo().value?.let { shp ->
                    val cart = readCart()
                    val params = viewModel.buildSummary(ctx, shp, cart, it)
                    // Clearing the overseas selection for other payment types means onNextClick
                    // skips the prohibit check and passes an empty address.
                    if (info.type != PaymentType.PAYMENT_TYPE_OVERSEA && info.type != PaymentType.PAYMENT_TYPE_OVERSEA_CTBC) {
                        viewModel.selectedOverseaInfo().value = null
                    }
                    viewModel.summary().value =
                        params
                    binding.tvPhone.text = PhoneNormalizer.format(params.contact.phone)
                    // The button is enabled only after a summary exists, so a click normally finds
                    // a selected payment.
                    binding.btnNext.isEnabled = true
                }
            }
        }
    }

    /**
     * Resetting to "" consumes the message so re-observation does not show it twice. The blank
     * value this delivers is ignored by the check above.
     */
    private fun handleErrorMessage(message: String) {
        if (message.isNotBlank()) {
            showErrorDialog(message)
            viewModel.errorMessage().value = ""
        }
    }

    private fun onNextClick(view: View) {
        if (viewModel.selectedOverseaInfo().value != null) {
            val cart = readCart()
            // An item blocks checkout only when both overseaLimited and prohibitOversea are true.
            val hasOversea = cart.itemsList.any { it.overseaLimited && it.prohibitOversea }
            if (hasOversea) {
                showProhibitDialog()
                return
            }
        }
        val paymentInfo = viewModel.selectedPayment().value
        if (paymentInfo != null) {
            PaymentFragment.open(
                findNavController(),
                readCart(),
                paymentInfo.type,
                viewModel.selectedOverseaInfo().value?.address ?: ""
            )
        }
    }

    private fun showErrorDialog(message: String) {
        // Dismissing any open dialog first keeps at most one dialog on screen.
        currentDialog?.dismiss()

        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    textColor = R.color.color_f8f8f8,
                    cornerRadiusDp = resources.getDimension(R.dimen.param_card),
                    positiveButtonText = resources.getString(R.string.next),
                    messageText = message
                ),
                { dismissDialog(it) }
            )
        )
    }

    private fun dismissDialog(view: View) {
        currentDialog?.dismiss()
    }

    private fun showProhibitDialog() {
        currentDialog?.dismiss()
        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    textColor = R.color.color_f8f8f8,
                    cornerRadiusDp = resources.getDimension(R.dimen.param_card),
                    title = resources.getString(R.string.prohibit_oversea),
                    positiveButtonText = resources.getString(R.string.next)
                ),
                { onProhibitConfirm(it) }
            )
        )
    }

    private fun onProhibitConfirm(view: View) {
        val navController = findNavController()
        // The flag is written to the previous entry's saved state so that screen can read it after
        // the pop. With no previous entry the flag is skipped but the pop still runs.
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "show_prohibit_oversea", true
        )
        navController.popBackStack()
    }

    /**
     * The index must lie within the overseas info list; an out-of-range index throws. A non-blank
     * reminder shows an error dialog and leaves the current selection unchanged.
     */
    fun showOverLimitRemind(index: Int) {
        val shipping = viewModel.shippingInfo().value
        if (shipping != null) {
            val info = shipping.paymentInfo.paymentShippingOverseaInfosList[index]
            if (info.payment.overLimitRemind.isNotBlank()) {
                showErrorDialog(info.payment.overLimitRemind)
            } else {
                // The overseas info is set before the payment, so the payment observer, which may
                // clear it for non-overseas types, runs after it is set.
                viewModel.selectedOverseaInfo().value = info
                viewModel.selectedPayment().value = info.payment
            }
        }
    }

    companion object {
        // Opens the shipping screen for the given cart.
        fun launch(controller: NavController, cart: Cart) {
            val bundle = Bundle().apply {
                // Stored under "cart", the key readCart reads.
                putByteArray("cart", cart.toByteArray())
            }
            controller.navigateTo(R.id.action_to_shipping, bundle)
        }
    }
}
