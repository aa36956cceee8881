/*
 * Submits a phone-number change and reports the outcome as a RegisterEvent rather than through a
 * caller callback. changePhone checks its inputs first; only when both are present does it build a
 * ChangePhoneModel and call modifyPhone, whose error and success branches each post a
 * RegisterEvent.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.PhoneBindingService;
import app.event.RegisterEvent;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ChangePhoneModel;
import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class ChangePhoneSubmitter extends ApiErrorHandler {
    private PhoneBindingService api;

    public ChangePhoneSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(PhoneBindingService.class);
    }

    public void changePhone(final String phone, final String password) {
        // A null or empty phone or password shows the generic service-error toast and sends
        // nothing; no event is posted in that case.
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            ToastHelper.show(AppUtils.getString(R.string.service_error));
        } else {
            ChangePhoneModel model = new ChangePhoneModel();
            model.phone = phone;
            model.password = password;

            bindCallbacks(api.modifyPhone(model), new ApiCallback<Register>() {
                @Override
                public void onError(String message) {
                    ToastHelper.showError(message);
                    // The error-flag event is posted after the toast so listeners still receive an
                    // answer on failure.
                    new RegisterEvent(true).postEvent();
                }
                @Override
                public void onSuccess(Register result) {
                    // Success carries the response with the submitted phone and password and a
                    // fixed LoginVerifyTypeEnum constant.
                    new RegisterEvent(result, phone, password, LoginVerifyTypeEnum.變更綁定).postEvent();
                }
            });
        }
    }
}
