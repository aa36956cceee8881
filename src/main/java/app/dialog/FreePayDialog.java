/*
 * Builds a centered white card with a one-line title, a red reminder paragraph, a divider and a
 * full-width confirm label, all styled in code during construction. showDialog only sizes the
 * window to the screen width and full height, then shows the card if the context is a
 * non-finishing Activity. The confirm label does nothing until setConfirmListener supplies a
 * handler, and no code here dismisses the dialog on that tap.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;

public class FreePayDialog extends Dialog {
    private View rootView;
    private RelativeLayout backgroundLayout;
    private ZalrirexTextView titleText;
    private ZalrirexTextView remindText;
    private RelativeLayout dividerLayout;
    private ZalrirexTextView confirmText;

    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Sizes in dp, converted to pixels where used. contentWidth is the card width, remindWidth the
     * reminder width, and spacing the gap above the title and above the divider.
     */
    private int contentWidth = 245, remindWidth = 190, spacing = 25;

    public FreePayDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    private void initialize(Context context) {
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_free_pay, null, true);

        backgroundLayout = rootView.findViewById(R.id.free_pay_relative_layout);
        backgroundLayout.setBackgroundResource(R.drawable.design_border_white);

        // The card is 245 dp wide and grows with its content, centered in the window.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(contentWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundLayout.setLayoutParams(layoutParams);

        titleText = rootView.findViewById(R.id.free_pay_title_text_view);
        // English gets a smaller title size than other locales. A single line with an end ellipsis
        // cuts off text that does not fit.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.isEnglish() ? AppUtils.getDimenPx(R.dimen.font_xs_large) : AppUtils.getDimenPx(R.dimen.font_xx_large));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(AppUtils.getString(R.string.free_pay_content));
        titleText.setGravity(Gravity.CENTER);
        // The title width is the card width minus the double side-margin dimension, for example
        // 735 px at density 3 minus that value.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(contentWidth) - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(spacing), 0, AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(layoutParams);

        remindText = rootView.findViewById(R.id.free_pay_remind_text_view);
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindText.setTextColor(AppUtils.getColor(R.color.red));
        remindText.setText(AppUtils.getString(R.string.free_pay_remind));
        remindText.setLineSpacing(0.0f, 1.2f);
        // The paragraph is left-aligned inside a 190 dp box, and the box itself is centered under
        // the title.
        remindText.setGravity(Gravity.LEFT);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(remindWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(13), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindText.setLayoutParams(layoutParams);

        dividerLayout = rootView.findViewById(R.id.free_pay_horizontal_relative_layout);
        dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // A 1 dp line across the full card width, 25 dp below the reminder, separating it from the
        // confirm row.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.setMargins(0, AppUtils.dpToPx(spacing), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, remindText.getId());
        dividerLayout.setLayoutParams(layoutParams);

        confirmText = rootView.findViewById(R.id.free_pay_confirm_text_view);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        confirmText.setTextColor(AppUtils.getColor(R.color.black));
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText(AppUtils.getString(R.string.got_it));
        // A 40 dp tall full-width confirm row under the divider, which doubles as the tap target.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40));
        layoutParams.addRule(RelativeLayout.BELOW, dividerLayout.getId());
        confirmText.setLayoutParams(layoutParams);

        setContentView(rootView);
    }

    public void setConfirmListener(View.OnClickListener onClickListener) {
        confirmText.setOnClickListener(onClickListener);
    }

    /**
     * Window sizing is applied on every call, just before show(). Nothing happens for a null,
     * non-Activity or finishing context.
     */
    public void showDialog(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ScreenInfo displayInfo = AppUtils.getScreenSize();
                    Window window = getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    params.width = AppUtils.ceilToInt(displayInfo.width);
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                    show();
                }
            }
        }
    }
}
