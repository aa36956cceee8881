/*
 * Runs the phone code check for login or registration, picked by the navigation args. onCreate
 * registers an SMS broadcast receiver and starts an SMS user-consent listen. When a message
 * arrives, the receiver starts the consent screen through consentLauncher, and the returned text
 * goes to applyCodeFromMessage, which fills the code field. The field's text watcher calls
 * verifyCode once the length reaches codeLength, and the ViewModel's result either clears the
 * field for another try or navigates up. A countdown hides the resend controls, and a resend
 * restarts both the consent listen and the countdown.
 */
package com.zalrirex.shopping.ui.login.verify

import dialog.DialogHelper.showError as showMessage
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import auth.AuthManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentVerifyBinding
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import state.UiState
import datastore.DataStoreRepository
import common.BaseFragment
import ui.SmsConsentContract
import ui.VerifyArgs
import ui.VerifyViewModel
import util.DialogConfig
import util.DialogFactory
import util.ToastHelper

@AndroidEntryPoint(BaseFragment::class)
class VerifyFragment : Hilt_VerifyFragment<FragmentVerifyBinding>() {

    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var dataStoreRepository: DataStoreRepository

    /**
     * The args supply isRegistration, phone and countdownSeconds; the login or registration branch
     * is chosen from isRegistration every time.
     */
    private val args: VerifyArgs by navArgs()
    private val viewModel: VerifyViewModel by viewModels()

    companion object

    /**
     * Lazy, because resources can only be read once the fragment is attached; the same value
     * drives both the auto-verify length and the SMS regex.
     */
    private val codeLength by lazy { resources.getInteger(R.integer.verification_code_length) }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentVerifyBinding.inflate(inflater, container, false)
    override fun getScreenName() = "VerifyFragment"

    override fun onReload(savedInstanceState: Bundle?) {}

    /**
     * Guards verifyCode against a second request while one is running; it is reset on the first
     * state the request's LiveData emits, whatever that state is.
     */
    private var isRequesting = false
    /**
     * Kept so that starting a new countdown can cancel the running one.
     */
    private var countdownJob: Job? = null
    override fun getRepository() = dataStoreRepository

    /**
     * Inner class, so its onReceive can reach consentLauncher of this fragment.
     */
    private val smsReceiver by lazy { SmsConsentReceiver() }
    private var consentLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only senders holding SmsRetriever.SEND_PERMISSION can deliver here; the receiver is
        // exported because the broadcast comes from another app's process.
        ContextCompat.registerReceiver(
            requireContext(),
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED
        )

