/*
 * Shows a list of saved addresses in a Compose view inside a view-binding fragment, and wires the
 * buttons around it to a view model scoped to the fragment. LiveData observers on that view model
 * show or hide the selection toggle, switch the button bar between normal and selection mode, and
 * send a picked address to the matching form. A nullable set of selected ids is the one piece of
 * shared state that marks selection mode. The delete button reads that set, asks for confirmation
 * in a dialog, then passes the ids to the view model. observeViewModel must attach its observers
 * only once for each view lifecycle.
 */
package com.zalrirex.shopping.ui.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import common.AddressListScreen
import common.AddressListViewModel
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.AddressListBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import proto.Address
import proto.PaymentType
import proto.AddressList
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.NavigationHelper
import util.PaymentTypeMapper

/**
 * Hilt generates the Hilt_AddressListFragment base, which extends BaseFragment and injects
 * dataStoreRepository when the fragment attaches.
 */
@AndroidEntryPoint(BaseFragment::class)
class AddressListFragment : Hilt_AddressListFragment<AddressListBinding>() {

    override fun hasTopBar() = true

    /**
     * Returns the lateinit field, so a call made before injection would throw
     * UninitializedPropertyAccessException.
     */
    override fun getRepository() = dataStoreRepository

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * attachToParent is false because the fragment hands back the root view itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        AddressListBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the click listeners are set, so the selection UI already
        // reflects the view model's current value.
        observeViewModel()

        binding.addAddressButton.setOnClickListener { view ->
            onAddAddressClicked(view)
        }

        binding.addCreditCardButton.setOnClickListener { view ->
            onAddCreditCardClicked(view)
        }

        binding.selectionToggle.setOnClickListener { view ->
            onSelectionModeToggled(view)
        }

