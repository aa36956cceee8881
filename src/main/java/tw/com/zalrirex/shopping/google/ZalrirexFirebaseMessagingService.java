/*
 * Receives Firebase Cloud Messaging data messages and shows each one as a notification that opens
 * the splash screen with the message's url as intent data. onMessageReceived requires the title,
 * content and url keys and passes them to showNotification. showNotification uses a channel-based
 * builder on Android 8.0 and later and a compat builder before that. After notifying, the service
 * refreshes a count through AppUtils and reschedules with it. New registration tokens are saved to
 * the preference store.
 */
package tw.com.zalrirex.shopping.google;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import callback.ApiCallback;

import app.event.PageEvent;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.SplashActivity;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import app.util2.AppUtils;
import app.util2.PreferenceStore;
import app.util2.ScheduleHelper;

import androidx.core.app.NotificationCompat;

public class ZalrirexFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Android 8.0+ path: it registers the shared default channel under this message's title before
     * building the notification on that channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void showOreoNotification(String title, String message, String webUrl) {
        Bitmap icon = BitmapFactory.decodeResource(ZalrirexApplication.getAppContext().getResources(), R.mipmap.ic_launcher);
        NotificationChannel channel = new NotificationChannel(AppUtils.getString(R.string.default_notification_channel_id), title, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setShowBadge(true);
        channel.setLightColor(Color.RED);
        NotificationManager notificationManager = (NotificationManager)ZalrirexApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(webUrl));
        // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_IMMUTABLE keeps the splash
        // intent and its url from being altered by whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(ZalrirexApplication.getAppContext(), AppUtils.getString(R.string.default_notification_channel_id))
                .setLargeIcon(icon)
                .setTicker(message)
                .setSmallIcon(R.mipmap.ic_push_message)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setNumber(1)
                .setWhen(System.currentTimeMillis())
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);
        Notification notification = builder.build();
        if (notificationManager != null) {
            // The fixed id 626, also used by the pre-8.0 path, makes each new push replace the
            // previous one instead of stacking.
            notificationManager.notify(626, notification);
        }
    }

    private void showNotification(String title, String message, String webUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showOreoNotification(title, message, webUrl);
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(webUrl));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // Without channels, sound, accent colour and large icon are set on each notification
            // here.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_push_message)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setColor(AppUtils.getColor(R.color.zalrirex_brown))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(626, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Check if message contains a data payload.
        String webUrl = "";
        String content = "";
        String title = "";
        if (message.getData() != null) {
            if (!message.getData().containsKey("title")) {
                return;
            } else {
                title = message.getData().get("title");
            }
            if (!message.getData().containsKey("content")) {
                return;
            } else {
                content = message.getData().get("content");
            }
            if (!message.getData().containsKey("url")) {
                return;
            } else {
                webUrl = message.getData().get("url");
            }
        }

        showNotification(title, content, webUrl);

        try {
            // Runs after the notification is shown. On success the returned count feeds
            // ScheduleHelper.schedule and a sticky PageEvent, so a subscriber that registers later
            // still receives it. Failures and exceptions are ignored.
            AppUtils.reduceCartCount(-1, new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    ScheduleHelper.schedule(getApplicationContext(), count);
                    new PageEvent(count).postStickyEvent();
                }

                @Override
                public void onFailure(String error) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // Keeps each refreshed token so it can be read back from PreferenceStore.
        super.onNewToken(token);
        PreferenceStore.Companion.saveFcmInstanceId(token);
    }
}
