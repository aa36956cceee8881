/*
 * Builds a centered dialog with a title, a message and two buttons side by side, all sized in code
 * from a percentage of the screen width. The layout is built once in the constructor. Callers then
 * set the texts and both click listeners and call showDialog, which makes the dialog
 * non-cancelable and full-window before showing it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class UpdateDialog extends Dialog {

    /*
     ********************
     * Local Attributes *
     ********************
     */
    //View
    private View rootView;

    private RelativeLayout containerLayout,
                            buttonRowLayout,
                           verticalDividerLayout;

    private ZalrirexTextView titleTextView,
                     contentTextView,
                     cancelTextView,
                     confirmTextView;

    private RelativeLayout.LayoutParams layoutParams;

    //Measurements
    private int widthPercent = 70,

                marginDp = 30;

    /*
     ************************
     * Constructor & Builder*
     ************************
     */
    public UpdateDialog(Context context, int themeResId) {
        // Views are built here, so setTexts and the listener setters work right after
        // construction.
        super(context, themeResId);
        init();
    }

    private void init() {
        buildLayout();
    }

    /*
     *****************
     * Local methods *
     *****************
     */
    private void buildLayout() {
        ScreenInfo screenSize = AppUtils.getScreenSize();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, null, true);

        containerLayout = rootView.findViewById(R.id.update_relative_layout);
        containerLayout.setBackgroundResource(R.drawable.design_border_white);

        // Example: on a 1080 px-wide screen, 70 percent gives a 756 px white box centered in the
        // window.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width / 100.0 * widthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(layoutParams);

        //title
        titleTextView = rootView.findViewById(R.id.update_title_text_view);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleTextView.setTextColor(AppUtils.getColor(R.color.black));
        titleTextView.setGravity(Gravity.CENTER);

        // The title width is the box width less 30 dp on each side. If 30 dp is 90 px, that is 756
        // - 180 = 576 px.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width / 100.0 * widthPercent) - 2* AppUtils.dpToPx(marginDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTextView.setLayoutParams(layoutParams);

        //message
        contentTextView = rootView.findViewById(R.id.update_content_text_view);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentTextView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // The message wraps its content but is capped at the title's width.
        contentTextView.setMaxWidth(AppUtils.ceilToInt(screenSize.width / 100.0 * widthPercent) - 2* AppUtils.dpToPx(marginDp));

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentTextView.setLayoutParams(layoutParams);

        //divider
        buttonRowLayout = rootView.findViewById(R.id.update_horizontal_relative_layout);
        buttonRowLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // A 1 dp gray line across the full box width, 30 dp below the message. Both buttons and
        // the vertical line sit below it.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width / 100.0 * widthPercent), AppUtils.dpToPx(1));
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, contentTextView.getId());
        buttonRowLayout.setLayoutParams(layoutParams);

        //cancel
        cancelTextView = rootView.findViewById(R.id.update_cancel_text_view);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        cancelTextView.setTextColor(AppUtils.getColor(R.color.black));
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setText(AppUtils.getString(R.string.update_later));

        // widthPercent / 2 is integer division, giving 35, so each button is 35 percent of the
        // screen width, which is 378 px on a 1080 px screen.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width / 100.0 * (widthPercent / 2)), AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.BELOW, buttonRowLayout.getId());
        cancelTextView.setLayoutParams(layoutParams);

        //vertical
        verticalDividerLayout = rootView.findViewById(R.id.update_vertical_relative_layout);
        verticalDividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // A 1 dp vertical line, 49 dp tall, between the 50 dp buttons. It sits right of cancel,
        // and confirm sits right of it.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(1), AppUtils.dpToPx(49));
        layoutParams.addRule(RelativeLayout.BELOW, buttonRowLayout.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, cancelTextView.getId());
        verticalDividerLayout.setLayoutParams(layoutParams);

        //confirm
        confirmTextView = rootView.findViewById(R.id.update_confirm_text_view);
        confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        confirmTextView.setTextColor(AppUtils.getColor(R.color.black));
        confirmTextView.setGravity(Gravity.CENTER);
        confirmTextView.setText(AppUtils.getString(R.string.update_now));

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenSize.width / 100.0 * (widthPercent / 2)), AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.BELOW, buttonRowLayout.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, verticalDividerLayout.getId());
        confirmTextView.setLayoutParams(layoutParams);

        setContentView(rootView);
    }


    /*
     *******************
     * Data Operations *
     *******************
     */
    public void setCancelClickListener(View.OnClickListener clickListener) {
        // Replaces any earlier listener. Nothing in this class dismisses the dialog on a tap, so
        // that is up to the listener.
        cancelTextView.setOnClickListener(clickListener);
    }

    public void setConfirmClickListener(View.OnClickListener clickListener) {
        confirmTextView.setOnClickListener(clickListener);
    }

    public void setTexts(String title, String content) {
        titleTextView.setText(title);
        contentTextView.setText(content);
    }

    /*
     ***********
     * Actions *
     ***********
     */
    public void showDialog(Context context) {
        // Returns without showing when context is null, is not an Activity, or is an Activity that
        // is finishing.
        if (context == null || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
            return;
        }

        ScreenInfo screenSize = AppUtils.getScreenSize();

        // Neither the back key nor a tap outside cancels the dialog, so it stays up until code
        // dismisses it.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // The window spans the full screen so the 70-percent box centers within it.
        windowParams.width = AppUtils.ceilToInt(screenSize.width);
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);

        show();
    }
}
