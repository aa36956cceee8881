/*
 * Drives the password step reached after SMS verification or a password reset. onCreate sets the
 * title and reminder text for the verification type and passes the verification data to the
 * layout. It also records whether the flow began from Home. While started, the activity listens on
 * EventBus. A SetPasswordEvent for registering or a forgotten password logs in with the new phone
 * and password. A LoginEvent stores the login identifier, completes the login and closes screens.
 * Other verify types clear the phone-binding flag and close to Home. System back and both toolbar
 * back views all go Home.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.account.LoginSubmitter;

import app.base2.BaseActivity;

import app.event.LoginEvent;
import app.event.RegisterResendEvent;
import app.event.SetPasswordEvent;

import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.Preferences;
import app.util2.PreferenceStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PasswordSettingLayout;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import org.greenrobot.eventbus.EventBus;

import config.DisplayConfig;

/**
 * The PasswordSettingActivity lets the user set a login password after logging in, registering or resetting it.
 */
public class PasswordSettingActivity extends BaseActivity {

    PasswordSettingLayout passwordSettingLayout;
    /**
     * Taken from whichever verification object is supplied. It decides whether a successful login
     * also switches the shared current page to the member center.
     */
    boolean fromHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);

        passwordSettingLayout = findViewById(R.id.password_setting_layout);

        // setupTitle runs only when a verify type exists. Without one, the title, toolbar
        // background and back listeners are left untouched.
        if (intentModel != null && intentModel.loginVerifyType != null) {
            setupTitle(intentModel.loginVerifyType);
        }

        // smsVerification takes precedence over resetPasswordVerify. The SMS branch also requires
        // a verify type, while the reset branch passes loginVerifyType even when it is null.
        if (intentModel != null && intentModel.smsVerification != null && intentModel.loginVerifyType != null) {
            passwordSettingLayout.setSmsVerify(intentModel.smsVerification, intentModel.loginVerifyType);
            fromHome = intentModel.smsVerification.isFromHome;
        } else if (intentModel != null && intentModel.resetPasswordVerify != null) {
            passwordSettingLayout.setResetVerify(intentModel.resetPasswordVerify, intentModel.loginVerifyType);
            fromHome = intentModel.resetPasswordVerify.isFromHome;
        }
    }

    /**
     * Sets up the screen title and behavior according to the current verification step.
     */
    private void setupTitle(LoginVerifyTypeEnum type) {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // Every case sets the title. 註冊 and 登入 also give the layout a reminder text.
        // passwordSettingLayout is assigned in onCreate before this runs, so the null checks only
        // matter for other callers.
        switch (type) {
            case 忘記密碼:
                titleText.setText(AppUtils.getString(R.string.setting_password));
                break;
            case 註冊:
                if (passwordSettingLayout != null) {
                    passwordSettingLayout.setRemindData(AppUtils.getString(R.string.success_register_soon));
                }
                titleText.setText(AppUtils.getString(R.string.setting_login_password));
                break;
            case 登入:
                if (passwordSettingLayout != null) {
                    passwordSettingLayout.setRemindData(AppUtils.getString(R.string.success_binding_soon));
                }
                titleText.setText(AppUtils.getString(R.string.setting_login_password));
                break;
            default:
                titleText.setText(AppUtils.getString(R.string.setting_login_password));
                break;
        }

        backLayout.setVisibility(View.VISIBLE);
        // Both the back image and its container get the listener, so a tap on either goes Home.
        backImage.setOnClickListener(new PasswordHomeClickListener());
        backLayout.setOnClickListener(new PasswordHomeClickListener());
        titleText.setVisibility(View.VISIBLE);
    }

    private class PasswordHomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goHome();
        }
    }

    /**
     * System back does not just pop this screen; it goes through the same Home path as the
     * toolbar.
     */
    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the auto login event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoLoginEventMessage(LoginEvent event) {
        // The dialog is dismissed for every LoginEvent, silent or not. A silent event does nothing
        // further.
        clearReminder();

        if (!event.silent) {
            // The identifier is remembered as a phone when PhoneValidator accepts it, and as an
            // email otherwise. Only one of the two memories is written.
            if (PhoneValidator.isValidPhone(event.text)) {
                PreferenceStore.Companion.saveLoginPhoneMemory(event.text);
            } else {
                PreferenceStore.Companion.saveLoginEmailMemory(event.text);
            }

            // Only flows that began from Home switch the current page to the member center.
            // Otherwise the current page is left as it was.
            if (fromHome) {
                DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
            }

            AppUtils.onLoginSuccess(event.data);
            ZalrirexApplication.finishAllExceptHome();
            ZalrirexApplication.finishActivity(context);
        }
    }

    /**
     * Dismisses the layout's dialog when the register event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEventMessage(RegisterResendEvent event) {
        clearReminder();
    }

    /**
     * Logs in with the new password after registering or resetting it; otherwise ends the phone binding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPasswordEventMessage(SetPasswordEvent event) {
        // Registering and a forgotten password end with a login using the new phone and password
        // from event.data. Any other type, such as 登入, dismisses the dialog, sets the
        // phone-binding preference to false and closes to Home without changing the current page.
        if (event.verifyType == LoginVerifyTypeEnum.註冊 || event.verifyType == LoginVerifyTypeEnum.忘記密碼) {
            new LoginSubmitter().login(event.data.phone, event.data.password);
        } else {
            clearReminder();
            Preferences.setBoolean("PRF_V1_PHONE_BINDING", false);
            ZalrirexApplication.finishAllExceptHome();
        }
    }

    /**
     * Dismisses the layout's dialog.
     */
    private void clearReminder() {
        if (passwordSettingLayout != null) {
            passwordSettingLayout.dismissDialog();
        }
    }

    /**
     * Navigates back to the Home page.
     */
    private void goHome() {
        // The shared current page is set to HOME before the other screens are closed.
        DisplayConfig.currentPage = PageType.HOME.getValue();
        ZalrirexApplication.finishAllExceptHome();
    }
}
