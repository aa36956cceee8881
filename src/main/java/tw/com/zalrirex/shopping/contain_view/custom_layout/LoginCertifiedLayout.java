/*
 * Builds, in code, a screen where the user types a 4-digit SMS code, with a 60-second resend
 * countdown. showVerification is the entry point: it sets the reminder text for the verify type,
 * starts the countdown, arms the verify button and installs CodeTextWatcher. When the countdown
 * finishes, resendText gets a ResendClickListener that asks for a new code through a submitter
 * chosen by verify type. VerifyClickListener likewise sends a VerifySmsCodeDto to a type-specific
 * submitter. The countdown is cancelled on detach and started again on attach. The loading dialog
 * shown before requests is closed only through dismissLoading.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.account.ChangePhoneSubmitter;
import app.account.ForgetPasswordSubmitter;
import app.account.PhoneRegisterSubmitter;
import app.account.RegisterSubmitter;
import app.account.ResetPasswordVerifier;
import app.account.SmsLoginSubmitter;
import app.account.SmsRegisterSubmitter;
import app.account.SmsVerifySubmitter;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ForgetpwDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;

public class LoginCertifiedLayout extends RelativeLayout {
    private RelativeLayout containerLayout, phoneRow, resendRow, divider;
    private ZalrirexEditText codeInput;
    private ZalrirexTextView verifyButton, validateRemind, resendText,registerRemind,notReceiveText;
    /**
     * Null before the first countdown and after onFinish. cancelCountdown leaves the field set,
     * which is what lets onAttachedToWindow start the same timer again.
     */
    private CountDownTimer countdownTimer;
    /**
     * True only between a detach that cancelled a live timer and the next attach.
     */
    private boolean countdownPaused;
    /**
     * Saved by showVerification and read by both click listeners when they fire, not copied into
     * them.
     */
    private boolean isFromHome;
    private LoadingDialog loadingDialog;

    public LoginCertifiedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The order is required because each add method anchors to, or adds into, a view made earlier.
     * phoneRow sits BELOW registerRemind, and the divider BELOW codeInput. resendRow sits BELOW
     * phoneRow and holds validateRemind. verifyButton sits BELOW resendRow, and notReceiveText
     * BELOW verifyButton. Reordering would dereference a null field.
     */
    private void init() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
        loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        addContainer();
        addRegisterRemind();
        addPhoneRow();
        addCodeInput();
        addDivider();
        addResendRow();
        addValidateRemind();
        addVerifyButton();
        addNotReceiveText();
        addResendText();
    }


    private void addPhoneRow() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin =AppUtils.dpToPx(30);
        layoutParams.addRule(RelativeLayout.BELOW,registerRemind.getId());
        phoneRow = new RelativeLayout(getContext());
        phoneRow.setId(View.generateViewId());
        phoneRow.setLayoutParams(layoutParams);
        containerLayout.addView(phoneRow);
    }

    private void addCodeInput() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeInput = new ZalrirexEditText(getContext());
        codeInput.setId(View.generateViewId());
        codeInput.setHint(AppUtils.getString(R.string.certified_code));
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        codeInput.setBackgroundColor(AppUtils.getColor(R.color.white));
        codeInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        codeInput.setLayoutParams(layoutParams);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the field at 4 characters, the exact length CodeTextWatcher waits for, so a longer
        // paste is cut to 4.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        phoneRow.addView(codeInput);
    }

    private void addNotReceiveText() {
        notReceiveText = new ZalrirexTextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        layoutParams.topMargin =AppUtils.dpToPx(17);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW,verifyButton.getId());
        notReceiveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        // Html.fromHtml renders the markup in the string resource, and the whole text is the tap
        // target for showResendHelp.
        notReceiveText.setText(Html.fromHtml(AppUtils.getString(R.string.have_not_receive)));
        notReceiveText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        notReceiveText.setLayoutParams(layoutParams);
        notReceiveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResendHelp();
            }
        });
        containerLayout.addView(notReceiveText);
    }

    private void addDivider() {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        // A 1 dp grey line placed under codeInput inside phoneRow, serving as the field's
        // underline.
        layoutParams.addRule(RelativeLayout.BELOW, codeInput.getId());
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        phoneRow.addView(divider);
    }

    private void addContainer() {
        LayoutParams layoutParams = new LayoutParams(
                DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerLayout = new RelativeLayout(getContext());
        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        addView(containerLayout);
    }


    private void showResendHelp() {
        // A new single-button dialog is built on each tap, and its confirm button only dismisses
        // it.
        MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
        messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));
        messageDialog.showSingleButton();
        messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind),AppUtils.getString(R.string.have_not_receive_remind));
        messageDialog.setLineSpacing(1.2f);
        messageDialog.showIfActivityAlive(getContext());
        messageDialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }

    private void addRegisterRemind() {
        LayoutParams layoutParams = new LayoutParams(
                DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin =AppUtils.dpToPx(30);
        registerRemind = new ZalrirexTextView(getContext());
        registerRemind.setId(View.generateViewId());
        registerRemind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        registerRemind.setLineSpacing(0, 1.3f);
        registerRemind.setLayoutParams(layoutParams);
        // Stays hidden until setRegisterRemind or setPhoneRemind fills it. For example, 忘記密碼 hits
        // the default branch in showVerification, so the reminder never appears.
        registerRemind.setVisibility(View.GONE);
        containerLayout.addView(registerRemind);
    }


    private void addResendText() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        resendText = new ZalrirexTextView(getContext());
        resendText.setId(View.generateViewId());
        resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        resendText.setTextColor(AppUtils.getColor(R.color.gray));
        resendText.setGravity(Gravity.CENTER);
        resendText.setText(AppUtils.getString(R.string.resend));
        resendText.setLayoutParams(layoutParams);
        // Added after codeInput, so it is drawn over the right end of the full-width field,
        // vertically centred in that row.
        phoneRow.addView(resendText);
    }



    private void setPhoneRemind(String phone) {
        // Only a string of exactly 10 characters is masked and shown. Any other length leaves the
        // reminder hidden and unchanged.
        if (phone != null && !phone.isEmpty() && phone.length() == 10) {
            String maskedPhone = AppUtils.maskPhoneNumber(phone);
            registerRemind.setVisibility(View.VISIBLE);
            registerRemind.setText(String.format(AppUtils.getString(R.string.remind_text), maskedPhone));
        }
    }


    private void setRegisterRemind(String text) {
            registerRemind.setVisibility(View.VISIBLE);
            registerRemind.setText(text);
    }


    private void setTime(String time) {
        // Null or empty time is ignored. Otherwise the resend string is used as a format with the
        // remaining time, in grey, which undoes the brown set when a previous countdown finished.
        if (time != null && !time.isEmpty()) {
            resendText.setTextColor(AppUtils.getColor(R.color.gray));
            resendText.setText(String.format(AppUtils.getString(R.string.resend), time));
        }
    }

    private void setValidateRemindText(String phone) {
        String maskedPhone = AppUtils.maskPhoneNumber(phone);
        validateRemind.setText(String.format(AppUtils.getString(R.string.validate_remind), maskedPhone));
    }


    /**
     * Any earlier timer is cancelled first, so two countdowns never tick at once. Each 1000 ms
     * tick shows resendRow and writes the remaining time. For example, a 60000 ms total counts
     * down from 60 seconds.
     */
    private void startCountdown(long totalCountTime, final String account, final String phone, final String verifyNameKey, final LoginVerifyTypeEnum verifyType) {
        cancelCountdown();
        countdownPaused = false;
        countdownTimer = new CountDownTimer(totalCountTime, 1000) {
            public void onFinish() {
                // Nulling the field marks the countdown as done. A later detach then does not set
                // countdownPaused, and a reattach does not start a finished timer.
                countdownTimer = null;
                // resendRow, with the validation line, is visible only while the countdown ticks.
                resendRow.setVisibility(View.INVISIBLE);
                resendText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                resendText.setText(AppUtils.getString(R.string.resend_str));
                // The only place a resend listener is installed, so resending is possible only
                // after a full countdown runs out.
                resendText.setOnClickListener(new ResendClickListener(account, phone, verifyNameKey, verifyType));

            }

            public void onTick(long millisUntilFinished) {
                resendRow.setVisibility(View.VISIBLE);
                setTime(AppUtils.toSeconds(millisUntilFinished));
            }
        }.start();
    }

    // Enables the verify button only once the full 4-digit code is entered
    private class CodeTextWatcher implements TextWatcher {

        String account;
        String phone;
        LoginVerifyTypeEnum verifyType;

        public CodeTextWatcher(String account, String phone, LoginVerifyTypeEnum verifyType) {
            this.account = account;
            this.phone = phone;
            this.verifyType = verifyType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Exactly 4 trimmed digits arm the button with a fresh VerifyClickListener. For
                // example, deleting one digit leaves 3, which restores the grey background and
                // removes the listener.
                if (codeInput.getText().toString().trim().length() == 4) {
                    verifyButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
                    verifyButton.setOnClickListener(new VerifyClickListener(this.account, this.phone, this.verifyType));
                } else {
                    verifyButton.setBackgroundResource(R.drawable.design_border_unlogin);
                    verifyButton.setOnClickListener(null);
                }
            } catch (Exception e) {
            }
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a timer still counting is marked paused. cancel does not null it, so the same
        // object stays available for the restart.
        if (countdownTimer != null) {
            cancelCountdown();
            countdownPaused = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // CountDownTimer.start restarts from the full duration given at construction, so a
        // reattached screen counts the whole 60 seconds again.
        if (countdownPaused && countdownTimer != null) {
            countdownPaused = false;
            countdownTimer.start();
        }
    }

    private class ResendClickListener implements OnClickListener {
        String account;
        String phone;
        String verifyNameKey;
        LoginVerifyTypeEnum verifyType;

        public ResendClickListener(String account, String phone, String verifyNameKey, LoginVerifyTypeEnum verifyType) {
            this.account = account;
            this.phone = phone;
            this.verifyNameKey = verifyNameKey;
            this.verifyType = verifyType;
        }

        @Override
        public void onClick(View v) {
            // The listener removes itself before sending, so repeated taps cannot fire several
            // resend requests. Only a later countdown's onFinish attaches a new one.
            resendText.setOnClickListener(null);
            // 註冊 passes the account to PhoneRegisterSubmitter, and 登入 to RegisterSubmitter. 変更綁定
            // passes account and phone to ChangePhoneSubmitter. Any other value, null included,
            // builds a ForgetpwDto with verifyNameKey. Here account holds the phone
            // showVerification passed as the countdown's first argument, and phone holds
            // verifyPhone.
            if (verifyType == LoginVerifyTypeEnum.註冊) {
                loadingDialog.showIfActivityAlive(getContext());
                PhoneRegisterSubmitter resend = new PhoneRegisterSubmitter();
                resend.register(account, verifyType, isFromHome);
            } else if (verifyType == LoginVerifyTypeEnum.登入) {
                loadingDialog.showIfActivityAlive(getContext());
                RegisterSubmitter registerSubmitter = new RegisterSubmitter();
                registerSubmitter.register(account, true, verifyType);
            } else if (verifyType == LoginVerifyTypeEnum.變更綁定) {
                loadingDialog.showIfActivityAlive(getContext());
                ChangePhoneSubmitter changePhoneSubmitter = new ChangePhoneSubmitter();
                changePhoneSubmitter.changePhone(account, phone);
            } else {
                loadingDialog.showIfActivityAlive(getContext());
                ForgetpwDto forgetpwDto = new ForgetpwDto();
                forgetpwDto.account = account;
                forgetpwDto.verifyNameKey = verifyNameKey;
                new ForgetPasswordSubmitter().forgetPassword(forgetpwDto, verifyType);
            }
        }
    }

    private class VerifyClickListener implements OnClickListener {

        String account;
        String phone;
        LoginVerifyTypeEnum verifyType;

        public VerifyClickListener(String account, String phone, LoginVerifyTypeEnum verifyType) {
            this.account = account;
            this.phone = phone;
            this.verifyType = verifyType;
        }

        @Override
        public void onClick(View v) {
            // A non-empty check is needed because showVerification attaches this listener before
            // any digit is typed.
            if (codeInput != null
                    && codeInput.getText() != null
                    && !codeInput.getText().toString().isEmpty()) {
                if (ClickThrottle.allowSlowClick()) {
                    VerifySmsCodeDto verifySmsCodeDto = new VerifySmsCodeDto();
                    verifySmsCodeDto.key = account;
                    verifySmsCodeDto.code = codeInput.getText().toString();
                    verifySmsCodeDto.phone = phone;
                    verifySmsCodeDto.isFromHome = isFromHome;
                    // Each verify type goes to its own submitter. 變更綁定 is the only case that sends
                    // without showing the loading dialog, and unlisted values send nothing.
                    switch (verifyType) {
                        case 註冊:
                            loadingDialog.showIfActivityAlive(getContext());
                            SmsLoginSubmitter loginSubmitter = new SmsLoginSubmitter();
                            loginSubmitter.loginBySms(verifySmsCodeDto, verifyType);
                            break;
                        case 登入:
                            loadingDialog.showIfActivityAlive(getContext());
                            SmsRegisterSubmitter smsRegisterSubmitter = new SmsRegisterSubmitter();
                            smsRegisterSubmitter.registerBySms(verifySmsCodeDto, verifyType);
                            break;
                        case 變更綁定:
                            SmsVerifySubmitter smsVerifySubmitter = new SmsVerifySubmitter();
                            smsVerifySubmitter.verifySmsCode(verifySmsCodeDto);
                            break;
                        case 忘記密碼:
                            loadingDialog.showIfActivityAlive(getContext());
                            ResetPasswordVerifier passwordVerifier = new ResetPasswordVerifier();
                            passwordVerifier.verifyResetPassword(verifySmsCodeDto);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    private void addVerifyButton() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.login_button_height));
        layoutParams.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, resendRow.getId());
        verifyButton = new ZalrirexTextView(getContext());
        verifyButton.setId(View.generateViewId());
        verifyButton.setGravity(Gravity.CENTER);
        verifyButton.setLayoutParams(layoutParams);
        verifyButton.setTextColor(AppUtils.getColor(R.color.white));
        verifyButton.setText(AppUtils.getString(R.string.verification));
        verifyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        verifyButton.setBackgroundResource(R.drawable.design_border_unlogin);
        containerLayout.addView(verifyButton);
    }

    /**
     * Starts invisible; startCountdown's ticks show it and its finish hides it again.
     */
    private void addResendRow() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, phoneRow.getId());
        resendRow = new RelativeLayout(getContext());
        resendRow.setId(View.generateViewId());
        resendRow.setLayoutParams(layoutParams);
        resendRow.setVisibility(View.INVISIBLE);
        containerLayout.addView(resendRow);
    }

    private void addValidateRemind() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        validateRemind = new ZalrirexTextView(getContext());
        validateRemind.setId(View.generateViewId());
        validateRemind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        validateRemind.setTextColor(AppUtils.getColor(R.color.black));
        validateRemind.setLayoutParams(layoutParams);
        resendRow.addView(validateRemind);
    }

    /**
     * The only method here that closes the loading dialog shown by the resend and verify paths.
     */
    public void dismissLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * setText fires the CodeTextWatcher added by showVerification, so a 4-digit code set from
     * outside arms the verify button just as typing would.
     */
    public void setEditCode(String otpCode) {
        codeInput.setText(otpCode);
    }

    /**
     * A null or empty phone only shows the phone_error toast and changes nothing else. Otherwise
     * 登入 and 註冊 get fixed tips, and 變更綁定 gets the masked phone through setPhoneRemind. Null gets
     * the 註冊 tip, and other types leave the reminder hidden.
     */
    public void showVerification(String account,String phone,String verifyNameKey,String verifyPhone,LoginVerifyTypeEnum verifyType,boolean isFromHome) {
        if (phone != null && !phone.isEmpty()) {
            this.isFromHome = isFromHome;
            if(verifyType != null){
                switch (verifyType){
                    case 登入:setRegisterRemind(AppUtils.getString(R.string.login_tips_binding));
                        break;
                    case 註冊:setRegisterRemind(AppUtils.getString(R.string.login_tips_register));
                        break;
                    case 變更綁定:setPhoneRemind(phone);
                        break;
                    default:
                        break;
                }
            }else{
                setRegisterRemind(AppUtils.getString(R.string.login_tips_register));
            }
            setValidateRemindText(phone);
            // Starts a 60 * 1000 = 60000 ms countdown. phone is passed as the countdown's account
            // and verifyPhone as its phone, and those are the values a later resend sends.
            startCountdown(60 * 1000, phone,verifyPhone, verifyNameKey,verifyType);
            // The button is clickable at once, before 4 digits exist; the watcher below replaces
            // or removes this listener on the first edit.
            verifyButton.setOnClickListener(new VerifyClickListener(account, phone , verifyType));
            // addTextChangedListener adds to the field's watcher list without removing earlier
            // ones, so each call to this method adds another CodeTextWatcher.
            codeInput.addTextChangedListener(new CodeTextWatcher(account, phone, verifyType));
            AppUtils.showKeyboardDelayed(codeInput);
        } else {
            ToastHelper.show(AppUtils.getString(R.string.phone_error));
        }
    }
}
