/*
 * Hosts the settlement record screen, which is drawn in Compose inside a view-bound fragment. The
 * binding supplies the ComposeView and a loading indicator, and ComposeContent renders
 * RecordContent from the same RecordViewModel this fragment observes. onViewCreated and onReload
 * both attach an observer to the view model's state, and onReload first asks the view model to
 * load. Every state the view model emits hides the loading indicator, and an error state also
 * opens an error dialog.
 */
package com.zalrirex.shopping.ui.refund.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSettlementRecordBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import common.BaseFragment
import records.RecordContent
import records.RecordViewModel
import state.UiState

@AndroidEntryPoint(BaseFragment::class)
class SettlementRecordFragment : Hilt_SettlementRecordFragment<FragmentSettlementRecordBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<RecordViewModel>()

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.load(this.viewLifecycleOwner)
        this.observeViewModel()
    }

    private fun observeViewModel() {
        // Removing first leaves a single observer when this runs from both onViewCreated and
        // onReload, so each emission is handled once.
        viewModel.state.removeObservers(this.viewLifecycleOwner)
        viewModel.state.observe(this.viewLifecycleOwner) { this.handleRecordState(it) }
    }

    private fun handleRecordState(state: UiState<*>) {
        // Hidden for every state, not only final ones. Only ErrorState adds a dialog here, and
        // other states are left for RecordContent to render.
        binding.loading.hide()

        if (state is UiState.ErrorState) {
            DialogHelper.showError(this, state.message)
        }
    }

    override fun getComposeView(): ComposeView = binding.compose

    override fun useComposeView(): Boolean {
        return true
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSettlementRecordBinding {
        return FragmentSettlementRecordBinding.inflate(inflater, container, false)
    }

    @Composable
    override fun ComposeContent() {
        RecordContent(viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    override fun getScreenName(): String {
        return "SettlementRecordFragment"
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository
}
