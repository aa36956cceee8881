/*
 * Keeps the state of one chat session in static fields and connects the chat screen to ImManager.
 * Outgoing text and images go through ImManager.sendMessage, and each result comes back to the
 * screen as a posted event such as SortEvent, StatusEvent or IndexTextEvent. login stores the
 * IMLoginModel and starts ImManager. logoutSession ends the session, clears the shared fields and
 * stops ImManager. Incoming system events are held in a queue while the ready flag is false, and
 * setReady(true) posts them. The remaining helpers build ChatMessage and LeaveMessageDto objects
 * for the chat list and for leave messages.
 */
package tw.com.zalrirex.shopping.im;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import app.util2.AppUtils;
import app.util2.DateUtils;

import app.event.IMSystemMessageEvent;
import app.event.IndexTextEvent;
import app.event.PositionEvent;
import app.event.SortEvent;
import app.event.StatusEvent;
import app.event.ToggleTextEvent;
import app.event.TypeEvent;

import repository.LeaveMessageRepository;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.api.model.IMLoginModel;
import tw.com.zalrirex.shopping.api.model.IMSystemMessage;
import tw.com.zalrirex.shopping.api.model.LeaveMessageDto;
import tw.com.zalrirex.shopping.api.model.OnlineServiceOrderInfo;
import tw.com.zalrirex.shopping.api.model.OnlineServiceProductInfo;
import tw.com.zalrirex.shopping.enum_package.ChatItemType;
import tw.com.zalrirex.shopping.enum_package.ContentType;
import tw.com.zalrirex.shopping.enum_package.ResultStatus;

import config.DisplayConfig;

/**
 * Every member is static, so each caller reads and writes the same session fields and the same
 * pending queue.
 */
public class ImHelper {

    /**
     * Starts as true, so handleIncoming posts events at once until someone calls setReady(false).
     */
    private static boolean ready = true;
    private static boolean leaveMode = false;
    private static String identifier = "";
    private static String serviceSender = "";
    private static boolean online = false;
    /**
     * Holds the events that handleIncoming received while ready was false. setReady(true) and
     * clearPending empty it, and reset replaces it with a new list.
     */
    private static ArrayList<IMSystemMessageEvent> pendingItems = new ArrayList<>();
    private static ImageUploadCallback imageListener = null;
    /**
     * Set by login and set back to null by logoutSession and reset. uploadImage treats null the
     * same way as leave mode.
     */
    private static IMLoginModel loginModel;

    public static boolean getLeaveMode() {
        return leaveMode;
    }

    public static void setLeaveMode(boolean mode) {
        leaveMode = mode;
    }

    /**
     * Setting false only changes the flag and posts nothing. Setting true flushes the queue in the
     * order the events arrived.
     */
    public static void setReady(boolean isReady) {
        ready = isReady;
        if (ready) {
            // A new list is swapped in before posting. If a handler calls setReady(false) and more
            // events arrive during the loop, they go into the new list, and the list being
            // iterated is never changed.
            ArrayList<IMSystemMessageEvent> items = pendingItems;
            pendingItems = new ArrayList<>();
            for (IMSystemMessageEvent item : items) {
                item.postEvent();
            }
        }
    }

    public static boolean getReady() {
        return ready;
    }

    public static void setOnline(boolean isOnline) {
        online = isOnline;
    }

    public static boolean getOnline() {
        return online;
    }

    public static void setServiceSender(String sender) {
        serviceSender = sender;
    }

    public static IMLoginModel getLoginModel() {
        return loginModel;
    }

