/*
 * Shows promotion news from PromotionNewsViewModel in a list and keeps its scroll position across
 * view recreation. Setup attaches the adapter, spacing decoration and scroll-to-top button, then
 * observes uiState. Each OrderEvent hides the loading indicator, refreshes the adapter's query
 * from the formatted label and submits the items. Layout state saved in onDestroyView is reapplied
 * only after items are submitted.
 */
package com.zalrirex.shopping.ui.promotionnews

import state.UiState
import state.UiState.ErrorState
import state.UiState.OrderEvent
import dialog.showError
import analytics.ScreenName
import settings.AppSettings
import datastore.DataStoreRepository
import androidx.fragment.app.viewModels
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrirex.shopping.R
import common.BaseFragment
import common.PromotionNews
import common.PromotionNewsAdapter
import common.PromotionNewsViewModel
import com.zalrirex.shopping.ui.view.ScrollTopButton
import databinding.FragmentPromotionNewsBinding
import util.format
import decoration.SpacingItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class PromotionNewsFragment : Hilt_PromotionNewsFragment<FragmentPromotionNewsBinding>() {

    @Inject
    lateinit var repository: AppSettings

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: PromotionNewsViewModel by viewModels()

    /**
     * Lives on the fragment, so it outlasts the destroyed view; it is null on first display, which
     * leads to a scroll to the top.
     */
    private var savedListState: Parcelable? = null

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPromotionNewsBinding {
        return FragmentPromotionNewsBinding.inflate(inflater, container, false)
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = ScreenName.NOTIFICATION_PROMOTIONS.value

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.loadData(viewLifecycleOwner)
        observeViewModel()
    }

    override fun onDestroyView() {
        // The binding is read only while the view still exists, so the state is captured before
        // super tears the view down.
        if (isViewAlive()) {
            with(binding) {
                savedListState = list.layoutManager?.onSaveInstanceState()
            }
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }
    private fun setupViews() {
        binding.list.apply {
            adapter = PromotionNewsAdapter(repository, dataStoreRepository)
            addItemDecoration(
                SpacingItemDecoration(
                    space = resources.getDimensionPixelSize(R.dimen.screen_padding)
                )
            )
        }
        binding.scrollTop.attachTo(binding.list)
    }

    private fun observeViewModel() {
        // Removing earlier observers first stops onReload and onViewCreated from both registering,
        // which would handle each event twice.
        viewModel.uiState.removeObservers(viewLifecycleOwner)
        viewModel.uiState.observe(viewLifecycleOwner) { handleUiEvent(it) }
    }

    private fun handleUiEvent(event: UiState<PromotionNews>) {
        when (event) {
            is ErrorState -> showError(event.message)
            is OrderEvent -> {
                binding.loading.hide()
                with(binding) {
                    (binding.list.adapter as? PromotionNewsAdapter)?.apply {
                        val filteredLabel = format(event.data.label)
                        // All rows are rebound only when the formatted label differs from the
                        // current query, not on every event.
                        if (query != filteredLabel) {
                            query = filteredLabel
                            notifyDataSetChanged()
                        }
                        // The restore runs in the submit callback, once the new items are in the
                        // adapter, so the saved position applies to a filled list.
                        submitItems(event.data.items) {
                            restoreListPosition()
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    // Restores the saved scroll state, or scrolls to the top when none can be applied.
    private fun restoreListPosition() {
        if (isViewAlive()) {
            val state = savedListState
            // If there is no saved state or no layout manager, the list goes to position 0
            // instead.
            if (state != null && binding.list.layoutManager != null) {
                binding.list.layoutManager?.onRestoreInstanceState(state)
            } else {
                binding.list.scrollToPosition(0)
            }
        }
    }

}
