/*
 * Lets the user sign in either with a Facebook account or with a phone number. On the phone path,
 * the input is normalized and validated, confirmed in a dialog, and sent to signUp; a success
 * moves to the payment screen with a countdown taken from the response. On the Facebook path, a
 * callback is registered on the activity's callbackManager when the view is created and removed
 * when it is destroyed. A successful Facebook login passes its token to facebookLogin, and success
 * there returns to the previous screen. Both requests show a loading indicator until their
 * LiveData emits, and the screen also closes itself whenever it resumes with a session already
 * present.
 */
package com.zalrirex.shopping.ui.login

import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import state.UiState
import dialog.showError
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.zalrirex.shopping.MainActivity
import com.zalrirex.shopping.R
import common.BaseFragment
import validation.StringValidators
import config.WebUrls
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import proto.SignUpResponse
import com.zalrirex.shopping.ui.settings.SettingsFragmentDirections
import viewmodel.LoginViewModel
import databinding.LoginBinding
import util.DeviceInfo
import util.DialogConfig
import util.DialogFactory
import util.IntentLauncher
import util.NavigationHelper
import util.navigateTo
import util.PhoneNormalizer
import util.showToast
import auth.AuthManager
import datastore.DataStoreRepository

@AndroidEntryPoint(BaseFragment::class)
class LoginFragment : Hilt_LoginFragment<LoginBinding>() {

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: LoginViewModel by viewModels()

    /**
     * The LiveData is observed with viewLifecycleOwner, so the result callback stops when this
     * view is destroyed.
     */
    private fun loginWithToken(token: String) {
        showLoading()
        viewModel.facebookLogin(viewLifecycleOwner, token)
            .observe(viewLifecycleOwner) { handleLoginResult(it) }
    }

    private fun handleLoginResult(state: UiState<*>) {
        // Every emitted state clears the loading indicator, including states that are neither
        // OrderEvent nor ErrorState and are otherwise ignored.
        hideLoading()
        when (state) {
            is UiState.OrderEvent -> {
                findNavController().navigateUp()
            }
            is UiState.ErrorState -> {
                // Clears the Facebook session when the backend login fails, so the next tap on the
                // Facebook button starts without the rejected token.
                LoginManager.getInstance().logOut()
                showError(state.error, true)
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // A user who is already signed in never stays on the login form; this also covers coming
        // back here after a login elsewhere.
        if (authManager.isLoggedIn()) {
            findNavController().navigateUp()
        }
    }

    private fun showConfirmDialog() {
        // The normalized string is the one that is validated, captured for the confirm callback
        // and sent to signUp, so all three use the same value.
        val normalizedPhone = PhoneNormalizer.normalize(binding.etPhoneNumber.text.toString())
        if (!StringValidators.isValid(normalizedPhone)) {
            showToast(R.string.toast_invalid_phone)
            return
        }
        // Closes any dialog held in currentDialog before showing this one, so repeated taps do not
        // stack dialogs.
        currentDialog?.dismiss()
        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    titleResId = R.string.dialog_confirm,
                    contentTextSize = resources.getDimension(R.dimen.txt_size_18),
                    negativeButtonText = getString(R.string.btn_edit),
                    positiveButtonText = getString(R.string.sign_up_title),
                    useMonospaceContent = true,
                    messageText = getString(R.string.dialog_res_verification)
                ),
                onConfirm = { onDialogConfirmed(normalizedPhone, it) },
                onCancel = ::onDialogCancelled
            )
        )
    }

    private fun onDialogConfirmed(phone: String, view: View) {
        currentDialog?.dismiss()
        showLoading()
        // The phone captured when the dialog opened is sent, not the current field text, so edits
        // made while the dialog is open have no effect.
        viewModel.signUp(viewLifecycleOwner, phone)
            .observe(viewLifecycleOwner) { handleSignUpResult(phone, it) }
    }

    private fun handleSignUpResult(phone: String, state: UiState<*>) {
        hideLoading()
        when (state) {
            is UiState.OrderEvent -> {
                // The OrderEvent data is cast to SignUpResponse, and its countdownSeconds goes to
                // the payment destination together with the phone; data of any other type would
                // throw ClassCastException here.
                NavigationHelper.navigate(
                    findNavController(),
                    LoginFragmentDirections.toPayment(phone, countdownSeconds = (state.data as SignUpResponse).countdownSeconds)
                )
            }
            is UiState.ErrorState -> {
                showError(state.error, true)
            }
            else -> {}
        }
    }

    private fun onDialogCancelled(view: View) {
        currentDialog?.dismiss()
    }

    private fun onTermsClicked(view: View) {
        view.findNavController().navigateTo(SettingsFragmentDirections.actionToWebView(WebUrls.termsUrl(true)))
    }

    private fun onPrivacyClicked(view: View) {
        view.findNavController().navigateTo(SettingsFragmentDirections.actionToWebView(WebUrls.privacyUrl(true)))
    }

    private fun onSupportClicked(view: View) {
        // Any exception from building the URL or launching the intent is caught and dropped, so a
        // failure leaves the user on this screen with no message.
        runCatching {
            val url = WebUrls.supportUrl(
                isProd = true,
                version = DeviceInfo.appVersion(requireContext()),
                deviceId = DeviceInfo.deviceId(requireContext())
            )
            IntentLauncher.launch(
                this,
                Intent(Intent.ACTION_VIEW, url.toUri())
            )
        }
    }

    private fun onLoginClicked(view: View) {
        // Invalid input stops at a toast, and no dialog is opened.
        val normalizedPhone = PhoneNormalizer.normalize(binding.etPhoneNumber.text.toString())
        if (!StringValidators.isValid(normalizedPhone)) {
            showToast(R.string.toast_invalid_phone)
            return
        }
        showConfirmDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnLogin.setOnClickListener { onLoginClicked(it) }
        binding.tvTermsOfUse.setOnClickListener { onTermsClicked(it) }
        binding.tvPrivacyPolicy.setOnClickListener { onPrivacyClicked(it) }
        binding.tvSupport.setOnClickListener { onSupportClicked(it) }
        binding.loginButton.apply {
            setTypeface(null, Typeface.NORMAL)
            // Permissions are given as one comma-separated string.
            setPermissions("openid,email,public_profile")
            registerCallback(
                (this@LoginFragment.activity as MainActivity).callbackManager,
                object : FacebookCallback<LoginResult> {
                    // A cancelled Facebook login leaves the user on this screen without any
                    // message.
                    override fun onCancel() { }
                    override fun onError(error: FacebookException) {
                        Log.e("shop", "fb login failed", error)
                        showToast(R.string.error_fb_login)
                    }
                    override fun onSuccess(result: LoginResult) {
                        loginWithToken(result.accessToken.token)
                    }
                }
            )
        }
    }

    /**
     * Removes the callback registered in onViewCreated, so the old button stops receiving results
     * and each new view registers its own; the base teardown runs after the removal.
     */
    override fun onDestroyView() = binding.loginButton.run {
        unregisterCallback((this@LoginFragment.activity as MainActivity).callbackManager)
        super.onDestroyView()
    }

    override
    fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = LoginBinding.inflate(inflater, container, false)

    override fun getScreenName(): String  = "LoginFragment"

    override fun getRepository() = dataStoreRepository
}