        // 删除按鈕點擊事件
        binding.deleteButton.setOnClickListener { view ->
            onDeleteClicked(view)
        }
    }

    /**
     * viewModels() keeps this instance for the fragment's whole life, beyond any single view, so
     * observers must be attached again for each new view.
     */
    private val viewModel: AddressListViewModel by viewModels()

    /**
     * Holds the view lifecycle the observers were last attached to. Both onViewCreated and
     * onReload call observeViewModel, and without this guard the same view would get duplicate
     * observers, for example two error dialogs for one state.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeViewModel() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            handleMessageEvent(state)
        }

        viewModel.addresses.observe(viewLifecycleOwner) { memberInfo ->
            updateEmptyView(memberInfo)
        }
        viewModel.selectedAddress.observe(viewLifecycleOwner) { address ->
            handleDefaultAddressSelected(address)
        }
        viewModel.selectedIds.observe(viewLifecycleOwner) { selectedIds ->
            updateSelectionUi(selectedIds)
        }
    }

    /**
     * A null list leaves the toggle as it is. An empty list hides the toggle, since there is
     * nothing to select.
     */
    private fun updateEmptyView(memberInfo: AddressList?) {
        memberInfo?.let {
            if (memberInfo.itemsList.isEmpty()) {
                binding.selectionToggle.visibility = View.GONE
            } else {
                binding.selectionToggle.visibility = View.VISIBLE
            }
        }
    }

    private fun handleDefaultAddressSelected(address: Address?) {
        address?.let {
            // Clear the value before navigating, because LiveData replays its last value to each
            // new observer; a leftover address would open the form again when the observers are
            // attached again for a new view.
            viewModel.selectedAddress.value = null
            // The payment type derived from the recipient decides which form navigateToAddressForm
            // opens.
            val paymentType = PaymentTypeMapper.toPaymentType(address.recipient)
            navigateToAddressForm(address, paymentType)
        }
    }

    /**
     * A null set restores the add buttons. A set shows only the delete button, which is enabled
     * only when the set is non-empty: an empty set gives a disabled delete button, and {"a"} gives
     * an enabled one.
     */
    private fun updateSelectionUi(selectedIds: Set<String>?) {
        if (selectedIds == null) {
            binding.addCreditCardButton.visibility = View.VISIBLE
            binding.addAddressButton.visibility = View.VISIBLE
            binding.deleteButton.visibility = View.GONE
            binding.selectionToggle.setText(R.string.address_title)
        } else {
            binding.selectionToggle.setText(R.string.cancel)
            binding.addCreditCardButton.visibility = View.GONE
            binding.addAddressButton.visibility = View.GONE
            binding.deleteButton.visibility = View.VISIBLE
            binding.deleteButton.isEnabled = selectedIds.isNotEmpty()
        }
    }

    /**
     * Every state hides both loading indicators, but only ErrorState shows a dialog.
     */
    private fun handleMessageEvent(state: UiState<*>) {
        binding.loadingView.hide()
        hideLoading()

        when (state) {
            is UiState.ErrorState -> {
                DialogHelper.showError(this, state.message)
            }
            else -> {}
        }
    }

    private fun onAddAddressClicked(view: View) {
        // A default, unfilled Address with the unspecified type falls into the else branch and
        // opens the generic address form.
        val address = Address.getDefaultInstance()
        navigateToAddressForm(address, PaymentType.PAYMENT_TYPE_UNSPECIFIED)
    }

    private fun onAddCreditCardClicked(view: View) {
        // Same as above, but the credit card type sends it to the credit card form.
        val address = Address.getDefaultInstance()
        navigateToAddressForm(address, PaymentType.PAYMENT_TYPE_CREDIT_CARD)
    }

    // A null set means selection mode is off
    private fun onSelectionModeToggled(view: View) {
        // The first tap sets an empty set, which shows a disabled delete button. The next tap sets
        // null, which returns to normal mode.
        viewModel.selectedIds.value = if (viewModel.selectedIds.value == null) {
            hashSetOf()
        } else {
            null
        }
    }

    private fun onDeleteClicked(v: View) {
        // Does nothing when selection mode is off.
        val addressIds = viewModel.selectedIds.value ?: return
        // Closes any dialog that is already open, so only one is on screen.
        currentDialog?.dismiss()
        val dialogConfig = DialogConfig(
            R.string.ic_wink,
            resources.getDimension(R.dimen.dialog_icon_size_x),
            getString(R.string.dialog_title_delete_address),
            getString(R.string.address_title),
            true,
            getString(R.string.delete)
        )

        // The confirm callback deletes the ids captured above, and the other callback just closes
        // the dialog.
        showDialog(
            DialogFactory.create(
                requireContext(),
                dialogConfig,
                { view -> confirmDelete(addressIds, view) },
                ::dismissDialog,
                true,
            )
        )
    }

    private fun confirmDelete(addressIds: Set<String>, v: View) {
        showLoading()
        // The returned LiveData is observed on the view lifecycle. Each result hides the loading
        // indicator, and an ErrorState shows an error dialog.
        viewModel.deleteAddresses(viewLifecycleOwner, addressIds.toList()).observe(viewLifecycleOwner) { result ->
            hideLoading()
            if (result is UiState.ErrorState) {
                DialogHelper.showError(this, result.message, true)
            }
        }
        // The dialog closes as soon as the delete is started, not when its result arrives.
        currentDialog?.dismiss()
    }

    private fun dismissDialog(v: View) {
        currentDialog?.dismiss()
    }

    private fun navigateToAddressForm(address: Address, preferPaymentType: PaymentType) {
        // Example: PAYMENT_TYPE_LINE_PAY opens the credit card form with
        // PAYMENT_TYPE_CREDIT_CARD's number. Both oversea types open the oversea form with the
        // recipient's country. Any other type opens the generic form.
        when (preferPaymentType) {
            PaymentType.PAYMENT_TYPE_CREDIT_CARD_CTBC,
            PaymentType.PAYMENT_TYPE_CREDIT_CARD,
            PaymentType.PAYMENT_TYPE_LINE_PAY,
            PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY,
            PaymentType.PAYMENT_TYPE_APPLE_PAY -> {
                val action = AddressNavigation.creditCardForm(
                    paymentType = PaymentType.PAYMENT_TYPE_CREDIT_CARD.number,
                    shippingId = address.getId(),
                    isEdit = true
                )
                NavigationHelper.navigate(findNavController(), action)
            }
            PaymentType.PAYMENT_TYPE_OVERSEA,
            PaymentType.PAYMENT_TYPE_OVERSEA_CTBC -> {
                val action = AddressNavigation.overseaForm(
                    shippingId = address.getId(),
                    country = address.recipient.address.country,
                    isEdit = true
                )
                NavigationHelper.navigate(findNavController(), action)
            }
            else -> {
                val action = AddressNavigation.addressForm(
                    paymentType = PaymentType.PAYMENT_TYPE_UNSPECIFIED.number,
                    shippingId = address.getId(),
                    isEdit = true
                )
                NavigationHelper.navigate(findNavController(), action)
            }
        }
        // Runs after whichever branch navigated, so every form opening asks the view model to
        // refresh.
        viewModel.refresh(viewLifecycleOwner)
    }

    override fun onReload(bundle: Bundle?) {
        viewModel.refresh(viewLifecycleOwner)
        // observeViewModel returns at once if this view already has observers.
        observeViewModel()
    }

    override fun getComposeView(): ComposeView = binding.compose

    @Composable
    override fun ComposeContent() {
        // The Compose screen gets the same view model instance that the observers above use, so
        // the list and the selection state are shared.
        AddressListScreen(viewModel = viewModel)
    }

    override fun getScreenName(): String = "AddressListFragment"
}
