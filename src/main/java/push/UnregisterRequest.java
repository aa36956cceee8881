/*
 * Builds its PushService once per instance from the application context's authenticated client;
 * each unregister call sends one token's deregistration through it, reporting to the caller's
 * callback.
 */
package push;

import api.error.ApiErrorHandler;

import app.api.PushService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.PushDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Takes this device's FCM token off the member's push registration (POST v1/apppush/UserDeregister).
 */
public class UnregisterRequest extends ApiErrorHandler {
    private PushService pushService;

    public UnregisterRequest() {
        pushService = (new ApiClientProvider(ZalrirexApplication.getAppContext())).authClient().create(PushService.class);
    }

    public void unregister(String token, ApiCallback callback) {
        // Only DeviceToken is set on the dto, taken as given, so a null or empty token is not
        // caught here.
        PushDto dto = new PushDto();
        dto.DeviceToken = token;
        bindCallbacks(pushService.deregisterPush(dto), callback);
    }
}
