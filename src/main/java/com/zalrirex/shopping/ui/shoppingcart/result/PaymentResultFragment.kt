/*
 * Shows the outcome of paying for one order, identified by the orderId navigation argument, and
 * lets the user retry payment or leave. On every resume the cached order is cleared, the loading
 * view is shown and loadOrder is observed; its states hide the loading view, set the title or
 * raise an error dialog. Separate observers watch the view model's one-shot flags for going home,
 * going up, opening a payment page and requesting payment, and reset each flag before acting. A
 * payment request reads the current order, calls pay with its payment type, and for LINE Pay opens
 * the returned app URL.
 */
package com.zalrirex.shopping.ui.shoppingcart.result

import analytics.ScreenName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import api.ApiError
import com.zalrirex.shopping.R
import common.BaseFragment
import common.CartViewModel
import common.ComposeScreen
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPaymentResultBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import main.MainViewModel
import proto.PaymentType
import util.DialogConfig
import state.UiState
import util.DialogFactory
import util.NavigationHelper
import util.LinkSource
import util.ToastHelper
import util.displayTitle
import util.openPaymentUrl

@AndroidEntryPoint(BaseFragment::class)
class PaymentResultFragment : Hilt_PaymentResultFragment<FragmentPaymentResultBinding>() {

    /**
     * Hilt injects this when the fragment attaches, so it is set before any view callback below
     * reads it.
     */
    @Inject lateinit var dataStoreRepository: DataStoreRepository

    // 管理與「付款狀態」及「訂單資料」相關的 ViewModel
    private val cartViewModel: CartViewModel by viewModels()

    /**
     * Scoped to the host activity and shared with its other fragments, unlike cartViewModel, which
     * is created per fragment instance; this one is only handed to navigateHome.
     */
    private val resultViewModel: MainViewModel by activityViewModels()

    // 取得傳遞給這個 Fragment 的參數
    private val navArgs: PaymentResultFragmentArgs by navArgs()

    /**
     * Called by the base class; the bundle is not read here, and observers are registered again on
     * the current view lifecycle.
     */
    override fun onReload(bundle: Bundle?) {
        // 將目前的 LifecycleOwner 交給 ViewModel
        cartViewModel.bindLifecycle(viewLifecycleOwner)
        // 訂閱與這個 Fragment 相關的 LiveData
        observeViewModel()
    }

    @Composable
    override fun ComposeContent() {
        // The screen gets the same fragment-scoped view model, so any flag it sets reaches the
        // observers in observeViewModel.
        ComposeScreen(
            viewModel = cartViewModel,
            orderId = navArgs.orderId
        )
    }

    /**
     * Compose content is hosted inside the view-binding layout rather than replacing it.
     */
    override fun getComposeView(): ComposeView = binding.compose

    override fun hasTopBar(): Boolean = false

    override fun getScreenName(): String = ScreenName.PAYMENT_RESULT.value

