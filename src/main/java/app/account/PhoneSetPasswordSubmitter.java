/*
 * Sends phone, key and password as a SetPasswordDto to bindAccount on an authClient-built
 * PhoneBindingService, reporting through events rather than a callback. Failure gives the error
 * toast plus the error-flag RegisterResendEvent; success gives SetPasswordEvent.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.PhoneBindingService;
import app.event.RegisterResendEvent;
import app.event.SetPasswordEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class PhoneSetPasswordSubmitter extends ApiErrorHandler {
    private PhoneBindingService api;

    public PhoneSetPasswordSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(PhoneBindingService.class);
    }

    public void setPassword(final String phone, String key, String password, final LoginVerifyTypeEnum verifyType) {
        final SetPasswordDto dto = new SetPasswordDto();
        dto.key = key;
        dto.password = password;
        dto.phone = phone;

        // The body is not read; the dto built above is final so onSuccess can hand the exact
        // submitted values to SetPasswordEvent.
        bindCallbacks(api.bindAccount(dto), new ApiCallback<ResponseBody>() {
            @Override
            public void onError(String message) {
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
