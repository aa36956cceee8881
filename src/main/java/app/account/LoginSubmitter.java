/*
 * Performs account-and-password login on a plainClient-built AccountService. login and
 * loginWithCallback share buildLoginModel, which fills device details and picks the login type
 * from the account text. login then reports via LoginEvent, with a toast on failure, while
 * loginWithCallback leaves the result to the caller.
 */
package app.account;

import android.os.Build;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.event.LoginEvent;
import app.navigation.IpAddressHelper;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.api.model.LoginModel;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginType;

public class LoginSubmitter extends ApiErrorHandler {
    private AccountService api;

    public LoginSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).plainClient().create(AccountService.class);
    }

    private LoginModel buildLoginModel(String account, String password) {
        LoginModel model = new LoginModel();
        model.iP = IpAddressHelper.getIpAddress(true);
        model.oS = "Android-" + Build.VERSION.SDK_INT + "_1.85";
        model.syncCarts = CartUtils.getSyncCarts();
        model.account = account;
        model.password = password;

        // The phone check runs first, so text that passes both checks becomes a phone login; text
        // that passes neither leaves type null.
        if (PhoneValidator.isValidPhone(account))
            model.type = LoginType.Phone;
        else if (PhoneValidator.isValidEmail(account))
            model.type = LoginType.Email;

        // An unrecognized account only triggers a toast; the model is still returned and both
        // callers send it.
        if (model.type == null)
            ToastHelper.show(AppUtils.getString(R.string.login_type_error));
        return model;
    }

    public void login(final String account, String password) {
        LoginModel model = buildLoginModel(account, password);
        bindCallbacks(api.login(AppUtils.getDeviceUuid(), model), new ApiCallback<LoginDto>() {
            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
                new LoginEvent(true).postEvent();
            }
            @Override
            public void onSuccess(LoginDto loginDto) {
                // account is final so the success event can pair the response with the account
                // that was typed.
                new LoginEvent(loginDto, account).postEvent();
            }
        });
    }

    public void loginWithCallback(String account, String password, ApiCallback callback) {
        LoginModel model = buildLoginModel(account, password);
        bindCallbacks(api.login(AppUtils.getDeviceUuid(), model), callback);
    }
}
