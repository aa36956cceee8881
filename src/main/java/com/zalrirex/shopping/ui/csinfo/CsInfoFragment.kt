/*
 * Shows customer service contact details and a Q&A list, and sends taps to the chat screen, a Q&A
 * detail page or the full Q&A category list. onViewCreated installs the list adapter and click
 * handlers, then subscribes to the CsViewModel state. onReload binds the ViewModel to the view
 * lifecycle and subscribes again, and a guard keeps one observer per view. Each state emission
 * hides the loading view, then either fills the phone, hours and Q&A list or opens an error
 * dialog.
 */
package com.zalrirex.shopping.ui.csinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import auth.AuthManager
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.CsInfoFragmentBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import state.UiState
import androidx.navigation.Navigation
import util.NavigationHelper
import common.BaseFragment
import ui.CsInfoAdapter
import ui.CsViewModel
import analytics.ScreenName
import util.UrlUtils

/**
 * 客服 Fragment
 * 提供客服資訊顯示、Q&A 列表瀏覽及聊天入口功能。
 */
@AndroidEntryPoint(BaseFragment::class)
class CsInfoFragment : Hilt_CsInfoFragment<CsInfoFragmentBinding>() {

    /**
     * The analytics screen name comes from the ScreenName enum value.
     */
    override fun getScreenName(): String = ScreenName.CUSTOMER_SERVICE.value
    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Injected by Hilt and returned by getRepository; because the field is lateinit, reading it
     * before injection throws.
     */
    @Inject lateinit var dataStoreRepository: DataStoreRepository

    @Inject lateinit var authManager: AuthManager

    /**
     * Scoped to the fragment rather than its view, so one ViewModel instance outlives view
     * recreation while observers are attached per view.
     */
    private val viewModel: CsViewModel by viewModels()

    /**
     * 綁定 ViewModel 至 View 生命週期，並監聽 Q&A 清單與客服資訊
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeViewModel()
    }

    /**
     * Remembers which view lifecycle owner already has an observer; a recreated view has a new
     * owner, so the check below lets it subscribe again.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * 監聽 CsViewModel 的狀態，依 UiState 更新畫面或顯示錯誤
     */
    private fun observeViewModel() {
        // Both onViewCreated and onReload call this; the identity check stops a second observer on
        // the same view, which would apply every update twice.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.loadingView.hide()

            // The loading view is hidden for every emission, including states that fall into the
            // no-op branch.
            when (state) {
                // 更新 UI
                is UiState.OrderEvent -> {
                    // 顯示客服資訊與營業時間
                    binding.phoneText.text = state.data.phone
                    // A blank value, such as an empty or whitespace-only string, hides the row
                    // with GONE so it takes no layout space.
                    if (state.data.supportHours.isNotBlank()) {
                        binding.supportHoursText.text = state.data.supportHours
                        binding.supportHoursText.visibility = View.VISIBLE
                    } else {
                        binding.supportHoursText.visibility = View.GONE
                    }
                    (binding.qaList.adapter as? CsInfoAdapter)?.submitList(state.data.qaList)
                }
                // 顯示錯誤訊息
                is UiState.ErrorState -> {
                    // The dialog leaves the phone, hours and list from the previous update on
                    // screen.
                    DialogHelper.showError(this, state.message)
                }

                else -> { /* no-op for other states */ }
            }
        }
    }

    /**
     * 設定 RecyclerView、按鈕等 View 事件
     */
    private fun setupViews() {
        // CS Q&A List Adapter
        binding.qaList.adapter = CsInfoAdapter().apply {
            // The tapped item's Q&A name is passed to openQaDetail.
            setOnQaClickListener { qaName ->
                // 點擊 Q&A → 進入 Q&A 詳細頁面(Info)
                openQaDetail(qaName)
            }
        }

        // 開啟 Chat 畫面
        binding.chatButton.setOnClickListener { onChatClicked(it) }

        // 顯示所有 Q&A (qaType)
        binding.allQaButton.setOnClickListener { onAllQaClicked(it) }
    }

    /**
     * 點擊 Q&A → 進入 Q&A 詳細頁面(Info)
     */
    private fun openQaDetail(qaName: String) {
        // The name is encoded with UrlUtils before it becomes a navigation argument, along with
        // the Q&A button title and a true flag.
        NavigationHelper.navigate(
            findNavController(),
            com.zalrirex.shopping.ui.csinfo.CsInfoDirections.toQaDetail(
                UrlUtils.encode(qaName, true),
                getString(R.string.button_qa),
                true
            )
        )
    }
    /**
     * 建立 View Binding
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CsInfoFragmentBinding {
        return CsInfoFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * Fragment 生命週期：初始化 View、監聽狀態
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 View、事件監聽
        setupViews()

        // Runs after setupViews, so the adapter exists when the first state arrives; without it,
        // the safe cast in the observer would skip the list update.
        observeViewModel()        // 監聽狀態
    }

    /**
     * 點擊 Chat Button → 開啟聊天
     */
    private fun onChatClicked(anchor: View) {
        // Resolves the controller from the tapped view, while the other handlers use the
        // fragment's own controller.
        NavigationHelper.navigate(Navigation.findNavController(anchor), com.zalrirex.shopping.ui.csinfo.CsInfoDirections.toChat())
    }

    /**
     * 點擊 所有 Q&A → 進入 qaType 頁面
     */
    private fun onAllQaClicked(anchor: View) {
        NavigationHelper.navigate(
            findNavController(),
            com.zalrirex.shopping.ui.csinfo.CsInfoDirections.toQaType()
        )
    }
}
