/*
 * Submits a verified password reset through a plainClient-built ForgetPasswordService.
 * resetPassword sends the ResetPasswordVerify unchanged. It copies the key, password and phone
 * into a SetPasswordDto that is used only for the success event.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.ForgetPasswordService;
import app.event.RegisterResendEvent;
import app.event.SetPasswordEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class ResetPasswordSubmitter extends ApiErrorHandler {
    private ForgetPasswordService api;

    public ResetPasswordSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).plainClient().create(ForgetPasswordService.class);
    }

    public void resetPassword(final ResetPasswordVerify verify, final LoginVerifyTypeEnum verifyType) {
        final SetPasswordDto dto = new SetPasswordDto();
        // verify must be non-null: its fields are read before any request is sent.
        dto.key = verify.key;
        dto.password = verify.password;
        dto.phone = verify.phone;

        bindCallbacks(api.resetPassword(verify), new ApiCallback<ResponseBody>() {
            @Override
            public void onError(String message) {
                // Failure shows the error toast and posts the error-flag RegisterResendEvent, not
                // a SetPasswordEvent.
                ToastHelper.showError(message);
                new RegisterResendEvent(true).postEvent();
            }

            @Override
            public void onSuccess(ResponseBody item) {
                new SetPasswordEvent(dto, verifyType).postEvent();
            }
        });
    }
}
