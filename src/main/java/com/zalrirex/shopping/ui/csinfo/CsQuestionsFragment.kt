/*
 * Shows the questions of one customer-service category, chosen by the `qaName` navigation
 * argument. The view model's `state` LiveData delivers a `QaData`. The observer picks the type
 * whose name equals `qaName` and submits its questions to the `CsInfoAdapter`, which
 * `onViewCreated` installs. Tapping a question opens the answer screen, passing the question
 * URL-encoded.
 */
package com.zalrirex.shopping.ui.csinfo

import state.UiState
import dialog.DialogHelper
import proto.QaData
import ui.CsInfoAdapter
import H9.CsQuestionsArgs
import ui.CsViewModel
import common.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import dagger.hilt.android.AndroidEntryPoint
import util.UrlUtils
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.CsQuestionsBinding
import util.navigateTo

@AndroidEntryPoint(BaseFragment::class)
class CsQuestionsFragment : Hilt_CsQuestionsFragment<CsQuestionsBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = "CsQuestionsFragment"
    private val navArgs: CsQuestionsArgs by navArgs()
    private val viewModel: CsViewModel by viewModels()

    private fun observeUiState() {
        // `observeUiState` runs from both `onViewCreated` and `onReload`, so old observers are
        // cleared first; otherwise each state would be handled once per registration.
        viewModel.state.removeObservers(viewLifecycleOwner)
        viewModel.state.observe(viewLifecycleOwner) { event: UiState<QaData> ->
            binding.progressView.hide()
            when (event) {
                is UiState.ErrorState -> {
                    DialogHelper.showError(this, event.message)
                }

                is UiState.OrderEvent<*> -> {
                    // Without a `CsInfoAdapter` on the list, the event is dropped. This is why
                    // `onViewCreated` sets the adapter before it observes.
                    val adapter = binding.recyclerView.adapter as? CsInfoAdapter ?: return@observe
                    // If no type has a name equal to `qaName`, the list is emptied rather than
                    // left showing older items.
                    adapter.submitList(
                        (event.data as QaData).qaTypesList.find { it.name == navArgs.qaName }?.questionsList
                            ?: emptyList()
                    )
                }
                else -> Unit
            }
        }
    }

    override fun onReload(savedState: Bundle?) {
        // The view model is bound to the view lifecycle before the state is observed again.
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeUiState()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        CsQuestionsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleView.text = navArgs.qaName
        // Each click builds a fresh navigation action, carrying the same `qaName` forward so the
        // answer screen keeps the category.
        binding.recyclerView.adapter = CsInfoAdapter().apply {
            setOnQaClickListener { question ->
                findNavController().navigateTo(
                    CsInfoDirections.actionToAnswer(
                        question = UrlUtils.encode(question, true),
                        qaName = navArgs.qaName,
                        showSearchIcon = true
                    )
                )
            }
        }
        // This must run after the adapter is set above, so the cast in the observer finds it.
        observeUiState()
    }
}
