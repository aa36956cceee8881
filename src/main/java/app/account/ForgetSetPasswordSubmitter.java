/*
 * Sets a new password for a phone on a guestClient-built AccountService by packing phone, key and
 * password into a SetPasswordDto and sending it through the register endpoint. Failure shows the
 * error toast and posts the error-flag RegisterResendEvent; success posts SetPasswordEvent with
 * the sent dto and the verify type.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.event.RegisterResendEvent;
import app.event.SetPasswordEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class ForgetSetPasswordSubmitter extends ApiErrorHandler {
    private AccountService api;

    public ForgetSetPasswordSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(AccountService.class);
    }

    public void setPassword(final String phone, String key, String password, final LoginVerifyTypeEnum verifyType) {
        final SetPasswordDto dto = new SetPasswordDto();
        dto.key = key;
        dto.password = password;
        dto.phone = phone;

        // The response body is not read; success is judged only by reaching onSuccess, and the dto
        // is final so the callback can pass it on.
        bindCallbacks(api.register(dto), new ApiCallback<ResponseBody>() {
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
