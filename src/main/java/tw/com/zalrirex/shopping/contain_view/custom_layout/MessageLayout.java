/*
 * Builds, in code, a question form for one order: a type picker that opens a bottom list dialog, a
 * text box capped at maxLength characters with a live counter and a clear button, a
 * customer-service note, and a send button pinned to the bottom. bind rebuilds every view, asks
 * PreferenceStore for a saved draft and passes it through the handler to refill the text and type,
 * then fills the type names and note from the MessageUnRead. Sending checks the type and text,
 * submits through QuestionSubmitter, and on success removes the stored draft and finishes the
 * activity. saveDraft, also called by release, stores what was typed unless a send has already
 * succeeded.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import callback.ApiCallback;

import app.dialog.ListDialog;
import app.dialog.LoadingDialog;

import state.ScreenInfo;

import okhttp3.ResponseBody;

import question.QuestionSubmitter;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MessageUnRead;
import tw.com.zalrirex.shopping.api.model.UserQuestionItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.QuestionType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import app.ui.view.NoOverscrollScrollView;

/**
 * お問い合わせメッセージ入力レイアウトです。
 */
public class MessageLayout extends ZalrirexLoadingLayout {
    /**
     * Single child of the scroll view; the type row, divider, input box and service note all go in
     * here, while the send button sits directly in this layout.
     */
    private RelativeLayout contentLayout;
    private ZalrirexArrowListView arrowListView;
    private ZalrirexEditText contentEdit;
    private ZalrirexImageView clearIcon;

    /**
     * Scratch params reused by the setup methods; each assigns a fresh instance before configuring
     * it, so no two views end up sharing one params object.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private NoOverscrollScrollView contentContainer;

    private RelativeLayout dividerView;

    private ListDialog typeDialog;

    private ScreenInfo screenInfo;

    private RelativeLayout inputContainer;

    private RelativeLayout clearButtonContainer;

    private ZalrirexTextView countText;

    private ZalrirexTextView sendButton;

    private ZalrirexTextView servicePhoneText;

    /**
     * Set by bind and copied into both the draft and the submitted question; it stays empty until
     * bind runs.
     */
    private String orderNo = "";

    /**
     * Type name picked in the dialog or restored from the draft; empty means no type is chosen,
     * which the send button rejects.
     */
    private String typeValue = "";

    /**
     * Used by the edit text's LengthFilter and as the denominator of the counter.
     */
    private int maxLength = 1000;

    /**
     * Set only after a successful send, so a later saveDraft does not store the sent text again.
     */
    private boolean submitted = false;

    /**
     * 種類リスト
     */
    private ArrayList<String> typeNames = new ArrayList<>();

    /**
     * X をクリックします
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the TextWatcher, which resets the counter to 0 and hides the
            // clear container.
            contentEdit.setText("");
        }
    };

    // コンストラクター
    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call order matters: the send button must exist before the scroll view placed ABOVE its id,
     * the type row before the divider placed BELOW it, the divider before the input container, the
     * input container before the edit text, clear container and counter inside it, the clear
     * container before its icon, and the input container before the service note placed BELOW it.
     */
    private void setupViews() {
        // The screen width read here sizes the edit text and the service note in later steps.
        this.screenInfo = AppUtils.getScreenSize();

        // setup back ground color
        setupBackground();

        setupSendButton();

        setupContentContainer();

        // 種類
        setupArrowListView();

        setupDivider();

        setupInputContainer();

        setupEditText();

        setupClearContainer();

        setupClearIcon();

        setupCountText();

        setupServicePhoneText();
    }

