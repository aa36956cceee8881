/*
 * Tests of FcmService, created by Robolectric and called directly with messages built in the test.
 * A push's notification is read back from the shadow NotificationManager and its content intent is
 * started. A customer-service push is shown to be held back while the chat screen is open. A new
 * token is checked on the stub server. Each test builds its own service through service(), after
 * the app's providers are started.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrirex.shopping.data.fcm.FcmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.MessageCentre;
import tw.com.zalrirex.shopping.AccountBase;
import tw.com.zalrirex.shopping.AppRunner;

/**
 * K push: FcmService as the host runs it (the host gives the messaging events to the J
 * service; this one works when called): a push's notification opens its link in MainActivity, a
 * customer-service push waits while the chat is open, a new token is registered for the member.
 */
public class KMessagePushTest extends AccountBase {

    private static FcmService service() {
        // Providers are started before the service is created.
        AppRunner.startProviders();
        return Robolectric.buildService(FcmService.class).create().get();
    }

    private static RemoteMessage push(String id, String title, String url) {
        // The keys are the ones RemoteMessage reads for the message id, the notification title and
        // body; url travels as plain data.
        Bundle data = new Bundle();
        data.putString("google.message_id", id);
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", "Tap to see it.");
        data.putString("url", url);
        return new RemoteMessage(data);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(AppRunner.app().getSystemService(NotificationManager.class));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsLinkInMainActivity() {
        service().onMessageReceived(push("m-1", "Your parcel is on its way", "https://store.example/member/notification"));
        // The notification is looked up by the message id's hashCode, the id the service posts it
        // under.
        Notification shown = notifications().getNotification("m-1".hashCode());
        assertEquals("Your parcel is on its way", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notifications().getNotification(626));   // the group's summary

        // The PendingIntent's saved intent is started as a normal activity, so the test follows
        // what a tap on the notification would open.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Activity main = AppRunner.start(open);
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains("Shopping"), 5000));
    }

    @Test
    public void aCustomerServicePushWaitsWhileTheChatIsOpen() {
        AppRunner.signIn("rosa@example.com", "rosa1234");
        Activity chat = AppRunner.start(AppRunner.linkIntent("https://store.example/customerserviceonline"));
        // An always-false condition lets the chat screen run for the full second before the pushes
        // arrive.
        AppRunner.settle(() -> false, 1000);
        FcmService service = service();
        service.onMessageReceived(push("cs-1", "Customer service replied", "https://store.example/customerserviceonline"));
        service.onMessageReceived(push("ev-1", "Summer sale", "https://store.example/women"));
        // Only the customer-service push is held back; the sale push, received by the same
        // service, is still shown.
        assertNull(notifications().getNotification("cs-1".hashCode()));
        assertNotNull(notifications().getNotification("ev-1".hashCode()));
    }

    @Test
    public void aNewTokenIsRegisteredForTheMember() {
        AppRunner.signIn("paula@example.com", "paula123");
        String token = "token-" + System.nanoTime();
        service().onNewToken(token);
        // 3101 is the member signed in above; the token is polled for up to 5 s because it reaches
        // the server later.
        assertTrue(AppRunner.settle(() -> MessageCentre.of(AppRunner.server().state()).pushTokens(3101).contains(token), 5000));
    }
}
