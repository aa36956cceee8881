/*
 * Keeps one process-wide listener on a user's Firebase Realtime Database message list for the
 * online service chat. It turns new entries into events, saved messages and notifications. init
 * must run before getInstance. start attaches to im/<uid>/messages and records the session, order,
 * product and start time, and stop clears these and detaches. onChildAdded drops entries older
 * than the start time, routes custom messages to handleSystemMessage, applies leave-to-online
 * signals, and saves the remaining incoming messages. sendMessage pushes outgoing messages to the
 * same list.
 */
package tw.com.zalrirex.shopping.im;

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
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;

import config.DisplayConfig;

import app.event.FirebaseMessageEvent;
import app.event.IMSystemMessageEvent;
import app.event.SignalEvent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;

import logging.Logger;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.OnlineServiceActivity;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.api.model.IMSystemMessage;

import app.util2.AppUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class ImManager implements com.google.firebase.database.ChildEventListener {
    /**
     * Set by init and replaced by each later call; getInstance throws until init has run.
     */
    private static ImManager instance;
    private Context context;
    private DatabaseReference reference;
    private String orderNo = "";
    private String productNo = "";
    private String sessionId;
    /**
     * Timestamp given to start; children whose timestamp is earlier are ignored, so the history
     * the database replays on attach is skipped.
     */
    private long startTime;

    ImManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static ImManager getInstance() {
        ImManager instance = ImManager.instance;
        if (instance == null) throw new RuntimeException("Should call init first");
        return instance;
    }

    public static void init(Context context) {
        instance = new ImManager(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showOreoNotification(String message, String orderNo, String productNo) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationChannel channel = new NotificationChannel(AppUtils.getString(R.string.default_notification_channel_id),
                AppUtils.getString(R.string.online_service), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setShowBadge(true);
        channel.setLightColor(Color.RED);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, OnlineServiceActivity.class);
        // An order number takes precedence; a product number is passed only when no order number
        // is set.
        if (orderNo != null && !orderNo.isEmpty()) {
            intent.putExtra("orderNo", orderNo);
        } else if (productNo != null && !productNo.isEmpty()) {
            intent.putExtra("productNo", productNo);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context, AppUtils.getString(R.string.default_notification_channel_id))
                .setLargeIcon(icon)
                .setTicker(message)
                .setSmallIcon(R.mipmap.ic_push_message)
                .setContentTitle(AppUtils.getString(R.string.online_service_notification_title))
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
            // Fixed id 6261, separate from push notifications, so a new chat message replaces the
            // previous chat notification.
            notificationManager.notify(6261, notification);
        }
    }

    private void showNotification(String message, String orderNo, String productNo, String identifier) {
        // A message whose key is already in the cached messages was saved earlier, so it is not
        // notified twice.
        if (!TextUtils.isEmpty(identifier)) {
            for (ChatMessage chatMessage : AppUtils.getMessageCache().messages) {
                if (TextUtils.equals(chatMessage.identifierKey, identifier)) {
                    return;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showOreoNotification(message, orderNo, productNo);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_push_message)
                    .setContentTitle(AppUtils.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true);
            Intent intent = new Intent(context, OnlineServiceActivity.class);
            if (orderNo != null && !orderNo.isEmpty()) {
                intent.putExtra("orderNo", orderNo);
            } else if (productNo != null && !productNo.isEmpty()) {
                intent.putExtra("productNo", productNo);
            }
            // Adds OnlineServiceActivity's declared parent activities beneath it, so Back from the
            // notification leads into the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(OnlineServiceActivity.class);
            stackBuilder.addNextIntent(intent);
            // FLAG_UPDATE_CURRENT with request code 0 lets a later notification overwrite the
            // extras of the earlier pending intent.
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(6261, builder.build());
            }
        }
    }

    /**
     * Parses the message's desc field as JSON into an IMSystemMessage and acts on its type. A null
     * message or empty desc does nothing, unknown types are ignored, and parse errors are only
     * logged.
     */
    private void handleSystemMessage(String sender, Date date, FirebaseMessage message, String identifier) {
        if (message == null || TextUtils.isEmpty(message.desc)) return;
        try {
            IMSystemMessage systemMessage = new com.google.gson.Gson().fromJson(message.desc, new com.google.gson.reflect.TypeToken<IMSystemMessage>() {}.getType());
            if (systemMessage != null) {
                switch (systemMessage.type) {
                    // Type 1 notifies only when the chat is not ready, then falls through to the
                    // same event posting as types 2 and 8.
                    case 1:
                        if (!ImHelper.getReady()) {
                            showNotification(systemMessage.msg, orderNo, productNo, identifier);
                        }
                    case 2: // pass through
                    case 8: // pass through
                        ImHelper.handleIncoming(new IMSystemMessageEvent(systemMessage, sender, date));
                        break;
                    case 4: // pass through
                    // Types 4 and 6 mark the service online and end the session with false before
                    // posting the event.
                    case 6:
                        ImHelper.setOnline(true);
                        ImHelper.logoutSession(false);
                        ImHelper.handleIncoming(new IMSystemMessageEvent(systemMessage, sender, date));
                        break;
                    // Type 3 only updates the displayed service name and ignores an empty one.
                    case 3:
                        if (!TextUtils.isEmpty(systemMessage.serviceName)) {
                            DisplayConfig.serviceName = systemMessage.serviceName;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Logger.error("zalrirex-im", "systemMessage Exception: " + e.toString());
        }
    }

    /**
     * Returns the child with the given name under the root of the default storage bucket.
     */
    static com.google.firebase.storage.StorageReference getStorageRef(String name) {
        return FirebaseStorage.getInstance().getReference().child(name);
    }

    @Override
    public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildName) {
        // Null when the snapshot holds no value, and such children are skipped.
        FirebaseMessage firebaseMessage = dataSnapshot.getValue(FirebaseMessage.class);
        if (firebaseMessage == null) return;
        if (startTime > firebaseMessage.timestamp())
            return; // only handle message sent after start
        String key = dataSnapshot.getKey();
        switch (firebaseMessage.type) {
            case FirebaseMessage.TYPE_CUSTOM:
                handleSystemMessage(firebaseMessage.sender, new Date(firebaseMessage.timestamp()),
                        firebaseMessage, key);
                break;
            // Leave-to-online takes message as the service name and sender as the service sender,
            // each only when non-empty, then posts a SignalEvent.
            case FirebaseMessage.TYPE_LEAVE_TO_ONLINE:
                String message = firebaseMessage.message;
                if (null != message && !message.isEmpty()) {
                    DisplayConfig.serviceName = firebaseMessage.message;
                }
                String sender = firebaseMessage.sender;
                if (null != sender && !sender.isEmpty()) {
                    ImHelper.setServiceSender(firebaseMessage.sender);
                }
                new SignalEvent().postEvent();
                break;
            default:
                // Together with the next check, this lets only messages from others that have
                // putMessage set to true go on.
                if (!firebaseMessage.isSelf() && !firebaseMessage.putMessage) return;
                if (firebaseMessage.isSelf())
                    return; // Don't show notification for own messages.
                // Notifies only when the chat is neither ready nor in leave mode; the message is
                // saved and posted either way.
                if (!ImHelper.getReady() && !ImHelper.getLeaveMode()) {
                    ChatMessage firebaseTransform = ImHelper.fromFirebaseMessage(firebaseMessage, key);
                    showNotification(firebaseTransform.message, orderNo, productNo, key);

                }

                // Save Online Service Message
                ChatMessage firebaseTransform = ImHelper.fromFirebaseMessage(firebaseMessage, key);
                // Stamps the current service name, or an empty string when none is set.
                firebaseTransform.serviceName = null != DisplayConfig.serviceName && !DisplayConfig.serviceName.isEmpty() ? DisplayConfig.serviceName : "";
                AppUtils.saveMessage(firebaseTransform);

                // Posts the message paired with its database key as a FirebaseMessageEvent.
                new FirebaseMessageEvent(androidx.core.util.Pair.create(firebaseMessage, key))
                        .postEventUnlessSilent(false);
                break;
        }
    }

    void sendMessage(FirebaseMessage message, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        // Does nothing until start has set a reference, or when the text is blank after trimming;
        // push() stores the message under a newly generated key.
        if (reference == null) return;
        if (TextUtils.isEmpty(message.message.trim())) return;
        reference.push().setValue(message).addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    String getSessionId() {
        return sessionId;
    }

    public void start(String uid, String sessionId, String orderNo, String productNo, long timestamp) {
        // Calling stop first detaches the listener from any previous reference, so only one list
        // is listened to at a time.
        stop();
        this.sessionId = sessionId;
        this.orderNo = orderNo;
        this.productNo = productNo;
        reference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("im").child(uid).child("messages");
        reference.addChildEventListener(this);
        startTime = timestamp;
    }

    public void stop() {
        // Resets the session fields and sets startTime to 0, which no longer filters any
        // timestamp; the reference itself is kept.
        sessionId = "";
        orderNo = "";
        productNo = "";
        startTime = 0;
        if (reference != null) reference.removeEventListener(this);
    }

    // unused callbacks
    @Override
    public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
    }
}
