/*
 * Builds a chat screen in code: an input bar pinned to the bottom and a list above it that shows
 * every entry of one shared `messages` list. Public methods append, replace or remove entries,
 * then notify the adapter and usually scroll to the last row; most new rows are also passed to
 * `AppUtils.saveMessage`. `formatTime` and `prevDate` together decide when a time-separator row is
 * inserted: one appears when a message is at least five minutes after the last separator. Row
 * click listeners capture the bound position and either resend through `ImHelper` or post
 * `TabEvent`, `QuantityEvent` or `LeaveQAMessageEvent`. Server history is converted to
 * `ChatMessage` items and then shown through `setHistoryData`.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.event.ErrorEvent;
import app.event.LeaveQAMessageEvent;
import app.event.QuantityEvent;
import app.event.TabEvent;

import app.order.view.AskInputView;
import app.dialog.HorizontalZoomDialog;
import app.navigation.ClickThrottle;
import config.DisplayConfig;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AiInfoModel;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.api.model.IMHistoryModel;
import tw.com.zalrirex.shopping.api.model.IMSystemMessage;
import tw.com.zalrirex.shopping.api.model.LeaveQAMessageDto;
import tw.com.zalrirex.shopping.api.model.OnlineServiceOrderInfo;
import tw.com.zalrirex.shopping.api.model.OnlineServiceProductInfo;
import tw.com.zalrirex.shopping.contain_view.custom_view.MessageSystemTypeView;
import tw.com.zalrirex.shopping.contain_view.custom_view.MessageTypeView;
import tw.com.zalrirex.shopping.enum_package.ChatItemType;
import tw.com.zalrirex.shopping.enum_package.ContentType;
import tw.com.zalrirex.shopping.enum_package.ResultStatus;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import tw.com.zalrirex.shopping.im.FirebaseMessage;
import tw.com.zalrirex.shopping.im.ImHelper;

/**
 * Holds both the view tree and the message state, so every method runs against the same `messages`
 * list and the same adapter.
 */
public class ChatRoomLayout extends RelativeLayout {

    private RelativeLayout inputContainer;
    private ZalrirexRecyclerView recyclerView;
    private AskInputView askInputView;
    private ChatRoomAdapter adapter;
    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * `serviceName` fills in the name on incoming messages that lack one. The order and product
     * numbers start empty and are passed to each card when it is bound.
     */
    private String serviceName, currentOrderNo = "", currentProductNo = "";
    /**
     * Both flags are read only when a row is bound, so changing them affects a row only after it
     * is rebound.
     */
    private boolean isFromOrderList = false, canOnlineIm = true;
    /**
     * Backs the adapter directly, so every add, set or remove must be followed by the matching
     * notify call. Listeners reach entries by index, which is why each one rechecks `position <
     * messages.size()` first.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Time of the last separator or reset point; `formatTime` compares each new time against this
     * value plus five minutes.
     */
    private Date prevDate = new Date();

