/*
 * Lets the user pick and check a receipt method in a Compose screen, then hands the chosen receipt
 * back to the previous screen. Inputs arrive as serialized protobuf byte arrays in the fragment
 * arguments. The ViewModel is seeded from them once, and later edits live in the ViewModel. On
 * submit, validateInput runs first. A mobile barcode is then checked through the ViewModel before
 * returnResult writes the receipt into the previous back stack entry's SavedStateHandle and
 * navigates up.
 */
package com.zalrirex.shopping.ui.shoppingcart.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.util2.PhoneValidator
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentReceiptBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import util.NavigationHelper
import util.ToastHelper
import common.BaseFragment
import javax.inject.Inject
import proto.Receipt
import proto.ReceiptInfo
import proto.ReceiptMethod
import receipt.ReceiptScreen
import receipt.ReceiptViewModel
import state.UiState
import analytics.ScreenName

/**
 * Hilt generates Hilt_ReceiptFragment extending BaseFragment, and this class extends it.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReceiptFragment : Hilt_ReceiptFragment<FragmentReceiptBinding>() {

    @Inject
    @Suppress("unused")
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<ReceiptViewModel>()

    /**
     * Parsed again on every read. A missing key yields the default instance, and malformed bytes
     * make parseFrom throw.
     */
    private val receiptInfo: ReceiptInfo
        get() {
            arguments?.getByteArray("key_receipt_info")?.let {
                return ReceiptInfo.parseFrom(it)
            }
            return ReceiptInfo.getDefaultInstance()
        }

    /**
     * Same pattern as receiptInfo, read from the "key_receipt" argument.
     */
    private val receipt: Receipt
        get() {
            arguments?.getByteArray("key_receipt")?.let {
                return Receipt.parseFrom(it)
            }
            return Receipt.getDefaultInstance()
        }

    override fun getComposeView(): ComposeView {
        return binding.c
    }

    override fun hasTopBar(): Boolean {
        return false
    }

    @Composable
    override fun ComposeContent() {
        // The barcode passed here comes from the original argument, not from the receipt edited in
        // the ViewModel.
        ReceiptScreen(viewModel, receiptInfo.donationsList, receipt.mobileBarcode)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentReceiptBinding {
        return FragmentReceiptBinding.inflate(inflater, container, false)
    }

    override fun getRepository(): DataStoreRepository {
        return dataStoreRepository
    }

    override fun onReload(savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize ViewModel from current receipt
        if (viewModel.receipt.value == null) {
            val newReceipt = receipt
            viewModel.receipt.postValue(newReceipt)
            viewModel.mobileBarcodeInput.postValue(newReceipt.mobileBarcode)
            // Defaults to true when the key or the whole arguments bundle is missing.
            viewModel.agreeReturn.postValue(arguments?.getBoolean("key_agree", true) ?: true)
        }

        binding.e.setOnClickListener {
            onSubmitClick(it)
        }
    }

    private fun onSubmitClick(view: View) {
        // validateInput returns true when it found a problem, so submission happens only when it
        // returns false.
        if (!validateInput()) {
            submitMobileBarcode()
        }
    }

    private fun submitMobileBarcode() {
        // Nothing is submitted until the ViewModel holds a receipt.
        val receipt = viewModel.receipt.value ?: return
        // Only the mobile barcode method needs a check through the ViewModel; every other method
        // returns straight away.
        if (receipt.receiptMethod != ReceiptMethod.RECEIPT_METHOD_MOBILE_BARCODE) {
            return returnResult()
        }
        showLoading()
        // The returned LiveData is observed with the view lifecycle, so updates stop when the view
        // is destroyed.
        viewModel.checkBarcode(viewLifecycleOwner, receipt.mobileBarcode)
            .observe(viewLifecycleOwner) { result ->
                handleResult(result)
            }
    }

    private fun handleResult(result: UiState<Boolean>) {
        // Loading is hidden for every emitted state, including those ignored below.
        hideLoading()
        when (result) {
            is UiState.ErrorState -> {
                DialogHelper.showError(this, result.message, true)
            }

            is UiState.OrderEvent -> returnResult()
            else -> {
                // Other states are ignored
            }
        }
    }

    /**
     * Shows a toast and returns true on the first problem it finds, or returns false when the
     * input is acceptable. For a donation with no unit chosen, it also fills in the receipt.
     */
    private fun validateInput(): Boolean {
        val receipt = viewModel.receipt.value ?: return true
        if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_UNSPECIFIED) {
            ToastHelper.show(this, R.string.choose_receipt_method)
            return true
        }
        if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_MOBILE_BARCODE) {
            // Check order: the stored barcode must be set, the input must be non-blank and equal
            // to it, and then the format is checked. An input that differs from the stored barcode
            // by even one character fails at the mismatch step.
            if (!receipt.mobileBarcode.isBlank()) {
                val input = viewModel.mobileBarcodeInput.value
                if (input.isNullOrBlank()) {
                    ToastHelper.show(this, R.string.receipt_mobile_barcode)
                    return true
                }
                if (receipt.mobileBarcode != viewModel.mobileBarcodeInput.value) {
                    ToastHelper.show(this, R.string.mobile_barcode_mismatch)
                    return true
                }
                if (!PhoneValidator.isValidMobileBarcode(receipt.mobileBarcode)) {
                    ToastHelper.show(this, R.string.mobile_barcode_format_mismatch)
                    return true
                }
            } else {
                ToastHelper.show(this, R.string.receipt_mobile_barcode)
                return true
            }
        } else if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_TAX_ID_NUMBER) {
            // A blank tax ID is reported before the format check runs.
            if (receipt.taxId.isBlank()) {
                ToastHelper.show(this, R.string.receipt_tax_id_number)
                return true
            }
            if (!PhoneValidator.isValidUniformNumber(receipt.taxId)) {
                ToastHelper.show(this, R.string.tax_id_format_mismatch)
                return true
            }
        } else if (receipt.receiptMethod == ReceiptMethod.RECEIPT_METHOD_DONATION_CODE) {
            if (receipt.donateUnitId.isBlank()) {
                // Uses setValue, which is synchronous, so returnResult reads the filled-in unit.
                // If the donation list is empty, the ID falls back to "" and validation still
                // passes.
                viewModel.receipt.value = Receipt.newBuilder(receipt).setDonateUnitId(
                    receiptInfo.donationsList.firstOrNull()?.unitId ?: "",
                ).build()
            }
        }
        // Methods not handled above, such as donation, pass with no further checks.
        return false
    }

    private fun returnResult() {
        // Writes under "key_receipt" and "key_agree_return" for the previous destination to read.
        // If there is no previous entry or no receipt, nothing is written, but navigation still
        // goes up.
        viewModel.receipt.value?.let { receipt ->
            findNavController().previousBackStackEntry?.savedStateHandle?.apply {
                set("key_receipt", receipt.toByteArray())
                set("key_agree_return", viewModel.agreeReturn.value ?: true)
            }
        }
        findNavController().navigateUp()
    }

    override fun getScreenName(): String {
        return ScreenName.RECEIPT.value
    }

    companion object {
        /**
         * Packs the same argument keys that the receiptInfo and receipt getters and onViewCreated
         * read, serializing both protobuf messages to bytes.
         */
        fun open(controller: NavController, receipt: Receipt, info: ReceiptInfo, agree: Boolean) {
            val args =
                Bundle().apply {
                    putByteArray("key_receipt", receipt.toByteArray())
                    putByteArray("key_receipt_info", info.toByteArray())
                    putBoolean("key_agree", agree)
                }
            NavigationHelper.navigate(controller, R.id.receiptFragment, args)
        }
    }
}
