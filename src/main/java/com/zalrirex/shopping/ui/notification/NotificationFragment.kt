/*
 * Shows a list of notification categories and opens the matching screen when one is tapped. The
 * list items are string resource ids that NotificationViewModel delivers through uiState.
 * onViewCreated installs the adapter before it starts observing, so the first OrderEvent finds a
 * NotificationAdapter to submit into. The click callback passes the tapped resource id to
 * navigateToType. records and records_other both open the record screen, and the argument 0 or 1
 * selects which list that screen loads.
 */
package com.zalrirex.shopping.ui.notification

import dialog.DialogHelper
import state.UiState
import common.BaseFragment
import U9.NotificationAdapter
import U9.NotificationViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import analytics.ScreenName
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.NotificationBinding
import util.NavigationHelper

@AndroidEntryPoint(BaseFragment::class)
class NotificationFragment : Hilt_NotificationFragment<NotificationBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: NotificationViewModel by viewModels()

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = NotificationBinding.inflate(inflater, container, false)

    /**
     * Left empty, so nothing is requested again on reload.
     */
    override fun onReload(savedInstanceState: Bundle?) {}

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        observeViewModel()
    }

    override fun getScreenName(): String = ScreenName.NOTIFICATION.value

    /**
     * Any id not matched below falls through the when without navigating, so a tap on it does
     * nothing.
     */
    private fun navigateToType(newsType: Int) {
        if (newsType == R.string.shopping_list) {
            NavigationHelper.navigate(findNavController(), NotificationFragmentDirections.actionAll())
        } else {
            when (newsType) {
                R.string.records -> {
                    NavigationHelper.navigate(findNavController(), NotificationFragmentDirections.actionRecord(0))
                }

                R.string.records_other -> {
                    NavigationHelper.navigate(findNavController(), NotificationFragmentDirections.actionRecord(1))
                }

                R.string.notification_other -> {
                    NavigationHelper.navigate(findNavController(), NotificationFragmentDirections.actionOther())
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.bindLifecycle(viewLifecycleOwner)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack a second observer.
        viewModel.uiState.observe(viewLifecycleOwner) { event ->
            handleUiEvent(event)
        }
    }

    private fun handleUiEvent(event: UiState<*>) {
        when (event) {
            is UiState.OrderEvent<*> -> {
                // The as? cast skips the update if the adapter is not a NotificationAdapter, and
                // the payload is treated as a list of string resource ids.
                binding.loadingView.hide()
                (binding.recycler.adapter as? NotificationAdapter)?.submitList(event.data as List<Int>?)
            }
            is UiState.ErrorState -> DialogHelper.showError(this, event.message)
            else -> Unit
        }
    }

    private fun initAdapter() {
        binding.recycler.adapter =
            NotificationAdapter().apply {
                onItemClick =
                    { type ->
                        navigateToType(type)
                    }
            }
    }
}