    /**
     * The constructor with `AttributeSet` is the one used for inflation from XML. All child views
     * and the adapter exist as soon as it returns.
     */
    public ChatRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Has a single view type: each row inflates one layout that holds both a message view and a
     * system view, and binding decides which of the two is visible.
     */
    public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * A CUSTOM row first hides both views and then shows one. TIME and TOAST use the system
         * view; ORDER_INFO and PRODUCT_INFO use the message view, but only when their info object
         * is non-null, otherwise the row stays empty. Any other type always shows the message view
         * and picks FAQ, answered, plain text or image rendering. Any exception is swallowed, so
         * the row keeps whatever state it had reached.
         */
        @Override
        public void onBindViewHolder(ChatViewHolder holder, final int position) {
            try {
                if (messages.get(position).elemType == ContentType.CUSTOM) {
                    holder.messageView.setVisibility(View.GONE);
                    holder.systemView.setVisibility(View.GONE);

                    // The name is set only for messages not sent by the user. Passing null for the
                    // user's own messages also clears a name left on a recycled view.
                    holder.messageView.setServiceName(messages.get(position).isSelf == false ? messages.get(position).serviceName : null);

                    if (messages.get(position).messageTypeEnum == ChatItemType.TIME) {
                        holder.systemView.setVisibility(View.VISIBLE);
                        holder.systemView.setTime(messages.get(position).message);
                    } else if (messages.get(position).messageTypeEnum == ChatItemType.TOAST) {
                        holder.systemView.setVisibility(View.VISIBLE);
                        holder.systemView.setToast(messages.get(position).message);
                    } else if (messages.get(position).messageTypeEnum == ChatItemType.ORDER_INFO && messages.get(position).orderInfo != null) {
                        holder.messageView.setVisibility(View.VISIBLE);
                        holder.messageView.setLeftMode(messages.get(position).isSelf == false);
                        holder.messageView.showOrder(currentOrderNo, messages.get(position).orderInfo, isFromOrderList);
                    } else if (messages.get(position).messageTypeEnum == ChatItemType.PRODUCT_INFO && messages.get(position).productInfo != null) {
                        holder.messageView.setVisibility(View.VISIBLE);
                        holder.messageView.setLeftMode(messages.get(position).isSelf == false);
                        holder.messageView.showProduct(currentProductNo, messages.get(position).productInfo);
                    }
                } else {
                    holder.messageView.setVisibility(View.VISIBLE);
                    holder.systemView.setVisibility(View.GONE);

                    holder.messageView.setServiceName(messages.get(position).isSelf == false ? messages.get(position).serviceName : null);
                    holder.messageView.setLeftMode(messages.get(position).isSelf == false);

                    if (messages.get(position).elemType == ContentType.TEXT) {
                        if (messages.get(position).messageTypeEnum == ChatItemType.FAQ) {
                            // The third argument is the negation of `isAnswered`. After a transfer
                            // click sets that flag, the next bind of this row passes false.
                            holder.messageView.showTransfer(messages.get(position).assistantServiceText, messages.get(position).message, messages.get(position).isAnswered ? false : true, canOnlineIm);
                            // A new listener is made on every bind, so its captured position
                            // follows the row after a rebind such as the range change in
                            // `removeMessage`.
                            holder.messageView.setTransferOnClickListener(new TransferClickListener(position));
                        } else {
                            if (messages.get(position).messageTypeEnum == ChatItemType.ANSWER_WITH_PEOPLE) {
                                holder.messageView.showAnswered(messages.get(position), canOnlineIm);
                                holder.messageView.setAnsweredListeners(new AnsweredClickListener(position), new AnswerWithPeopleClickListener(position));
                            } else {
                                holder.messageView.setText(messages.get(position).message);
                                // Plain text rows show their send status. The exclamation icon
                                // only triggers a resend when that status is FAIL.
                                holder.messageView.setTextFail(messages.get(position).messageStatusEnum);
                                holder.messageView.setExclamationImageViewOnClickListener(new RetryClickListener(position));
                            }

                            // Only non-FAQ text rows get the copy-on-long-press listener.
                            holder.messageView.setOnLongClickListener(new CopyLongClickListener(position));
                        }
                    } else if (messages.get(position).elemType == ContentType.IMAGE) {
                        // The image row gets its own position, the image string, the sender and
                        // the status. `ImageClickListener` uses the sender and status to decide
                        // whether a tap opens the viewer.
                        holder.messageView.showImage(position, messages.get(position).message, messages.get(position).sendUser, messages.get(position).messageStatusEnum);
                        holder.messageView.setImageOnClickListener(new ImageClickListener(position));
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the root's XML layout params are not applied. The
            // holder below sets params on the two child views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_room_list_design, null);
            return new ChatViewHolder(view);
        }

        public class ChatViewHolder extends RecyclerView.ViewHolder {

            private MessageTypeView messageView;
            private MessageSystemTypeView systemView;

            public ChatViewHolder(View itemView) {
                super(itemView);

                messageView = itemView.findViewById(R.id.chat_room_message_type_view);
                RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Message rows get 10dp above and below. System rows keep zero margin, which keeps
                // time and toast lines tight.
                messageParams.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
                messageView.setLayoutParams(messageParams);

                systemView = itemView.findViewById(R.id.chat_room_message_system_type_view);
                RelativeLayout.LayoutParams systemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                systemView.setLayoutParams(systemParams);
            }
        }
    }

    /**
     * Opens a full-screen zoom dialog for one image. This happens only when the position is still
     * in range, the row has a null or empty `sendUser`, and its status is SUCCESS. Rows from
     * `replaceWithImage` and server history are built here without setting `sendUser`.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (position < messages.size() && (messages.get(position).sendUser == null || messages.get(position).sendUser.isEmpty()) && messages.get(position).messageStatusEnum == ResultStatus.SUCCESS) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(messages.get(position).message);
                    // The dialog gets a one-item list, so after `showDialog` it is reset to no
                    // zoom and page 0.
                    HorizontalZoomDialog zoomDialog = new HorizontalZoomDialog(getContext(), R.style.FullHeightDialog);
                    zoomDialog.setImages(images);
                    zoomDialog.showDialog(getContext());
                    zoomDialog.resetZoom();
                    zoomDialog.scrollToPage(0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the row's message text to the system clipboard with the label "message" and shows a
     * confirmation toast.
     */
    private class CopyLongClickListener implements View.OnLongClickListener {

        private int position;

        public CopyLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                if (position < messages.size()) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("message", messages.get(position).message);
                    clipboard.setPrimaryClip(clip);

                    ToastHelper.show(AppUtils.getString(R.string.copy));
                }
            } catch (Exception e) {
            }

            // Returning false leaves the long press unconsumed, so other long-click handling on
            // the view still runs.
            return false;
        }
    }

    /**
     * Resends a text row whose status is FAIL, at most as often as `ClickThrottle.allowSlowClick`
     * permits, and only when an IM identifier is available.
     */
    private class RetryClickListener implements View.OnClickListener {

        private int position;

        public RetryClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (ClickThrottle.allowSlowClick() && position < messages.size() && messages.get(position).messageStatusEnum == ResultStatus.FAIL) {
                    String identifier = ImHelper.getIdentifier();
                    if (identifier != null && !identifier.isEmpty()) {
                        // Unlike `sendTextMessage`, which passes `messages.size()` and false, this
                        // passes the existing row index and true for the fourth argument.
                        ImHelper.sendText(position, identifier, messages.get(position).message, true, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the row's `isAnswered` flag and posts a `TabEvent` carrying the position. It does not
     * notify the adapter, so the flag becomes visible on the next bind, for example through
     * `notifyItemAndAddAnswer` or `setNotifyItemChanged`.
     */
    private class TransferClickListener implements View.OnClickListener {

        private int position;

        public TransferClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position < messages.size() && ClickThrottle.allowSlowClick()) {
                messages.get(position).isAnswered = true;

                new TabEvent(position).postEvent();
            }
        }
    }

    /**
     * Sets `isAnswered` and posts a `LeaveQAMessageEvent`. Its DTO carries this row's position,
     * its `message` as the answer and its `question` field as the question.
     */
    private class AnswerWithPeopleClickListener implements View.OnClickListener {

        private int position;

        public AnswerWithPeopleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (position < messages.size() && ClickThrottle.allowSlowClick()) {
                    messages.get(position).isAnswered = true;

                    LeaveQAMessageDto qaMessage = new LeaveQAMessageDto();
                    qaMessage.position = position;
                    qaMessage.answer = messages.get(position).message;
                    qaMessage.question = messages.get(position).question;

                    new LeaveQAMessageEvent(qaMessage).postEvent();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets `isAnswered` and posts a `QuantityEvent` carrying the row position; like the other
     * answer listeners, it leaves redrawing to later notify calls.
     */
    private class AnsweredClickListener implements View.OnClickListener {

        private int position;

        public AnsweredClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (position < messages.size() && ClickThrottle.allowSlowClick()) {
                    messages.get(position).isAnswered = true;

                    new QuantityEvent(position).postEvent();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run after `addInputContainer`, because the view is added into `inputContainer`.
     */
    private void addInputView() {
        askInputView = new AskInputView(getContext());
        askInputView.setId(generateViewId());
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        askInputView.setLayoutParams(param);
        // The send button only posts an `ErrorEvent` with the trimmed text, and only when that
        // text is non-empty. It neither adds a row nor clears the input.
        askInputView.setSendTextOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = askInputView.getEditText().getText().toString().trim();
                if (!text.isEmpty()) {
                    new ErrorEvent(text).postEvent();
                }
            }
        });
        inputContainer.addView(askInputView);
    }

    /**
     * Must run after `addInputContainer`, because the ABOVE rule needs the container's generated
     * id. Without that id the list would fill the parent and overlap the input bar.
     */
    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ABOVE, inputContainer.getId());
        recyclerView.setLayoutParams(param);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires only when the list's bottom edge moves up, meaning the view became
                // shorter. After 100 ms, once the new size has been laid out, it scrolls to the
                // last item so the newest message stays visible.
                if (bottom < oldBottom) {
                    try {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                    } catch (Exception e) {
                    }
                }
            }
        });

        addView(recyclerView);
    }

    /**
     * The adapter and layout manager are kept in fields, because every public mutation notifies
     * one and scrolls with the other.
     */
    private void initAdapter() {
        adapter = new ChatRoomAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The order is required: the container gets its id first, the input view goes into it, the
     * list is placed above it, and only then can the list receive an adapter.
     */
    private void init() {
        setBackground();
        addInputContainer();
        addInputView();
        addRecyclerView();
        initAdapter();
    }

    /**
     * These setters only store values for the next bind; existing rows do not change until they
     * are rebound.
     */
    public void setIsFromOrderList(boolean isFromOrderList) {
        this.isFromOrderList = isFromOrderList;
    }

    public void setCurrentOrderNo(String orderNo) {
        this.currentOrderNo = orderNo;
    }

    public void setCurrentProductNo(String productNo) {
        this.currentProductNo = productNo;
    }

    public void setCanOnlineIM(boolean canOnlineIM) {
        this.canOnlineIm = canOnlineIM;
    }

    /**
     * With `isFirst`, `prevDate` becomes the parsed first argument and that time is returned;
     * `nowDate` is ignored. Otherwise a time less than five minutes past the first argument
     * returns "", which `addTimeMessage` skips. Any later time moves `prevDate` forward and is
     * returned. Example: with prev 10:00, a time of 10:04 gives "", while 10:05 is not less than
     * 10:05, so it returns 10:05 and sets prevDate to 10:05. A null parsed `nowDateTime` skips the
     * five-minute test and takes the last branch.
     */
    private String formatTime(String prevDate, String nowDate, boolean isFirst) {
        Date prevDateTime = DateUtils.parseDateTime(prevDate);
        Date nowDateTime = DateUtils.parseDateTime(nowDate);
        SimpleDateFormat format = AppUtils.getDashDateMinuteFormat();

        if (isFirst) {
            this.prevDate = prevDateTime;
            return DateUtils.format(prevDateTime, format);
        } else if (nowDateTime != null && nowDateTime.compareTo(AppUtils.addToDate(prevDateTime, Calendar.MINUTE, 5)) < 0) {
            return "";
        } else {
            this.prevDate = nowDateTime;
            return DateUtils.format(nowDateTime, format);
        }
    }

    /**
     * Entries with an empty `identifierKey` are always added. Others are added only if
     * `messages.contains` finds no equal entry, so a repeated delivery is dropped. A message with
     * no service name takes the last known one, while a named message updates that name for later
     * messages. The caller does the notify.
     */
    private void addMessageFromFirebase(FirebaseMessage dto, String identifier) {
        ChatMessage chatMessage = ImHelper.fromFirebaseMessage(dto, identifier);

        if (TextUtils.isEmpty(chatMessage.identifierKey) || messages.contains(chatMessage) == false) {
            if (TextUtils.isEmpty(chatMessage.serviceName)) {
                chatMessage.serviceName = serviceName != null && !serviceName.isEmpty() ? serviceName : "";
            } else {
                serviceName = chatMessage.serviceName;
            }
            messages.add(chatMessage);
        }
    }

    private void setBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_light));
    }

    /**
     * Pinned to the bottom with a generated id, so the list can be placed above it by rule.
     */
    private void addInputContainer() {
        inputContainer = new RelativeLayout(getContext());
        inputContainer.setId(generateViewId());
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(ALIGN_PARENT_BOTTOM);
        inputContainer.setLayoutParams(param);
        addView(inputContainer);
    }

    /**
     * The row is appended 400 ms later on the looper of the calling thread, so this must be called
     * from a thread with a looper. The index is read inside the runnable, after the append, so it
     * still points at the new last row even if other rows were added meanwhile.
     */
    public void addQuestionDelayed(final String question, final String answer) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    messages.add(ImHelper.buildQuestionMessage(question, answer));
                    adapter.notifyItemInserted(messages.size() - 1);
                    layoutManager.scrollToPosition(messages.size() - 1);
                } catch (Exception e) {
                }
            }
        }, 400);
    }

    /**
     * Rebinds the clicked row first, so a changed `isAnswered` shows, and then queues the answer
     * row.
     */
    public void notifyItemAndAddAnswer(int position, String answer, boolean hasCategory) {
        adapter.notifyItemChanged(position);
        addAnswerDelayed(answer, hasCategory);
    }

    /**
     * Same delayed-append pattern as `addQuestionDelayed`, with the row built by
     * `ImHelper.buildAnswerMessage`.
     */
    public void addAnswerDelayed(final String answer, final boolean hasCategory) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    messages.add(ImHelper.buildAnswerMessage(answer, hasCategory));
                    adapter.notifyItemInserted(messages.size() - 1);
                    layoutManager.scrollToPosition(messages.size() - 1);
                } catch (Exception e) {
                }
            }
        }, 400);
    }

    /**
     * A null or empty time adds nothing; this is how an empty result from `formatTime` suppresses
     * the separator. With `addItem` false the caller must notify, as `setHistoryData` does with a
     * full refresh and the info-card methods do with a two-row range.
     */
    public void addTimeMessage(String time, boolean addItem) {
        if (time != null && !time.isEmpty()) {
            ChatMessage chatMessage = ImHelper.buildTimeMessage(time);
            messages.add(chatMessage);

            if (addItem) {
                adapter.notifyItemInserted(messages.size() - 1);
                layoutManager.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Builds the row through `ImHelper.sendTextMessage` with the three arguments as given, saves
     * it, and then shows it at the end.
     */
    public void addTextMessage(String recommendGroup, String serviceName, String message) {
        ChatMessage chatMessage = ImHelper.sendTextMessage(recommendGroup, serviceName, message);
        messages.add(chatMessage);

        AppUtils.saveMessage(chatMessage);
        adapter.notifyItemInserted(messages.size() - 1);
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    /**
     * Adds the text locally as a successful outgoing row, with a separator first if one is due.
     * The input is cleared even when the text is empty.
     */
    public void sendText(String message) {
        if (!TextUtils.isEmpty(message)) {
            addTimeIfNeeded();
            addMessage(message, ContentType.TEXT, true);
        }
        clearInput();
    }

    /**
     * Adds a successful outgoing image row stamped with the current time and the IM identifier as
     * `sendUser`. No time separator is considered here. Any failure is swallowed and may leave the
     * row added but not saved.
     */
    public void sendImage(String message) {
        try {
            String identifier = ImHelper.getIdentifier();

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.message = message;
            chatMessage.elemType = ContentType.IMAGE;
            chatMessage.isSelf = true;
            chatMessage.sendUser = identifier;
            chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
            chatMessage.createTime = DateUtils.nowDateTime();
            messages.add(chatMessage);

            adapter.notifyItemInserted(messages.size() - 1);
            layoutManager.scrollToPosition(messages.size() - 1);
            AppUtils.saveMessage(chatMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing, and keeps the typed text, when there is no identifier. The separator is added
     * before `messages.size()` is read, so the index passed to `ImHelper.sendText` already counts
     * that separator row. No row is added here.
     */
    public void sendTextMessage(String message, boolean sendToRobot) {
        String identifier = ImHelper.getIdentifier();
        if (identifier != null && !identifier.isEmpty()) {
            addTimeIfNeeded();
            ImHelper.sendText(messages.size(), identifier, message, false, sendToRobot);
            clearInput();
        }
    }

    /**
     * Overwrites the slot at `position` with a successful image row but does not notify the
     * adapter; `setNotifyItemChanged` has to follow for the list to show it. An out-of-range
     * position throws inside the try and is silently ignored.
     */
    public void replaceWithImage(int position, String message) {
        try {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.message = message;
            chatMessage.elemType = ContentType.IMAGE;
            chatMessage.isSelf = true;
            chatMessage.createTime = DateUtils.nowDateTime();
            chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
            messages.set(position, chatMessage);
            AppUtils.saveMessage(chatMessage);

            AppUtils.preloadImage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the whole entry rather than updating it, so only the message, type, status and a
     * fresh time remain. The position is not range-checked here, so a bad index throws to the
     * caller. Only successful sends are saved.
     */
    public void updateTextStatus(int position, String message, boolean isSuccess) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.message = message;
        chatMessage.elemType = ContentType.TEXT;
        chatMessage.isSelf = true;

        if (isSuccess) {
            chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
        } else {
            chatMessage.messageStatusEnum = ResultStatus.FAIL;
        }

        chatMessage.createTime = DateUtils.nowDateTime();
        messages.set(position, chatMessage);
        adapter.notifyItemChanged(position);

        if (isSuccess) {
            AppUtils.saveMessage(chatMessage);
        }
    }

    public void addTimeIfNeeded() {
        // 只要有任何對話，就要判斷時間
        if (messages.size() > 0) {
            // `prevDate` is formatted to text and then parsed again by `formatTime`. Example: last
            // separator at 10:00 and now 10:07 gives a separator for 10:07, and 10:07 becomes the
            // new reference.
            addTimeMessage(formatTime(DateUtils.formatDateTime(prevDate), DateUtils.nowDateTime(), false), true);
        }
    }

    /**
     * Clears the list, fully refreshes and scrolls to the top; `prevDate` is left unchanged.
     */
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(0);
        }
    }

    public void clearInput() {
        if (askInputView != null) {
            askInputView.getEditText().setText("");
        }
    }

    /**
     * `askInputView` is created during construction, so this is usable right after the layout is
     * built.
     */
    public void setCameraImageViewOnClickListener(View.OnClickListener listener) {
        askInputView.setCameraImageViewOnClickListener(listener);
    }

    /**
     * Replaces the whole list with separators rebuilt from each item's `createTime`. Index 0
     * always gets a separator, and `prevDate` is set to its time. Later items get one only when at
     * least five minutes past the last separator. Items with no `createTime` get none. Example:
     * 10:00, 10:03, 10:06 gives separators before 10:00 and 10:06. One `notifyDataSetChanged`
     * covers the whole rebuild.
     */
    public void setHistoryData(ArrayList<ChatMessage> items) {
        if (items != null) {
            try {
                messages.clear();

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).createTime != null) {
                        // The first-item check is by index, so if item 0 has no time, item 1 is
                        // compared against whatever `prevDate` already held.
                        addTimeMessage(i == 0 ? formatTime(items.get(i).createTime, DateUtils.nowDateTime(), true)
                                : formatTime(DateUtils.formatDateTime(prevDate), items.get(i).createTime, false), false);
                    }

                    messages.add(items.get(i));
                }

                adapter.notifyDataSetChanged();
                layoutManager.scrollToPosition(messages.size() - 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts server log entries into rows. Type 1 is JSON for a system message, and only its
     * inner type 1 is used; type 2 is text and type 3 is an image; any other type is dropped. Each
     * entry has its own try, so one bad entry is skipped without losing the rest.
     */
    public void setHistoryDataFromServer(ArrayList<IMHistoryModel> logContents) {
        if (logContents != null) {
            ArrayList<ChatMessage> items = new ArrayList<>();

            for(int i = 0; i < logContents.size(); i++) {
                try {
                    IMHistoryModel content = logContents.get(i);
                    if (content.type == 1) {
                        IMSystemMessage msg = (new Gson()).fromJson(content.content, new TypeToken<IMSystemMessage>() { }.getType());
                        if (msg != null && msg.type == 1) {
                            // The checks run in order, so a message that qualifies as both an
                            // order and a product becomes an order card. One that qualifies as
                            // neither falls back to plain text from the service, if it has text.
                            if (msg.orderNo != null && !msg.orderNo.isEmpty() && msg.firstImage != null && !msg.firstImage.isEmpty()
                                    && msg.payDisplay != null && !msg.payDisplay.isEmpty() && msg.orderPrice >= 0 && msg.count > 0) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.identifierKey = content.identifierKey;
                                chatMessage.message = "";
                                chatMessage.createTime = content.createTime;
                                chatMessage.elemType = ContentType.CUSTOM;
                                chatMessage.isSelf = true;
                                chatMessage.messageTypeEnum = ChatItemType.ORDER_INFO;
                                chatMessage.messageStatusEnum = ResultStatus.SUCCESS;

                                OnlineServiceOrderInfo orderInfo = new OnlineServiceOrderInfo();
                                orderInfo.count = msg.count;
                                orderInfo.orderNo = msg.orderNo;
                                orderInfo.orderPrice = msg.orderPrice;
                                orderInfo.paymentDisplay = msg.payDisplay;
                                orderInfo.image = msg.firstImage;
                                chatMessage.orderInfo = orderInfo;

                                items.add(chatMessage);
                            } else if (msg.styleNo != null && !msg.styleNo.isEmpty() && msg.firstImage != null && !msg.firstImage.isEmpty()
                                    && msg.productName != null && !msg.productName.isEmpty()) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.identifierKey = content.identifierKey;
                                chatMessage.message = "";
                                chatMessage.createTime = content.createTime;
                                chatMessage.elemType = ContentType.CUSTOM;
                                chatMessage.isSelf = true;
                                chatMessage.messageTypeEnum = ChatItemType.PRODUCT_INFO;
                                chatMessage.messageStatusEnum = ResultStatus.SUCCESS;

                                OnlineServiceProductInfo productInfo = new OnlineServiceProductInfo();
                                productInfo.productNo = msg.styleNo;
                                productInfo.name = msg.productName;
                                productInfo.eventName = msg.eventName;
                                productInfo.image = msg.firstImage;
                                productInfo.originPrice = msg.originPrice;
                                productInfo.price = msg.price;
                                productInfo.width = msg.width;
                                productInfo.height = msg.height;
                                chatMessage.productInfo = productInfo;

                                items.add(chatMessage);
                            } else if (msg.msg != null && !msg.msg.isEmpty()) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.identifierKey = content.identifierKey;
                                chatMessage.message = msg.msg;
                                chatMessage.elemType = ContentType.TEXT;
                                chatMessage.isSelf = false;
                                chatMessage.createTime = content.createTime;
                                chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
                                chatMessage.serviceName = msg.serviceName;

                                items.add(chatMessage);
                            }
                        }
                    } else if (content.type == 2 || content.type == 3) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.identifierKey = content.identifierKey;
                        chatMessage.message = content.content;
                        chatMessage.elemType = content.type == 3 ? ContentType.IMAGE : ContentType.TEXT;
                        // A `from` value of 1 marks the user's own message; any other value is
                        // drawn as incoming.
                        chatMessage.isSelf = content.from == 1;
                        chatMessage.createTime = content.createTime;
                        chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
                        chatMessage.serviceName = content.serviceName;

                        items.add(chatMessage);
                    }
                } catch (Exception e) {
                }
            }

            // The converted list is saved before it is shown; `setHistoryData` then adds the time
            // separators.
            AppUtils.saveMessages(items);

            setHistoryData(items);
        }
    }

    /**
     * Appends a TOAST row, which is drawn by the system view, saves it and scrolls to it.
     */
    public void setLogoutNotification(String content) {
        ChatMessage chatMessage = ImHelper.buildToastMessage(content);
        messages.add(chatMessage);

        AppUtils.saveMessage(chatMessage);
        adapter.notifyItemInserted(messages.size() - 1);
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    public void setNotifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Always adds a separator for the current time and resets `prevDate` to it, then adds the
     * order card. The range insert of two rows at size-2 covers both rows. A null `sigInfo` throws
     * to the caller. No scroll is done.
     */
    public void setOrderInfoMessage(AiInfoModel aiInfoModel) {
        Date now = new Date();

        setPrevDate(now);
        addTimeMessage(DateUtils.format(now, AppUtils.getDashDateMinuteFormat()), false);

        ChatMessage chatMessage = ImHelper.buildOrderInfoMessage(aiInfoModel.sigInfo.orderInfo);
        messages.add(chatMessage);

        AppUtils.saveMessage(chatMessage);
        adapter.notifyItemRangeInserted(messages.size() - 2, 2);
    }

    public void setPrevDate(Date prevDate) {
        this.prevDate = prevDate;
    }

    /**
     * Same sequence as `setOrderInfoMessage`, with a product card built from
     * `sigInfo.productInfo`.
     */
    public void setProductInfoMessage(AiInfoModel aiInfoModel) {
        Date now = new Date();

        setPrevDate(now);
        addTimeMessage(DateUtils.format(now, AppUtils.getDashDateMinuteFormat()), false);

        ChatMessage chatMessage = ImHelper.buildProductInfoMessage(aiInfoModel.sigInfo.productInfo);
        messages.add(chatMessage);

        AppUtils.saveMessage(chatMessage);
        adapter.notifyItemRangeInserted(messages.size() - 2, 2);
    }

    /**
     * `count` is taken before anything is added, so the final range insert covers both the
     * optional separator and the FAQ row.
     */
    public void setRobotFAQMessage(AiInfoModel aiInfoModel) {
        ChatMessage chatMessage = ImHelper.buildFaqMessage((new Gson()).toJson(aiInfoModel.hotFAQ), aiInfoModel.assistantServiceText);
        int count = messages.size();

        if (messages.size() > 0) {
            String prevDate = "";

            // Every entry after the first is passed to `formatTime`, which moves `this.prevDate`
            // forward, but only the last result is kept as the separator. With exactly one
            // existing entry the result is "" and no separator is added.
            for (int i = 0; i < messages.size(); i++) {
                prevDate = i > 0 ? formatTime(DateUtils.formatDateTime(this.prevDate), messages.get(i).createTime, false) : "";
            }
            addTimeMessage(prevDate, false);
        } else {
            // With an empty list the separator uses the FAQ message's own `createTime`, which also
            // becomes `prevDate`.
            addTimeMessage(formatTime(chatMessage.createTime, DateUtils.nowDateTime(), true), false);
        }

        messages.add(chatMessage);

        AppUtils.saveMessage(chatMessage);
        adapter.notifyItemRangeInserted(count, messages.size() - count);
        layoutManager.scrollToPosition(messages.size() - 1);
    }

    /**
     * A null name is ignored, but an empty one replaces the stored name.
     */
    public void setServiceName(String serviceName) {
        if (serviceName != null) {
            this.serviceName = serviceName;
        }
    }

    /**
     * `prevDate` is reset to now even when `isReceived` is false. A non-empty service name in the
     * message updates both this view and `DisplayConfig.serviceName`. Message text produces a
     * separator at `createTime` and a text row. Without text, no row is added; the method only
     * notifies and scrolls.
     */
    public void handleSystemMessage(String identifier, Date createTime, IMSystemMessage systemMessage, boolean isReceived) {
        setPrevDate(new Date());

        if (isReceived) {
            if (systemMessage.serviceName != null && !systemMessage.serviceName.isEmpty()) {
                this.serviceName = systemMessage.serviceName;
                DisplayConfig.serviceName = this.serviceName;
            }

            if (systemMessage.msg != null && !systemMessage.msg.isEmpty()) {
                addTimeMessage(DateUtils.format(createTime, AppUtils.getDashDateMinuteFormat()), true);
                addTextMessage(identifier, serviceName, systemMessage.msg);
            } else {
                adapter.notifyItemChanged(messages.size());
                layoutManager.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * After the removal every remaining row is rebound, so each listener captures its new position
     * instead of pointing one row too far.
     */
    public void removeMessage(int position) {
        adapter.notifyItemRemoved(position);
        messages.remove(position);
        adapter.notifyItemRangeChanged(0, messages.size());
    }

    /**
     * When the message is a duplicate, nothing is added, the inserted range is zero rows, and only
     * the scroll happens.
     */
    public void onFirebaseMessage(FirebaseMessage data, String identifier) {
        try {
            int count = messages.size();
            addMessageFromFirebase(data, identifier);
            adapter.notifyItemRangeInserted(count, messages.size() - count);
            layoutManager.scrollToPosition(messages.size() - 1);
        } catch (Exception e) {
        }
    }

    /**
     * When `isSuccess` is false, the status is left at whatever a new `ChatMessage` holds by
     * default. The row is added and shown but not saved.
     */
    public void addMessage(String message, ContentType contentType, boolean isSuccess) {
        try {
            String identifier = ImHelper.getIdentifier();

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.message = message;
            chatMessage.elemType = contentType;
            chatMessage.isSelf = true;
            chatMessage.sendUser = identifier;
            if (isSuccess) {
                chatMessage.messageStatusEnum = ResultStatus.SUCCESS;
            }
            chatMessage.createTime = DateUtils.nowDateTime();
            messages.add(chatMessage);

            adapter.notifyItemInserted(messages.size() - 1);
            layoutManager.scrollToPosition(messages.size() - 1);

            // only successful non-image messages are saved
            if (contentType != ContentType.IMAGE && isSuccess) {
                AppUtils.saveMessage(chatMessage);
            }
        } catch (Exception e) {
        }
    }
}
