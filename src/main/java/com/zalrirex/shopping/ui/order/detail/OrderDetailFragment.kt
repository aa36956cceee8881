/*
 * Shows one order's details: it hands Compose content to the base fragment, starts the view model
 * against the view's lifecycle, and loads the order whose id comes from the navigation arguments.
 * The view model emits one-shot events through LiveData: messages, navigation URLs, receipts,
 * product selections and refund requests. Each observer acts only on a non-blank or non-null
 * value, and it resets the LiveData before acting so that re-observing after view recreation does
 * not repeat the action. The result of loading the order goes to bindUIState. The observedOwner
 * field lets each view subscribe to a load once, and the retry path clears it to force a new load.
 */
package com.zalrirex.shopping.ui.order.detail

import dialog.DialogHelper
import state.UiState
import common.BaseFragment
import W9.OrderDetailArgs
import W9.OrderDetailScreen
import W9.OrderDetailViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.order.receipt.ReceiptDetailFragment
import com.zalrirex.shopping.ui.product.ProductFragment
import com.zalrirex.shopping.ui.refund.RefundTrackingFragment
import dagger.hilt.android.AndroidEntryPoint
import analytics.ScreenName
import javax.inject.Inject
import datastore.DataStoreRepository
import u9.FragmentOrderDetailBinding
import proto.OrderEvent
import proto.ProductMeta as ProductRequest
import util.NavigationHelper
import util.ToastHelper
import w9.TrackingSource

/**
 * Hilt generates Hilt_OrderDetailFragment, which injects dataStoreRepository before the base
 * fragment asks for it through getRepository.
 */
@AndroidEntryPoint(BaseFragment::class)
class OrderDetailFragment : Hilt_OrderDetailFragment<FragmentOrderDetailBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * viewModels() scopes the view model to this fragment, so it and any pending LiveData values
     * outlive a recreated view.
     */
    private val viewModel: OrderDetailViewModel by viewModels()
    private val args: OrderDetailArgs by navArgs()

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getComposeView(): ComposeView {
        return binding.b
    }

    override fun hasNavigationBar(): Boolean {
        return true
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentOrderDetailBinding {
        return FragmentOrderDetailBinding.inflate(inflater, container, false)
    }

    override fun navigateBack() {
        findNavController().navigateUp()
    }

    override fun getTrackingSource(): TrackingSource = TrackingSource.SOURCE_ORDER_DETAIL

    override fun provideViewModel(): OrderDetailViewModel {
        return viewModel
    }

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.start(viewLifecycleOwner)
        // A restored instance loads here too; if onViewCreated already loaded for this view, the
        // guard in loadOrderDetail returns at once.
        if (savedInstanceState != null) {
            loadOrderDetail()
        }
    }

    /**
     * Every state that reaches here ends the loading display through onContentShown; only
     * ErrorState also opens a dialog.
     */
    private fun bindUIState(state: UiState<*>) {
        binding.d.hide()
        onContentShown()
        when (state) {
            is UiState.ErrorState -> {
                DialogHelper.showError(this, state.error)
            }

            else -> {}
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        loadOrderDetail()

        observeMessage()
        observeProducts()
        observeNavigation()
        observeRefunds()
    }

    /**
     * This is the retry path. Clearing observedOwner lets loadOrderDetail pass its guard on the
     * same view and observe a new LiveData from loadOrder, while the earlier one stays observed
     * until the view is destroyed.
     */
    override fun onReload() {
        binding.d.show()
        viewModel.start(viewLifecycleOwner)
        observedOwner = null
        loadOrderDetail()
    }

    override fun getScreenName(): String {
        return ScreenName.ORDER_DETAIL.value
    }

    @Composable
    override fun ComposeContent() {
        OrderDetailScreen(viewModel)
    }

    /**
     * 觀測訊息.
     */
    private fun observeMessage() {
        viewModel.message.observe(viewLifecycleOwner) {
            handleMessage(it)
        }
    }

    private fun handleMessage(message: String) {
        // Setting "" re-notifies this observer, and the blank check ignores it. For example,
        // "Saved" is shown once, and the "" that follows shows nothing.
        if (message.isNotBlank()) {
            viewModel.message.value = ""
            showMessage(message)
        }
    }

    /**
     * 觀測導航狀態.
     */
    private fun observeNavigation() {
        viewModel.run {
            navigation.observe(viewLifecycleOwner) {
                handleNavigation(it)
            }
            receipt.observe(viewLifecycleOwner) {
                navigateToReceipt(it)
            }
        }
    }

    private fun handleNavigation(navigation: String) {
        if (navigation.isNotBlank()) {
            viewModel.navigation.value = ""
            // The same clear-then-act pattern applies here, so a URL delivered again on
            // re-observation does not navigate twice.
            NavigationHelper.navigate(findNavController(), OrderDetailDirections.toUrl(navigation))
        }
    }

    private fun navigateToReceipt(event: OrderEvent?) {
        // A null value is the cleared state written on the next line, so it never triggers
        // navigation.
        if (event != null) {
            viewModel.receipt.value = null
            ReceiptDetailFragment.navigateToReceipt(findNavController(), event)
        }
    }

    private fun observeProducts() {
        viewModel.products.observe(viewLifecycleOwner) { product ->
            handleProduct(product)
        }
    }

    private fun handleProduct(product: OrderEvent.ProductSelected?) {
        if (product != null) {
            viewModel.products.value = null
            // Without a skuId the product page cannot open, so the event is consumed and only a
            // toast is shown.
            if (product.hasSkuId()) {
                ProductFragment.navigate(
                    findNavController(),
                    ProductRequest.getDefaultInstance(),
                    product.skuId,
                )
            } else {
                ToastHelper.show(this, R.string.product_sku_error)
            }
        }
    }

    private fun observeRefunds() {
        viewModel.refunds.observe(viewLifecycleOwner) {
            handleRefund(it)
        }
    }

    private fun handleRefund(refund: OrderEvent.RefundRequested?) {
        // The refund event is cleared before navigating, like the other handlers, so coming back
        // to this screen does not reopen tracking.
        if (refund != null) {
            viewModel.refunds.value = null
            RefundTrackingFragment.navigateToTracking(findNavController(), refund)
        }
    }

    /**
     * This holds the view lifecycle owner whose load is being observed; null means the next
     * loadOrderDetail call subscribes.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun loadOrderDetail() {
        // Once per view (again after a retry): each load observes a new LiveData from loadOrder.
        // Its observer ends when the view is destroyed.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.loadOrder(args.orderId).observe(viewLifecycleOwner) {
            bindUIState(it)
        }
    }
}
