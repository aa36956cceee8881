/*
 * Shows the receipt details for one order. The order arrives as protobuf bytes in the fragment
 * arguments and is parsed lazily. It then drives both a Compose receipt summary and an action
 * button. Pressing the button shows loading and asks the view model for the order's attachment. On
 * success the attachment opens in an external viewer through a VIEW intent; on error a message is
 * shown. Callers enter the screen through navigateToReceipt, which writes the argument key that
 * loadOrder reads.
 */
package com.zalrirex.shopping.ui.order.receipt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import args.ReceiptArgs
import com.zalrirex.shopping.R
import common.BaseFragment
import common.ReceiptDetailViewModel
import common.ReceiptSummary
import databinding.ReceiptDetailBinding
import datastore.DataStoreRepository
import dialog.showError
import dagger.hilt.android.AndroidEntryPoint
import app.network.ApiClientProvider
import javax.inject.Inject
import proto.OrderEvent
import settings.AppSettings
import state.UiState
import proto.ReceiptMethod
import proto.Attachment
import util.IntentLauncher
import util.navigateTo

@AndroidEntryPoint(BaseFragment::class)
class ReceiptDetailFragment : Hilt_ReceiptDetailFragment<ReceiptDetailBinding>() {

    companion object Navigator {

        /**
         * Serializes the order with toByteArray under "key_order". loadOrder parses that same key,
         * so the two strings must stay identical.
         */
        fun navigateToReceipt(controller: NavController, request: OrderEvent) {
            controller.navigateTo(R.id.navigation_receipt_detail, Bundle().apply {
                putByteArray("key_order", request.toByteArray())
            })
        }
    }

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var analytics: AppSettings

    private val viewModel by viewModels<ReceiptDetailViewModel>()
    /**
     * Lazy, so the arguments are read only on first use, from the compose content or
     * onViewCreated, after the fragment already has its arguments.
     */
    private val order: OrderEvent by lazy { loadOrder() }

    // Falls back to an empty order when no serialized order was passed in the arguments.
    private fun loadOrder() = arguments?.let { args ->
        args.getByteArray("key_order")?.let { OrderEvent.parseFrom(it) }
    } ?: OrderEvent.getDefaultInstance()

    /**
     * Nothing is reloaded here, because the order comes only from the arguments.
     */
    override fun onReload(savedInstanceState: Bundle?) {}

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): ReceiptDetailBinding = ReceiptDetailBinding.inflate(inflater, container, false).apply {
        composeView.setContent {
            // Keyed on the fragment, so recomposition reuses the same click lambda instead of
            // building a new one.
            val onClick = remember(this@ReceiptDetailFragment) {
                {
                    findNavController().navigateTo(
                        ReceiptNavigation.navigationTaxReceipt(
                            ReceiptArgs.create(true)
                        )
                    )
                }
            }
            // The tax receipt is shown unless a tax ID number is used or it has no items.
            val receipt = if (order.receiptMethod != ReceiptMethod.RECEIPT_METHOD_TAX_ID_NUMBER && order.taxReceipt.itemsList.isNotEmpty()) {
                order.taxReceipt
            } else {
                order.plainReceipt
            }
            ReceiptSummary(
                order = order,
                receipt = receipt,
                onClick = onClick
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // The button is shown only when the order's receipt options allow a tax ID. Otherwise
            // GONE removes it from the layout entirely.
            actionButton.visibility = if (order.receiptOptions.isTaxIdAllowed) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The label depends on whether the order already carries a receipt.
            actionButton.setText(
                if (order.hasReceipt()) {
                    R.string.action_receipt_view
                } else {
                    R.string.action_receipt_invoice
                }
            )

            actionButton.setOnClickListener(this@ReceiptDetailFragment::onButtonClick)
        }
    }

    private fun onButtonClick(v: View) {
        // Loading stays visible until handleResult gets a state from the view model's LiveData for
        // this order id.
        showLoading()
        viewModel.stateFor(
            viewLifecycleOwner,
            order.id
        ).observe(viewLifecycleOwner, this::handleResult)
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = "ReceiptDetailFragment"

    private fun handleResult(state: UiState<Attachment>) {
        // Loading is hidden for every state, including the states that the else branch ignores.
        hideLoading()
        when (state) {
            is UiState.ErrorState -> {
                showError(state.message, true)
            }

            is UiState.OrderEvent -> {
                // A successful state carries the attachment. Its path is appended to the resolved
                // upload base URL and passed to IntentLauncher, which opens it in whichever app
                // handles the link.
                val intent = Intent(Intent.ACTION_VIEW)
                // The attachment path goes after the upload host (the shop.api.base setting may point it elsewhere).
                intent.data = Uri.parse(ApiClientProvider.baseUrlFor("https://cdn.shop.example/") + "upload-v1/${state.data.path}")
                IntentLauncher.launch(this, intent)
            }
            else -> {}
        }
    }
}