    /**
     * Gives the base class the injected repository.
     */
    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPaymentResultBinding {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return FragmentPaymentResultBinding.inflate(inflater, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The loading view stays until loadOrder emits its first state, error or not.
        binding.loadingView.show()
        // With the order cleared, a payment request arriving before the reload finishes finds null
        // and is dropped.
        cartViewModel.bindLifecycle(viewLifecycleOwner)
        // 清除目前的訂單資料
        cartViewModel.order.value = null
        // 載入訂單資料
        observePaymentState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every flag is reset before acting because LiveData re-delivers its last value to each
        // new observer; without the reset a recreated view would navigate again.
        cartViewModel.navigateHome.observe(viewLifecycleOwner) { shouldNavigateHome ->
            if (shouldNavigateHome) {
                cartViewModel.navigateHome.value = false
                // 返回首頁
                NavigationHelper.navigateHome(
                    navController = findNavController(),
                    viewModel = resultViewModel
                )
            }
        }
        cartViewModel.navigateUp.observe(viewLifecycleOwner) { shouldNavigateUp ->
            if (shouldNavigateUp) {
                cartViewModel.navigateUp.value = false
                // 返回上一頁
                findNavController().navigateUp()
            }
        }
        // A blank string means nothing pending; resetting to "" makes each URL open the payment
        // screen once.
        cartViewModel.paymentUrl.observe(viewLifecycleOwner) { paymentUrl ->
            if (paymentUrl.isNotBlank()) {
                cartViewModel.paymentUrl.value = ""
                NavigationHelper.navigate(
                    findNavController(),
                    PaymentResultFragmentDirections.actionToPayment(paymentUrl)
                )
            }
        }
        // The flag is cleared even when no order is loaded, so such a request is lost rather than
        // retried.
        cartViewModel.paymentRequested.observe(viewLifecycleOwner) { isReady ->
            if (isReady) {
                cartViewModel.paymentRequested.value = false
                // 取出目前的訂單
                val order = cartViewModel.order.value
                if (order != null) {
                    // 以訂單的付款類型開始付款
                    startPayment(order.paymentType)
                }
            }
        }
    }

    /**
     * Each resume calls loadOrder again and observes the result on the view lifecycle.
     */
    private fun observePaymentState() {
        // 監聽訂單資料的 LiveData (state)
        cartViewModel.loadOrder(navArgs.orderId).observe(viewLifecycleOwner) { state ->
            // 隱藏骨架屏
            binding.loadingView.hide()
            // Only errors and order events are handled; other states just hide the loading view.
            when (state) {
                is UiState.ErrorState -> {
                    // INTERNAL errors get the fixed missing-order dialog with a way back; every
                    // other type goes to showError with the raw error.
                    val errorType = ApiError.typeOf(state.error)
                    if (errorType == ApiError.Type.INTERNAL) {
                        // 顯示內部錯誤
                        showErrorDialog()
                    } else {
                        // 顯示錯誤訊息 (Dialog)
                        showError(state.error)
                    }
                }
                is UiState.OrderEvent -> {
                    // 更新標題文字
                    binding.titleBar.setText(state.data.displayTitle(requireContext()))
                }
                else -> Unit
            }
        }
    }

    // type: 欲進行的付款類型 (如: LINE Pay、Credit Card)
    private fun startPayment(type: PaymentType) {
        // Apple Pay 只顯示提示訊息
        if (type == PaymentType.PAYMENT_TYPE_APPLE_PAY) {
            // Apple Pay is not paid from this screen: only a toast appears, and neither the
            // loading view nor pay is used.
            ToastHelper.show(this, R.string.payment_apple_pay)
        } else {
            // 顯示 Loading 狀態
            showLoading()
            // 傳遞 LifecycleOwner 給 ViewModel
            cartViewModel
                // 發送付款請求
                .pay(viewLifecycleOwner, navArgs.orderId, type)
                // 註冊 Observer 監聽後端付款狀態變化
                .observe(viewLifecycleOwner) { state ->
                    hideLoading()
                    // Loading is hidden on every emission, including states that are otherwise
                    // ignored.
                    when (state) {
                        is UiState.ErrorState -> {
                            // 顯示錯誤訊息 (Dialog)
                            showError(state.error, true)
                        }
                        is UiState.OrderEvent -> {
                            // 處理 LINE Pay 付款結果
                            when (type) {
                                // Only a LINE Pay result carrying a payment URL opens anything;
                                // without one, or for any other type, nothing happens.
                                PaymentType.PAYMENT_TYPE_LINE_PAY -> {
                                    if (state.data.linePay.hasPaymentUrl()) {
                                        openPaymentUrl(
                                            state.data.linePay.paymentUrl.paymentUrlApp,
                                            LinkSource.SOURCE_PAYMENT_RESULT,
                                            dataStoreRepository
                                        )
                                    }
                                }
                                // 其他付款方式不需再處理(不做任何動作)
                                else -> {}
                            }
                        }
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Dismisses any existing dialog first, so only one is kept in currentDialog.
     */
    private fun showErrorDialog() {
        currentDialog?.dismiss()
        // The inclusive pop removes shippingFragment and every screen above it in one step.
        currentDialog =
            DialogFactory.create(
                context = requireContext(),
                config = DialogConfig(
                    titleResId = R.string.payment_missing_order,
                    titleSize = resources.getDimension(R.dimen.g1),
                    negativeButtonText = getString(R.string.back_to_cart)
                ),
                onCancel = {
                    currentDialog?.dismiss()
                    // The cart is the screen the checkout (shipping) was opened from.
                    findNavController().popBackStack(R.id.shippingFragment, true)
                }
            )
    }
}
