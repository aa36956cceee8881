/*
 * Runs the phone-binding screen, where the Compose content edits the view model and the fragment
 * acts when the view model's submitting flag turns true. Each true value is cleared at once. The
 * entered number is then normalized and validated, a loading indicator is shown, and the result
 * stream from bind is observed on the view lifecycle. An error opens a dialog, and an OrderEvent
 * moves to verification with the normalized number and the response's countdown.
 */
package com.zalrirex.shopping.ui.bind

import state.UiState
import dialog.DialogHelper
import common.BaseFragment
import bindphone.BindPhoneContent
import bindphone.BindPhoneViewModel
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
import util.PhoneNormalizer
import util.ToastHelper

@AndroidEntryPoint(BaseFragment::class)
class BindPhoneFragment : Hilt_BindPhoneFragment<BindingLayout>() {
	@Inject lateinit var dataStoreRepository: DataStoreRepository

	private val viewModel: BindPhoneViewModel by viewModels()

	/**
	 * Read once on first access and shared by the Compose content and the back-button check, so
	 * later view model changes are not seen here.
	 */
	private val phone: String by lazy {
		viewModel.initialPhone()
	}

	override fun hasTopBar(): Boolean = false
	override fun getScreenName(): String = "BindPhoneFragment"
	override fun getRepository(): DataStoreRepository = dataStoreRepository
	override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): BindingLayout =
		BindingLayout.inflate(inflater, container, false)

	override fun getComposeView(): ComposeView = binding.compose

	override fun onReload(savedInstanceState: Bundle?) {}

	@Composable
	override fun ComposeContent() {
		BindPhoneContent(viewModel = viewModel, initialPhone = phone)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// 若 phone 不為空，則顯示返回按鈕
		if (phone.isNotBlank()) {
			binding.backButton.visibility = View.VISIBLE
			binding.backButton.setOnClickListener(::onBackClick)
		}
		observeSubmit()
	}

	private fun observeSubmit() {
		viewModel.submitting.observe(viewLifecycleOwner) { submit(it) }
	}

	private fun submit(isSubmitting: Boolean) {
		if (!isSubmitting) return
		// Clearing the flag first means the next true value starts exactly one new submission, and
		// the false this write sends back is dropped by the early return above.
		viewModel.submitting.value = false
		val raw = viewModel.phoneInput.value ?: return
		// The normalized form is the one validated, passed to bind and handed on to the verify
		// screen.
		val phone = PhoneNormalizer.normalize(raw)
		if (!StringValidators.isValid(phone)) {
			ToastHelper.show(this, R.string.invalid_phone)
			return
		}
		showLoading()
		val result = viewModel.bind(viewLifecycleOwner, phone)
		result.observe(viewLifecycleOwner) { handleResult(phone, it) }
	}

	private fun handleResult(phone: String, state: UiState<*>) {
		// Hidden for every emitted state, including those the when ignores.
		hideLoading()
		when (state) {
			is UiState.ErrorState -> DialogHelper.showError(this, state.error)
			is UiState.OrderEvent ->
				NavigationHelper.navigate(
					findNavController(),
					BindPhoneDirections.actionBindPhoneToVerify(
						phone,
						true,
						(state.data as VerificationResponse).countdownSeconds,
					),
				)
			else -> Unit
		}
	}

	private fun onBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
		NavigationHelper.navigate(findNavController(), BindPhoneDirections.actionBack())
	}
}
