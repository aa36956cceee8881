/*
 * Renews the stored login tokens synchronously and returns the certificate the app should use
 * next. refreshToken sends the stored refresh token with device details. On HTTP 200 it saves the
 * new tokens, sets the logged-in flag and returns them; on 401 it clears that flag and returns
 * null. Any other code, or any exception, returns whatever certificate AppUtils already holds.
 */
package app.account;

import android.os.Build;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.navigation.IpAddressHelper;
import app.network.ApiClientProvider;
import app.util2.AppUtils;

import java.net.HttpURLConnection;

import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.LoginInfoDto;

import logging.Logger;

import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class RefreshTokenLoader extends ApiErrorHandler {

    private AccountService api;

    /**
     * Builds its own client here rather than going through ApiClientProvider; only the base URL
     * comes from there (the shop.api.base setting).
     */
    public RefreshTokenLoader() {
        // Only a Gson converter is added, so response bodies are parsed from JSON into the
        // declared types.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClientProvider.baseUrlFor("https://apis.shop.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(AccountService.class);
    }


    public CertificateItem refreshToken() {

        Logger.info("shop-Http-refreshToken", "In");

        LoginInfoDto dto = new LoginInfoDto();
        dto.iP = IpAddressHelper.getIpAddress(true);
        dto.oS = "Android " + Build.VERSION.SDK_INT + "_1.85";
        try {
            String refreshToken = AppUtils.getCertificateItem().refreshToken;
            // execute() runs the call on the calling thread and blocks, so callers should run
            // refreshToken off the main thread. Any exception here, including one from reading the
            // stored certificate, is caught below and falls through to the stored item.
            Response response = api.refreshToken(AppUtils.getDeviceUuid(), refreshToken, dto).execute();
            Logger.info("shop-HttpClient", "responseCode-" + response.code());
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // 替RefreshToken
                CertificateItem item = (CertificateItem) response.body();
                AppUtils.saveLoginInfo(item.memberId, item.accessToken, item.refreshToken, item.isBlacklist);
                AppUtils.setLoggedIn(true);
                return item;
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                AppUtils.setLoggedIn(false);
                return null;
            }
        } catch (Exception e) {
            Logger.error("shop-refreshToken", e.toString());
        }
        return AppUtils.getCertificateItem();
    }
}
