/*
 * Checks a password-reset SMS code via verifyForgetPassword on a plainClient-built
 * ForgetPasswordService. Failure shows the error toast and posts the error-flag
 * RegisterResendEvent. Success posts a ResetPasswordEvent pairing the returned ResetPasswordVerify
 * with the sent dto; that ResetPasswordVerify is the input type ResetPasswordSubmitter takes.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.ForgetPasswordService;
import app.event.RegisterResendEvent;
import app.event.ResetPasswordEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ResetPasswordVerifier extends ApiErrorHandler {
    private ForgetPasswordService api;

    public ResetPasswordVerifier() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).plainClient().create(ForgetPasswordService.class);
    }

    public void verifyResetPassword(final VerifySmsCodeDto dto) {
        bindCallbacks(api.verifyForgetPassword(dto), new ApiCallback<ResetPasswordVerify>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new RegisterResendEvent(true).postEvent();
            }
            @Override
            public void onSuccess(ResetPasswordVerify verify) {
                // dto is final so the event can carry the submitted code details alongside the
                // response.
                new ResetPasswordEvent(verify, dto).postEvent();
            }
        });
    }
}
