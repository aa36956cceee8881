/*
 * Builds the settings screen: it wires each row to a handler, reads and writes the
 * `notifyLogistics` setting through `SettingsViewModel`, checks for app updates through Play Core,
 * and runs logout and account deletion. Account deletion has two phases through one method. A dry
 * run comes first and, if it succeeds, opens a dialog asking the user to retype a code. The real
 * deletion then logs out and returns home. Dialogs share one `currentDialog` slot, so each new
 * dialog closes the previous one. The result launcher must be registered in `onCreate` before any
 * update flow can use it.
 */
package com.zalrirex.shopping.ui.settings

import main.MainViewModel
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import proto.GetSettingsRequest
import proto.UpdateSettingsRequest
import common.BaseFragment
import base.SettingsViewModel
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.zalrirex.shopping.R
import config.WebUrls
import dagger.hilt.android.AndroidEntryPoint
import datastore.DataStoreRepository
import databinding.DialogDeleteAccountBinding
import databinding.FragmentSettingsBinding
import dialog.showError
import java.time.Instant
import javax.inject.Inject
import proto.Settings
import com.google.protobuf.FieldMask
import overseas.OverseaAddressDialog
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.NavigationHelper
import app.util2.AppUtils
import util.ToastHelper
import util.navigateTo
import androidx.navigation.findNavController