    private void setupClearIcon() {
        this.clearIcon = new ZalrirexImageView(getContext());
        this.clearIcon.setImageResource(R.drawable.ic_search_clear);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.getDimenPx(R.dimen.clear_image_size),
                AppUtils.getDimenPx(R.dimen.clear_image_size));
        layoutParams.setMargins(0, AppUtils.dpToPx(11.0F),
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.clearIcon.setLayoutParams(layoutParams);
        // Both the icon and its 40 dp container clear the text, so a tap on the space around the
        // icon also clears it.
        this.clearIcon.setOnClickListener(clearClickListener);
        this.clearButtonContainer.addView(this.clearIcon);
    }

    private void setupClearContainer() {
        this.clearButtonContainer = new RelativeLayout(getContext());
        // Hidden until the edit text holds at least one character; the TextWatcher switches it.
        this.clearButtonContainer.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(40.0F),
                AppUtils.dpToPx(40.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.clearButtonContainer.setLayoutParams(layoutParams);
        this.clearButtonContainer.setOnClickListener(clearClickListener);
        this.inputContainer.addView(this.clearButtonContainer);
    }

    private void setupCountText() {
        this.countText = new ZalrirexTextView(getContext());
        this.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        this.countText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // With the default limit this starts as 0/1000.
        this.countText.setText("0/" + this.maxLength);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.countText.setLayoutParams(layoutParams);
        this.inputContainer.addView(this.countText);
    }

    private void setupDivider() {
        dividerView = new RelativeLayout(getContext());
        // The generated id lets the input container place itself BELOW this divider.
        dividerView.setId(View.generateViewId());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.BELOW, this.arrowListView.getId());
        dividerView.setLayoutParams(layoutParams);
        contentLayout.addView(dividerView);
    }

