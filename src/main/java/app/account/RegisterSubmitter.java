package app.account;

import api.error.ApiErrorHandler;

import app.api.PhoneBindingService;
import app.event.RegisterResendEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class RegisterSubmitter extends ApiErrorHandler {
    private PhoneBindingService api;

    public RegisterSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(PhoneBindingService.class);
    }

    /**
     * Requests a binding SMS. Failure shows the error toast, then posts the one-argument
     * RegisterResendEvent so listeners still get an answer. Success posts the response with the
     * phone and verifyType, always passing false.
     */
    public void register(final String phone, boolean isLogin, final LoginVerifyTypeEnum verifyType) {
        bindCallbacks(api.sendBindingSms(phone, isLogin), new ApiCallback<Register>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new RegisterResendEvent(true).postEvent();
            }

            @Override
            public void onSuccess(Register register) {
                new RegisterResendEvent(register, phone, verifyType, false).postEvent();
            }
        });
    }
}
