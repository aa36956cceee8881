/*
 * Shows a feedback form on top of a loading layout. A scroll view holds a white box with a message
 * field of up to 400 characters and a live counter, and a second box below it with an optional
 * numeric phone field and a clear button. No views exist until show() runs. show() removes the
 * progress bar, builds the form and focuses the message field. submitFeedback checks the inputs,
 * adds device details in front of the message, and sends it while a loading dialog is up. On
 * success it clears the fields and finishes the activity; on error it shows the message.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callback.ApiCallback;
import config.DisplayConfig;
import app.dialog.LoadingDialog;
import api.FeedbackApi;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;
import app.ui.view.NoOverscrollScrollView;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FeedbackItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class FeedBackHomeLayout extends ZalrirexLoadingLayout
{
    /**
     * Direct child of this layout. It hosts contentLayout, which holds every other view.
     */
    private NoOverscrollScrollView scrollContainer;

    private RelativeLayout contentLayout;

    private RelativeLayout contentBox;
    private ZalrirexEditText contentInput;
    private ZalrirexTextView countText;

    private RelativeLayout phoneBox;
    private ZalrirexEditText phoneInput;
    private ZalrirexImageView clearButton;

    /**
     * Builds nothing. contentInput and phoneInput stay null until show() runs, and submitFeedback
     * reads both.
     */
    public FeedBackHomeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Order matters. contentLayout must exist before the boxes, and contentBox before its input
     * and counter. contentBox also needs its id before phoneBox uses it in BELOW. The phone
     * watcher and the clear button refer to each other only on text change or tap, which comes
     * after all of these have run.
     */
    private void initViews()
    {
        initBackground();
        initScrollContainer();
        initContentBox();
        initContentInput();
        initCountText();
        initPhoneBox();
        initPhoneInput();
        initClearButton();
    }

    /**
     * A 16 dp icon at the right of the phone box, hidden at first. A tap empties phoneInput, which
     * fires the phone watcher and hides the button again.
     */
    private void initClearButton()
    {
        clearButton = new ZalrirexImageView(getContext());
        clearButton.setScaleType(ImageView.ScaleType.FIT_XY);
        clearButton.setBackgroundResource(R.drawable.ic_search_clear);
        clearButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        itemLayoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton.setLayoutParams(itemLayoutParams);
        clearButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                phoneInput.setText("");
            }
        });

        phoneBox.addView(clearButton);
    }

    private void initCountText()
    {
        countText = new ZalrirexTextView(getContext());
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        countText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // Starts at 0/400 to match the empty field and its 400-character LengthFilter.
        countText.setText("0/400");
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        countText.setLayoutParams(itemLayoutParams);
        contentBox.addView(countText);
    }

    private void initBackground()
    {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Accepts digits only, at most 10 characters. The second setHint replaces the first, so
     * app_feed_back_phone is the hint shown.
     */
    private void initPhoneInput()
    {
        phoneInput = new ZalrirexEditText(getContext());
        phoneInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        phoneInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneInput.setHint(AppUtils.getString(R.string.please_enter_last_three_digits));
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);
        phoneInput.setFilters(filterArray);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setHint(AppUtils.getString(R.string.app_feed_back_phone));

        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), 0, 0);
        itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneInput.setLayoutParams(itemLayoutParams);
        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (null != phoneInput)
                {
                    // The button follows the field's length. Typing "0" gives length 1 and shows
                    // it, and deleting that digit gives 0 and hides it.
                    if (phoneInput.length() == 0)
                    {
                        clearButton.setVisibility(GONE);
                    }
                    else
                    {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        phoneBox.addView(phoneInput);
    }

    /**
     * Sits 10 dp below contentBox by id, which is why contentBox gets its generated id first.
     */
    private void initPhoneBox()
    {
        phoneBox = new RelativeLayout(getContext());
        phoneBox.setId(View.generateViewId());
        phoneBox.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        itemLayoutParams.addRule(RelativeLayout.BELOW, contentBox.getId());
        phoneBox.setLayoutParams(itemLayoutParams);
        contentLayout.addView(phoneBox);
    }

    private void initContentInput()
    {
        Context context = getContext();
        contentInput = new ZalrirexEditText(context);
        contentInput.setId(View.generateViewId());
        contentInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        contentInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        contentInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        contentInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        contentInput.setHint(AppUtils.getString(R.string.app_feed_back));
        contentInput.setMaxLines(10);
        contentInput.setGravity(Gravity.LEFT);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(400);
        contentInput.setFilters(filterArray);

        // The field spans the content width minus the side margin on both sides. For example, with
        // a width of 1080 px and a margin of 40 px it is 1080 - 80 = 1000 px, and the margin on
        // the left keeps it centred.
        double leftContainerWidth = DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int width = AppUtils.ceilToInt(leftContainerWidth);
        // The field is 160 dp tall inside the 190 dp box, which leaves space at the bottom for the
        // counter.
        int height = AppUtils.dpToPx(160);

        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(width, height);
        itemLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10), 0, 0);
        itemLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentInput.setLayoutParams(itemLayoutParams);
        contentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (null != countText)
                {
                    // Counts the raw text, spaces included. The LengthFilter stops input at 400,
                    // so the counter reaches at most 400/400.
                    countText.setText(s.length() + "/400");
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        contentBox.addView(contentInput);
    }

    private void initContentBox()
    {
        contentBox = new RelativeLayout(getContext());
        contentBox.setId(View.generateViewId());
        contentBox.setBackgroundColor(AppUtils.getColor(R.color.white));
        contentBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(190)));
        contentLayout.addView(contentBox);
    }

    /**
     * A ScrollView hosts a single child, so all form views go into contentLayout. Its WRAP_CONTENT
     * height lets it grow past the screen and scroll.
     */
    private void initScrollContainer()
    {
        scrollContainer = new NoOverscrollScrollView(getContext());
        scrollContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(scrollContainer);

        contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        scrollContainer.addView(contentLayout);
    }

    public void show()
    {
        try
        {
            removeProgressBar();
            initViews();
            // Selecting all on focus lets any existing text be typed over at once. The keyboard
            // opens after a delay, once the views are built.
            contentInput.setSelectAllOnFocus(true);
            contentInput.setCursorVisible(true);
            AppUtils.showKeyboardDelayed(contentInput);
        }
        catch (Exception ex)
        {

        }
    }

    public void submitFeedback()
    {
        // Both length checks use trimmed text. "  hello  " trims to 5 characters, so it passes the
        // first check and fails the second, which needs at least 10.
        if (contentInput.getText().toString().trim().length() < 1)
        {
            ToastHelper.show(AppUtils.getString(R.string.please_choose_content));
            return;
        }

        if (contentInput.getText().toString().trim().length() < 10)
        {
            ToastHelper.show(AppUtils.getString(R.string.feed_back_content_length));
            return;
        }

        // The phone is optional. Only a non-empty trimmed value is validated.
        if (phoneInput.getText().toString().trim().length() > 0)
        {
            if (!PhoneValidator.isValidPhone(phoneInput.getText().toString().trim()))
            {
                ToastHelper.show(AppUtils.getString(R.string.input_phone_length_error));
                return;
            }
        }

        // Device details are put before the message; the whole content is capped at 500 characters
        FeedbackItem data = new FeedbackItem();
        // The result has the form "BRAND MODEL Version-SDK Notify-id||message".
        data.content = android.os.Build.BRAND + " " + android.os.Build.MODEL + " Version-" + android.os.Build.VERSION.SDK_INT + " Notify-" + AppUtils.getCertificateItem().notificationId
                + "||" + contentInput.getText().toString().trim();
        data.type = 3;
        // The message is trimmed and at most 400 characters, so the cut applies only when the
        // device prefix plus "||" is longer than 100 characters. When it does apply, the cut
        // removes the end of the message.
        if (data.content.length() > 500)
        {
            data.content = data.content.substring(0, 500);
        }
        // May be an empty string when no phone was entered.
        data.phone = phoneInput.getText().toString().trim();
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(getContext());

        new FeedbackApi().sendFeedback(data, new ApiCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                try
                {
                    // Dismisses the dialog, clears both fields, thanks the user and finishes the
                    // activity. Any exception in these steps is swallowed.
                    loadingDialog.dismiss();
                    contentInput.setText("");
                    phoneInput.setText("");
                    ToastHelper.show(AppUtils.getString(R.string.thank_you_for_feed_back));
                    ZalrirexApplication.finishActivity(getContext());
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onError(String message)
            {
                try
                {
                    // The inputs are kept, so the user can submit again after seeing the error.
                    loadingDialog.dismiss();
                    ToastHelper.showError(message);
                }
                catch (Exception ex)
                {

                }
            }
        });
    }
}
