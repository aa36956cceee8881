/*
 * Builds a rounded message card with a title, an optional subtitle, a message body and a
 * two-button row, all sized from the content width and placed by RelativeLayout rules. Callers
 * then fill in the text, set the button listeners and pick one of three ways to show it.
 * inflateViews runs once from the constructor, so every setter relies on those views existing.
 * showSingleButton and setTitleOnly hide views that no method here shows again. Each of the three
 * show methods does nothing unless the context is an Activity that is not finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.OnlineServiceActivity;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.Alignment;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;
import state.ScreenInfo;
import app.util2.AppUtils;

public class MessageDialog extends Dialog {
    /**
     * Kept for onBackPressed, which checks the class of the context the dialog was built with.
     */
    private Context context;
    private View rootView;
    private RelativeLayout dialogLayout;
    private ZalrirexTextView titleView;
    private ZalrirexTextView subtitleView;
    private ZalrirexTextView messageView;
    private RelativeLayout horizontalDivider;
    private RelativeLayout verticalDivider;
    private ZalrirexTextView cancelButton;
    private ZalrirexTextView confirmButton;
    /**
     * None of these three sizes has a setter, so they act as constants. widthPercent puts the card
     * at 59% of the content width.
     */
    private int widthPercent = 59;
    private int paddingDp = 20;
    private int buttonHeightDp = 40;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init(context);
    }

    private void init(Context context){
        inflateViews(context);
    }

    private void inflateViews(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_zalrirex, null, true);

        dialogLayout = rootView.findViewById(R.id.zalrirex_relative_layout);
        dialogLayout.setBackgroundResource(R.drawable.design_border_white);
        // Card width is 59% of the content width. With a 1000 px content width, 1000 / 100.0 * 59
        // = 590.0 before ceilToInt.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent), RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogLayout.setLayoutParams(cardParams);

        titleView = rootView.findViewById(R.id.zalrirex_title_text_view);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        titleView.setTextColor(AppUtils.getColor(R.color.light_black));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // The title width is the card width minus paddingDp on each side, and the body below uses
        // the same width. For example, if dpToPx(20) returned 60, a 590 px card would leave 590 -
        // 120 = 470 px.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent - AppUtils.dpToPx(paddingDp) * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, AppUtils.dpToPx(paddingDp), 0, 0);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleParams);

        subtitleView = rootView.findViewById(R.id.zalrirex_sub_title_text_view);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        subtitleView.setTextColor(AppUtils.getColor(R.color.light_black));
        // Hidden by default, and setContentWithSubtitle shows it only for a non-empty subtitle.
        subtitleView.setVisibility(View.GONE);
        subtitleView.setPadding(AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(paddingDp), 0);

        RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        subtitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subtitleView.setLayoutParams(subtitleLayoutParams);

        messageView = rootView.findViewById(R.id.zalrirex_content_text_view);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        messageView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent - AppUtils.dpToPx(paddingDp) * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // While subtitleView is GONE, RelativeLayout follows the subtitle's own BELOW rule to the
        // title, so the body sits under the title with no gap for the missing subtitle.
        layoutParams.addRule(RelativeLayout.BELOW, subtitleView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageView.setLayoutParams(layoutParams);

        horizontalDivider = rootView.findViewById(R.id.zalrirex_horizontal_relative_layout);
        horizontalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The divider spans the full card width, is 1 dp tall and sits paddingDp below the body.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent), AppUtils.dpToPx(1));
        dividerParams.setMargins(0, AppUtils.dpToPx(paddingDp), 0, 0);
        dividerParams.addRule(RelativeLayout.BELOW, messageView.getId());
        horizontalDivider.setLayoutParams(dividerParams);

        cancelButton = rootView.findViewById(R.id.zalrirex_cancel_text_view);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        cancelButton.setTextColor(AppUtils.getColor(R.color.black));
        cancelButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // widthPercent / 2 is integer division, 59 / 2 = 29, so each button takes 29% of the
        // content width. On a 1000 px content width that is 290 px per button, beside a 590 px
        // card.
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (widthPercent / 2)), AppUtils.dpToPx(buttonHeightDp));
        cancelParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        cancelButton.setLayoutParams(cancelParams);

        verticalDivider = rootView.findViewById(R.id.zalrirex_vertical_relative_layout);
        verticalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams verticalDividerParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(1), AppUtils.dpToPx(49));
        verticalDividerParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        // The row reads cancel, then this 1 dp divider, then confirm, each placed RIGHT_OF the one
        // before it.
        verticalDividerParams.addRule(RelativeLayout.RIGHT_OF, cancelButton.getId());
        verticalDivider.setLayoutParams(verticalDividerParams);

        confirmButton = rootView.findViewById(R.id.zalrirex_confirm_text_view);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        confirmButton.setTextColor(AppUtils.getColor(R.color.black));
        confirmButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (widthPercent / 2)), AppUtils.dpToPx(buttonHeightDp));
        confirmParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        confirmParams.addRule(RelativeLayout.RIGHT_OF, verticalDivider.getId());
        confirmButton.setLayoutParams(confirmParams);

        setContentView(rootView);
    }

    /**
     * 設定 cancelButton Click listener
     *
     * @param listener onClick()
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     *
     * 設定 cancelButton 文字
     *
     */
    public void setCancelText(String buttonText){
        cancelButton.setText(buttonText);
    }

    /**
     *
     * 設定 confirmButton Click listener
     *
     * @param listener onClick()
     *
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     *
     * 設定 confirmButton 文字
     *
     */
    public void setConfirmText(String buttonText){
        confirmButton.setText(buttonText);
    }

    /**
     *
     * 設定 MessageDialog content text and title text
     *
     */
    public void setTitleAndContent(String title, String content) {
        titleView.setText(title);
        messageView.setText(content);
        // The 1.3 multiplier spreads out the body lines, and setLineSpacing can replace it later.
        messageView.setLineSpacing(0, 1.3F);
    }

    /**
     *
     * 設定 MessageDialog content text, subtitle text and title text 以及文字置中,置左或置右
     *
     */
    public void setContentWithSubtitle(String title, String subtitle, String content, Alignment horizontalAlignment) {
        titleView.setText(title);
        messageView.setText(content);

        // A null or empty subtitle hides the subtitle row, which lets setContentAligned reuse this
        // method by passing an empty string.
        if (subtitle != null && !subtitle.isEmpty()) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // Switching on an enum reads its ordinal, so a null alignment throws NullPointerException.
        // Any value not listed leaves the body's gravity as it was.
        switch (horizontalAlignment) {
            case LEFT:
                // Gravity.LEFT has no vertical part, so it drops the vertical centering set in
                // inflateViews.
                messageView.setGravity(Gravity.LEFT);
                break;
            case CENTER:
                messageView.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                messageView.setGravity(Gravity.RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * 設定 message alignment center, left, right
     *
     *
     */
    public void setContentAligned(String title, String content, Alignment horizontalAlignment) {
        setContentWithSubtitle(title, "", content, horizontalAlignment);
    }

    /**
     * 設定 HTML 訊息內容、對齊與行距
     *
     *
     */
    public void setHtmlContent(String title, String content, Alignment alignment) {
        titleView.setText(title);
        // Html.fromHtml turns the markup into styled text. The subtitle's visibility is left
        // unchanged.
        messageView.setText(Html.fromHtml(content));

        switch (alignment) {
            case LEFT:
                messageView.setGravity(Gravity.LEFT);
                break;
            case CENTER:
                messageView.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                messageView.setGravity(Gravity.RIGHT);
                break;
            default:
                break;
        }

        messageView.setLineSpacing(0, 1.3F);
    }

    /**
     * Applies the multiplier, with no added spacing, to the subtitle and the body. The title is
     * untouched.
     */
    public void setLineSpacing(float multiplier) {
        subtitleView.setLineSpacing(0, multiplier);
        messageView.setLineSpacing(0, multiplier);
    }

    /**
     * This blocks cancelling by the back key and by an outside touch. The OnlineServiceActivity
     * branch of onBackPressed still runs, because it does not check whether the dialog is
     * cancelable.
     */
    public void setNotCancelable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 隱藏 cancelButton and verticalDivider.
     *
     *
     */
    public void showSingleButton() {
        // The confirm params are rebuilt without RIGHT_OF and with the screen width, so the
        // confirm button starts at the card's left edge. The body also switches to left-aligned
        // text with 1.3 line spacing.
        ScreenInfo screenInfo = AppUtils.getScreenSize();
        cancelButton.setVisibility(View.GONE);
        verticalDivider.setVisibility(View.GONE);
        messageView.setGravity(Gravity.LEFT);
        messageView.setLineSpacing(0, 1.3F);

        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenInfo.width), AppUtils.dpToPx(buttonHeightDp));
        confirmParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        confirmButton.setLayoutParams(confirmParams);
    }

    public void setTitleOnly(String title) {
        titleView.setText(title);
        // Only the body is hidden, and the subtitle keeps whatever visibility it had.
        messageView.setVisibility(View.GONE);
    }

    /**
     * Shows the dialog with the window attributes the theme gives, unlike the two show methods
     * below.
     */
    public void showIfActivityAlive(Context context) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Only for OnlineServiceActivity.
        if (isShowing() && this.context.getClass() == OnlineServiceActivity.class) {
            // Reached only while the dialog is showing and the context's class is exactly
            // OnlineServiceActivity, since a subclass fails the == test. The context goes to the
            // application class's finishActivity, and the dialog is not dismissed here.
            ZalrirexApplication.finishActivity(this.context);
        } else {
            super.onBackPressed();
        }
    }

    public void showCentered(Context context) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ScreenInfo screenInfo = AppUtils.getScreenSize();
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // The window takes the full screen width rather than the content width used for the
            // card, with full height and centered gravity.
            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            show();
        }
    }

    public void showFullScreen(Context context) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            // The dialog is made non-cancelable and given the NoAnimationDialog style, then the
            // window is sized as in showCentered.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            ScreenInfo screenInfo = AppUtils.getScreenSize();
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.NoAnimationDialog);
            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            show();
        }
    }
}
