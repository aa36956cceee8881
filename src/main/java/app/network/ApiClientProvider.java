package app.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.navigation.NetworkChecker;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import tw.com.zalrirex.shopping.R;

import xa.m_2;

import ya.a_2;

/**
 * Clients live in static fields, so every instance shares the one built first for the rest of the
 * process.
 */
public class ApiClientProvider {

    private static m_2 authClient;
    private static m_2 guestClient;
    private static m_2 plainClient;
    private Context context;
    private String baseUrl = "";

    public ApiClientProvider(Context context) {
        this.context = context;
        baseUrl = "https://api.shop.example/";
        // Only reports the lack of network. Construction goes on and clients are still returned.
        // The toast is posted to the main looper because this constructor may run on any thread.
        if (!NetworkChecker.isConnected(context)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                showNetworkError();
            });
        }
    }

    /**
     * Every client gets 15-second timeouts and the header interceptor. needAuth decides whether
     * token and device headers are added.
     */
    private OkHttpClient.Builder buildClientBuilder(boolean needAuth) {
        final OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.d(15L,
                TimeUnit.SECONDS);
        clientBuilder.h(15L,
                TimeUnit.SECONDS);
        clientBuilder.f(15L,
                TimeUnit.SECONDS);
        clientBuilder.a(new AuthHeaderInterceptor(
                context.getApplicationContext(), client, needAuth));
        // Below API 22, connections are limited to a single spec allowing only TLS 1.2.
        if (Build.VERSION.SDK_INT < 22) {
            clientBuilder.connectionSpecs(Collections.singletonList(buildTlsSpec()));
        }
        return clientBuilder;
    }

    private static void showNetworkError() {
        ToastHelper.show(AppUtils.getString2(R.string.check_your_internet_please));
    }

    private ConnectionSpec buildTlsSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.f)
                .tlsVersions(TlsVersion.TLS_1_2).a().build();
    }

    /**
     * For those api which need auth
     */
    public m_2 authClient() {
        if (authClient == null) {
            OkHttpClient.Builder builder = buildClientBuilder(true);
            authClient = new m_2.b_2().f(
                    builder.build()).b(baseUrl)
                    .a(a_2.d())
                    .d();
        }
        return authClient;
    }

    /**
     * For those api which do not need auth
     */
    public m_2 plainClient() {
        if (plainClient == null) {
            OkHttpClient.Builder builder = buildClientBuilder(false);
            plainClient = new m_2.b_2().f(
                    builder.build()).b(baseUrl)
                    .a(a_2.d())
                    .d();
        }
        return plainClient;
    }

    public m_2 guestClient() {
        OkHttpClient.Builder builder = buildClientBuilder(false);
        if (guestClient == null) {
            guestClient = new m_2.b_2().f(
                    builder.build()).b(baseUrl)
                    .a(a_2.d())
                    .d();
        }
        return guestClient;
    }
}
