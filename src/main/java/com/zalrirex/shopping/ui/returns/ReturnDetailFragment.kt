/*
 * Drives the return-detail screen from ReturnViewModel: Compose content plus a status view whose
 * visibility follows whether the shown return entry is returnable. Visibility is first set from
 * the first entry of the loaded ReturnsResponse, then updated whenever selectedIndex changes, and
 * tapping the status view opens the status screen for the selected entry. observeAll is called
 * from both onViewCreated and onReload and registers its three observers only once per view
 * lifecycle.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import settings.AppSettings
import datastore.DataStoreRepository
import com.zalrirex.shopping.databinding.FragmentReturnDetailBinding
import state.UiState
import common.BaseFragment
import dialog.DialogHelper
import util.NavigationHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import proto.ReturnsResponse

@AndroidEntryPoint(BaseFragment::class)
class ReturnDetailFragment :
    Hilt_ReturnDetailFragment<FragmentReturnDetailBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var appSettings: AppSettings

    private val viewModel: ReturnViewModel by viewModels()
    private val args: ReturnArgs by navArgs()

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeAll()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentReturnDetailBinding.inflate(inflater, container, false).apply {
        composeView.setContent {
            ReturnDetailContent(viewModel = viewModel)
        }
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        observeAll()

        binding.statusView.setOnClickListener {
            onDetailClick()
        }
    }

    override fun getScreenName() = "ReturnDetailFragment"

    /**
     * Remembers which view lifecycle owner already carries the observers, so a second call for the
     * same view does not add duplicate observers that would each react to every update.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeAll() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.loadReturn(args.returnId).observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }

        viewModel.selectedIndex.observe(viewLifecycleOwner) { index ->
            handleSelectedIndex(index)
        }

        viewModel.navigateEvent.observe(viewLifecycleOwner) { shouldNavigate ->
            handleNavigation(shouldNavigate)
        }
    }

    private fun handleUiState(state: UiState<*>) {
        binding.progressView.hide()

        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this@ReturnDetailFragment, state.message)

            is UiState.OrderEvent<*> -> {
                ((state.data as Pair<*, *>).second as ReturnsResponse).returnsList.getOrNull(0)?.let {
                    binding.statusView.isVisible = it.isReturnable
                }
            }
            else -> {}
        }
    }

    private fun handleSelectedIndex(index: Int) {
        // While returns has no value, or the index lies outside returnsList (for example index 2
        // when the list holds two entries), nothing is looked up and the status view's visibility
        // stays unchanged.
        viewModel.returns.value?.let { orderedItem ->
            orderedItem.returnsList.getOrNull(index)?.let { orderedItem ->
                binding.statusView.isVisible = orderedItem.isReturnable
            }
        }
    }

    private fun handleNavigation(shouldNavigate: Boolean) {
        if (shouldNavigate) {
            // Cleared before navigating so that the value redelivered to a later observer is false
            // and the navigation to the shopping screen is not repeated.
            viewModel.navigateEvent.value = false

            NavigationHelper.navigate(
                findNavController(),
                ReturnCompleteFragmentDirections.actions.toShopping(),
            )
        }
    }

    private fun onDetailClick() {
        // If returns is not loaded, no index is selected, or the index is out of range, the click
        // returns early and does nothing.
        val orderedItem = viewModel.returns.value ?: return
        val index = viewModel.selectedIndex.value ?: return
        val reason = orderedItem.returnsList.getOrNull(index) ?: return

        viewModel.bindLifecycle(viewLifecycleOwner)

        NavigationHelper.navigate(
            findNavController(),
            ReturnDetailFragmentDirections.actions.toStatus(args.returnId, reason.id),
        )
    }
}
