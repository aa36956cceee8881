/*
 * Adapts Retrofit callbacks to the app's ApiCallback: bindCallbacks stores the listener, builds a
 * Callback that captures it and enqueues the call. A 200 response goes to onSuccess, and a
 * ProductCallback gets onReceived first. Any other response passes the raw error body to onError,
 * or a JSON ErrorMessage with code 500 when there is no body or reading fails. Transport failures
 * always yield a 408 ErrorMessage. They are also reported to Bugsnag at INFO severity when a
 * certificate item exists and the throwable is not one of the listed socket, host, connect or SSL
 * types.
 */
package api.error;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Event;
import com.bugsnag.android.OnErrorCallback;
import com.bugsnag.android.Severity;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.ErrorMessage;

import app.util2.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.ApiCallback;
import callback.ProductCallback;

public abstract class ApiErrorHandler {
    Callback callback;
    ApiCallback apiCallback;

    protected Callback createCallback() {
        // Captured in a final local so this Callback stays tied to the listener that was current
        // when it was built.
        final ApiCallback apiCallback = this.apiCallback;
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only exactly 200 counts as success. Other 2xx codes such as 204 take the
                    // error path, where Retrofit gives a null errorBody, so the caller gets the
                    // 500 message.
                    if (response.code() == 200) {
                        // A ProductCallback hears of the value first, so it can cache it.
                        if (apiCallback instanceof ProductCallback) {
                            ((ProductCallback) apiCallback).onReceived(response.body());
                        }
                        apiCallback.onSuccess(response.body());
                        return;
                    }
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        // string() reads the whole body and closes it; an IOException here is
                        // caught below and replaced with the 500 message.
                        apiCallback.onError(errorBody.string());
                        return;
                    }
                    apiCallback.onError(new Gson().toJson(toErrorMessage(500)));
                } catch (Exception e) {
                    apiCallback.onError(new Gson().toJson(toErrorMessage(500)));
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                final CertificateItem certificateItem = AppUtils.getCertificateItem();
                // Network failures are not reported to Bugsnag.
                if (certificateItem != null && !(throwable instanceof SocketTimeoutException) && !(throwable instanceof SocketException) && !(throwable instanceof UnknownHostException) && !(throwable instanceof ConnectException) && !(throwable instanceof SSLException) && !(throwable instanceof SSLHandshakeException)) {
                    Bugsnag.notify(throwable, new OnErrorCallback() {
                        @Override
                        public boolean onError(Event event) {
                            // The metadata section and key come from string resources; the value
                            // is the member id from the certificate item read before notifying.
                            event.addMetadata(AppUtils.getString(R.string.app_name), AppUtils.getString(R.string.bugsnag_key), certificateItem.memberId);
                            event.setSeverity(Severity.INFO);
                            return true;
                        }
                    });
                }
                // Every failure, reported or not, reaches the caller as code 408 with the
                // connection-error text.
                apiCallback.onError(new Gson().toJson(toErrorMessage(408)));
            }
        };
        // The field is set here as well as in bindCallbacks, so both assignments store the same
        // object.
        this.callback = callback;
        return callback;
    }

    public void bindCallbacks(Call<?> call, ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
        // A fresh Callback is made per call, and each keeps the apiCallback bound with it.
        // A later bind does not redirect results of calls still pending.
        call.enqueue(this.callback = createCallback());
    }

    /**
     * Maps 408 to the connection-error text and every other code, 500 included, to the
     * service-error text; code holds the number as a string, e.g. 408 gives "408".
     */
    private ErrorMessage toErrorMessage(int code) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.code = Integer.toString(code);
        switch (code) {
            case 408:
                errorMessage.message = AppUtils.getString(R.string.connection_error);
                break;
            case 500:
                errorMessage.message = AppUtils.getString(R.string.service_error);
                break;
            default:
                errorMessage.message = AppUtils.getString(R.string.service_error);
                break;
        }
        return errorMessage;
    }
}
