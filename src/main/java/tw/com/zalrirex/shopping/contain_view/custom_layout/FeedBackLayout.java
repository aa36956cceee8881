/*
 * Builds a feedback form in code and sends it to the server. initLayout drops the progress bar and
 * creates the views in a fixed order: a scroll container, a white description section with a
 * 500-character input, a live counter and a clear control, then a phone section below it and a
 * reminder text at the bottom. submitFeedback checks the description and the optional phone
 * number, fills a FeedbackItem with device and member data, and sends it through FeedbackApi while
 * a loading dialog is shown. On success the fields are cleared and the hosting activity is
 * finished.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.LoadingDialog;
import app.ui.view.NoOverscrollScrollView;

import callback.ApiCallback;

import api.FeedbackApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.util2.PhoneValidator;

import state.ScreenInfo;

public class FeedBackLayout extends ZalrirexLoadingLayout {
    /**
     * Screen size read at the start of initViews; setupDescriptionInput and addTitleText use its
     * width, so it must be set before either runs.
     */
    private ScreenInfo metrics;
    private NoOverscrollScrollView scrollContainer;
    private RelativeLayout contentLayout;
    /**
     * Scratch params object shared by every setup method; each method assigns a fresh instance
     * before using it, so one view's params are never reused for another.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout descriptionLayout;
    private ZalrirexEditText descriptionEdit;
    private ZalrirexTextView counterText;
    private RelativeLayout descriptionClearLayout;
    private ZalrirexImageView descriptionClearButton;
    private RelativeLayout phoneLayout;
    private ZalrirexEditText phoneEdit;
    private ZalrirexImageView phoneClearButton;
    private ZalrirexTextView remindText;
    /**
     * Caps the description through a LengthFilter and is also the denominator of the counter text.
     */
    private int maxLength = 500;

    /**
     * Only the superclass is set up here; the child views exist only after initLayout has run.
     */
    public FeedBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by the 40dp clear container and the icon inside it, so a tap on either clears the
     * text. Setting "" fires the description watcher, which resets the counter to "0/500" and
     * hides the container.
     */
    private View.OnClickListener clearDescriptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            descriptionEdit.setText("");
        }
    };

    /**
     * The order is required. Each setup method looks up a view or view id made by an earlier one:
     * the clear layout needs descriptionEdit's id for RIGHT_OF, the phone section needs
     * descriptionLayout's id for BELOW, and the reminder needs phoneLayout's id. Calling them out
     * of order throws a NullPointerException, which initLayout then swallows.
     */
    private void initViews() {
        metrics = AppUtils.getScreenSize();
        setupBackground();
        setupScrollContent();
        setupDescriptionSection();        // 1 設定說明區
        setupDescriptionInput();          // 2 設定說明輸入框
        setupDescriptionClearLayout();    // 3 設定清除說明Layout
        setupDescriptionClearButton();    // 4 設定清除說明按鈕
        setupCounter();                   // 5 紀錄輸入字數
        setupPhoneSection();              // 6 設定申請使用者電話
        setupPhoneInput();                // 7 設定電話輸入框
        setupPhoneClearButton();          // 8 設定清除電話按鈕
        addTitleText();                   // 9 設定描述文字
    }

    /**
     * Adds the icon inside descriptionClearLayout, so it shows and hides along with that container
     * and needs no visibility handling of its own.
     */
    private void setupDescriptionClearButton() {
        descriptionClearButton = new ZalrirexImageView(getContext());
        descriptionClearButton.setImageResource(R.drawable.ic_search_clear);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.getDimenPx(R.dimen.clear_image_size), AppUtils.getDimenPx(R.dimen.clear_image_size));
        layoutParams.setMargins(0, AppUtils.dpToPx(11), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        descriptionClearButton.setLayoutParams(layoutParams);
        descriptionClearButton.setOnClickListener(clearDescriptionListener);
        descriptionClearLayout.addView(descriptionClearButton);
    }

    /**
     * The container starts GONE and stays hidden until the description watcher sees text. It sits
     * to the right of the input, inside the space the input leaves free by subtracting
     * clear_image_size from its width.
     */
    private void setupDescriptionClearLayout() {
        descriptionClearLayout = new RelativeLayout(getContext());
        descriptionClearLayout.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(40), AppUtils.dpToPx(40));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, descriptionEdit.getId());
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        descriptionClearLayout.setLayoutParams(layoutParams);
        descriptionClearLayout.setOnClickListener(clearDescriptionListener);
        descriptionLayout.addView(descriptionClearLayout);
    }

    /**
     * Pinned to the bottom-right of the 190dp description section. It starts at "0/500" because no
     * text has been typed yet, and the description watcher updates it on each change.
     */
    private void setupCounter() {
        counterText = new ZalrirexTextView(getContext());
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        counterText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        counterText.setText("0/" + maxLength);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        counterText.setLayoutParams(layoutParams);
        descriptionLayout.addView(counterText);
    }

    /**
     * The sections are white and separated by 10dp top margins, so this colour shows as the
     * dividing gaps between them.
     */
    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Hidden at first; the phone watcher makes it visible once the field has any characters.
     * FIT_XY stretches the background drawable to the fixed 16dp square.
     */
    private void setupPhoneClearButton() {
        phoneClearButton = new ZalrirexImageView(getContext());
        phoneClearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneClearButton.setBackgroundResource(R.drawable.ic_search_clear);
        phoneClearButton.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneClearButton.setLayoutParams(layoutParams);

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the phone watcher, which hides this button again.
                phoneEdit.setText("");
            }
        });

        phoneLayout.addView(phoneClearButton);
    }

    /**
     * The LengthFilter stops input at 10 characters, and submitFeedback rejects anything shorter
     * than 10, so a phone number that is given must have exactly 10 characters.
     */
    private void setupPhoneInput() {
        phoneEdit = new ZalrirexEditText(getContext());
        phoneEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneEdit.setTextColor(AppUtils.getColor(R.color.dark_black));
        phoneEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHint(AppUtils.getString(R.string.app_feed_back_phone));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), 0, 0);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneEdit.setLayoutParams(layoutParams);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher can only run after phoneEdit is assigned, so this branch is
                // defensive. phoneClearButton is created after this listener is attached, but that
                // is safe because no text changes happen before initViews finishes.
                if (phoneEdit == null) {
                    return;
                } else {
                    if (phoneEdit.length() != 0) {
                        phoneClearButton.setVisibility(VISIBLE);
                    } else {
                        phoneClearButton.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneLayout.addView(phoneEdit);
    }

    /**
     * Placed BELOW descriptionLayout, so descriptionLayout must already have its generated id.
     */
    private void setupPhoneSection() {
        phoneLayout = new RelativeLayout(getContext());
        phoneLayout.setId(View.generateViewId());
        phoneLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, descriptionLayout.getId());
        phoneLayout.setLayoutParams(layoutParams);
        contentLayout.addView(phoneLayout);
    }

    /**
     * The width leaves room for the clear control. For example, with a 1080px screen, 48px side
     * margins and a 72px clear image, the width is 1080 − 96 − 72 = 912, which is then passed
     * through AppUtils.ceilToInt.
     */
    private void setupDescriptionInput() {
        Context context = getContext();
        descriptionEdit = new ZalrirexEditText(context);
        descriptionEdit.setId(View.generateViewId());
        descriptionEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        descriptionEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        descriptionEdit.setTextColor(AppUtils.getColor(R.color.dark_black));
        descriptionEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        descriptionEdit.setHint(AppUtils.getString(R.string.feed_back_description));
        descriptionEdit.setMaxLines(10);
        descriptionEdit.setGravity(Gravity.LEFT);
        descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Two side margins are taken off so the input lines up with the page padding on both
        // edges.
        int width = AppUtils.ceilToInt((double) metrics.width - (double) (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) - (double) AppUtils.getDimenPx(R.dimen.clear_image_size));
        int height = AppUtils.dpToPx(160);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), 0, 0);
        descriptionEdit.setLayoutParams(layoutParams);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked for null because counterText is created in a later step than this
                // listener.
                if (counterText != null) {
                    counterText.setText(s.length() + "/" + maxLength);
                }
                // descriptionEdit.length() equals s.length() here, so the clear control appears as
                // soon as there is one character and is hidden again at zero.
                if (descriptionEdit.length() != 0) {
                    descriptionClearLayout.setVisibility(VISIBLE);
                } else {
                    descriptionClearLayout.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionLayout.addView(descriptionEdit);
    }

    /**
     * No positioning rule, so this section sits at the top of contentLayout. Its fixed 190dp
     * height holds the 160dp input plus its 10dp top margin, with the counter below.
     */
    private void setupDescriptionSection() {
        descriptionLayout = new RelativeLayout(getContext());
        descriptionLayout.setId(View.generateViewId());
        descriptionLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(190));
        descriptionLayout.setLayoutParams(layoutParams);
        contentLayout.addView(descriptionLayout);
    }

    /**
     * contentLayout uses WRAP_CONTENT height inside the scroll view, so the form scrolls when it
     * is taller than the screen.
     */
    private void setupScrollContent() {
        scrollContainer = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollContainer.setLayoutParams(layoutParams);
        this.addView(scrollContainer);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        scrollContainer.addView(contentLayout);
    }


    private void addTitleText() {
        remindText = new ZalrirexTextView(getContext());
        remindText.setId(View.generateViewId());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        remindText.setText(AppUtils.getString(R.string.feed_back_remind));
        // The screen width minus both side margins, centred horizontally, which gives equal
        // padding on each side of the text.
        int width = AppUtils.ceilToInt((double) metrics.width - (double) (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, phoneLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindText.setLayoutParams(layoutParams);
        contentLayout.addView(remindText);
    }


    /**
     * Must run before submitFeedback, which reads descriptionEdit and phoneEdit without a null
     * check. Any exception while building is caught and ignored, which can leave the form partly
     * built.
     */
    public void initLayout() {
        try {
            removeProgressBar();
            initViews();
        } catch (Exception ex) {
        }
    }

    public void submitFeedback() {
        // The checks use trimmed text. For example, "  abc  " trims to 3 characters: it passes
        // this check and fails the next one with the length message. Whitespace alone trims to 0
        // and fails here.
        if (descriptionEdit.getText().toString().trim().length() < 1) {
            ToastHelper.show(AppUtils.getString(R.string.please_choose_content));
            return;
        }

        if (descriptionEdit.getText().toString().trim().length() < 10) {
            ToastHelper.show(AppUtils.getString(R.string.feed_back_content_length));
            return;
        }
        // The phone number is optional, but must be valid when given
        if (phoneEdit.getText().toString().trim().length() > 0) {
            if (phoneEdit.getText().toString().trim().length() < 10) {
                ToastHelper.show(AppUtils.getString(R.string.input_phone_length_error));
                return;
            }
            if (!PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim())) {
                ToastHelper.show(AppUtils.getString(R.string.input_phone_error));
                return;
            }
        }
        tw.com.zalrirex.shopping.api.model.FeedbackItem feedbackitem = new tw.com.zalrirex.shopping.api.model.FeedbackItem();
        feedbackitem.type = 3;
        // An empty string when no phone number was entered.
        feedbackitem.phone = phoneEdit.getText().toString().trim();
        feedbackitem.content = descriptionEdit.getText().toString().trim();
        // For example, "Android " followed by the device brand and model, separated by spaces.
        feedbackitem.device = "Android " + android.os.Build.BRAND + " " + android.os.Build.MODEL;
        // The API level as a decimal string, built by string concatenation.
        feedbackitem.osVersion = "" + android.os.Build.VERSION.SDK_INT;
        feedbackitem.appVersion = "1.85";
        // memberId is set only for a logged-in user with a certificate whose memberId is positive;
        // otherwise the field keeps whatever default FeedbackItem gives it.
        if (AppUtils.isLoggedIn()) {
            CertificateItem certificateItem = AppUtils.getCertificateItem();
            if (certificateItem != null && certificateItem.memberId > 0) {
                feedbackitem.memberId = certificateItem.memberId;
            }
        }
        // Shown before the request and dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(getContext());
        FeedbackApi feedbackApi = new FeedbackApi();
        feedbackApi.sendFeedback(feedbackitem, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // Clearing both fields triggers their watchers before the activity finishes. Any
                // exception in this block is swallowed, so a failure partway through skips the
                // remaining steps without reporting it.
                try {
                    loadingDialog.dismiss();
                    descriptionEdit.setText("");
                    phoneEdit.setText("");
                    ToastHelper.show(AppUtils.getString(R.string.thank_you_for_feed_back));
                    ZalrirexApplication.finishActivity(getContext());
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The form keeps its text on error, so the user can submit again. The server
                // message is passed straight to ToastHelper.showError.
                try {
                    loadingDialog.dismiss();
                    ToastHelper.showError(errorMessage);
                } catch (Exception ex) {
                }
            }
        });
    }

}
