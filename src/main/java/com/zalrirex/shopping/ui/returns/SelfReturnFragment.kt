/*
 * Shows the self-return screen for a ReturnRequest received as bytes and submits it once the user
 * confirms. The submit button opens a dialog with the total item count. Confirming sends a copy of
 * the request with home pickup off, and the result shows an error or opens the order's detail
 * screen. The view model's state LiveData separately drives the loading view and load errors.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import util.DialogConfig
import util.DialogFactory
import util.NavigationHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSelfReturnBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import proto.OrderDetail
import proto.ReturnRequest
import common.BaseFragment
import screens.SelfReturnScreen
import screens.SelfReturnViewModel
import state.UiState

@AndroidEntryPoint(BaseFragment::class)
class SelfReturnFragment : Hilt_SelfReturnFragment<FragmentSelfReturnBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: SelfReturnViewModel by viewModels()

    override fun getScreenName(): String = "SelfReturnFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun isTopLevelScreen(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSelfReturnBinding =
        FragmentSelfReturnBinding.inflate(inflater, container, false)

    override fun onReload(savedInstanceState: Bundle?) {
        // Binds the view model to the current view lifecycle; the observeViewModel call adds
        // nothing if this view is already observed.
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeViewModel()
    }

    override fun getComposeView(): ComposeView = binding.compose

    @Composable
    override fun ComposeContent() {
        SelfReturnScreen(viewModel = viewModel)
    }

    /**
     * Parsed on first use; without "key_request" the empty default request is used, so the dialog
     * would count zero items, and malformed bytes make parseFrom throw.
     */
    private val request: ReturnRequest by lazy {
        arguments?.getByteArray("key_request")?.let {
            ReturnRequest.parseFrom(it)
        } ?: ReturnRequest.getDefaultInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        binding.submitButton.setOnClickListener { showConfirmDialog() }
    }

    private var observedOwner: LifecycleOwner? = null

    private fun observeViewModel() {
        // A recreated view has a new viewLifecycleOwner and gets a fresh observer, while a repeat
        // call for the same view stops here.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.state.observe(viewLifecycleOwner) { handleLoadEvent(it) }
    }

    private fun showConfirmDialog() {
        // For example, items with quantity 2 and 1 give 3, which both picks the plural form and
        // fills its placeholder.
        val quantity = request.itemsList.sumOf { it.quantity }
        // Closes any open dialog before the reference is replaced, so repeated taps leave no
        // untracked dialog.
        currentDialog?.dismiss()
        val context = requireContext()
        val textSize = resources.getDimension(R.dimen.confirm_dialog_text_size)
        val message = requireContext().resources.getQuantityString(R.plurals.return_item_count, quantity, quantity)
        val confirmText = getString(R.string.confirm)
        val cancelText = getString(R.string.cancel)
        currentDialog = DialogFactory.create(
            context,
            DialogConfig(
                R.string.self_return_confirm_title,
                textSize,
                positiveButtonText = confirmText,
                showCancel = true,
                negativeButtonText = cancelText,
                messageText = message
            ),
            { submitOrder() },
            { currentDialog?.dismiss() }
        )
    }

    private fun submitOrder() {
        showLoading()
        // The builder copies the request, so the parsed original keeps its homePickup value.
        val updated = ReturnRequest.newBuilder(request)
            .setHomePickup(false)
            .build()
        viewModel.submit(viewLifecycleOwner, updated).observe(viewLifecycleOwner) { handleEvent(it) }
    }

    private fun handleEvent(state: UiState<*>) {
        hideLoading()
        when (state) {
            is UiState.ErrorState -> showError(state.message, true)
            is UiState.OrderEvent -> {
                // The event data must be an OrderDetail; any other type makes this cast throw.
                val orderId = (state.data as OrderDetail).order.orderId
                NavigationHelper.navigate(findNavController(), ReturnDirections.toOrderDetail(orderId))
            }
            else -> {}
        }
    }

    private fun handleLoadEvent(state: UiState<*>) {
        // Errors here go to showError without the extra argument that handleEvent passes.
        binding.loadingView.hide()
        when (state) {
            is UiState.ErrorState -> showError(state.message)
            else -> {}
        }
    }

    companion object {
        fun navigateTo(controller: NavController, bytes: ByteArray) {
            // The bytes are stored as given, already serialized by the caller.
            val args = Bundle().apply { putByteArray("key_request", bytes) }
            NavigationHelper.navigate(controller, R.id.selfReturnFragment, args)
        }
    }
}
