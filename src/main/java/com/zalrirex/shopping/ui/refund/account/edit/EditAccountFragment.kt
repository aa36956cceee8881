/*
 * Shows a Compose screen for adding or editing a refund bank account, opened with a serialized
 * RefundAccount and return-navigation ids in its arguments. onViewCreated decodes the account,
 * seeds the view model's account pair (whether the account has an id, and the account) and
 * subscribes to the view model's observable state. The bank picker dialog writes its choice back
 * through applyBankCode. When the view model posts a submit request flagged true, onAccountChanged
 * validates the fields, asks for confirmation, then creates or updates the account and navigates
 * on success.
 */
package com.zalrirex.shopping.ui.refund.account.edit

import proto.CreateAccountRequest
import proto.RefundAccount
import proto.UpdateAccountRequest
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import util.navigateTo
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
import dialog.showError
import databinding.EditAccountBinding
import datastore.DataStoreRepository
import javax.inject.Inject
import screen.EditAccountScreen
import screen.EditAccountViewModel
import state.UiState
import util.BankCodes
import util.DialogConfig
import util.DialogFactory
import util.NavigationHelper
import util.ToastHelper
import validation.AccountNumberValidator
import validation.ProtoMapper

@AndroidEntryPoint(BaseFragment::class)
class EditAccountFragment : Hilt_EditAccountFragment<EditAccountBinding>() {

  override fun useComposeView() = true

  override fun getComposeView(): ComposeView = binding.compose

  @Inject
  lateinit var dataStoreRepository: DataStoreRepository

  override fun getRepository(): DataStoreRepository = dataStoreRepository

  private val viewModel: EditAccountViewModel by viewModels()

  companion object {
    // Packs the destination ids and the account bytes into one bundle. After a successful save, a
    // popUpTo above 0 takes priority over to, so the default of 0 means navigate forward to to.
    fun navigate(
      controller: NavController,
      from: Int,
      to: Int,
      popUpTo: Int = 0,
      refundAccount: RefundAccount
    ) {
      NavigationHelper.navigate(
        controller,
        from,
        Bundle().apply {
          putInt("key_next_id", to)
          putInt("key_pop_up_to", popUpTo)
          putByteArray("key_refund_account", refundAccount.toByteArray())
        }
      )
    }
  }

