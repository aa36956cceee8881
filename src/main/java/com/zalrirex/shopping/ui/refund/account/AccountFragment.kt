/*
 * Shows the saved refund accounts in Compose content and turns one-shot view-model events into
 * navigation, a delete confirmation dialog and update requests. onViewCreated sets the title from
 * the edit-mode argument, then starts observeList and observeState; onReload repeats only the
 * selection reset and observeState. Each event observer writes a reset value back into its
 * LiveData before acting, and clears the selection before leaving for the editor. Delete and
 * update calls return LiveData states: loading shows until a state arrives, ErrorState goes to
 * DialogHelper and OrderEvent carries the result. An empty list that allows adding opens the
 * editor straight away.
 */
package com.zalrirex.shopping.ui.refund.account

import proto.RefundAccount as AccountEntry
import proto.AccountList
import proto.UpdateAccountRequest as AccountUpdateRequest
import dialog.DialogHelper
import state.UiState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.refund.account.edit.EditAccountFragment
import dagger.hilt.android.AndroidEntryPoint
import refund.AccountArgs
import refund.AccountContent
import refund.AccountViewModel
import common.BaseFragment
import javax.inject.Inject
import model.AccountListResult
import datastore.DataStoreRepository
import databinding.AccountBinding
import util.DialogFactory
import util.DialogConfig

