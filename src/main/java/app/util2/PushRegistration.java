/*
 * Keeps the server's record of this device's FCM token in line with the push settings.
 * syncFcmToken reads the stored token and registers or unregisters it with the server. It makes a
 * call only when the PRF_FCM_INSTANCE_ID_REGISTER flag disagrees with the settings, and flips the
 * flag after the call succeeds. refreshToken saves a changed token and clears that flag, so the
 * next sync registers the token again. On each initialize, the news topic subscription is set to
 * follow the news setting.
 */
package app.util2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import push.FcmTokenApi;
import push.UnregisterRequest;

/**
 * Keeps the server-side FCM token registration in line with the notification setting
 * and handles the subscription to the news topic.
 */
public class PushRegistration {

    public static void initialize() {
        syncFcmToken();
        subscribeNewsTopic();
    }

    /**
     * Unregisters when push is off or the certificate item lacks a notification id, and registers
     * otherwise. Failures leave the flag as it was, so the same call is attempted again on the
     * next sync.
     */
    private static void syncFcmToken() {
        PreferenceStore.Companion.getFcmInstanceId(new ApiCallback<String>() {
            @Override public void onSuccess(String storedToken) {
                if (!AppUtils.isReceivePush() || AppUtils.getCertificateItem() == null || AppUtils.getCertificateItem().notificationId == null || AppUtils.getCertificateItem().notificationId.isEmpty()) {
                    // notifications off or no notification id set
                    if (Preferences.getBoolean("PRF_FCM_INSTANCE_ID_REGISTER")) {
                        new UnregisterRequest().unregister(storedToken, new ApiCallback<ResponseBody>() {
                            @Override public void onSuccess(ResponseBody response) {
                                Preferences.setBoolean("PRF_FCM_INSTANCE_ID_REGISTER", false);
                            }
                            @Override public void onFailure(String errorMsg) {}
                        });
                    }
                } else {
                    // notifications on and a notification id is set
                    if (!Preferences.getBoolean("PRF_FCM_INSTANCE_ID_REGISTER")) {
                        new FcmTokenApi().execute(storedToken, new ApiCallback<ResponseBody>() {
                            @Override public void onSuccess(ResponseBody response) {
                                Preferences.setBoolean("PRF_FCM_INSTANCE_ID_REGISTER", true);
                            }
                            @Override public void onFailure(String errorMsg) {}
                        });
                    }
                }
            }

            @Override public void onFailure(String errorMsg) {}
        });
    }

    public static void refreshToken(ApiCallback<String> callback) {
        PreferenceStore.Companion.getFcmInstanceId(new ApiCallback<String>() {
            @Override public void onFailure(String error) {
                // Store the current token and reset the registration flag
                String newToken = FirebaseInstanceId.getInstance().getToken();
                PreferenceStore.Companion.saveFcmInstanceId(newToken);
                Preferences.setBoolean("PRF_FCM_INSTANCE_ID_REGISTER", false);
                callback.onSuccess(newToken);
            }

            @Override public void onSuccess(String storedToken) {
                // If the current token differs from the stored one, the new token is saved and the
                // flag cleared. The callback still receives the stored token: stored A and current
                // B saves B but returns A.
                String newToken = FirebaseInstanceId.getInstance().getToken();
                if (storedToken != null && newToken != null && !newToken.equals(storedToken)) {
                    PreferenceStore.Companion.saveFcmInstanceId(newToken);
                    Preferences.setBoolean("PRF_FCM_INSTANCE_ID_REGISTER", false);
                }
                callback.onSuccess(storedToken);
            }
        });
    }

    /**
     * Subscribes to or unsubscribes from the news_android topic to match the setting. Neither call
     * waits for its result.
     */
    private static void subscribeNewsTopic() {
        if (AppUtils.isNewsNotificationEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic("news_android");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news_android");
        }
    }
}