  override fun inflateBinding(
    inflater: LayoutInflater,
    container: ViewGroup?
  ): EditAccountBinding {
    return EditAccountBinding.inflate(inflater, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val account =
      RefundAccount.parseFrom(arguments?.getByteArray("key_refund_account"))
    // An account with a blank id counts as new: it picks the add title here and false as the
    // pair's flag below.
    binding.titleBar.setText(
      resources.getString(
        if (account.id.isBlank()) R.string.title_add_account
        else R.string.title_edit_account
      )
    )
    // Seeds only when empty, so a view model that outlives this view keeps the user's edits
    // instead of being reset to the argument.
    if (viewModel.account.value == null) {
      viewModel.account.value = Pair(!account.id.isBlank(), account)
    }
    observeState()
  }

  override fun onReload(bundle: Bundle?) {
    viewModel.init(viewLifecycleOwner)
    observeState()
  }

  @Composable
  override fun ComposeContent() {
    EditAccountScreen(viewModel)
  }

  private fun observeState() {

    // Observers are cleared first because observeState runs from both onViewCreated and onReload;
    // without this, each callback, including submit, would fire once per registration.
    viewModel.state.removeObservers(viewLifecycleOwner)
    viewModel.showBankPicker.removeObservers(viewLifecycleOwner)
    viewModel.submitRequest.removeObservers(viewLifecycleOwner)
    viewModel.state.observe(viewLifecycleOwner) { state -> render(state) }
    viewModel.showBankPicker.observe(viewLifecycleOwner) { state -> showBankPicker(state) }
    viewModel.submitRequest.observe(viewLifecycleOwner) { account -> onAccountChanged(account) }
  }

  private fun render(state: UiState<*>) = binding.run {
    loading.hide()
    if (state is UiState.ErrorState) this@EditAccountFragment.showError(state.error)
  }

  private fun showBankPicker(showBankPicker: Boolean) {
    if (showBankPicker) {
      // Resets the flag before anything else, so one request opens at most one picker even if the
      // checks below return early.
      viewModel.showBankPicker.value = false
      val bankList = viewModel.bankList.value ?: return
      // Any existing child fragment, such as an already open picker, blocks a second dialog.
      if (childFragmentManager.fragments.isNotEmpty()) return
      val item = viewModel.account.value
      // The preselected label is the code and name joined by a space; with no account it is just a
      // single space.
      val selected =
        (item?.second?.bankCode ?: "") + " " + (item?.second?.bankName ?: "")
      BankPickerDialog.newInstance(
        bankList.banksList.map { BankCodes.from(it) },
        selected,
      ).show(childFragmentManager, BankPickerDialog.toString())
    }
  }

  fun applyBankCode(code: String) {
    // Splits the picked entry into code and name, then rebuilds the proto while keeping the edit
    // flag. bankPicked is set even when no account exists.
    val (first, second) = BankCodes.split(code)
    viewModel.account.value?.let {
      viewModel.account.value = Pair(
        it.first,
        RefundAccount
          .newBuilder(it.second)
          .setBankCode(first)
          .setBankName(second)
          .build()
      )
    }
    viewModel.bankPicked.value = true
  }

  private fun onAccountChanged(item: Pair<Boolean, RefundAccount>) {
    if (item.first) {
      // The request is cleared before validation so a re-attached observer does not handle it
      // again. Each check that fails shows one toast and returns, so the first failing rule wins.
      viewModel.submitRequest.value = Pair(false, RefundAccount.getDefaultInstance())
      if (item.second.name.isBlank()) {
        ToastHelper.show(this, R.string.no_name)
        return
      }
      if (ProtoMapper.hasInvalidChars(item.second.name)) {
        ToastHelper.show(this, R.string.invalid_char)
        return
      }
      if (!ProtoMapper.isValidName(item.second.name)) {
        ToastHelper.show(this, R.string.invalid_kana)
        return
      }
      if (item.second.bankCode.isBlank()) {
        ToastHelper.show(this, R.string.err_bank_not_selected)
        return
      }
      if (item.second.bankName.isBlank()) {
        ToastHelper.show(this, R.string.err_bank_not_selected)
        return
      }

      if (!AccountNumberValidator.isValid(item.second.accountNo)) {
        ToastHelper.show(this, R.string.invalid_account_number)
        return
      }

      // Any previous dialog is closed so only the confirmation stays on screen.
      currentDialog?.dismiss()
      showDialog(
        DialogFactory.create(
          requireContext(),
          DialogConfig(
            R.string.confirm_dialog_title,
            resources.getDimension(R.dimen.edit_account_confirmation_dialog_height),
            getString(R.string.register_account),
            getString(R.string.add_account_confirm),
            true,
            null,
            getString(R.string.lbl_cancel),
          ),
          { view ->
            hideKeyboard()
            // A blank id sends a create request; otherwise an update request carries the id both
            // on its own and inside the account.
            val liveData =
              if (item.second.id.isBlank()) {
                viewModel.createAccount(
                  viewLifecycleOwner,
                  CreateAccountRequest
                    .newBuilder()
                    .setAccount(item.second)
                    .build()
                )
              } else
                viewModel.updateAccount(
                  viewLifecycleOwner,
                  UpdateAccountRequest
                    .newBuilder()
                    .setId(item.second.id)
                    .setAccount(item.second)
                    .build()
                )

            liveData.observe(viewLifecycleOwner) {

              hideLoading()

              if (it is UiState.ErrorState) {
                showError(it.error, true)
              } else if (it is UiState.OrderEvent<*>) {
                // Only an OrderEvent whose data is true counts as success; false shows nothing and
                // stays on this screen.
                if (it.data as Boolean) {
                  ToastHelper.show(
                    this,
                    if (item.second.id.isBlank()) R.string.add_account_success
                    else R.string.car_update_message
                  )
                  // A missing key reads as 0. With popUpTo 5 and nextId 7, the stack pops back to
                  // 5 and keeps it; with both 0, the screen stays.
                  val popUpTo = arguments?.getInt("key_pop_up_to") ?: 0
                  val nextId = arguments?.getInt("key_next_id") ?: 0
                  if (popUpTo > 0) {
                    findNavController().popBackStack(popUpTo, false)
                  } else if (nextId > 0) {
                    findNavController().navigateTo(nextId, null)
                  }
                }
              }
            }
            // The dialog closes as soon as the request starts, not when the result arrives.
            currentDialog?.dismiss()
          },
          { view ->
            currentDialog?.dismiss()
          },
          true,
        )
      )
    }
  }

  override fun getScreenName(): String {
    return "EditAccountFragment"
  }
}