/** A place to list added accounts and purge when necessary  */
@AndroidEntryPoint(BaseFragment::class)
class AccountFragment() :
    Hilt_AccountFragment<AccountBinding>() {

    /**
     * Injected by Hilt and handed to the base class through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: AccountViewModel by viewModels()

    /**
     * isEditMode picks the title and the extra destination id given to the editor; kind is passed
     * to the Compose content.
     */
    private val accountArgs: AccountArgs by navArgs()

    override fun onReload(savedInstanceState: Bundle?) {

        viewModel.clearSelection(viewLifecycleOwner)
        observeState()
    }

    private fun observeState() {
        viewModel.addEvent()
            .observe(viewLifecycleOwner) { add ->
                if (add) {
                    // LiveData hands its latest value to every new observer, so leaving this true
                    // would reopen the editor whenever observeState runs again.
                    viewModel.addEvent().value = false
                    viewModel.clearSelection(viewLifecycleOwner)
                    val navController = findNavController()
                    // The extra destination id is account_fragment only in edit mode and 0
                    // otherwise; the entry sent is a fresh one with only the new flag set.
                    EditAccountFragment.navigate(
                        navController,
                        R.id.action_account_to_edit_account,
                        R.id.action_refund_account_to_edit_account,
                        if (accountArgs.isEditMode) {
                            R.id.account_fragment
                        } else 0,
                        AccountEntry.newBuilder().setNew(true).build()
                    )
                }
            }

        viewModel.editEvent()
            .observe(viewLifecycleOwner) { event ->
                if (event.first) {
                    // The reset pair carries the default instance, so the stored event no longer
                    // holds the previously chosen account.
                    viewModel.editEvent().value = false to AccountEntry.getDefaultInstance()
                    viewModel.clearSelection(viewLifecycleOwner)
                    EditAccountFragment.navigate(
                        findNavController(),
                        R.id.action_account_to_edit_account,
                        R.id.action_refund_account_to_edit_account,
                        if (accountArgs.isEditMode) {
                            R.id.account_detail_fragment
                        } else 0,
                        event.second
                    )
                }
            }

        viewModel.deleteConfirmEvent()
            .observe(viewLifecycleOwner) { event ->
                if (event.first) {
                    // The account id in event.second is read by the confirm callback below, which
                    // the reset to an empty string does not affect because the pair itself is
                    // captured.
                    viewModel.deleteConfirmEvent().value = false to ""
                    // Closes any dialog already open so the confirmation is the only one showing.
                    currentDialog?.dismiss()

                    val context = requireContext()
                    showDialog(
                        DialogFactory.create(
                            context,
                            DialogConfig(
                                R.string.dialog_confirmation,
                                resources.getDimension(R.dimen.xxxlarge20),
                                getString(R.string.account_delete_message),
                                null,
                                true,
                                getString(R.string.action_yes),
                                getString(R.string.action_no)
                            ),
                            { _ ->
                                showLoading()
                                // On success the selection is cleared and observeList subscribes
                                // again; if that was the last account and canAdd is true, the list
                                // check opens the editor at once.
                                viewModel.deleteAccount(viewLifecycleOwner, event.second)
                                    .observe(viewLifecycleOwner) { state ->
                                        hideLoading()
                                        if (state is UiState.ErrorState) {
                                            DialogHelper.showError(this, state.message, true)
                                        } else if (state is UiState.OrderEvent<*>) {
                                            viewModel.clearSelection(viewLifecycleOwner)
                                            observeList()
                                        }
                                    }
                                // Runs right after the request starts, so the dialog closes
                                // without waiting for the result.
                                currentDialog?.dismiss()
                            },
                            { _ -> currentDialog?.dismiss() },
                            true
                        )
                    )
                }
            }

        viewModel.updateEvent()
            .observe(viewLifecycleOwner) { event ->
                if (event.first) {
                    // Reset before the request so a re-observed value does not send the same
                    // update twice.
                    viewModel.updateEvent().value = false to AccountEntry.getDefaultInstance()

                    showLoading()
                    // The request id comes from the event's account, and the account is copied
                    // with new set to true.
                    viewModel.updateAccount(
                        viewLifecycleOwner,
                        AccountUpdateRequest.newBuilder()
                            .setId(event.second.id)
                            .setAccount(AccountEntry.newBuilder(event.second).setNew(true).build())
                            .build()
                    ).observe(viewLifecycleOwner) { state ->
                        hideLoading()
                        if (state is UiState.ErrorState) {
                            DialogHelper.showError(this, state.message, true)
                        } else if (state is UiState.OrderEvent<*>) {
                            // The result is cast to Boolean; only true leaves the screen, while
                            // false keeps it open with no message.
                            if (state.data as Boolean) {
                                // successfully updated
                                findNavController().navigateUp()
                            }
                        }
                    }
                }
            }
    }

    private fun observeList() {
        viewModel.accountListState().observe(viewLifecycleOwner) { state ->
            binding.progress.hide()
            if (state is UiState.ErrorState) {
                DialogHelper.showError(this, state.message)
            } else if (state is UiState.OrderEvent<*>) {
                // Both casts assume the list state carries an AccountListResult whose accounts is
                // an AccountList; any other type throws here.
                val result = state.data as AccountListResult<*>
                if ((result.accounts as AccountList).entriesList.isEmpty()) {
                    // With no entries and canAdd false the screen stays on the empty Compose
                    // content.
                    if (result.canAdd) {
                        // Nothing saved yet: go straight to adding the first account
                        EditAccountFragment.navigate(
                            findNavController(),
                            R.id.action_account_to_edit_account_replace,
                            R.id.action_refund_account_to_edit_account_replace,
                            if (accountArgs.isEditMode) R.id.account_detail_fragment else 0,
                            AccountEntry.newBuilder().setNew(true).build()
                        )
                    }
                }
            }
        }
    }

    @Composable
    override fun ComposeContent() {
        // Receives the view model directly, so selection and the add, edit, delete and update
        // events come from the Compose side.
        AccountContent(
            viewModel,
            accountArgs.kind
        )
    }

    override fun getComposeView(): ComposeView {
        return binding.compose
    }

    override fun useComposeView(): Boolean = true

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        AccountBinding.inflate(inflater, container, false)

    /**
     * Fixed name reported to the base class for this screen.
     */
    override fun getScreenName() = "AccountFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edit mode switches the title text only; the list itself is loaded the same way in both
        // modes.
        binding.title.text =
            getString(if (accountArgs.isEditMode) R.string.account_edit_title else R.string.account_title)

        // The list observer is started before the event observers, so its first state can navigate
        // away before any event is handled.
        observeList()
        observeState()
    }
}
