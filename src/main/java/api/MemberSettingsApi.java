package api;

import api.error.ApiErrorHandler;

import app.api.UserSettingsService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * The member's settings, through the auth client: read them, switch the order push and the
 * e-newsletter (the switches report nowhere), the app's latest version, and the member's language
 * (the server takes it from the language header the client sends).
 */
public class MemberSettingsApi extends ApiErrorHandler {
    private final UserSettingsService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(UserSettingsService.class);

    public void getSettings(ApiCallback callback) {
        bindCallbacks(service.getSettings(), callback);
    }

    public void setOrderPush(boolean enabled) {
        bindCallbacks(service.updatePushOrder(enabled), new ApiCallback<ResponseBody>() {
        });
    }

    public void setEpaper(boolean enabled) {
        bindCallbacks(service.updateEpaper(enabled), new ApiCallback<ResponseBody>() {
        });
    }

    public void getVersion(ApiCallback callback) {
        bindCallbacks(service.getVersion(), callback);
    }

    /**
     * Tells the server the language just chosen, before the app restarts in it.
     */
    public void reset() {
        bindCallbacks(service.setLanguage(), new ApiCallback<ResponseBody>() {
        });
    }
}
