/*
 * Builds a fixed confirmation screen for a password reset email: an icon, a message below it and a
 * confirm button below that, centred horizontally on a gray background. setData fills the message
 * with a masked form of the given email, and the button finishes the hosting activity.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ForgetPasswordEmailLayout extends RelativeLayout {
    private ZalrirexImageView emailImage;
    private ZalrirexTextView messageText;
    private ZalrirexTextView confirmButton;

    /**
     * Icon top margin as a percent of content height; with 10 and a 1920px height it is 192px.
     */
    private int topMarginPercent = 10;

    public ForgetPasswordEmailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        // Order matters: the message is placed BELOW the image and the button BELOW the message,
        // so each view's id must exist before the next view's rules refer to it.
        setupBackground();
        setupEmailImage();
        setupMessage();
        setupConfirmButton();
    }

    private void setupConfirmButton() {
        confirmButton = new ZalrirexTextView(getContext());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        confirmButton.setTextColor(AppUtils.getColor(R.color.white));
        confirmButton.setText(AppUtils.getString(R.string.confirm_str));
        confirmButton.setBackgroundResource(R.drawable.design_border_login_zalrirex_brown);
        confirmButton.setGravity(Gravity.CENTER);

        // The button spans the content width minus the doubled side margin; for example 1080px
        // width and a 96px dimension give 984px.
        int bothSidesMargin = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        int buttonHeight = AppUtils.getDimenPx(R.dimen.login_button_height);
        LayoutParams params = new LayoutParams(bothSidesMargin, buttonHeight);
        params.setMargins(0, AppUtils.dpToPx(40.0F), 0, 0);
        params.addRule(RelativeLayout.BELOW, messageText.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmButton.setLayoutParams(params);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming finishes the activity that holds this layout.
                ZalrirexApplication.finishActivity(getContext());
            }
        });
        addView(confirmButton);
    }

    private void setupMessage() {
        messageText = new ZalrirexTextView(getContext());
        // A generated id is needed because the confirm button's BELOW rule refers to it.
        messageText.setId(generateViewId());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        messageText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setLineSpacing(0.0F, 1.2F);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(30.0F), 0, 0);
        params.addRule(RelativeLayout.BELOW, emailImage.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageText.setLayoutParams(params);
        addView(messageText);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void setupEmailImage() {
        Context context = getContext();
        emailImage = new ZalrirexImageView(context);
        emailImage.setId(generateViewId());
        emailImage.setScaleType(ImageView.ScaleType.FIT_XY);
        emailImage.setBackgroundResource(R.drawable.ic_forget_password_email);

        // The icon is a square sized to 19.44% of content width, rounded up; 1080px gives 210px.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 19.44);
        int height = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 19.44);
        LayoutParams params = new LayoutParams(width, height);
        int topMargin = AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * topMarginPercent);
        params.setMargins(0, topMargin, 0, 0);
        params.addRule(CENTER_HORIZONTAL);
        emailImage.setLayoutParams(params);
        addView(emailImage);
    }

    /**
     * Setup 提示信箱的資料
     *
     * @param email 信箱資料
     */
    public void setData(String email) {
        try {
            // The string resource is used as a format pattern filled with the masked email; any
            // exception, such as a format error, is caught and leaves the message text unchanged.
            String message = AppUtils.getString(R.string.forget_password_email);
            String maskedEmail = AppUtils.maskEmail(email);
            message = String.format(message, maskedEmail);
            messageText.setText(message);
        } catch (Exception e) {
        }
    }
}
