/*
 * Requests a registration SMS for a phone on a guestClient-built AccountService and reports
 * through RegisterResendEvent. Failure shows the error toast and posts the error-flag event.
 * Success posts the response together with the phone, the verify type and the caller's resend
 * flag, which is passed through unchanged.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.event.RegisterResendEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class PhoneRegisterSubmitter extends ApiErrorHandler {
    private AccountService api;

    public PhoneRegisterSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(AccountService.class);
    }

    public void register(final String phone, final LoginVerifyTypeEnum verifyType, final boolean resend) {
        bindCallbacks(api.sendRegisterSms(phone), new ApiCallback<Register>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new RegisterResendEvent(true).postEvent();
            }

            @Override
            public void onSuccess(Register register) {
                new RegisterResendEvent(register, phone, verifyType, resend).postEvent();
            }
        });
    }
}
