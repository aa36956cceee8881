/*
 * Turns each incoming push that carries a "url" data entry into a notification that opens
 * MainActivity with that url, posted alongside a group summary, and saves refreshed push tokens
 * through AuthManager. Pushes whose parsed link is a customer-service link are dropped while the
 * stored in_online_service flag is true. Hilt fills both injected fields before the messaging
 * callbacks use them.
 */
package com.zalrirex.shopping.data.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import auth.AuthManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalrirex.shopping.MainActivity
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import datastore.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import route.CustomerServiceType
import route.UrlParser

@AndroidEntryPoint(FirebaseMessagingService::class)
class FcmService : Hilt_FcmService() {

    @Inject lateinit var authManager: AuthManager

    @Inject lateinit var dataStoreRepository: DataStoreRepository

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // A push without a "url" data entry produces no notification at all, even if it has a
        // title and body.
        val url = message.data["url"] ?: return
        val link = UrlParser.parse(url)
        // Customer service pushes are not shown while the online service screen is open.
        if (link.type == CustomerServiceType.CUSTOMER_SERVICE &&
            dataStoreRepository.getBoolean("in_online_service", false)
        )
            return

        // The message id's hash gives each push its own notification id and PendingIntent request
        // code, so FLAG_UPDATE_CURRENT does not overwrite an earlier push's url extra; pushes with
        // no id all share 0 and replace one another.
        val requestCode = message.messageId?.hashCode() ?: 0
        val notification = NotificationCompat.Builder(applicationContext, "zalrirex")
            .setSmallIcon(R.drawable.logo_notification)
            .setColor(ContextCompat.getColor(this, R.color.black))
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    requestCode,
                    Intent(this, MainActivity::class.java).putExtra("url", url),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle())
            .setOnlyAlertOnce(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(4)
            .setContentTitle(message.notification?.title ?: "")
            .setContentText(message.notification?.body ?: "")
            .setGroup("zalrirex")
            .build()

        // Summary notification that groups all pushes under one entry.
        val summaryNotification = NotificationCompat.Builder(applicationContext, "zalrirex")
            .setSmallIcon(R.drawable.logo_notification)
            .setColor(ContextCompat.getColor(this, R.color.black))
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle())
            .setOnlyAlertOnce(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(4)
            .setGroup("zalrirex")
            .setGroupSummary(true)
            .build()

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and later a notification posted to a channel that does not exist is not shown,
        // so the channel is created first; recreating an existing channel does not reset the
        // user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "zalrirex", getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH,
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(requestCode, notification)
        // The summary always uses the fixed id 626, so each push replaces the same summary instead
        // of adding another.
        notificationManager.notify(
            626,
            summaryNotification,
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Saving the token may do I/O, so it runs on the IO dispatcher; runCatching discards any
        // failure, so a token that fails to save is not retried here.
        GlobalScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                authManager.saveFcmToken(token)
            }
        }
    }

    companion object
}
