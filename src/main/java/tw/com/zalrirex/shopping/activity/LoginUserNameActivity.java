/*
 * Confirms the account holder's username in the forgot-password flow, then requests the reset SMS.
 * A throttled button click checks that the name is non-empty and that intentModel carries textD
 * and forgetPassword. It then shows a LoadingDialog and verifies the name. A verified name chains
 * into requestPasswordReset, which sends the forget-password request and, on the right response,
 * opens LOGIN_CERTIFIED with the returned key. One dialog instance travels along this chain and is
 * dismissed by whichever step ends it.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.account.ForgetPasswordSubmitter;

import callback.ApiCallback;

import app.dialog.LoadingDialog;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.ForgetpwDto;
import tw.com.zalrirex.shopping.api.model.IsVerifyDto;
import tw.com.zalrirex.shopping.api.model.VerifyForgetpwNameDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginUserNameLayout;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.ToastHelper;

/**
 * Username check in the forgot-password flow. The phone comes from intentModel.textD and
 * verifyNameKey from intentModel.forgetPassword.
 */
public class LoginUserNameActivity extends BaseActivity {
    
    private LoginUserNameLayout layout;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set only in requestPasswordReset, and only when the response asks for SMS verification
     * without name verification.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user_name);
        initToolbar();
        layout = findViewById(R.id.login_user_name_layout);
        // Makes the custom layout fill its RelativeLayout parent in both directions.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    String name = layout.getName();
                    // An empty name shows a toast. Missing intent data makes the click do nothing:
                    // no dialog and no request.
                    if (name.isEmpty()) {
                        ToastHelper.show(AppUtils.getString(R.string.please_enter_username));
                    } else if (intentModel != null && intentModel.textD != null &&
                            intentModel.forgetPassword != null) {
                        VerifyForgetpwNameDto verifyForgetpwNameDto = new VerifyForgetpwNameDto();
                        verifyForgetpwNameDto.phone = intentModel.textD;
                        verifyForgetpwNameDto.name = name;
                        verifyForgetpwNameDto.verifyNameKey = intentModel.forgetPassword.verifyNameKey;
                        // A new dialog is created for each accepted click and stays visible across
                        // both network calls when the name verifies.
                        final LoadingDialog dialog = new LoadingDialog(context, R.style.FullHeightDialog);
                        dialog.showIfActivityAlive(context);
                        new ForgetPasswordSubmitter().verifyForgetpwName(verifyForgetpwNameDto, new ApiCallback<IsVerifyDto>() {
                            @Override
                            public void onSuccess(IsVerifyDto response) {
                                // If the name is not verified, the dialog is only dismissed and no
                                // message is shown. The user stays on this screen.
                                if (response.isVerify) {
                                    ForgetpwDto forgetpwDto = new ForgetpwDto();
                                    // The phone number from textD is reused as the account for the
                                    // reset request.
                                    forgetpwDto.account = intentModel.textD;
                                    forgetpwDto.verifyNameKey = intentModel.forgetPassword.verifyNameKey;
                                    requestPasswordReset(forgetpwDto, dialog);
                                } else if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                if (dialog != null)
                                    dialog.dismiss();
                                ToastHelper.showError(errorMessage);
                            }
                        });
                    }
                }
            }
        });
    }

    private void requestPasswordReset(ForgetpwDto forgetpwDto, final LoadingDialog dialog) {
        new ForgetPasswordSubmitter().sendForgetpw(forgetpwDto, new ApiCallback<ForgetPasswordDto>() {
            @Override
            public void onSuccess(ForgetPasswordDto response) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    // Only needVerify true with needVerifyName false moves forward. Every other
                    // combination just dismisses the dialog and leaves the user here.
                    if (response.needVerify) {
                        if (!response.needVerifyName) {
                            key = response.key;
                            // intentModel is checked again because this callback runs after the
                            // network call. The key must also be non-null before navigating.
                            if (key != null && intentModel.textD != null && intentModel.forgetPassword != null) {
                                VerifySmsCodeDto verifySmsCodeDto = new VerifySmsCodeDto();
                                verifySmsCodeDto.key = key;
                                verifySmsCodeDto.phone = intentModel.textD;
                                verifySmsCodeDto.verifyNameKey = intentModel.forgetPassword.verifyNameKey;
                                // isFromHome comes from the forgetPassword data, so the certified
                                // screen and the later password page keep the original entry
                                // point.
                                verifySmsCodeDto.isFromHome = intentModel.forgetPassword.isFromHome;
                                new Navigator().openPageWithSmsVerify(context, PageType.LOGIN_CERTIFIED, verifySmsCodeDto, LoginVerifyTypeEnum.忘記密碼);
                            }
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onError(String errorMessage) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    ToastHelper.showError(errorMessage);
                } catch (Exception e) {}
            }
        });
    }

    private void initToolbar() {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setVisibility(View.VISIBLE);
        // Uses the same certified title as the SMS verification screen. No back listeners are
        // attached here.
        titleText.setText(AppUtils.getString(R.string.certified));
        backLayout.setVisibility(View.VISIBLE);
    }

}
