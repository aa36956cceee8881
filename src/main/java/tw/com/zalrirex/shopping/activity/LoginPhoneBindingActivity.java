/*
 * Lets the user bind a phone number, either as part of login or from elsewhere when textD is "-1".
 * onCreate reads the last login type and relays it through bindingHandler so the layout can show a
 * Facebook-specific reminder. It then loads the binding status to pick the layout mode and whether
 * a change action appears. The submission result arrives as a RegisterResendEvent: a key moves on
 * to LOGIN_CERTIFIED, while a message without a key shows a failure dialog. The
 * PRF_V1_PHONE_BINDING preference decides whether leaving this screen also logs the user out.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.base2.BaseActivity;

import app.account.MemberInfoLoader;

import org.greenrobot.eventbus.EventBus;

import callback.ApiCallback;

import config.DisplayConfig;

import app.dialog.MessageDialog;

import app.event.RegisterResendEvent;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.BindingCheckModel;
import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginBindingPhoneLayout;
import tw.com.zalrirex.shopping.enum_package.Alignment;
import tw.com.zalrirex.shopping.enum_package.LoginType;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.PreferenceStore;
import app.util2.Preferences;
import app.util2.ToastHelper;

public class LoginPhoneBindingActivity extends BaseActivity {

    LoginBindingPhoneLayout layout;

    /**
     * Stays true unless textD is exactly "-1". It decides the layout's mode and which cancel
     * action the failure dialog offers.
     */
    boolean fromLogin = true;

    /**
     * Created with the no-argument constructor on the activity's main thread, so handleMessage
     * runs there whichever thread the login-type callback uses. Only what == 0 is handled,
     * carrying the isFacebook flag; other codes are ignored.
     */
    private Handler bindingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    boolean isFacebook = msg.getData().getBoolean("isFacebook");
                    layout.setBindingRemind(isFacebook);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_binding_phone);
        layout = findViewById(R.id.login_binding_phone_layout);

        // A missing textD, or any value other than "-1", keeps fromLogin true.
        if (this.intentModel != null && this.intentModel.textD != null) {
            if (this.intentModel.textD.equals("-1"))
                fromLogin = false;
        }

        PreferenceStore.Companion.getLastLoginType(new ApiCallback<LoginType>() {
            @Override
            public void onSuccess(LoginType response) {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                // isFacebook is true only for LoginType.FaceBook. If the lookup fails, onError
                // does nothing and no reminder message is sent.
                bundle.putBoolean("isFacebook", response == LoginType.FaceBook);
                message.setData(bundle);
                bindingHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorMessage) {}
        });

        // These run before the asynchronous status load, so the layout knows its origin and cancel
        // action before any response arrives.
        layout.setIsFromLogin(fromLogin);
        layout.setValidationCancelOnClickListener(new BackClickListener());
        initToolbar();
        loadBindingStatus();
    }

    private void initToolbar() {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.phone_binding));
        backLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new BackClickListener());
        backLayout.setOnClickListener(new BackClickListener());
        titleText.setVisibility(View.VISIBLE);
    }

    private void loadBindingStatus() {
        // needBinding and canModify are checked separately. An already-bound account switches the
        // layout to its bound mode, and canModify independently adds the change action.
        new MemberInfoLoader().load(new ApiCallback<BindingCheckModel>() {
            @Override
            public void onSuccess(BindingCheckModel response) {
                if (!response.needBinding) {
                    layout.setBindingMode(response);
                }
                if (response.canModify) {
                    rightText.setVisibility(View.VISIBLE);
                    rightText.setText(AppUtils.getString(R.string.change));
                    rightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The change action opens CHANGE_PHONE_NUMBER with the serialNumber
                            // from the same status response.
                            new Navigator().openPageWithText(context, PageType.CHANGE_PHONE_NUMBER, response.serialNumber);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On failure only a toast is shown. The layout stays in its initial mode and no
                // change action appears.
                ToastHelper.showError(errorMessage);
            }
        });
    }

    private void exitPhoneBinding() {
        // With the preference set, leaving means logging out, recording HOME as the current page,
        // and closing everything but home. Otherwise the preference is written false, and the
        // login screens plus this one are closed.
        if (Preferences.getBoolean("PRF_V1_PHONE_BINDING")) {
            AppUtils.logout();
            DisplayConfig.currentPage = PageType.HOME.getValue();
            ZalrirexApplication.finishAllExceptHome();
        } else {
            Preferences.setBoolean("PRF_V1_PHONE_BINDING", false);
            ZalrirexApplication.finishActivitiesOf(LoginActivity.class);
            ZalrirexApplication.finishActivity(context);
        }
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
     * super is not called, so the system back button never just finishes this activity. It always
     * follows the same exit rules as the toolbar.
     */
    @Override
    public void onBackPressed() {
        exitPhoneBinding();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEventMessage(RegisterResendEvent event) {
        if (layout != null) {
            layout.dismissLoading();
        }
        // A non-empty key moves to SMS verification. A missing key with a title or message shows
        // the failure dialog. Silent events or null data only clear loading.
        if (!event.silent && event.data != null) {
            Register register = event.data;
            if (register.key != null && !register.key.isEmpty()) {
                VerifySmsCodeDto verifySmsCodeDto = new VerifySmsCodeDto();
                verifySmsCodeDto.phone = event.code;
                verifySmsCodeDto.key = register.key;
                // isFromHome takes event.resend from the event, not a value kept by this activity.
                verifySmsCodeDto.isFromHome = event.resend;
                new Navigator().openPageWithSmsVerify(context, PageType.LOGIN_CERTIFIED, verifySmsCodeDto, LoginVerifyTypeEnum.登入);
            } else {
                // && binds tighter than ||, so the dialog appears when either the title or the
                // message is non-empty. If both are empty, nothing is shown.
                if (register.messageTitle != null && !register.messageTitle.isEmpty() ||
                        register.message != null && !register.message.isEmpty()) {
                    final MessageDialog dialog = new MessageDialog(context, R.style.FullHeightDialog);
                    dialog.setConfirmText(AppUtils.getString(R.string.change_phone));
                    // Three cancel variants. From login with the preference set: re-login. From
                    // login without it: the normal exit path. Outside login: just close this
                    // screen.
                    if (fromLogin) {
                        if (Preferences.getBoolean("PRF_V1_PHONE_BINDING")) {
                            dialog.setCancelText(AppUtils.getString(R.string.re_login));
                            dialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Logs out, closes the login screens and this one, then opens
                                    // a fresh LOGIN page.
                                    AppUtils.logout();
                                    ZalrirexApplication.finishActivitiesOf(LoginActivity.class);
                                    ZalrirexApplication.finishActivity(context);
                                    new Navigator().openPage(context, PageType.LOGIN);
                                }
                            });
                        } else {
                            dialog.setCancelText(AppUtils.getString(R.string.binding_cancel));
                            dialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    exitPhoneBinding();
                                }
                            });
                        }
                    } else {
                        dialog.setCancelText(AppUtils.getString(R.string.binding_cancel));
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Outside the login flow, cancelling neither logs out nor touches
                                // the preference.
                                ZalrirexApplication.finishActivity(context);
                            }
                        });
                    }
                    dialog.setLineSpacing(1.2f);
                    // Not cancelable, so only the confirm or cancel buttons can close the dialog.
                    dialog.setNotCancelable();
                    dialog.setContentWithSubtitle(AppUtils.getString(R.string.binding_fail)
                            , register.messageTitle
                            , register.message
                            , Alignment.LEFT);
                    dialog.showIfActivityAlive(context);
                    // Confirm keeps the activity open and clears the phone input so a different
                    // number can be entered.
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            layout.clearPhoneInput();
                        }
                    });
                }
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // exitPhoneBinding runs only when ClickThrottle.allowSlowClick() returns true. The
            // toolbar back views and the layout's cancel button all use this listener.
            if (ClickThrottle.allowSlowClick()) {
                exitPhoneBinding();
            }
        }
    }

}
