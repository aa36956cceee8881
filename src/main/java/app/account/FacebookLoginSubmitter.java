/*
 * Builds a social-login request from an access token and profile fields plus device details, then
 * sends it with the device UUID through a plainClient-built AccountService. The outcome goes to
 * the caller's callback.
 */
package app.account;

import android.os.Build;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.navigation.IpAddressHelper;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.CartUtils;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.FBLoginDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class FacebookLoginSubmitter extends ApiErrorHandler {
    private AccountService api;

    public FacebookLoginSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).plainClient().create(AccountService.class);
    }

    public void loginWithFacebook(String accessToken, String fbAccountId, String fbName, String fbEmail, ApiCallback callback) {
        FBLoginDto dto = new FBLoginDto();
        dto.iP = IpAddressHelper.getIpAddress(true);
        // The OS field joins a fixed prefix, the SDK level and a fixed suffix; on SDK 33 it reads
        // Android-33_1.85.
        dto.oS = "Android-" + Build.VERSION.SDK_INT + "_1.85";
        dto.syncCarts = CartUtils.getSyncCarts();
        dto.token = accessToken;
        dto.account = fbAccountId;
        dto.name = fbName;
        dto.email = fbEmail;
        bindCallbacks(api.loginWithFacebook(AppUtils.getDeviceUuid(), dto), callback);
    }
}
