/*
 * Hosts a Compose news screen inside a view-binding layout and reacts to two LiveData streams of
 * `CustomerNewsViewModel`. `events` turns errors into a dialog, and turns order events into a
 * reload. `navigation` carries a (url, isWebView) pair. The pair is cleared before it is acted on,
 * so a replayed value does not open the same link twice. Web-view links also mark the notification
 * opened.
 */
package com.zalrirex.shopping.ui.customernews

import state.UiState
import dialog.DialogHelper
import common.BaseFragment
import I9.CustomerNewsScreen
import I9.CustomerNewsViewModel
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import analytics.ScreenName
import settings.AppSettings
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.CustomerNewsBinding
import util.IntentLauncher
import util.navigateToWeb

@AndroidEntryPoint(BaseFragment::class)
class CustomerNewsFragment : Hilt_CustomerNewsFragment<CustomerNewsBinding>() {

    @Inject
    lateinit var repository: AppSettings

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = ScreenName.NOTIFICATION_PROMOTIONS.value
    private val viewModel: CustomerNewsViewModel by viewModels()

    private fun observeEvents() {
        // `observeEvents` runs from both `onReload` and `onViewCreated`, so existing observers are
        // removed first to avoid handling each event twice.
        viewModel.events.removeObservers(viewLifecycleOwner)
        viewModel.events.observe(viewLifecycleOwner) { event ->
            binding.progressView.hide()
            when (event) {
                is UiState.ErrorState -> {
                    DialogHelper.showError(this, event.message)
                }

                is UiState.OrderEvent<*> -> {
                    // The event's data is not used here; it only triggers a reload of the list.
                    viewModel.reload()
                }
                else -> Unit
            }
        }
    }

    private fun observeNavigation() {
        // A blank url means no link is pending, including the cleared pair written below.
        viewModel.navigation.observe(viewLifecycleOwner) { (url, isWebView) ->
            if (url.isNotBlank()) {
                // LiveData hands its last value to new observers. Resetting to a blank pair before
                // navigating stops a link from reopening when the view is recreated. The nested
                // delivery of the blank pair is ignored by the check above.
                viewModel.navigation.value = "" to false
                if (isWebView) {
                    // Only this branch marks the notification opened; links reached through the
                    // host check below do not.
                    viewModel.markNotificationOpened()
                    navigateToWeb(findNavController(), url)
                } else {
                    // Links whose host is zalrirex.com or one of its subdomains still open in the
                    // in-app web view; any other url goes to an external ACTION_VIEW handler.
                    val host = Uri.parse(url).host?.lowercase()
                    if (host == "zalrirex.com" || host?.endsWith(".zalrirex.com") == true) {
                        navigateToWeb(findNavController(), url)
                    } else {
                        IntentLauncher.launch(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
        }
    }

    override fun onReload(savedState: Bundle?) {
        // Loading is started before events are observed again.
        viewModel.load(viewLifecycleOwner)
        observeEvents()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        CustomerNewsBinding.inflate(inflater, container, false).apply {
            // The Compose screen and the observers in this fragment share the same view model
            // instance.
            composeView.setContent {
                CustomerNewsScreen(viewModel = viewModel)
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeEvents()
        // Navigation is observed only here, not in `onReload`.
        observeNavigation()
    }
}