    /**
     * The result comes back asynchronously as a SortEvent for the same position with the non-leave
     * flag false. On failure the event carries an empty string instead of imgUrl.
     */
    public static void sendImage(int position, String imgUrl) {
        FirebaseMessage firebaseMessage = new FirebaseMessage(FirebaseMessage.TYPE_IMAGE, imgUrl);
        ImManager.getInstance().sendMessage(firebaseMessage,
        new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                new SortEvent(position, imgUrl, ContentType.IMAGE, ResultStatus.SUCCESS, false).postEvent();
            }
        },
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                new SortEvent(position, "", ContentType.IMAGE, ResultStatus.FAIL, false).postEvent();
            }
        });
    }

    /**
     * Unless this is a leave message, a non-empty text is first echoed to the screen with
     * ToggleTextEvent(text, false) before the send starts. On success in leave mode, PositionEvent
     * is posted before the SortEvent flagged true. Outside leave mode, disableAutoReply adds
     * StatusEvent(TRUE) only after a successful send.
     */
    public static void sendText(final int position, String message, final String text, final boolean isLeaveMsg, final boolean disableAutoReply) {
        if (!isLeaveMsg) {
            if (!TextUtils.isEmpty(text)) {
                new ToggleTextEvent(text, false).postEvent();
            }
        }

        // An empty or null text skips only the echo above; it is still passed to sendMessage.
        FirebaseMessage firebaseMessage = new FirebaseMessage(FirebaseMessage.TYPE_TEXT, text);
        ImManager.getInstance().sendMessage(firebaseMessage,
        new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                if (isLeaveMsg) {
                    new PositionEvent(position).postEvent();
                    new SortEvent(position, text, ContentType.TEXT, ResultStatus.SUCCESS, true).postEvent();
                } else {
                    new SortEvent(position, text, ContentType.TEXT, ResultStatus.SUCCESS, false).postEvent();

                    if (disableAutoReply) {
                        new StatusEvent(Boolean.TRUE).postEvent();
                    }
                }
            }
        },
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed send is reported in both modes.
                if (!isLeaveMsg) {
                    new SortEvent(position, text, ContentType.TEXT, ResultStatus.FAIL, false).postEvent();
                } else {
                    new SortEvent(position, text, ContentType.TEXT, ResultStatus.FAIL, true).postEvent();
                }
            }
        });
    }

    /**
     * Works in two steps. First lastText is sent. Only if that succeeds and serviceSender is
     * non-empty is message sent as a second message, 100 ms later, under serviceSender. Failures
     * at either step post nothing, and the second step never reports a failure back to the caller.
     */
    public static void sendServiceText(final String lastText, String message, final boolean putMessage, final boolean disableAutoReply) {
        FirebaseMessage firebaseMessage = new FirebaseMessage(FirebaseMessage.TYPE_TEXT, lastText);
        ImManager.getInstance().sendMessage(firebaseMessage,
        new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                if (putMessage) {
                    // putMessage echoes lastText only after it was sent, unlike sendText, which
                    // echoes before sending.
                    new ToggleTextEvent(lastText, true).postEvent();
                }

                if (serviceSender != null && !serviceSender.isEmpty()) {
                    // The no-argument Handler binds to the Looper of the thread running this
                    // success callback. That thread must have a Looper, or the constructor throws.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseMessage firebaseMessage = new FirebaseMessage(FirebaseMessage.TYPE_TEXT, message);
                                // isRealCS "0" marks the reply as coming from the assistant.
                                // fromFirebaseMessage then labels it with
                                // online_service_assistant_name.
                                firebaseMessage.sender = serviceSender;
                                firebaseMessage.putMessage = putMessage;
                                firebaseMessage.isRealCS = "0";

                                ImManager.getInstance().sendMessage(firebaseMessage,
                                new OnSuccessListener() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        if (disableAutoReply) {
                                            new StatusEvent(Boolean.TRUE).postEvent();
                                        }
                                    }
                                },
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Do nothing
                                    }
                                });
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }, 100);
                }
            }
        },
        new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Do nothing
            }
        });
    }

    /**
     * Any type other than text or image leaves elemType at the ChatMessage default. createTime is
     * the moment of conversion, not when the message was sent, and the status is always SUCCESS.
     */
    public static ChatMessage fromFirebaseMessage(FirebaseMessage msg, String identifierKey) {
        ChatMessage chatMsg = new ChatMessage();

        if (msg.type == FirebaseMessage.TYPE_TEXT) {
            chatMsg.elemType = ContentType.TEXT;
        } else if (msg.type == FirebaseMessage.TYPE_IMAGE) {
            chatMsg.elemType = ContentType.IMAGE;
        }

        chatMsg.message = msg.message;
        chatMsg.createTime = DateUtils.nowDateTime();
        chatMsg.isSelf = msg.isSelf();
        chatMsg.messageStatusEnum = ResultStatus.SUCCESS;
        chatMsg.identifierKey = identifierKey;
        // A null or non-"0" isRealCS falls back to DisplayConfig.serviceName.
        chatMsg.serviceName = (msg.isRealCS != null && msg.isRealCS.equals("0"))
                ? AppUtils.getString(R.string.online_service_assistant_name)
                : DisplayConfig.serviceName;

        return chatMsg;
    }

    /**
     * loginModel must be non-null, because its identifier is read at once. The model and
     * identifier are stored before ImManager starts, so getLoginModel and getIdentifier already
     * reflect the new session when start runs. TypeEvent is posted only when postTypeEvent is
     * true.
     */
    public static void login(final IMLoginModel loginModel, boolean postTypeEvent) {
        ImHelper.loginModel = loginModel;
        identifier = loginModel.identifier;

        ImManager.getInstance().start(loginModel.sig,
                loginModel.identifier,
                loginModel.currentOrderNo,
                loginModel.currentProductNo,
                loginModel.timestamp);

        if (postTypeEvent) {
            new TypeEvent(loginModel.id).postEvent();
        }
    }

    public static void logout() {
        logoutSession(true);
    }

    /**
     * endSession runs only when a model is stored and c2cLeaveMessage is true. It must read
     * loginModel.id before the model is set to null. The cleanup after the if block runs even when
     * no one is logged in. The ready, leaveMode and online flags are left unchanged.
     */
    public static void logoutSession(boolean c2cLeaveMessage) {
        if (loginModel != null) {
            if (c2cLeaveMessage) {
                new LeaveMessageRepository().endSession(loginModel.id);
            }

            loginModel = null;
        }

        identifier = "";
        serviceSender = "";
        // Queued events are dropped, not posted, so a later setReady(true) will not replay the old
        // session's events.
        clearPending();
        AppUtils.clearMessages();
        ImManager.getInstance().stop();
    }

    /**
     * While ready is false, events are queued and not posted; setReady(true) posts them. Type 1
     * system messages are also persisted at once through AppUtils.saveMessage, stamped with the
     * current time and with msgEvent.code as the sender. When ready is true, nothing is queued or
     * saved.
     */
    public static void handleIncoming(IMSystemMessageEvent msgEvent) {
        if (ready) {
            msgEvent.postEvent();
        } else {
            pendingItems.add(msgEvent);

            // In this branch msgEvent.data must be non-null, because its type is read.
            IMSystemMessage sysMessage = msgEvent.data;
            if (sysMessage.type == 1) {
                AppUtils.saveMessage(sendTextMessage(msgEvent.code, sysMessage.serviceName, sysMessage.msg));
            }
        }
    }

    /**
     * Empties the existing list in place, whereas reset replaces it with a new one.
     */
    public static void clearPending() {
        pendingItems.clear();
    }

    public static String getSessionId() {
        return ImManager.getInstance().getSessionId();
    }

    public static String getIdentifier() {
        return identifier;
    }

    /**
     * Once the flag is cleared on a stored model, uploadImage sends later images live instead of
     * posting IndexTextEvent.
     */
    public static void clearLeaveMsgFlag() {
        if (loginModel != null) {
            loginModel.isLeaveMsg = false;
        }
    }

    /**
     * isWithPeople chooses between the ANSWER_WITH_PEOPLE and ANSWER item types. sendUser and
     * identifierKey are left unset.
     */
    public static ChatMessage buildAnswerMessage(String message, boolean isWithPeople) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = message;
        chatMessage.createTime = DateUtils.nowDateTime();
        chatMessage.elemType = ContentType.TEXT;
        chatMessage.isSelf = false;
        chatMessage.messageTypeEnum = isWithPeople ? ChatItemType.ANSWER_WITH_PEOPLE : ChatItemType.ANSWER;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.serviceName = AppUtils.getString(R.string.online_service_assistant_name);

        return chatMessage;
    }

    /**
     * Stamps the current time and delegates, so both FAQ builders produce the same fields.
     */
    public static ChatMessage buildFaqMessage(String question, String answer) {
        return buildFaqMessageAt(question, DateUtils.nowDateTime(), answer);
    }

    /**
     * The question becomes the visible message, and the answer is kept separately in
     * assistantServiceText.
     */
    public static ChatMessage buildFaqMessageAt(String question, String createTime, String answer) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = question;
        chatMessage.messageTypeEnum = ChatItemType.FAQ;
        chatMessage.elemType = ContentType.TEXT;
        chatMessage.isSelf = false;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.createTime = createTime;
        chatMessage.assistantServiceText = answer;
        chatMessage.serviceName = AppUtils.getString(R.string.online_service_assistant_name);

        return chatMessage;
    }

    /**
     * Gives the same item type as buildAnswerMessage(content, true), but also fills question with
     * title.
     */
    public static ChatMessage buildQuestionMessage(String title, String content) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.question = title;
        chatMessage.message = content;
        chatMessage.createTime = DateUtils.nowDateTime();
        chatMessage.elemType = ContentType.TEXT;
        chatMessage.isSelf = false;
        chatMessage.messageTypeEnum = ChatItemType.ANSWER_WITH_PEOPLE;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.serviceName = AppUtils.getString(R.string.online_service_assistant_name);
        return chatMessage;
    }

    /**
     * The formatted time text is the visible message. createTime is still the current time, and
     * isSelf and the status stay at their defaults.
     */
    public static ChatMessage buildTimeMessage(String formatTime) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = formatTime;
        chatMessage.elemType = ContentType.CUSTOM;
        chatMessage.messageTypeEnum = ChatItemType.TIME;
        chatMessage.createTime = DateUtils.nowDateTime();

        return chatMessage;
    }

    /**
     * Only builds the message and sends nothing. handleIncoming uses it to persist type 1 system
     * messages.
     */
    public static ChatMessage sendTextMessage(String identifier, String serviceName, String content) {
        return buildTextMessageAt(identifier, serviceName, content, DateUtils.nowDateTime());
    }

    /**
     * The identifier is stored as sendUser. All other fields are fixed for an incoming, successful
     * text message.
     */
    public static ChatMessage buildTextMessageAt(String identifier, String serviceName, String content, String createTime) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = content;
        chatMessage.elemType = ContentType.TEXT;
        chatMessage.isSelf = false;
        chatMessage.sendUser = identifier;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.createTime = createTime;
        chatMessage.serviceName = serviceName;

        return chatMessage;
    }

    /**
     * Stamps the current time and delegates to buildToastMessageAt.
     */
    public static ChatMessage buildToastMessage(String toastMessage) {
        return buildToastMessageAt(toastMessage, DateUtils.nowDateTime());
    }

    /**
     * Toasts are CUSTOM items with no sender, side or status set.
     */
    public static ChatMessage buildToastMessageAt(String toastMessage, String createTime) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = toastMessage;
        chatMessage.elemType = ContentType.CUSTOM;
        chatMessage.messageTypeEnum = ChatItemType.TOAST;
        chatMessage.createTime = createTime;

        return chatMessage;
    }

    /**
     * isSelf true puts the card on the user's side. The message is an empty string rather than
     * null, and the data travels in orderInfo.
     */
    public static ChatMessage buildOrderInfoMessage(OnlineServiceOrderInfo orderInfo) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = "";
        chatMessage.createTime = DateUtils.nowDateTime();
        chatMessage.elemType = ContentType.CUSTOM;
        chatMessage.isSelf = true;
        chatMessage.messageTypeEnum = ChatItemType.ORDER_INFO;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.orderInfo = orderInfo;

        return chatMessage;
    }

    /**
     * Same shape as buildOrderInfoMessage, but the data travels in productInfo and the type is
     * PRODUCT_INFO.
     */
    public static ChatMessage buildProductInfoMessage(OnlineServiceProductInfo productInfo) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = "";
        chatMessage.createTime = DateUtils.nowDateTime();
        chatMessage.elemType = ContentType.CUSTOM;
        chatMessage.isSelf = true;
        chatMessage.messageTypeEnum = ChatItemType.PRODUCT_INFO;
        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        chatMessage.productInfo = productInfo;

        return chatMessage;
    }

    /**
     * Unlike logoutSession, this does not end the leave-message session, does not stop ImManager
     * and does not touch the ready, leaveMode or online flags. It always returns true.
     */
    public static boolean reset() {
        identifier = "";
        serviceSender = "";
        loginModel = null;
        pendingItems = new ArrayList<>();
        AppUtils.clearMessages();
        return true;
    }

    /**
     * Runs three asynchronous stages: upload the file to storage, fetch its download URL, then
     * either hand the URL to the screen or send it as an image message. A failure at the upload,
     * the URL fetch or the send reaches listener.onError.
     */
    public static void uploadImage(final int position, String path, ImageUploadCallback listener) {
        if (listener == null)
            return;

        // The listener is also kept in a static field, but every callback below reports to the
        // listener passed for this upload. A null listener
        // returns before any upload starts.
        imageListener = listener;

        Uri file = Uri.fromFile(new File(path));
        // Every upload is tagged image/jpeg, whatever the file at path really contains.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();

        // A random UUID names each stored object, so two uploads never write to the same name.
        String imgName = UUID.randomUUID().toString();
        ImManager.getStorageRef(imgName).putFile(file, metadata)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(
                                new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(Task<Uri> task) {
                                        // A message is built only when the task succeeded. Otherwise
                                        // onError is called.
                                        if (task.isSuccessful()) {
                                            Uri downloadUri = task.getResult();
                                            FirebaseMessage firebaseMessage = new FirebaseMessage(FirebaseMessage.TYPE_IMAGE, downloadUri.toString());

                                            // 未登入或留言模式時不即時傳送，改以事件交由畫面處理
                                            if ((loginModel == null) || loginModel.isLeaveMsg) {
                                                // In this branch onImageSent is called right after
                                                // the event is posted, without any send through
                                                // ImManager.
                                                new IndexTextEvent(downloadUri.toString(), position).postEvent();
                                                listener.onImageSent(firebaseMessage);
                                            } else {
                                                ImManager.getInstance().sendMessage(firebaseMessage,
                                                new OnSuccessListener() {
                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        listener.onImageSent(firebaseMessage);
                                                    }
                                                },
                                                new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // The code is the exception's hashCode, so it
                                                        // identifies that exception object, not a kind of
                                                        // error.
                                                        listener.onError(e.hashCode(), e.getMessage());
                                                    }
                                                });
                                            }
                                        } else {
                                            // A cancelled task carries no exception.
                                            Exception e = task.getException();
                                            // When there is no exception, the listener gets code 0
                                            // and a null description.
                                            listener.onError(e != null ? e.hashCode() : 0, e != null ? e.getMessage() : null);
                                        }
                                    }
                                }
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.onError(e.hashCode(), e.getMessage());
                    }
                });
    }

    /**
     * Returns null for null or empty text. Text leave messages use msgType 2, and position is left
     * at its default.
     */
    public static LeaveMessageDto buildLeaveTextDto(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        LeaveMessageDto model = new LeaveMessageDto();
        model.msgBody = text;
        model.msgType = 2;

        return model;
    }

    /**
     * Returns null for a null or empty imgId. Image leave messages use msgType 3 and carry the
     * chat position with the image id as the body.
     */
    public static LeaveMessageDto buildLeaveImageDto(int position, String imgId) {
        if (imgId == null || imgId.isEmpty()) {
            return null;
        }

        LeaveMessageDto model = new LeaveMessageDto();
        model.position = position;
        model.msgBody = imgId;
        model.msgType = 3;

        return model;
    }

    /**
     * Receives the outcome of uploadImage: onImageSent with the image message, or onError with a
     * code taken from an exception's hashCode, or 0 when there is none.
     */
    public interface ImageUploadCallback {
        void onImageSent(FirebaseMessage msg);
        void onError(int code, String desc);
    }
}
