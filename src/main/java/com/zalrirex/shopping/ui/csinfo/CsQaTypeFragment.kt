/*
 * Lists Q&A category names from the CsViewModel state and opens the Q&A list for a tapped
 * category. onViewCreated installs the adapter and its click handler before subscribing. onReload
 * binds the ViewModel to the view lifecycle and subscribes again, and an owner check keeps one
 * observer per view. Each emission hides the loading view, then either submits the category names
 * or shows an error dialog.
 */
package com.zalrirex.shopping.ui.csinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import databinding.CsQaTypeFragmentBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import state.UiState
import util.NavigationHelper
import common.BaseFragment
import ui.CsQaTypeAdapter
import ui.CsViewModel

/**
 * Q&A 問題類別列表 Fragment
 * 顯示所有 Q&A 問題的分類，並可點選進入該分類的 Q&A 列表。
 */
@AndroidEntryPoint(BaseFragment::class)
class CsQaTypeFragment : Hilt_CsQaTypeFragment<CsQaTypeFragmentBinding>() {

    // 設定螢幕名稱
    override fun getScreenName(): String = "CsQaTypeFragment"
    /**
     * Returns the lateinit injected repository; reading it before Hilt injection throws.
     */
    override fun getRepository(): DataStoreRepository = dataStoreRepository

    // 取得 DataStoreRepository 以存取快取資料
    @Inject lateinit var dataStoreRepository: DataStoreRepository

    // 使用 CS ViewModel 處理畫面資料
    private val viewModel: CsViewModel by viewModels()

    /**
     * 載入資料時：
     * 1. 綁定 ViewModel 至 View 生命週期
     * 2. 訂閱 Q&A 類別資料
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        // 訂閱 QA 類別資料
        observeViewModel()
    }

    /**
     * Holds the view lifecycle owner that already observes the state; a recreated view gets a new
     * owner and subscribes again.
     */
    private var observedOwner: LifecycleOwner? = null

    /**
     * 訂閱 ViewModel 的資料流：
     * - 讀取 Q&A 類別名稱列表
     */
    private fun observeViewModel() {
        // Repeated calls for the same view, from onReload and onViewCreated, return here so only
        // one observer runs.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.loadingView.hide()

            // Only names reach the adapter: two categories named A and B arrive as the list [A,
            // B].
            when (state) {
                // 更新 UI
                is UiState.OrderEvent -> {
                    (binding.qaTypeList.adapter as? CsQaTypeAdapter)
                        ?.submitList(state.data.qaTypesList.map { it.name })
                }
                // 顯示錯誤訊息
                is UiState.ErrorState -> {
                    // The error dialog leaves the current category list unchanged.
                    DialogHelper.showError(this, state.message)
                }

                else -> { /* no-op for other states */ }
            }
        }
    }

    /**
     * 點擊 Q&A 類別 → 進入該類別下的 Q&A 列表
     */
    private fun openQaList(type: String) {
        // The clicked category name is passed as the toQaList argument as it stands.
        NavigationHelper.navigate(
            findNavController(),
            com.zalrirex.shopping.ui.csinfo.CsQaTypeDirections.toQaList(type)
        )
    }

    /**
     * 建立 View Binding
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): CsQaTypeFragmentBinding {
        return CsQaTypeFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * Fragment 生命週期：初始化 View、監聽狀態
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化列表 (qaTypeList)
        binding.qaTypeList.adapter = CsQaTypeAdapter().apply {
            // Set before observeViewModel so the first emission finds a CsQaTypeAdapter; if the
            // cast failed, submitList would be skipped without any error.
            setOnTypeClickListener { qaType -> openQaList(qaType) }
        }

        observeViewModel()        // 監聽狀態
    }

}
