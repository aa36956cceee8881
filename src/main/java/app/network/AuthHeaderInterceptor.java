/*
 * Adds the app's platform, language and PID headers to every outgoing request, and the access
 * token and device ID for clients built with authentication. A 401 answer triggers one token
 * refresh under a lock on the shared client, followed by a single retry with the new token. If the
 * refresh yields nothing, the login page is opened and the 401 goes back to the caller. Requests
 * that POST to orders, or whose URL mentions balance, also ask the server to close the connection.
 */
package app.network;

import android.content.Context;
import android.os.Build;

import app.account.RefreshTokenLoader;
import logging.Logger;
import app.navigation.Navigator;
import app.util2.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.enum_package.PageType;

public class AuthHeaderInterceptor implements Interceptor {
    private final Context context;
    private final OkHttpClient client;
    /**
     * This is true for authClient and false for the guest and plain clients, and it is set once in
     * the constructor.
     */
    private boolean authenticated;

    public AuthHeaderInterceptor(Context context, OkHttpClient client, boolean authenticated) {
        this.client = client;
        this.context = context;
        this.authenticated = authenticated;
    }

    private void applyConnectionPolicy(OkHttpClient client,
                                       Request request, Request.Builder builder) {
        // The check matches substrings of the full URL, so "balance" anywhere, including the
        // query, applies for any method, while "orders" also needs a POST.
        if ((request.method().equalsIgnoreCase("POST") && request.url().toString()
                .contains("orders")) || (request.url().toString().contains("balance"))) {
            builder.header("Connection", "close");
            client.newBuilder().retryOnConnectionFailure(false);
        } else {
            client.newBuilder().retryOnConnectionFailure(true);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        CertificateItem certificate = AppUtils.getCertificateItem();
        // A missing certificate becomes an empty token, so the AUTHORIZATION header still gets a
        // non-null value.
        if (certificate == null) {
            certificate = new CertificateItem();
            certificate.accessToken = "";
        }
        String deviceId = AppUtils.getDeviceUuid();

        String language;
        if (AppUtils.isEnglish()) {
            // English maps to "2" and any other language to "1".
            language = "2";
        } else {
            language = "1";
        }

        String platform = "Android " + Build.VERSION.SDK_INT + "_1.85";
        String pid = AppUtils.getAdKey(false);

        builder.header("X-Zalrirex-Platform", platform);
        builder.header("X-Zalrirex-Language", language);
        builder.header("PID", pid);
        if (authenticated) {
            builder.header("AUTHORIZATION", certificate.accessToken);
            builder.header("DEVICE_ID", deviceId);
        }

        applyConnectionPolicy(client, request, builder);
        request = builder.method(request.method(), request.body()).build();

        Logger.debug("shop-HttpClient", "responseURL-" + request.url());

        Response clientResponse = chain.proceed(request);

        Logger.debug("shop-HttpClient", "responseCode-" + clientResponse.code());

        if (clientResponse.code() == 401) {
            // Locking on the shared OkHttpClient makes concurrent 401s from that client refresh
            // the token one at a time instead of in parallel.
            synchronized (client) {
                RefreshTokenLoader loader = new RefreshTokenLoader();
                CertificateItem certificateItem = loader.refreshToken();
                if (certificateItem == null) {
                    // The caller still receives the original 401 response after the login page is
                    // opened.
                    new Navigator().openPageWithText(context, PageType.LOGIN, "1");
                    return clientResponse;
                } else {
                    // The retry is rebuilt from the original request, so the Connection header
                    // from applyConnectionPolicy is not on it. The retried response is returned
                    // whatever its code, so there is at most one retry per request.
                    request = chain.request().newBuilder()
                            .header("AUTHORIZATION", certificateItem.accessToken)
                            .header("DEVICE_ID", deviceId)
                            .header("X-Zalrirex-Language", language)
                            .header("X-Zalrirex-Platform", platform)
                            .header("PID", pid)
                            .build();
                    // OkHttp refuses a second proceed while the first response is still open.
                    clientResponse.close();
                    clientResponse = chain.proceed(request);
                    return clientResponse;
                }
            }
        }

        return clientResponse;
    }
}
