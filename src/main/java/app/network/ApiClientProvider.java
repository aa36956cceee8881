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

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients live in static fields, so every instance shares the one built first for the rest of the
 * process.
 */
public class ApiClientProvider {

    private static Retrofit authClient;
    private static Retrofit guestClient;
    private static Retrofit plainClient;
    private Context context;
    private String baseUrl = "";

    /**
     * JVM system property that points the app at another server. When set (for example
     * "http://127.0.0.1:8089/"), it replaces both hosts, https://api.shop.example/ here and
     * https://apis.shop.example/ in RefreshTokenLoader; when unset or blank the given host is
     * used. Both constructors read it through baseUrlFor below, the only place it is read (picture
     * URLs on that server keep http in AppUtils.toWebpUrl); the web views' site pages follow it
     * through siteUrlFor. The clients here are kept for the process once built, so it must be set
     * before the first call.
     */
    public static final String BASE_URL_PROPERTY = "shop.api.base";

    /** Returns the base URL set by BASE_URL_PROPERTY, or defaultUrl when it is not set. */
    public static String baseUrlFor(String defaultUrl) {
        String override = System.getProperty(BASE_URL_PROPERTY);
        if (override == null || override.trim().isEmpty()) {
            return defaultUrl;
        }
        override = override.trim();
        // Retrofit only takes a base URL that ends with a slash.
        return override.endsWith("/") ? override : override + "/";
    }

    /**
     * A page of the site (the host R.string.web_title or a subdomain of it) on the server that
     * BASE_URL_PROPERTY names, with its path and query kept; other URLs, and every URL while the
     * property is not set, stay as they are.
     */
    public static String siteUrlFor(String url) {
        String base = baseUrlFor("");
        String site = AppUtils.getString(R.string.web_title);
        int start = url == null ? -1 : url.indexOf("://");
        if (base.isEmpty() || start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start + 3, end).toLowerCase();
        if (!host.equals(site) && !host.endsWith("." + site)) {
            return url;
        }
        String rest = url.substring(end);
        return base + (rest.startsWith("/") ? rest.substring(1) : rest);
    }

    public ApiClientProvider(Context context) {
        this.context = context;
        baseUrl = baseUrlFor("https://api.shop.example/");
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
        clientBuilder.connectTimeout(15L,
                TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15L,
                TimeUnit.SECONDS);
        clientBuilder.readTimeout(15L,
                TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new AuthHeaderInterceptor(
                context.getApplicationContext(), client, needAuth));
        // Below API 22, connections are limited to a single spec allowing only TLS 1.2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            clientBuilder.connectionSpecs(Collections.singletonList(buildTlsSpec()));
        }
        return clientBuilder;
    }

    private static void showNetworkError() {
        ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
    }

    private ConnectionSpec buildTlsSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2).allEnabledCipherSuites().build();
    }

    /**
     * For those api which need auth
     */
    public Retrofit authClient() {
        if (authClient == null) {
            OkHttpClient.Builder builder = buildClientBuilder(true);
            authClient = new Retrofit.Builder().client(
                    builder.build()).baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return authClient;
    }

    /**
     * For those api which do not need auth
     */
    public Retrofit plainClient() {
        if (plainClient == null) {
            OkHttpClient.Builder builder = buildClientBuilder(false);
            plainClient = new Retrofit.Builder().client(
                    builder.build()).baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return plainClient;
    }

    public Retrofit guestClient() {
        OkHttpClient.Builder builder = buildClientBuilder(false);
        if (guestClient == null) {
            guestClient = new Retrofit.Builder().client(
                    builder.build()).baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return guestClient;
    }
}
