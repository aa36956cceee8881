/*
 * Verifies an SMS code through verifyRegister on a guestClient-built AccountService and reports
 * through RegisterVerifyEvent. On failure it shows the error toast and posts the error-flag event.
 * On success it posts the response with dto.phone and the caller's verify type.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.event.RegisterVerifyEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class SmsLoginSubmitter extends ApiErrorHandler {
    private AccountService api;

    public SmsLoginSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(AccountService.class);
    }

    public void loginBySms(final VerifySmsCodeDto dto, final LoginVerifyTypeEnum verifyType) {
        // This differs from SmsRegisterSubmitter only in the client and the endpoint; both post
        // the same RegisterVerifyEvent shapes.
        bindCallbacks(api.verifyRegister(dto), new ApiCallback<Register>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new RegisterVerifyEvent(true).postEvent();
            }
            @Override
            public void onSuccess(Register register) {
                new RegisterVerifyEvent(register, dto.phone, verifyType).postEvent();
            }
        });
    }
}
