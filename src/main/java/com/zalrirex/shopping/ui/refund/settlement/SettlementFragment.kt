/*
 * Shows the refund settlement screen in Compose and reacts to three LiveData streams from
 * SettlementViewModel: account state, a logout flag and a dialog request. If the account list is
 * empty and editable, it reloads and opens the account editor with a new default account. A dialog
 * request opens a confirmation dialog. Confirming turns the pending RefundAccount form into an
 * AccountRequest and saves it, and a successful result shows a toast and may navigate onward. The
 * logout and dialog streams work as one-shot events: the handler writes a reset value back before
 * acting, so a value replayed to a re-attached observer does not fire again.
 */
package com.zalrirex.shopping.ui.refund.settlement

import proto.RefundAccount as AccountForm
import proto.AccountList
import common.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.refund.RefundDestinations
import com.zalrirex.shopping.ui.refund.account.edit.EditAccountFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSettlementBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import models.SettlementInfo
import proto.AccountRequest
import settlements.SettlementContent
import settlements.SettlementViewModel
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.NavigationHelper
import util.ToastHelper

@AndroidEntryPoint(BaseFragment::class)
class SettlementFragment : Hilt_SettlementFragment<FragmentSettlementBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<SettlementViewModel>()

    private fun observeViewModel() {
        // All three streams are cleared before re-observing, which keeps one observer per stream
        // when both onViewCreated and onReload call this.
        viewModel.accountState.removeObservers(viewLifecycleOwner)
        viewModel.logout.removeObservers(viewLifecycleOwner)
        viewModel.dialogState.removeObservers(viewLifecycleOwner)
        viewModel.accountState.observe(viewLifecycleOwner) { state ->
            handleAccountState(state)
        }

        viewModel.logout.observe(viewLifecycleOwner) { logout ->
            handleLogoutEvent(logout)
        }

        viewModel.dialogState.observe(viewLifecycleOwner) { pair ->
            handleDialogResult(pair)
        }
    }

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.load(viewLifecycleOwner)
        observeViewModel()
    }

    @Composable
    override fun ComposeContent() {
        SettlementContent(viewModel)
    }

    override fun getComposeView(): ComposeView = binding.compose

    override fun useComposeView(): Boolean {
        return true
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSettlementBinding {
        return FragmentSettlementBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    override fun getScreenName(): String {
        return "SettlementFragment"
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    private fun handleAccountState(state: UiState<*>) {
        // Hidden for every emission, including the one that leads to the account editor.
        binding.loading.hide()

        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this, state.message)

            is UiState.OrderEvent<*> -> {
                // Only the first element is read. The cast assumes the OrderEvent payload is a
                // pair whose first item is SettlementInfo<AccountList>.
                val value = state.data as Pair<SettlementInfo<AccountList>, *>
                val account = value.first
                // No account set up yet: open the account editor
                if (account.account().entriesList.isEmpty() && account.isEditable()) {
                    // Both conditions above must hold. An empty account list that is not editable
                    // stays on this screen.
                    viewModel.load(viewLifecycleOwner)
                    EditAccountFragment.navigate(
                        findNavController(),
                        R.id.action_settlement_to_edit_account,
                        R.id.action_edit_account_to_settlement,
                        refundAccount = AccountForm.newBuilder()
                            .setIsDefault(true)
                            .build()
                    )
                }
            }

            else -> {}
        }
    }

    private fun handleLogoutEvent(logout: Boolean) {
        if (logout) {
            // Reset before navigating so that LiveData does not replay a stale true to the
            // observer added when the view is recreated.
            viewModel.logout.value = false
            viewModel.load(viewLifecycleOwner)
            NavigationHelper.navigate(
                findNavController(),
                RefundDestinations.create(
                    viewModel.formState.value?.title ?: "",
                    true
                )
            )
        }
    }

    private fun handleDialogResult(state: Pair<Boolean, AccountForm>) {
        // The false written on the next line reaches this handler too, and this check ignores it.
        if (state.first) {
            // Clears the request. The captured state still holds the original form, and the
            // confirm callback reads that form.
            viewModel.dialogState.value = Pair(false, AccountForm.getDefaultInstance())
            // Any dialog already held in currentDialog is closed first, so only one is open at a
            // time.
            currentDialog?.dismiss()
            showDialog(DialogFactory.create(
                this.requireContext(),
                config = DialogConfig(
                    R.string.ic_notice,
                    resources.getDimension(R.dimen.dialog_glyph_size),
                    getString(R.string.settlement_transfer_question),
                    getString(R.string.dialog_ok),
                    true,
                    getString(R.string.dialog_proceed)
                ),
                onConfirm = {
                    this.onDialogConfirm(state, it)
                },
                onCancel = {
                    this.onDialogDismiss(it)
                },
                outsideDismiss = true
            ))
        }
    }

    private fun onDialogConfirm(
        state: Pair<Boolean, AccountForm>,
        view: View
    ) {
        showLoading()
        val form = state.second
        // Field mapping: accountNo becomes accountNumber and name becomes accountName. Bank and
        // branch codes copy across directly.
        val bankRequest = AccountRequest.newBuilder()
            .setBankCode(form.bankCode)
            .setAccountNumber(form.accountNo)
            .setAccountName(form.name)
            .setBranchCode(form.branchCode)
            .build()
        // save returns its own LiveData, so the result arrives here rather than through
        // accountState. Each confirm adds another observer tied to the view lifecycle.
        viewModel.save(viewLifecycleOwner, bankRequest).observe(viewLifecycleOwner) { result ->
            handleEditResult(result)
        }
        // The dialog closes as soon as the request starts. The loading indicator stays until
        // handleEditResult runs.
        currentDialog?.dismiss()
    }

    private fun handleEditResult(state: UiState<*>) {
        // Hidden for any result.
        hideLoading()
        if (state is UiState.ErrorState) {
            DialogHelper.showError(this, state.message, true)
        } else if (state is UiState.OrderEvent<*>) {
            // The toast appears for every OrderEvent. The boolean payload only decides whether to
            // move to the next settlement destination; false stays on this screen.
            ToastHelper.show(this, R.string.settlement_request_sent)
            if (state.data as Boolean) {
                NavigationHelper.navigate(
                    findNavController(),
                    SettlementDestinations.next()
                )
            }
        }
    }

    private fun onDialogDismiss(view: View) {
        // Cancelling only closes the dialog. dialogState was already reset, so nothing is saved
        // and the dialog does not reopen.
        currentDialog?.dismiss()
    }
}
