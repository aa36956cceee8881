/*
 * Each instance builds its PushService once, from the application context's authenticated client,
 * and every execute call sends one token through it.
 */
package push;

import api.error.ApiErrorHandler;

import app.api.PushService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.PushDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Registers this device's FCM token for the member's pushes (POST v1/apppush/UserRegister).
 */
public class FcmTokenApi extends ApiErrorHandler {
    private PushService pushService;

    public FcmTokenApi() {
        pushService = (new ApiClientProvider(ZalrirexApplication.getAppContext())).authClient().create(PushService.class);
    }

    public void execute(String token, ApiCallback callback) {
        // The dto carries only DeviceToken, and the token is passed on as given, unchecked for
        // null or empty.
        PushDto dto = new PushDto();
        dto.DeviceToken = token;
        bindCallbacks(pushService.registerPush(dto), callback);
    }
}
