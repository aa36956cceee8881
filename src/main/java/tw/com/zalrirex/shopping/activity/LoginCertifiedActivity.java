/*
 * Runs the SMS-code verification screen used by several account flows, with LoginCertifiedLayout
 * handling the code entry. onCreate takes the verify type and the SMS data from intentModel, and
 * shows verification only when both key and phone are present. After that, results arrive as
 * EventBus events on the main thread, but only between onStart and onStop. Every handler first
 * dismisses the layout's loading indicator. It then re-shows verification with a fresh key, opens
 * the password-setting page, or closes everything except home. The fromHome value read in onCreate
 * is passed to each of these steps.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import app.event.BooleanEvent;
import app.event.ForgetPasswordEvent;
import app.event.KeywordEvent;
import app.event.RegisterEvent;
import app.event.RegisterResendEvent;
import app.event.RegisterVerifyEvent;
import app.event.ResetPasswordEvent;

import app.navigation.Navigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginCertifiedLayout;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.Preferences;
import app.util2.ToastHelper;

public class LoginCertifiedActivity extends BaseActivity {
    
    LoginCertifiedLayout layout;
    /**
     * Stays null unless intentModel supplies a verify type; this value reaches showVerification in
     * onCreate.
     */
    LoginVerifyTypeEnum verifyType;
    /**
     * Defaults to false and is set only from the incoming VerifySmsCodeDto. Every later handler
     * passes it on unchanged.
     */
    boolean fromHome = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_certified);

        layout = findViewById(R.id.login_certified_layout);
        initToolbar();
        
        // Verification is shown only when intentModel, smsVerification, key and phone are all
        // non-null. Otherwise the layout keeps its initial state and fromHome stays false.
        if (intentModel != null) {
            LoginVerifyTypeEnum loginVerifyTypeEnum = intentModel.loginVerifyType;
            if (loginVerifyTypeEnum != null)
                verifyType = loginVerifyTypeEnum;
            VerifySmsCodeDto verifySmsCodeDto = intentModel.smsVerification;
            if (verifySmsCodeDto != null) {
                String key = verifySmsCodeDto.key;
                if (key != null) {
                    String phone = verifySmsCodeDto.phone;
                    if (phone != null) {
                        fromHome = verifySmsCodeDto.isFromHome;
                        // intentModel.textD is forwarded as the fifth argument, the same slot the
                        // event handlers fill with an empty string or event.code.
                        layout.showVerification(key, phone, verifySmsCodeDto.verifyNameKey, intentModel.textD, verifyType, fromHome);
                    }
                }
            }
        }
    }
    
    private void initToolbar() {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.certified));
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to when the activity is
        // started. The subscribers are not sticky, so events posted while stopped are not
        // replayed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For a resend result, a non-silent event whose key is non-empty re-shows verification. It
     * uses event.code as the phone and empty strings for the name key and the fifth argument. A
     * silent event only clears loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEventMessage(RegisterResendEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        if (!event.silent && event.data != null) {
            if (event.data.key != null && !event.data.key.isEmpty()) {
                layout.showVerification(event.data.key, event.code, "", "", event.verifyType, fromHome);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindingCodeEventMessage(KeywordEvent event) {
        // Puts the received code into the code entry whenever the layout exists.
        if (layout != null) {
            layout.setEditCode(event.data);
        }
    }

    /**
     * true means the change succeeded: show a toast and close every activity except home. false
     * only clears loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBindingEventMessage(BooleanEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        if (event.data) {
            ToastHelper.show(AppUtils.getString(R.string.modify_success));
            ZalrirexApplication.finishAllExceptHome();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBindingResendEventMessage(RegisterEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        if (!event.silent && event.data != null && event.data.key != null && !event.data.key.isEmpty()) {
            // Unlike the resend handler, this passes event.phone as the phone and event.code as
            // the fifth argument.
            layout.showVerification(event.data.key, event.phone, "", event.code, event.verifyType, fromHome);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneValidateEventMessage(RegisterVerifyEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        // Three outcomes. A non-empty key opens SETTING_PASSWORD, with event.code as the phone and
        // the new key. Non-silent data without a key counts as completed binding. A silent event
        // or null data only clears loading.
        if (!event.silent && event.data != null && event.data.key != null && !event.data.key.isEmpty()) {
            VerifySmsCodeDto verifySmsCodeDto = new VerifySmsCodeDto();
            verifySmsCodeDto.phone = event.code;
            verifySmsCodeDto.key = event.data.key;
            verifySmsCodeDto.isFromHome = fromHome;
            new Navigator().openPageWithSmsVerify(context, PageType.SETTING_PASSWORD, verifySmsCodeDto, event.verifyType);
        } else if (!event.silent && event.data != null){
            // Clearing this preference before closing to home makes the binding screen's exit
            // logic take its non-logout branch from now on.
            Preferences.setBoolean("PRF_V1_PHONE_BINDING", false);
            ZalrirexApplication.finishAllExceptHome();
            ToastHelper.show(AppUtils.getString(R.string.binding_complete));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPasswordVerifyEventMessage(ResetPasswordEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        // With smsCode present, the phone and fromHome are written into the server's
        // ResetPasswordVerify, which then goes to SETTING_PASSWORD. Without smsCode, the binding
        // preference is cleared and the app closes to home.
        if (!event.silent && event.data != null) {
            ResetPasswordVerify verify = event.data;
            if (event.smsCode != null) {
                verify.phone = event.smsCode.phone;
                verify.isFromHome = fromHome;
                new Navigator().openPageWithResetVerify(context, PageType.SETTING_PASSWORD, verify, LoginVerifyTypeEnum.忘記密碼);
            } else {
                Preferences.setBoolean("PRF_V1_PHONE_BINDING", false);
                ZalrirexApplication.finishAllExceptHome();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForgetPasswordResendEventMessage(ForgetPasswordEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        // This handler uses enabled instead of silent. When enabled is false and no verification
        // is needed, it only shows a toast. When a non-empty key is present, it re-shows
        // verification. When enabled is true, it only clears loading.
        if (!event.enabled && !event.data.needVerify) {
            ToastHelper.show(AppUtils.getString(R.string.verify_not_necessarily));
        } else if (!event.enabled && event.data.key != null && !event.data.key.isEmpty()) {
            layout.showVerification(event.data.key, event.code, event.data.verifyNameKey, "", event.verifyType, fromHome);
        }
    }
}
