package app.account;

import android.os.Build;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.log.Logger2;
import app.navigation.IpAddressHelper;
import app.util2.AppUtils;

import java.net.HttpURLConnection;

import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.LoginInfoDto;

import xa.l_2;
import xa.m_2;

import ya.a_2;

public class RefreshTokenLoader extends ApiErrorHandler {

    private AccountService api;

    /**
     * Builds its own client here rather than going through ApiClientProvider.
     */
    public RefreshTokenLoader() {
        m_2 retrofit = new m_2.b_2()
                .b("https://apis.shop.example/")
                .a(a_2.d())
                .d();
        api = retrofit.d(AccountService.class);
    }


    /**
     * Returns the new certificate on 200 and null on 401. Any other code or exception returns the
     * stored certificate unchanged.
     */
    public CertificateItem refreshToken() {

        Logger2.info("shop-Http-refreshToken", "In");

        LoginInfoDto dto = new LoginInfoDto();
        dto.iP = IpAddressHelper.getIpAddress(true);
        // Uses a space, unlike the "Android-" prefix elsewhere; with SDK 33 this gives "Android
        // 33_1.85".
        dto.oS = "Android " + Build.VERSION.SDK_INT + "_1.85";
        try {
            String refreshToken = AppUtils.getCertificateItem().refreshToken;
            l_2 response = api.refreshToken(AppUtils.getDeviceUuid(), refreshToken, dto).c();
            Logger2.info("shop-HttpClient", "responseCode-" + response.b());
            if (response.b() == HttpURLConnection.HTTP_OK) {
                // 替RefreshToken
                CertificateItem item = (CertificateItem) response.a();
                // Saves the new login before marking the user logged in.
                AppUtils.saveLoginInfo(item.memberId, item.accessToken, item.refreshToken, item.isBlacklist);
                AppUtils.setLoggedIn(true);
                return item;
            } else if (response.b() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                AppUtils.setLoggedIn(false);
                return null;
            }
        } catch (Exception e) {
            Logger2.error("shop-refreshToken", e.toString());
        }
        return AppUtils.getCertificateItem();
    }
}
