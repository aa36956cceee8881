/*
 * Edits or adds a store pickup address, showing its form as Compose content inside a view-binding
 * layout. Navigation arguments supply the store id, payment type number, title and new-address
 * flag, and the view model holds the editable name, address, store id and store type. Once the
 * view exists, or on reload, observeData subscribes to the store load, whose states clear the
 * loading indicators and show an error dialog on failure, and to dialogVisible, which opens a
 * store-selection dialog. setStoreSelection writes a chosen store into the view model, and
 * buildRequest reads those values to build the saved AddressRequest.
 */
package com.zalrirex.shopping.ui.address.edit.store

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import addressform.BaseAddressFragment
import addressform.EditStoreAddressScreen
import addressform.EditStoreAddressViewModel
import addressform.StoreAddressNavArgs
import com.zalrirex.shopping.R
import dialog.DialogHelper
import state.UiState
import proto.StoreAddress
import proto.StoreAddressInfo
import proto.StoreAddressType
import proto.AddressRequest
import proto.PaymentType
import datastore.DataStoreRepository
import databinding.EditStoreAddressBinding
import w9.PaymentTypeLabels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseAddressFragment::class)
class EditStoreAddressFragment :
    Hilt_EditStoreAddressFragment<EditStoreAddressBinding, EditStoreAddressViewModel>() {

    private val navArgs by navArgs<StoreAddressNavArgs>()
    private val viewModel by viewModels<EditStoreAddressViewModel>()
    override val baseViewModel: EditStoreAddressViewModel
        get() = viewModel

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getTitleRes(): Int {
        return navArgs.titleRes
    }

    /**
     * Passes the edit title when a store id was given and the add title otherwise, together with
     * the payment type decoded from its number.
     */
    override fun getTitle(context: Context): String {
        return PaymentTypeLabels.titleFor(
            PaymentType.forNumber(navArgs.paymentType),
            context,
            getString(if (navArgs.storeId.isNotBlank()) R.string.edit_title else R.string.add_title)
        )
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): EditStoreAddressBinding {
        return EditStoreAddressBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.context.let(::observeData)
    }

    /**
     * Re-initializes the view model with the view lifecycle and subscribes again; if the fragment
     * has no context, no observers are attached.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.init(viewLifecycleOwner)
        context?.let(::observeData)
    }

    private fun observeData(context: Context) {
        // Each call starts a fresh load, so every reload adds a new observer for a new request.
        viewModel.loadStore(context, PaymentType.forNumber(navArgs.paymentType), navArgs.storeId).observe(viewLifecycleOwner, ::handleEvent)
        viewModel.dialogVisible.observe(viewLifecycleOwner, ::showEditDialog)
    }

    private fun handleEvent(event: UiState<*>) {
        // Both indicators are hidden for every state, not only errors, so success also ends the
        // spinner.
        binding.loading.hide()
        hideLoading()
        when (event) {
            is UiState.ErrorState -> DialogHelper.showError(this, event.message)
            else -> Unit
        }
    }

    private fun showEditDialog(visible: Boolean) {
        if (visible) {
            // The flag is reset before anything else, because LiveData hands its last value to new
            // observers and a lingering true would reopen the dialog when the view is recreated.
            viewModel.dialogVisible.value = false
            // Any existing child fragment, not only this dialog, blocks opening another.
            if (childFragmentManager.fragments.isNotEmpty()) return
            val dialogFragment = StoreSelectionDialogFactory.create(
                viewModel.storeId.value ?: "",
                viewModel.storeType.value ?: StoreAddressType.TYPE_UNSPECIFIED
            )
            // The companion object's toString() serves as the fragment tag
            dialogFragment.show(
                childFragmentManager,
                StoreSelectionDialogFactory.toString()
            )
        }
    }

    override fun getScreenName(): String {
        return EditStoreAddressFragment::class.java.simpleName
    }

    override fun hasNavigationBar(): Boolean = true

    override fun isNewAddress(): Boolean {
        return navArgs.isNew
    }

    /**
     * The id comes from the navigation arguments. Missing form values become empty strings, and a
     * missing type becomes TYPE_SEVEN rather than the TYPE_UNSPECIFIED the dialog receives.
     */
    override fun buildRequest(): AddressRequest {
        return AddressRequest.newBuilder()
            .setId(navArgs.storeId)
            .setStore(
                StoreAddress.newBuilder()
                    .setInfo(
                        StoreAddressInfo.newBuilder()
                            .setType(viewModel.storeType.value ?: StoreAddressType.TYPE_SEVEN)
                            .setName(viewModel.name.value ?: "")
                            .setAddress(viewModel.address.value ?: "")
                            .setStoreId(viewModel.storeId.value ?: "")
                            .build()
                    )
            )
            .build()
    }

    /**
     * These values are the ones buildRequest later reads when saving.
     */
    fun setStoreSelection(storeId: String, storeType: StoreAddressType) {
        viewModel.storeId.value = storeId
        viewModel.storeType.value = storeType
    }

    override fun getComposeView(): ComposeView {
        return binding.compose
    }

    @Composable
    override fun ComposeContent() {
        EditStoreAddressScreen(viewModel)
    }

    override fun getRepository(): DataStoreRepository {
        return dataStoreRepository
    }
}
