/*
 * Builds a centered reminder box inside a full-screen dialog window. The constructor inflates the
 * layout and sizes the white content box to 70 percent of the screen width. It stacks a title, a
 * message, a red reminder line, a 1dp divider and a confirm label below one another.
 * showCollectionLimit or showCubicFeetContent fills the message with a payment label chosen from
 * the PaymentType. showCentered then checks the Activity and opens the window across the whole
 * screen. The views are created once and reused on every show.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import state.ScreenInfo;

public class PayRemindDialog extends Dialog {

    /**
     * 設置文字與dialog左右的間距
     */
    private int paddingDp = 24;

    /**
     * 螢幕寬度百分比
     */
    private int widthPercent = 70;

    /**
     * Layout Params
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * View
     */
    private View rootView;

    /**
     * Relative Layout
     */
    private RelativeLayout contentLayout;
    /**
     * Gray bar, 1dp high and as wide as the content box, between the reminder line and the confirm
     * label.
     */
    private RelativeLayout dividerLayout;

    /**
     * Zalrirex Text View
     */
    private ZalrirexTextView titleText;
    private ZalrirexTextView contentText;
    private ZalrirexTextView remindText;
    /**
     * Full-width label, 50dp high, under the divider; it gets no click listener of its own here.
     */
    private ZalrirexTextView confirmText;

    /**
     *  建構函式
     **/
    public PayRemindDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    private void initialize(Context context) {
        initViews(context);
    }

    /**
     *  初始化畫面
     **/
    private void initViews(Context context) {
        final ScreenInfo screenInfo = AppUtils.getScreenSize();
        // With a null parent, the third argument has no effect and the root's XML layout params
        // are not applied. The params set on each child below are what place them.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_remind, null,true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCentered sizes the window to the whole screen, so taps that reach the root
                // view close the dialog, including taps outside the content box.
                dismiss();
            }
        });
        contentLayout = rootView.findViewById(R.id.pay_remind_relative_layout);
        contentLayout.setBackgroundResource(R.drawable.design_border_white);
        // With a 1080 px screen width and widthPercent 70, this is 1080 / 100 * 70 = 756.0, passed
        // to ceilToInt. The divider below uses the same formula, so it spans the box edge to edge.
        int contentWidth = AppUtils.ceilToInt((double) screenInfo.width / 100.0 * (double) widthPercent);
        layoutParams = new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);

        titleText = rootView.findViewById(R.id.pay_remind_title_text_view);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setText(AppUtils.getString(R.string.love_remind));
        titleText.setGravity(Gravity.CENTER);
        // Box width less paddingDp on each side. If dpToPx(24) returns 72, this is 756 - 144 =
        // 612, which keeps the centered text 24dp clear of both box edges.
        int titleWidth = AppUtils.ceilToInt((double) screenInfo.width / 100.0 * (double) widthPercent - (double) AppUtils.dpToPx(paddingDp) * 2);
        layoutParams = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(10.0f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(layoutParams);

        contentText = rootView.findViewById(R.id.pay_remind_content_text_view);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // The value is a width, not a padding; it equals titleWidth, so the title, message and
        // reminder blocks line up.
        int contentPadding = AppUtils.ceilToInt((double) screenInfo.width / 100.0 * (double) widthPercent - (double) AppUtils.dpToPx(paddingDp) * 2);
        layoutParams = new RelativeLayout.LayoutParams(contentPadding, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10.0f), 0, 0);
        // The BELOW rules chain the title, message, reminder, divider and confirm label by view
        // id, so each view must be found before a later rule reads its id.
        layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentText.setLayoutParams(layoutParams);

        remindText = rootView.findViewById(R.id.pay_remind_remind_text_view);
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        remindText.setTextColor(AppUtils.getColor(R.color.red));
        remindText.setText(AppUtils.getString(R.string.cubic_feet_remind));
        int remindWidth = AppUtils.ceilToInt((double) screenInfo.width / 100.0 * (double) widthPercent - (double) AppUtils.dpToPx(paddingDp) * 2);
        layoutParams = new RelativeLayout.LayoutParams(remindWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(15.0f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, contentText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindText.setLayoutParams(layoutParams);

        dividerLayout = rootView.findViewById(R.id.pay_remind_horizontal_relative_layout);
        dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        int dividerWidth = AppUtils.ceilToInt((double) screenInfo.width / 100.0 * (double) widthPercent);
        int dividerHeight = AppUtils.dpToPx(1.0f);
        layoutParams = new RelativeLayout.LayoutParams(dividerWidth, dividerHeight);
        layoutParams.setMargins(0, AppUtils.dpToPx(paddingDp), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, remindText.getId());
        dividerLayout.setLayoutParams(layoutParams);

        confirmText = rootView.findViewById(R.id.pay_remind_confirm_text_view);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        confirmText.setTextColor(AppUtils.getColor(R.color.black));
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText(AppUtils.getString(R.string.got_it));
        int confirmHeight = AppUtils.dpToPx(50.0f);
        // MATCH_PARENT fills the content box, which already has a fixed width, so the label is as
        // wide as the divider.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, confirmHeight);
        layoutParams.addRule(RelativeLayout.BELOW, dividerLayout.getId());
        confirmText.setLayoutParams(layoutParams);

        // set Root View
        setContentView(rootView);
    }

    /**
     *  顯示代收上限提示
     **/
    public void showCollectionLimit(PaymentType paymentType, String limitTime) {
        String payString = "";
        // A null paymentType makes the switch throw NullPointerException. Any type other than CVS,
        // SEVEN or COD leaves payString empty, and the format still runs.
        switch (paymentType) {
            case CVS:
            case SEVEN:
                payString = AppUtils.getString(R.string.store_pick_up);
                break;
            case COD:
                payString = AppUtils.getString(R.string.cod);
                break;
        }
        // The collection_limit format takes two arguments in order: the payment label, then
        // limitTime. This only updates contentText, so it can be called before or after
        // showCentered.
        contentText.setText(String.format(AppUtils.getString(R.string.collection_limit), payString, limitTime));
    }

    /**
     *  顯示立方內容
     **/
    public void showCubicFeetContent(PaymentType paymentType) {
        String payString = "";
        switch (paymentType) {
            case CVS:
            case SEVEN:
                payString = AppUtils.getString(R.string.store_pick_up);
                break;
            case COD:
                payString = AppUtils.getString(R.string.cod);
                break;
        }
        // cubic_feet_content takes only the payment label. Both show methods write contentText, so
        // whichever is called last decides the message.
        contentText.setText(String.format(AppUtils.getString(R.string.cubic_feet_content), payString));
    }

    /**
     *  顯示提示框
     **/
    public void showCentered(Context context) {
        // Nothing is shown for a null context, a non-Activity context or a finishing Activity. The
        // argument is only checked; the dialog keeps the context it was built with.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            return;
        }

        // Get Screen Info
        ScreenInfo screenInfo = AppUtils.getScreenSize();

        // Set Window style
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Full screen width plus MATCH_PARENT height let the root cover the screen, while the
        // content box stays centered through its CENTER_IN_PARENT rule.
        layoutParams.width = AppUtils.ceilToInt(screenInfo.width);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Show
        show();
    }
}