    private void setupBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    // 種類アローリストビュー
    private void setupArrowListView() {
        arrowListView = new ZalrirexArrowListView(getContext());
        // The id is what the divider's BELOW rule refers to.
        arrowListView.setId(View.generateViewId());
        arrowListView.setTextSize(R.dimen.font_medium);
        arrowListView.setTextColor(R.color.deep_gray);
        arrowListView.layoutTextWithLeftMargin();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50.0F));
        arrowListView.setLayoutParams(layoutParams);
        arrowListView.setArrowListViewOnClickListener(new TypeClickListener());
        contentLayout.addView(this.arrowListView);
    }

    private void setupEditText() {
        Context context = getContext();
        this.contentEdit = new ZalrirexEditText(context);
        this.contentEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        this.contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        this.contentEdit.setTextColor(AppUtils.getColor(R.color.dark_black));
        this.contentEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        this.contentEdit.setHint(AppUtils.getString(R.string.question_content));
        this.contentEdit.setMaxLines(10);
        this.contentEdit.setGravity(Gravity.LEFT);
        // The filter also applies to text set from the draft, so the box never holds more than
        // maxLength characters.
        this.contentEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(this.maxLength)});

        // Width is the screen width minus both side margins, rounded up; e.g. a 1080 px screen
        // with a 48 px margin gives 1080 − 96 = 984 px, 160 dp tall inside the 190 dp input
        // container.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(
                (double) this.screenInfo.width -
                        (double) (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2)),
                AppUtils.dpToPx(160.0F));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2, 0);
        this.contentEdit.setLayoutParams(layoutParams);

        this.contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // update count
                if (countText != null) {
                    // Reached only once countText exists, and setupViews creates it after the edit
                    // text; e.g. 25 typed characters show 25/1000.
                    countText.setText(s.length() + "/" + maxLength);
                }

                // The clear button shows only while there is text to clear.
                if(contentEdit.length() != 0) {
                    clearButtonContainer.setVisibility(View.VISIBLE);
                } else {
                    clearButtonContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputContainer.addView(this.contentEdit);
    }

    private void setupInputContainer() {
        this.inputContainer = new RelativeLayout(getContext());
        this.inputContainer.setId(View.generateViewId());
        this.inputContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(190.0F));
        // Placed BELOW the divider, which is BELOW the type row, so the form stacks type, line,
        // then input.
        layoutParams.addRule(RelativeLayout.BELOW, this.dividerView.getId());
        this.inputContainer.setLayoutParams(layoutParams);
        contentLayout.addView(this.inputContainer);
    }

    private void setupContentContainer() {
        contentContainer = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE the send button keeps the scrolling form from running under the button pinned to
        // the bottom.
        layoutParams.addRule(RelativeLayout.ABOVE, this.sendButton.getId());
        contentContainer.setLayoutParams(layoutParams);
        this.addView(contentContainer);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        contentContainer.addView(contentLayout);
    }

    private void setupSendButton() {
        this.sendButton = new ZalrirexTextView(getContext());
        // Its id anchors the scroll view's ABOVE rule, so this button has to be created first.
        this.sendButton.setId(View.generateViewId());
        this.sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        this.sendButton.setTextColor(AppUtils.getColor(R.color.white));
        this.sendButton.setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));
        this.sendButton.setGravity(Gravity.CENTER);
        this.sendButton.setText(AppUtils.getString(R.string.send));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.main_tab_bar_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.sendButton.setLayoutParams(layoutParams);
        this.sendButton.setOnClickListener(new SendClickListener());
        this.addView(this.sendButton);
    }

    private void setupServicePhoneText() {
        this.servicePhoneText = new ZalrirexTextView(getContext());
        this.servicePhoneText.setId(View.generateViewId());
        this.servicePhoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        this.servicePhoneText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // Same width rule as the edit text, centred horizontally under the input container.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(
                (double) this.screenInfo.width -
                        (double) (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2)),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, this.inputContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.servicePhoneText.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.servicePhoneText);
    }

    public void saveDraft() {
        // Any exception, for example contentEdit not yet built because bind has not run, is
        // dropped and nothing is stored.
        try {
            if (this.submitted) return;
            UserQuestionItem userQuestionItem = new UserQuestionItem();
            userQuestionItem.orderNo = this.orderNo;
            userQuestionItem.content = this.contentEdit.getText().toString();
            // An empty typeValue leaves the draft's type unset.
            if (!typeValue.isEmpty()) userQuestionItem.type = QuestionType.getEnumFromString(typeValue);
            PreferenceStore.Companion.saveUserQuestion(userQuestionItem);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps what was typed as a draft, then drops the form's views; bind builds them again and
     * takes the draft back.
     */
    public void release() {
        saveDraft();
        removeAllViews();
    }

    /**
     * A Handler built without a Looper argument is tied to the thread that constructs this layout,
     * so the draft is applied on that thread whichever thread loadUserQuestion calls back on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0, sent from bind, carries a draft.
            if (msg.what == 0) {
                Bundle data = msg.getData();
                UserQuestionItem userQuestionItem = (UserQuestionItem) data.getParcelable("userQuestionItem");
                if (userQuestionItem != null) {
                    // Setting the text fires the TextWatcher, so the counter and clear button
                    // follow the restored draft.
                    contentEdit.setText(userQuestionItem.content);
                    QuestionType questionType = userQuestionItem.type;
                    if (questionType != null) {
                        // Only typeValue is updated here; the type row's label is not changed by
                        // this message.
                        typeValue = questionType.getValue();
                    }
                }
            }
        }
    };

    /**
     * メッセージ入力画面のバインド
     *
     * @param messagesUnRead 未読メッセージ情報
     * @param orderNo        注文番号
     */
    public void bind(MessageUnRead messagesUnRead, String orderNo) {
        // Any exception, for example a null types map, is dropped, leaving whatever part of the
        // form was already built.
        try {
            this.orderNo = orderNo;

            this.removeProgressBar();

            // Removing every view first lets bind run again, for example after release, without
            // stacking a second form.
            this.removeAllViews();

            this.setupViews();

            // A found draft is posted to handler as a what 0 message with the item under the key
            // userQuestionItem; on failure the form stays empty.
            PreferenceStore.Companion.loadUserQuestion(this.orderNo, new ApiCallback<UserQuestionItem>() {
                @Override
                public void onSuccess(UserQuestionItem response) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putParcelable("userQuestionItem", response);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(String message) {

                }
            });

            // Cleared first so repeated binds do not duplicate names; names are added in the
            // iteration order of the types map's keys.
            this.typeNames.clear();
            for (int i : messagesUnRead.types.keySet()) {
                this.typeNames.add(messagesUnRead.types.get(i));
            }

            // A typeValue that maps to a QuestionType is shown in dark text; otherwise the row
            // shows the question type prompt.
            QuestionType type = QuestionType.getEnumFromString(this.typeValue);
            if (type != null) {
                this.arrowListView.setTextColor(R.color.dark_black);
                this.arrowListView.setIconAndText(0, type.getValue());
            } else {
                this.arrowListView.setIconAndText(0, AppUtils.getString(R.string.question_type));
            }

            String servicePhoneString = AppUtils.getString(R.string.customer_service_phone) + " " +
                    messagesUnRead.phone + "\n" +
                    messagesUnRead.prompt;
            // Only the two-character text backslash-n is removed, not the real line break added
            // above; e.g. a prompt Hours\nDaily becomes HoursDaily on the line after the phone
            // number.
            servicePhoneString = servicePhoneString.replace("\\n", "");
            this.servicePhoneText.setText(servicePhoneString);
        } catch (Exception e) {

        }
    }

    /**
     * 送信ボタンがクリックされます
     */
    class SendClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in order: no type chosen, a type name that maps to no QuestionType, then
            // text that is empty after trimming; each shows a toast and returns before anything is
            // sent.
            if (typeValue.equals("")) {
                ToastHelper.show(AppUtils.getString(R.string.please_enter_question_type));
                return;
            }

            QuestionSubmitter questionSubmitter = new QuestionSubmitter();

            UserQuestionItem userQuestionItem = new UserQuestionItem();

            userQuestionItem.orderNo = orderNo;

            userQuestionItem.content = contentEdit.getText().toString();

            userQuestionItem.type = QuestionType.getEnumFromString(typeValue);

            if (userQuestionItem.type == null) {
                ToastHelper.show(AppUtils.getString(R.string.please_enter_question_type));
                return;
            }

            if (userQuestionItem.content == null || userQuestionItem.content.trim().equals("")) {
                ToastHelper.show(AppUtils.getString(R.string.please_enter_question_content));
                return;
            }

            // The loading dialog is dismissed in both the success and failure callbacks.
            final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
            loadingDialog.showIfActivityAlive(getContext());
            questionSubmitter.submitQuestion(userQuestionItem, new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Success removes the preference entry named by this prefix plus the order
                    // number, sets submitted so saveDraft stores nothing more, and closes the
                    // hosting activity, which needs getContext() to be an Activity.
                    PreferenceStore.Companion.removeKey("PRF_V1_3_USER_QUESTION" + orderNo);
                    submitted = true;
                    ToastHelper.show(AppUtils.getString(R.string.post_question_success));
                    ((Activity) getContext()).finish();
                }

                @Override
                public void onFailure(String message) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // On failure the draft and the submitted flag are left unchanged, so the user
                    // can send again.
                    ToastHelper.showError(message);
                }
            });
        }
    }

    /**
     * 種類アローリストビューがクリックされます
     */
    class TypeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A new dialog is built on each tap from the current typeNames.
            typeDialog = new ListDialog(getContext(), R.style.FullHeightDialog);
            typeDialog.setItems(typeNames);
            typeDialog.showFromBottom(getContext());
            typeDialog.setOnItemSelectListener(new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String value) {
                    try {
                        arrowListView.setTextColor(R.color.dark_black);
                        arrowListView.setIconAndText(0, value);
                        // typeValue keeps the displayed name; the send button later converts it
                        // with getEnumFromString.
                        typeValue = value;
                        typeDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }
}
