/*
 * Shows a centred confirmation card for cancelling an order, with a title, an explanation, a
 * horizontal divider, and two side-by-side buttons split by a vertical divider. The constructor
 * builds and sizes every view from the screen width, then wires the buttons. A button click
 * reports the choice through a CancelListener and closes the dialog. showDialog stretches the
 * window over the whole screen before showing it, so the card's own layout rules place it on
 * screen.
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

import androidx.annotation.NonNull;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;

public class CancelOrderDialog extends Dialog {

    /**
     * Receives the user's choice: true from the confirm button and false from the cancel button.
     * In both cases the dialog is dismissed right after the call.
     */
    public interface CancelListener {
        void onChoice(boolean isConfirm);
    }
    /**
     * Set through setCancelListener. While it is null, neither button does anything and the dialog
     * stays open.
     */
    CancelListener cancelListener;

    private View view;
    private RelativeLayout container;
    private ZalrirexTextView titleView, contentView, cancelButton, confirmButton;
    private RelativeLayout horizontalDivider, verticalDivider;

    /**
     * Card width as a percentage of screen width. With a 1080 px screen, ceil(1080 / 100.0 * 70)
     * gives a 756 px card.
     */
    private int widthPercent = 70;
    /**
     * Used as the inset on each side of the text views and as the top spacing above the title and
     * the horizontal divider.
     */
    private int marginDp = 30;

    /**
     * Only a scratch reference. Each view gets a new params object because a view keeps the object
     * it is given, and addRule and setMargins change that object in place.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public CancelOrderDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setup(context);
    }

    /**
     * buildLayout must run first because it assigns cancelButton and confirmButton, which
     * bindListeners then uses.
     */
    private void setup(Context context) {
        buildLayout(context);
        bindListeners();
    }

    private void buildLayout(Context context) {
        ScreenInfo screenInfo = AppUtils.getScreenSize();
        view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null, true);

        container = view.findViewById(R.id.cancel_order_relative_layout);
        container.setBackgroundResource(R.drawable.design_border_white);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        titleView = view.findViewById(R.id.cancel_order_title_text_view);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setText(AppUtils.getString(R.string.cancel_order));
        titleView.setGravity(Gravity.CENTER);
        // Text width is the card width minus marginDp on both sides. If dpToPx(30) gave 90 px on a
        // 1080 px screen, the width would be 756 - 180 = 576 px.
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(layoutParams);

        contentView = view.findViewById(R.id.cancel_order_content_text_view);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentView.setText(AppUtils.getString(R.string.cancel_order_detail));
        contentView.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // BELOW and RIGHT_OF rules refer to sibling ids, so each referenced view must carry an id
        // from the inflated layout.
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.setLayoutParams(layoutParams);

        horizontalDivider = view.findViewById(R.id.cancel_order_horizontal_relative_layout);
        horizontalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent),
                AppUtils.dpToPx(1)
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
        horizontalDivider.setLayoutParams(layoutParams);

        // The two buttons share the dialog width, separated by the vertical divider
        cancelButton = view.findViewById(R.id.cancel_order_cancel_text_view);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        cancelButton.setTextColor(AppUtils.getColor(R.color.black));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(AppUtils.getString(R.string.give_up_cancel));
        // widthPercent / 2 is integer division, so 70 gives 35 and each button is ceil(1080 /
        // 100.0 * 35) = 378 px on a 1080 px screen. An odd percentage would lose the half percent.
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * (widthPercent / 2)),
                AppUtils.dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        cancelButton.setLayoutParams(layoutParams);

        verticalDivider = view.findViewById(R.id.cancel_order_vertical_relative_layout);
        verticalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(1),
                AppUtils.dpToPx(49)
        );
        layoutParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        // The bottom row chains left to right: cancel, then the divider to its right, then confirm
        // to the right of the divider.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, cancelButton.getId());
        verticalDivider.setLayoutParams(layoutParams);

        confirmButton = view.findViewById(R.id.cancel_order_confirm_text_view);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        confirmButton.setTextColor(AppUtils.getColor(R.color.black));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText(AppUtils.getString(R.string.confirm_cancel));
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * (widthPercent / 2)),
                AppUtils.dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, verticalDivider.getId());
        confirmButton.setLayoutParams(layoutParams);

        // Called only after every view has its size and rules, so the dialog receives the fully
        // configured tree.
        this.setContentView(view);

    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the choice before dismiss() runs. Without a listener the click
                // is ignored.
                if (cancelListener != null) {
                    cancelListener.onChoice(false);
                    dismiss();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onChoice(true);
                    dismiss();
                }
            }
        });
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Shows the dialog only for an Activity that is not finishing; any other context, including
     * null, leaves it hidden without error. The window attributes are applied before show().
     */
    public void showDialog(Context context) {

        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ScreenInfo screenInfo = AppUtils.getScreenSize();

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.width = AppUtils.ceilToInt(screenInfo.width);
            // The window spans the whole screen width and height, and the card is centred inside
            // it by its own CENTER_IN_PARENT rule.
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Applies the slide-in and slide-out animation style to this window.
            params.windowAnimations = R.style.SlideDialogAnimation;
            window.setAttributes(params);
            this.show();
        }

    }

}