@AndroidEntryPoint(BaseFragment::class)
class SettingsFragment : Hilt_SettingsFragment<FragmentSettingsBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository
    /**
     * Receives the Play update flow result; it stays uninitialised until `onCreate` runs.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * Activity-scoped, so it is the same instance other fragments of the activity see; it is only
     * passed to `NavigationHelper.navigateHome`.
     */
    private val addressViewModel: MainViewModel by activityViewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()

    override fun getScreenName() = "SettingsFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSettingsBinding {
        return FragmentSettingsBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens here and not in a click handler.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(),
            ::onActivityResultReceived
        )
    }

    /**
     * Attaches the view model to the current view lifecycle again and refetches the logistics
     * flag, so the switch reflects the server after a reload.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        settingsViewModel.attach(viewLifecycleOwner)
        loadNotificationSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadNotificationSettings()
    }

    private fun setupViews() {
        val binding = binding

        // Set version text
        binding.version.text =
            getString(R.string.settings_version, "2.0.68")

        // Set click listeners
        with(binding) {
            // The version row and the check-update row both run the same update check.
            share.setOnClickListener(::shareApp)
            version.setOnClickListener(::onRateClick)
            checkUpdate.setOnClickListener(::onRateLaterClick)
            terms.setOnClickListener { openTermsOfService(it) }
            privacy.setOnClickListener { openPrivacyPolicy(it) }
            deleteAccount.setOnClickListener { onDeleteAccountClick(it) }
            logout.setOnClickListener { showConfirmDialog(it) }
            overseaAddress.setOnClickListener { onOverseasAddressClick(it) }
            // The saved value is assigned before the listener is attached, so this initial
            // assignment does not call `onNotificationToggle`.
            notificationSwitch.isChecked = settingsViewModel.isNotificationEnabled()
            notificationSwitch.setOnCheckedChangeListener(::onNotificationToggle)
            // Uses a click listener, not a checked-change listener, so only user taps send an
            // update. By the time it runs, the switch has already toggled, so `isChecked` holds
            // the new value.
            logisticsSwitch.setOnClickListener { onLogisticsNotifyClick(binding, it) }
        }
    }

    private fun loadNotificationSettings() {
        // The read mask asks only for `notifyLogistics`; any other field in the returned
        // `Settings` is not read here.
        val request = GetSettingsRequest.newBuilder()
            .setReadMask(FieldMask.newBuilder().addPaths("notifyLogistics"))
            .build()
        settingsViewModel.getSettings(request).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.ErrorState -> {
                    showError(state.error, true)
                }
                is UiState.OrderEvent<*> -> {
                    // Assumes the payload is a `Settings`; any other type would throw
                    // `ClassCastException`.
                    val result = state.data as Settings
                    binding.logisticsSwitch.isChecked = result.notifyLogistics
                }
                else -> {}
            }
        }
    }

    private fun shareApp(view: View) {
        val title = resources.getString(R.string.app_title)
        // The share text is the title and the download URL separated by a newline.
        val downloadUrl = WebUrls.downloadUrl(true)

        AppUtils.shareText(
            requireActivity(),
            title,
            "$title\n$downloadUrl",
        )
    }

    private fun onRateClick(view: View) {
        requestInAppReview()
    }

    private fun onRateLaterClick(view: View) {
        requestInAppReview()
    }

    private fun requestInAppReview() {
        // Queries update info; only the success callback is registered, so a failed query shows
        // nothing.
        val reviewManager = AppUpdateManagerFactory.create(requireContext())
        val request = reviewManager.appUpdateInfo
        request.addOnSuccessListener { reviewInfo ->
            handleReviewResult(reviewManager, reviewInfo)
        }
    }

    private fun handleReviewResult(reviewManager: AppUpdateManager, reviewInfo: AppUpdateInfo) {
        // `UNKNOWN` shows a network toast, `UPDATE_NOT_AVAILABLE` does nothing, and the other two
        // states start an immediate update flow.
        when (reviewInfo.updateAvailability()) {
            UpdateAvailability.UNKNOWN -> {
                // "Unknown" shows the network error toast.
                ToastHelper.show(this, R.string.error_network)
            }
            UpdateAvailability.UPDATE_NOT_AVAILABLE -> {}
            UpdateAvailability.UPDATE_AVAILABLE -> {
                // Start the immediate update flow only when that type is allowed
                if (reviewInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // `runCatching` discards any exception from starting the flow, so a failure
                    // here leaves the screen unchanged.
                    runCatching {
                        reviewManager.startUpdateFlowForResult(
                            reviewInfo,
                            activityResultLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                        )
                    }
                }
            }
            // The resume case does not call `isUpdateTypeAllowed` before starting the immediate
            // flow.
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                // Resume an update that is already in progress
                runCatching {
                    reviewManager.startUpdateFlowForResult(
                        reviewInfo,
                        activityResultLauncher,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                    )
                }
            }
        }
    }

    private fun onActivityResultReceived(result: ActivityResult) {
        // The update flow result is not used
    }

    private fun openTermsOfService(view: View) {
        view.findNavController().navigateTo(SettingsFragmentDirections.actionToWebView(WebUrls.termsUrl(true)))
    }

    private fun openPrivacyPolicy(view: View) {
        view.findNavController().navigateTo(SettingsFragmentDirections.actionToWebView(WebUrls.privacyUrl(true)))
    }

    private fun onDeleteAccountClick(view: View) {
        // Every deletion starts as a dry run; the real call only happens from the verification
        // dialog.
        requestAccountDeletion(true, view.context)
    }

    private fun onLogisticsNotifyClick(binding: FragmentSettingsBinding, view: View) {
        // Sends the switch's already-toggled state, with the update mask limiting the write to
        // `notifyLogistics`.
        val request = UpdateSettingsRequest.newBuilder()
            .setSettings(Settings.newBuilder().setNotifyLogistics(binding.logisticsSwitch.isChecked))
            .setUpdateMask(FieldMask.newBuilder().addPaths("notifyLogistics"))
            .build()
        settingsViewModel.updateSettings(viewLifecycleOwner, request).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.ErrorState -> {
                    // On failure the switch is flipped back, undoing the user's tap so it matches
                    // the last known server value.
                    binding.logisticsSwitch.isChecked = !binding.logisticsSwitch.isChecked
                    showError(
                        state.error,
                        true
                    )
                }
                is UiState.OrderEvent<*> -> {
                    val result = state.data as Settings
                    // On success the switch takes the server's value, which can differ from what
                    // was sent.
                    binding.logisticsSwitch.isChecked = result.notifyLogistics
                }
                else -> {}
            }
        }
    }

    private fun onNotificationToggle(button: CompoundButton, isChecked: Boolean) {
        settingsViewModel.setNotificationEnabled(isChecked)
    }

    private fun onOverseasAddressClick(view: View) {
        // Any child fragment blocks a new dialog, so rapid taps cannot stack two address dialogs.
        if (childFragmentManager.fragments.isNotEmpty()) return

        OverseaAddressDialog.newInstance().show(
            childFragmentManager,
            // Tag is the companion object's string form
            OverseaAddressDialog.toString(),
        )
    }

    /**
     * With `dryRun` true, success opens the code dialog. With `dryRun` false, success logs out,
     * shows a toast and navigates home. An error in either phase opens the account deletion web
     * page instead.
     */
    private fun requestAccountDeletion(dryRun: Boolean, ctx: Context) {
        showLoading()
        settingsViewModel.deleteAccount(viewLifecycleOwner, dryRun)
            .observe(viewLifecycleOwner) { state ->
                hideLoading()
                when (state) {
                    is UiState.ErrorState -> {
                        openWebPage()
                    }
                    is UiState.OrderEvent<*> -> {
                        if (dryRun) {
                            showVerificationCodeDialog(ctx)
                        } else {
                            // The spinner shows again while logout runs; this method does not hide
                            // it afterwards.
                            showLoading()
                            settingsViewModel.logout {
                                ToastHelper.show(
                                    this,
                                    R.string.account_delete_success
                                )
                                NavigationHelper.navigateHome(findNavController(), addressViewModel)
                            }
                        }
                    }
                    else -> {}
                }
            }
    }

    private fun showVerificationCodeDialog(ctx: Context) {
        // Only one dialog is tracked in currentDialog, so any earlier one is closed first.
        currentDialog?.dismiss()

        // The code is the current epoch second as a decimal string, and the user has to type it
        // back.
        val code = Instant.now().epochSecond.toString()
        val binding = DialogDeleteAccountBinding.inflate(LayoutInflater.from(ctx))
        AlertDialog.Builder(ctx)
            .setCancelable(false)
            .setView(binding.root)
            .show()
            .also {
                // Makes the window background transparent so only the inflated layout's own
                // background shows.
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                currentDialog = it
            }

        with(binding) {
            message.text = ctx.getString(R.string.verification_code_title, code)
            // The code is also set as the hint, so the user can read it inside the empty field.
            binding.code.hint = code
            binding.code.addTextChangedListener(CodeTextWatcher(binding, code, ctx))
            // Confirm starts disabled; only `CodeTextWatcher` enables it, once the typed text
            // matches.
            confirm.isEnabled = false
            confirm.setTextColor(ContextCompat.getColor(ctx, R.color.color_primary))

            cancel.setOnClickListener { onVerificationCancel() }
            confirm.setOnClickListener { onDeleteAccountConfirmed(it) }
        }
    }

    private fun onDeleteAccountConfirmed(view: View) {
        // The dialog is closed before the real deletion starts, so it cannot be confirmed twice.
        currentDialog?.dismiss()
        requestAccountDeletion(false, view.context)
    }

    private fun onVerificationCancel() {
        currentDialog?.dismiss()
    }

    private fun showConfirmDialog(view: View) {
        // Closes any earlier dialog so currentDialog always refers to the one shown last.
        currentDialog?.dismiss()
        val cfg = DialogConfig(
            R.string.confirm_logout_message,
            resources.getDimension(R.dimen.text_size_s),
            null,
            null,
            true
        )
        // `confirmLogout` runs when the user confirms; the dialog is stored so that callback can
        // dismiss it.
        val dialog = DialogFactory.create(
            requireContext(),
            cfg,
            ::confirmLogout
        )
        currentDialog = dialog
    }

    private fun confirmLogout(view: View) {
        currentDialog?.dismiss()
        // Navigation home happens only in the logout callback, once logout reports completion.
        settingsViewModel.logout {
            navigateToAddressList()
        }
    }

    private fun navigateToAddressList() {
        NavigationHelper.navigateHome(findNavController(), addressViewModel)
    }

    private fun openWebPage() {
        // `isAccountDeletionUrl = true` is passed with the deletion URL; this is the fallback
        // whenever a deletion request fails.
        findNavController().navigate(
            SettingsFragmentDirections.actionToWebView(WebUrls.accountDeletionUrl(true), isAccountDeletionUrl = true)
        )
    }

    /**
     * Keeps the dialog binding, the expected code and a context for colour lookup, and is attached
     * only to the code field.
     */
    private class CodeTextWatcher(
        private val binding: DialogDeleteAccountBinding,
        private val code: String,
        private val ctx: Context
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Compares the exact string, so a trailing space or a partly typed code keeps confirm
            // disabled.
            binding.confirm.isEnabled = s.toString() == code
            binding.confirm.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    if (binding.confirm.isEnabled) R.color.color_error else R.color.color_primary
                )
            )
        }
    }
}
