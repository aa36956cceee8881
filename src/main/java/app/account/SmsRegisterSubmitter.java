/*
 * Verifies an SMS code for phone binding through verifyBinding on an authClient-built
 * PhoneBindingService. Failure shows the error toast and posts the error-flag RegisterVerifyEvent;
 * success posts the response with dto.phone and the caller's verify type.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.PhoneBindingService;
import app.event.RegisterVerifyEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class SmsRegisterSubmitter extends ApiErrorHandler {
    private PhoneBindingService api;

    public SmsRegisterSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(PhoneBindingService.class);
    }

    public void registerBySms(final VerifySmsCodeDto dto, final LoginVerifyTypeEnum verifyType) {
        bindCallbacks(api.verifyBinding(dto), new ApiCallback<Register>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new RegisterVerifyEvent(true).postEvent();
            }
            @Override
            public void onSuccess(Register register) {
                // The phone is read from the submitted dto rather than the response, so the event
                // reflects the number that was sent.
                new RegisterVerifyEvent(register, dto.phone, verifyType).postEvent();
            }
        });
    }
}
