/*
 * Shows the refund screen as Compose content inside a view binding, and turns one-shot values
 * posted by RefundViewModel into dialogs, toasts and navigation. observeViewModel registers the
 * observers for the current view lifecycle. Each handler resets its LiveData to a sentinel (false,
 * -1, null or an empty string) before acting, so a value replayed to a new observer is not handled
 * twice. Confirming the dialog calls refundViewModel.refund, whose callback ends the flow through
 * the activity-scoped view model.
 */
package com.zalrirex.shopping.ui.refund

import analytics.ScreenName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import common.BaseFragment
import core.RefundContent
import core.RefundViewModel
import databinding.RefundBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import main.MainViewModel as ActivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import state.UiState
import core.RefundOrders as SearchSuggestionAdapter
import util.DialogConfig
import util.DialogFactory
import util.finishFlow
import util.navigateTo
import util.showToast

/**
 * 退款頁面 Fragment
 * 負責退款功能的 UI 顯示和使用者互動。
 * - 接收事件：觀察 `RefundViewModel` 的 LiveData。
 * - 更新事件：將使用者操作透過 `RefundViewModel` 更新狀態。
 * - 導航事件：導航至其他退款相關頁面。
 */
@AndroidEntryPoint(BaseFragment::class)
class RefundFragment : Hilt_RefundFragment<RefundBinding>() {

    /**
     * Injected by Hilt and handed to the base class through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Compose 模式下的 View Model
     */
    private val refundViewModel: RefundViewModel by viewModels()

    /**
     * Activity 範圍的共享 View Model
     */
    private val activityViewModel: ActivityViewModel by activityViewModels()

    /**
     * Holds the view lifecycle owner the observers were last registered for, so observeViewModel
     * can be called from both onReload and onViewCreated without adding a second set of observers.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * 註冊事件監聽器，觀察各項狀態變化。
     */
    private fun observeViewModel() {
        // A recreated view has a new owner, so observers are registered again for it, while a
        // repeat call for the same owner returns here.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        refundViewModel.uiState.observe(viewLifecycleOwner) { event ->
            handleUiEvent(event)
        }
        refundViewModel.showRefundDialog.observe(viewLifecycleOwner) { show ->
            showRefundDialog(show)
        }
        refundViewModel.selectionResult.observe(viewLifecycleOwner) { result ->
            handleSelectionResult(result)
        }
        refundViewModel.orderResult.observe(viewLifecycleOwner) { adapter ->
            handleOrderResult(adapter)
        }
        refundViewModel.searchText.observe(viewLifecycleOwner) { text ->
            handleSearchText(text)
        }
    }

    /**
     * 從 ViewModel 接收 UI 事件並處理。
     */
    private fun handleUiEvent(event: UiState<*>?) {
        // Every state hides the loading indicator, and only an ErrorState also shows its message.
        binding.loading.hide()
        if (event is UiState.ErrorState) {
            showError(event.message)
        }
    }

    /**
     * 顯示退款對話框。
     */
    private fun showRefundDialog(show: Boolean) {
        if (show) {
            // Clearing the flag first stops the dialog from reopening when the LiveData replays
            // true to a later observer.
            refundViewModel.showRefundDialog.value = false
            currentDialog?.dismiss()
            val builder = DialogFactory.create(
                requireContext(),
                DialogConfig(
                    R.string.dialog_refund_message,
                    resources.getDimension(R.dimen.dialog_refund_corner_radius),
                    null,
                    null,
                    true
                ),
                { view -> onConfirmClick(view) }
            )
            showDialog(builder)
        }
    }

    /**
     * Closes the dialog and then asks the view model to refund; navigation happens only when
     * refund invokes the callback.
     */
    private fun onConfirmClick(view: View) {
        currentDialog?.dismiss()
        refundViewModel.refund {
            navigateToDestination()
        }
    }

    private fun navigateToDestination() {
        finishFlow(findNavController(), activityViewModel)
    }

    /**
     * -1 marks a handled result, and any other value is consumed once. For example, 2 resets the
     * value to -1, attaches and opens refund tracking, while 0 or -3 shows the failure toast.
     */
    private fun handleSelectionResult(result: Int) {
        // -1 表示結果已處理
        if (result == -1) return
        refundViewModel.selectionResult.value = -1
        if (result > 0) {
            refundViewModel.attach(viewLifecycleOwner)
            val action = RefundDirections.toRefundTracking()
            findNavController().navigateTo(action)
        } else {
            showToast(R.string.refund_selection_failed)
        }
    }

    /**
     * null marks a consumed result. A non-null value is cleared first, then opens order selection
     * when itemCount is above zero, or shows the no-items toast when it is zero.
     */
    private fun handleOrderResult(order: SearchSuggestionAdapter?) {
        if (order == null) return
        refundViewModel.orderResult.value = null
        if (order.itemCount() > 0) {
            val action = RefundDirections.toOrderSelection()
            findNavController().navigateTo(action)
        } else {
            showToast(R.string.refund_no_refund_items)
        }
    }

    /**
     * Blank text, including the empty string written back here, is ignored. Otherwise the text is
     * cleared, the search loading flag is turned off, and the text is passed as the search result
     * argument.
     */
    private fun handleSearchText(text: String) {
        if (text.isBlank()) return
        refundViewModel.searchText.value = ""
        refundViewModel.searchLoading.value = false
        val action = RefundDirections.toSearchResult(text)
        findNavController().navigateTo(action)
    }

    /**
     * 處理申請退貨按鈕的點擊事件。
     */
    private fun onRefundButtonClick(view: View) {
        val action = RefundDirections.toRefundDetail("", false)
        findNavController().navigateTo(action)
    }

    override fun getScreenName() = ScreenName.REFUND.value

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * 初始化：連結 ViewModel 並註冊事件監聽器。
     */
    override fun onReload(savedInstanceState: Bundle?) {
        with(refundViewModel) {
            attach(viewLifecycleOwner)
            // 註冊 ViewModel 事件監聽器
            observeViewModel()
        }
    }

    @Composable
    override fun ComposeContent() {
        RefundContent(refundViewModel)
    }

    override fun shouldHandleBack(): Boolean = true

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        RefundBinding.inflate(inflater, container, false)

    override fun getComposeView() = binding.compose

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            refundButton.setOnClickListener { onRefundButtonClick(it) }
        }
        // 註冊 ViewModel 事件監聽器
        observeViewModel()
    }
}
