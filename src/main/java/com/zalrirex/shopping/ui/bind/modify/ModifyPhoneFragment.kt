/*
 * Runs the phone-editing screen. It fixes the title, hides the back button, and reacts when the
 * view model's submitting flag turns true. Each true value is cleared. Both the new and the
 * confirmation number are checked, a loading indicator is shown, and the result stream from update
 * is observed on the view lifecycle. An error opens a dialog built with an extra true argument,
 * and an OrderEvent moves to verification with the new number and the response's countdown.
 */
package com.zalrirex.shopping.ui.bind.modify

import state.UiState
import dialog.DialogHelper
import modifyphone.ModifyPhoneContent
import modifyphone.ModifyPhoneViewModel
import common.BaseFragment
import proto.VerificationResponse
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import validation.StringValidators
import datastore.DataStoreRepository
import databinding.BindingLayout
import util.NavigationHelper
import util.ToastHelper

@AndroidEntryPoint(BaseFragment::class)
class ModifyPhoneFragment : Hilt_ModifyPhoneFragment<BindingLayout>() {
	@Inject lateinit var dataStoreRepository: DataStoreRepository

	private val viewModel: ModifyPhoneViewModel by viewModels()

	/**
	 * Captured once from the view model's current number and used only as the starting value for
	 * the Compose content.
	 */
	private val phone: String by lazy {
		viewModel.currentPhone()
	}

	override fun hasTopBar(): Boolean = false
	override fun getScreenName(): String = "ModifyPhoneFragment"
	override fun getRepository(): DataStoreRepository = dataStoreRepository
	override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): BindingLayout =
		BindingLayout.inflate(inflater, container, false)

	override fun getComposeView(): ComposeView = binding.compose

	override fun onReload(savedInstanceState: Bundle?) {}

	@Composable
	override fun ComposeContent() {
		ModifyPhoneContent(viewModel = viewModel, initialPhone = phone)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.title.text = resources.getString(R.string.edit_phone)
		// Always hidden here, unlike the binding screen, where it depends on the initial number.
		binding.backButton.visibility = View.GONE
		observeSubmit()
	}

	private fun observeSubmit() {
		viewModel.submitting.observe(viewLifecycleOwner) { submit(it) }
	}

	private fun submit(isSubmitting: Boolean) {
		if (!isSubmitting) return
		viewModel.submitting.value = false
		// Missing values become empty strings and are checked like any other input, rather than
		// ending the submission early as the binding screen does.
		val newPhone = viewModel.newPhone.value.orEmpty()
		val confirmPhone = viewModel.confirmPhone.value.orEmpty()
		// Both numbers are checked as entered, with no normalizing step, and either failing shows
		// the same toast and skips the update.
		if (!StringValidators.isValid(newPhone) || !StringValidators.isValid(confirmPhone)) {
			ToastHelper.show(this, R.string.invalid_phone)
			return
		}
		showLoading()
		val result = viewModel.update(viewLifecycleOwner, newPhone, confirmPhone)
		// The verify screen receives the new number, not the confirmation.
		result.observe(viewLifecycleOwner) { handleResult(newPhone, it) }
	}

	private fun handleResult(phone: String, state: UiState<*>) {
		hideLoading()
		when (state) {
			is UiState.ErrorState -> DialogHelper.showError(this, state.error, true)
			is UiState.OrderEvent ->
				NavigationHelper.navigate(
					findNavController(),
					ModifyPhoneDirections.actionModifyPhoneToVerify(
						phone,
						true,
						(state.data as VerificationResponse).countdownSeconds,
					),
				)
			else -> Unit
		}
	}

}
