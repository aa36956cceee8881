/*
 * Renders the completed-return screen as Compose content bound to ReturnViewModel, watches the
 * load state of the return whose id comes from the navigation arguments, and moves to the detail
 * screen when the view model's detail event turns true. Both onViewCreated and onReload call
 * observeUiState, so the observedOwner check limits registration to once per view lifecycle.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import settings.AppSettings
import datastore.DataStoreRepository
import com.zalrirex.shopping.databinding.FragmentReturnCompleteBinding
import state.UiState
import common.BaseFragment
import dialog.DialogHelper
import util.NavigationHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class ReturnCompleteFragment :
    Hilt_ReturnCompleteFragment<FragmentReturnCompleteBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var appSettings: AppSettings

    private val viewModel: ReturnViewModel by viewModels()
    private val args: ReturnArgs by navArgs()

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeUiState()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentReturnCompleteBinding.inflate(inflater, container, false).apply {
        composeView.setContent {
            ReturnCompleteContent(viewModel = viewModel)
        }
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        observeUiState()
        observeNavigation()
    }

    override fun getScreenName() = "ReturnCompleteFragment"

    /**
     * Holds the view lifecycle owner that already has the load-state observer; when the fragment's
     * view is recreated, the new owner differs by reference, so observation is set up again for
     * that view.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeUiState() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.loadReturn(args.returnId).observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
    }

    private fun handleUiState(state: UiState<*>) {
        // The progress view is hidden for every delivered state, not only errors; any state other
        // than ErrorState causes no further change here.
        binding.progressView.hide()

        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this@ReturnCompleteFragment, state.message)
            else -> {}
        }
    }

    private fun observeNavigation() {
        viewModel.navigateToDetailEvent.observe(viewLifecycleOwner) { shouldNavigate ->
            handleNavigation(shouldNavigate)
        }
    }

    private fun handleNavigation(shouldNavigate: Boolean) {
        if (shouldNavigate) {
            // Resetting to false before navigating means an observer registered later on this
            // LiveData, such as one for a recreated view, receives false and does not navigate to
            // the detail screen a second time.
            viewModel.navigateToDetailEvent.value = false

            NavigationHelper.navigate(
                findNavController(),
                ReturnCompleteFragmentDirections.actions.toDetail(args.returnId),
            )
        }
    }
}
