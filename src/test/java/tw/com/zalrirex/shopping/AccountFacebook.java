package tw.com.zalrirex.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Facebook's sign-in service as it answers the app in tests (the service itself can't be had): the
 * sign-in screen the SDK opens for a result is answered with a granted token, as Facebook hands it
 * back to the activity, and the SDK's Graph "me" request (https://graph.facebook.com/...) is routed
 * to the stand-in server's Facebook route; Facebook's other hosts are unreachable, as offline.
 */
final class AccountFacebook {

    private static boolean graphRouted;

    private AccountFacebook() {
    }

    /** The user signs in to Facebook and grants what the app asked: the result goes back to the screen. */
    static void grant(Activity screen, String token, String facebookUserId) {
        routeGraph();
        Intent started = AccountSteps.openedForResult(screen);
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken granted = new AccessToken(token, request.getApplicationId(), facebookUserId,
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent data = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, granted));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static synchronized void routeGraph() {
        if (graphRouted) {
            return;
        }
        graphRouted = true;
        URL anyHttps;
        try {
            anyHttps = new URL("https://example.invalid/");   // made before the factory: keeps the JDK's own handler
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String host = url.getHost();
                if (host.startsWith("graph.") && url.getPath().endsWith("/me")) {
                    return new GraphConnection(url, new URL(AppRunner.server().baseUrl() + "facebook" + url.getFile()));
                }
                if (host.endsWith("facebook.com")) {
                    throw new IOException("no network to " + host);
                }
                return new URL(anyHttps, url.toExternalForm()).openConnection();
            }
        });
    }

    /**
     * A GET to the stand-in, made as Android's own connection makes it: the SDK asks every
     * connection for chunked streaming, which Android ignores on a GET (the JDK's would send a body).
     */
    private static final class GraphConnection extends HttpURLConnection {
        private final URL target;
        private HttpURLConnection real;

        GraphConnection(URL shown, URL target) {
            super(shown);
            this.target = target;
        }

        @Override
        public void connect() throws IOException {
            if (real == null) {
                real = (HttpURLConnection) target.openConnection();
                for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                    for (String value : header.getValue()) {
                        real.addRequestProperty(header.getKey(), value);
                    }
                }
                real.connect();
                connected = true;
            }
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return real.getResponseCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return real.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return real == null ? null : real.getErrorStream();
        }

        @Override
        public String getHeaderField(String name) {
            return real == null ? null : real.getHeaderField(name);
        }

        @Override
        public void disconnect() {
            if (real != null) {
                real.disconnect();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
