/*
 * Verifies an SMS code through verifyModify on an authClient-built PhoneBindingService and reports
 * only pass or fail, as a BooleanEvent, after showing an error toast on failure.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.PhoneBindingService;
import app.event.BooleanEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class SmsVerifySubmitter extends ApiErrorHandler {
    /**
     * The service is package-private rather than private, so code in app.account can reach it
     * directly.
     */
    PhoneBindingService api;

    public SmsVerifySubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(PhoneBindingService.class);
    }

    public void verifySmsCode(final VerifySmsCodeDto dto) {
        bindCallbacks(api.verifyModify(dto), new ApiCallback<Register>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new BooleanEvent(false).postEvent();
            }

            @Override
            public void onSuccess(Register register) {
                new BooleanEvent(true).postEvent();
                // The phone is remembered only after the success event is posted; a failed
                // verification leaves the stored login phone untouched.
                PreferenceStore.Companion.saveLoginPhoneMemory(dto.phone);
            }
        });
    }
}
