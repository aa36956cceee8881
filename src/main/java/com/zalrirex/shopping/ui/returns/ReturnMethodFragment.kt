/*
 * Hosts the Compose return-method picker and turns the user's choice into navigation. Two boolean
 * LiveData flags on the view model are observed from onViewCreated, and a true value is cleared
 * and then leads to the self-return or home-pickup screen. The serialized ReturnRequest stored by
 * navigateTo under "key_request" is passed on as raw bytes and never parsed here.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import util.NavigationHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentReturnMethodBinding
import datastore.DataStoreRepository
import javax.inject.Inject
import proto.ReturnRequest
import common.BaseFragment
import screens.ReturnMethodScreen
import screens.ReturnMethodViewModel

@AndroidEntryPoint(BaseFragment::class)
class ReturnMethodFragment : Hilt_ReturnMethodFragment<FragmentReturnMethodBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: ReturnMethodViewModel by viewModels()

    override fun getScreenName(): String = "ReturnMethodFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun isTopLevelScreen(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentReturnMethodBinding =
        FragmentReturnMethodBinding.inflate(inflater, container, false)

    override fun onReload(savedInstanceState: Bundle?) {
    }

    override fun getComposeView(): ComposeView = binding.compose

    @Composable
    override fun ComposeContent() {
        ReturnMethodScreen(viewModel = viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observer goes away with the view and is added again
        // on the next onViewCreated.
        viewModel.selfReturnSelected.observe(viewLifecycleOwner) { selected ->
            if (selected) {
                // Reset the flag so the navigation happens only once
                viewModel.selfReturnSelected.value = false
                // If the arguments hold no "key_request", the choice is dropped after the flag has
                // already been reset.
                arguments?.getByteArray("key_request")?.let { bytes ->
                    SelfReturnFragment.navigateTo(findNavController(), bytes)
                }
            }
        }
        viewModel.homePickupSelected.observe(viewLifecycleOwner) { selected ->
            if (selected) {
                // LiveData replays its latest value to each new observer, so a true left here
                // would reopen home pickup when this view is recreated.
                viewModel.homePickupSelected.value = false
                arguments?.getByteArray("key_request")?.let { bytes ->
                    HomePickupFragment.navigate(findNavController(), bytes)
                }
            }
        }
    }

    companion object {
        fun navigateTo(navController: NavController, request: ReturnRequest) {
            val args = Bundle().apply {
                // These protobuf bytes are what SelfReturnFragment later reads back with
                // ReturnRequest.parseFrom.
                putByteArray("key_request", request.toByteArray())
            }
            NavigationHelper.navigate(navController, R.id.returnMethodFragment, args)
        }
    }
}
