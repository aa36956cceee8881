/*
 * Wraps the forgot-password endpoints of a guestClient-built ForgetPasswordService.
 * verifyForgetpwName and sendForgetpw hand results to a caller callback. forgetPassword sends the
 * same request as sendForgetpw but reports through ForgetPasswordEvent instead.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.ForgetPasswordService;
import app.event.ForgetPasswordEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.ForgetpwDto;
import tw.com.zalrirex.shopping.api.model.VerifyForgetpwNameDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class ForgetPasswordSubmitter extends ApiErrorHandler {
    private ForgetPasswordService api;

    public ForgetPasswordSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ForgetPasswordService.class);
    }

    public void verifyForgetpwName(VerifyForgetpwNameDto dto, ApiCallback callback) {
        bindCallbacks(api.verifyForgetPasswordName(dto), callback);
    }

    public void sendForgetpw(ForgetpwDto dto, ApiCallback callback) {
        bindCallbacks(api.forgetPassword(dto), callback);
    }

    public void forgetPassword(final ForgetpwDto dto, final LoginVerifyTypeEnum verifyType) {
        bindCallbacks(api.forgetPassword(dto), new ApiCallback<ForgetPasswordDto>() {
            @Override
            public void onError(String message) {
                // On failure only the error-flag event is posted; no toast is shown here.
                new ForgetPasswordEvent(true).postEvent();
            }
            @Override
            public void onSuccess(ForgetPasswordDto item) {
                // The success event carries the response plus dto.account and verifyType, captured
                // from the method's final parameters.
                new ForgetPasswordEvent(item, dto.account, verifyType).postEvent();
            }
        });
    }
}
