package com.zalrirex.shopping.ui.csinfo

import state.UiState
import dialog.DialogHelper
import Cc.QaData
import H9.CsInfoAdapter
import H9.CsQuestionsArgs
import H9.CsViewModel
import H9.SearchArgs
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import dagger.hilt.android.AndroidEntryPoint
import h9.QaEncoder
import javax.inject.Inject
import datastore.DataStoreRepository
import u9.CsQuestionsBinding
import w9.navigateWithArgs

@AndroidEntryPoint
class CsQuestionsFragment : SearchArgs<CsQuestionsBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun dataStore(): DataStoreRepository = dataStoreRepository

    override fun screenName(): String = "CsQuestionsFragment"
    private val navArgs: CsQuestionsArgs by navArgs()
    private val viewModel: CsViewModel by viewModels()

    private fun observeUiState() {
        viewModel.uiState.observe(viewLifecycleOwner) { event: UiState ->
            binding.progressView.hide()
            when (event) {
                is UiState.ErrorState -> {
                    DialogHelper.show(this, event.message)
                }

                is UiState.OrderEvent<*> -> {
                    // If the adapter is not a CsInfoAdapter yet, the event is dropped rather than
                    // failing the cast.
                    val adapter = binding.recyclerView.adapter as? CsInfoAdapter ?: return@observe
                    // Shows the questions of the QA type whose name equals navArgs.qaName. With no
                    // match the list is cleared to empty, not left showing old items.
                    adapter.submitList(
                        (event.data as QaData).qaTypesList.find { it.name == navArgs.qaName }?.questions
                            ?: emptyList()
                    )
                }
            }
        }
    }

    override fun setupViewModel(savedState: Bundle?) {
        viewModel.load(viewLifecycleOwner)
        observeUiState()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        CsQuestionsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same qaName picks the question list and is passed on to the answer screen.
        binding.titleView.text = navArgs.qaName
        binding.recyclerView.adapter = CsInfoAdapter().apply {
            // Each question is encoded with QaEncoder before being sent as a navigation argument.
            setOnQuestionClick { question ->
                findNavController().navigateWithArgs(
                    CsInfoDirections.actionToAnswer(
                        question = QaEncoder.encode(question, true),
                        qaName = navArgs.qaName,
                        showSearchIcon = true
                    )
                )
            }
        }
        observeUiState()
    }
}