        // A null sender means a message from any number may trigger the consent prompt.
        SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
        // The contract yields the message text, or null when nothing comes back; null is ignored,
        // so the field stays as it was.
        consentLauncher = registerForActivityResult(
            SmsConsentContract()
        ) { msg: String? ->
            msg?.let { applyCodeFromMessage(it) }
        }
    }

    override fun onDestroy() {
        // The receiver is already gone when its context was torn down first.
        runCatching { requireContext().unregisterReceiver(smsReceiver) }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // In login mode, if the user is already logged in when the screen resumes, it is closed;
        // registration mode never leaves here.
        if (!args.isRegistration && authManager.isLoggedIn())
            findNavController().navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startCountdown(args.countdownSeconds)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            binding.code.setPaddingRelative(
                resources.getDimensionPixelSize(R.dimen.spacing_xl), 0, 0, 0
            )
        }

        binding.tvPhone.text = resources.getString(R.string.login_phone_code, args.phone)
        binding.tvTryAgain.setOnClickListener {
            // The plain link resends by SMS (false); the voice option is reached only through the
            // dialog on vTryAgainLine.
            resendCode(false)
        }

        binding.vTryAgainLine.setOnClickListener {
            showResendDialog(it)
        }

        binding.code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0

                // Triggers only on an exact match, so a code set from an SMS also verifies at
                // once, and clearing the field after an error (length 0) does not.
                if (length == codeLength) {
                    verifyCode()
                }

                // There are three indicator boxes, so for length 2 the first two are filled and
                // the third is empty; any length of three or more fills all three.
                binding.vCode1.setBackgroundResource(if (length >= 1) R.color.bg_code_text else R.color.bg_code_text_empty)
                binding.vCode2.setBackgroundResource(if (length >= 2) R.color.bg_code_text else R.color.bg_code_text_empty)
                binding.vCode3.setBackgroundResource(if (length >= 3) R.color.bg_code_text else R.color.bg_code_text_empty)
            }
        })

        binding.tvWrongPhone.setOnClickListener {
            showWrongNumberDialog(it)
        }

        clearCodeFocus()
    }

    private fun verifyCode() {
        // Set before the request and cleared in the observer, so a second watcher call while
        // waiting returns here without a new request.
        if (isRequesting) return
        isRequesting = true
        showLoading()

        if (args.isRegistration) {
            // The code is read from the field at call time; observing with viewLifecycleOwner
            // stops callbacks once the view is destroyed.
            viewModel.verifyRegistration(viewLifecycleOwner, args.phone, binding.code.text.toString()).observe(viewLifecycleOwner) {
                hideLoading()
                isRequesting = false
                when (it) {
                    is UiState.ErrorState -> {
                        // Clearing the field re-runs the watcher with length 0, which empties all
                        // boxes without verifying.
                        binding.code.setText("")
                        clearCodeFocus()
                        showMessage(this, it.message, true)
                    }
                    is UiState.OrderEvent -> {
                        // Registration success shows a toast before leaving; login success (below)
                        // only navigates up.
                        ToastHelper.show(this, R.string.register_success_toast_member_center)
                        findNavController().navigateUp()
                    }
                    else -> {}
                }
            }

        } else {
            viewModel.verifyLogin(viewLifecycleOwner,args.phone, binding.code.text.toString()).observe(viewLifecycleOwner) {
                hideLoading()
                isRequesting = false
                when (it) {
                    is UiState.ErrorState -> {
                        binding.code.setText("")
                        clearCodeFocus()
                        showMessage(this, it.message, true)
                    }
                    is UiState.OrderEvent -> {
                        findNavController().navigateUp()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun resendCode(isVoice : Boolean) {
        // The voice flag is set on viewModel.retry before resendCode is called.
        viewModel.retry.setVoice(isVoice)
        showLoading()
        viewModel.resendCode(viewLifecycleOwner, args.phone).observe(viewLifecycleOwner) {
            hideLoading()
            when (it) {
                is UiState.ErrorState -> {
                    showMessage(this, it.message, true)
                }
                is UiState.OrderEvent -> {
                    // A new consent listen is started so the resent message can be picked up as
                    // well.
                    SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
                    binding.code.setText("")
                    clearCodeFocus()
                    // The countdown restarts from the value in the response, not from the nav
                    // args.
                    startCountdown(it.data.countdownSeconds)
                }
                else -> {}
            }
        }
    }

    // Pulls a run of exactly codeLength digits out of the SMS text
    private fun applyCodeFromMessage(msg: String)
    {
        // The lookarounds require that no digit comes directly before or after the run, so the
        // code may stand anywhere in the message, and longer numbers do not match.
        val regex = "(?<!\\d)(\\d{$codeLength})(?!\\d)".toRegex()
        // If codeLength were 4, "Code 1234." gives "1234", while "123456" gives no match and the
        // field is left unchanged.
        val matchResult = regex.find(msg)
        matchResult?.groupValues?.getOrNull(1)?.let { code ->
            binding.code.setText(code)
        }
    }

    private fun startCountdown(countdown: Int)
    {
        // Any exception thrown while setting up the countdown is swallowed by runCatching.
        runCatching {
            var countdownRemaining = countdown
            binding.tvTryAgain.isGone = true
            binding.vTryAgainLine.isGone = true
            binding.tvCountdown.isVisible = true
            binding.tvCountdown.text =resources.getString(R.string.login_verification_try_again_countdown_text, countdownRemaining)
            // Cancelling first keeps two loops from ticking the same views.
            countdownJob?.cancel()
            countdownJob = lifecycleScope.launch {
                // With zero or less, the try-again controls are shown at once.
                if (!isViewAlive()) return@launch
                if (countdownRemaining <= 0) {
                    binding.tvCountdown.isInvisible = true
                    binding.tvTryAgain.isVisible = true
                    binding.vTryAgainLine.isVisible = true
                    return@launch
                }
                delay(1000)

                // For a countdown of 3, the text shows 3, then 2 and 1 a second apart; one second
                // later it hits 0, the text becomes invisible (keeping its space), the resend
                // controls show, and the loop breaks.
                while (isViewAlive())
                {
                    countdownRemaining--
                    if (!isViewAlive()) return@launch
                    if (countdownRemaining == 0) {
                        binding.tvCountdown.isInvisible = true
                        binding.tvTryAgain.isVisible = true
                        binding.vTryAgainLine.isVisible = true
                    } else {
                        binding.tvCountdown.isVisible = true
                        binding.tvCountdown.text =resources.getString(R.string.login_verification_try_again_countdown_text, countdownRemaining)
                    }
                    if (countdownRemaining <= 0) break
                    delay(1000)
                }
            }
        }
    }

    /**
     * Despite the name, this puts focus on the code field, then 250 ms later sends a down-up touch
     * pair at (0,0) to it.
     */
    private fun clearCodeFocus()
    {
        binding.code.requestFocus()
        lifecycleScope.launch {
            delay(250)
            if (!isViewAlive()) return@launch
            // Simulated tap on the code field so the keyboard comes up
            binding.code.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f, 0f, 0
                )
            )
            binding.code.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f, 0f, 0
                )
            )
        }
    }

    inner class SmsConsentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // Only SUCCESS is handled; any other status code is dropped.
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get consent intent.
                        val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT) ?: return
                        // Throwables from launch are caught and dropped; while consentLauncher is
                        // still null, the ?. call does nothing.
                        try {
                            consentLauncher?.launch(consentIntent)
                        } catch (_: Throwable) {}
                    }
                }
            }
        }
    }

    private fun showWrongNumberDialog(view: View)
    {
        // Any open dialog is closed first, so only one is ever shown.
        currentDialog?.dismiss()

        val config = DialogConfig(
            R.style.DialogTitle,
            resources.getDimension(R.dimen.dialog_title_size),
            resources.getString(R.string.login_wrong_phone)
        )

        // The single button only closes the dialog.
        showDialog(DialogFactory.create(requireContext(), config, {
            currentDialog?.dismiss()
        }))
    }

    private fun showResendDialog(view: View)
    {
        currentDialog?.dismiss()

        val config = DialogConfig(
            R.style.DialogTitle,
            resources.getDimension(R.dimen.dialog_title_size),
            getString(R.string.login_verification_try_again_title),
            getString(R.string.login_already_contacted_telecom),
            true,
            getString(R.string.login_get_voice)
        )

        // Confirming closes the dialog and resends the code as a voice call; the second callback
        // only closes it.
        showDialog(DialogFactory.create(requireContext(), config, {
            currentDialog?.dismiss()
            resendCode(true)
        }, {
            currentDialog?.dismiss()
        }))
    }
}
