/*
 * Shows one gray row holding either a centered timestamp or a centered bordered notice: setTime
 * and setToast each set their text and make their own view VISIBLE and the other GONE. Both text
 * views are built in the constructor, centered horizontally with 10dp margins above and below, and
 * no rule stacks them, so they occupy the same spot and only the visibility switch keeps them
 * apart. Until a setter is called both are visible and overlap.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class MessageSystemTypeView extends RelativeLayout {

    private ZalrirexTextView timeText;
    private ZalrirexTextView toastText;
    /**
     * Reassigned in createToastText, so each text view gets its own params object and the field
     * ends up referring to the toast's.
     */
    private LayoutParams labelParams;
    /**
     * In dp; used for the vertical margins of both views and the toast's side padding.
     */
    private int spacing = 10;

    public MessageSystemTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setGrayBackground();
        createTimeText();
        createToastText();
    }

    private void setGrayBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_light));
    }

    private void createTimeText() {
        timeText = new ZalrirexTextView(getContext());
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        timeText.setTextColor(AppUtils.getColor(R.color.gray));
        timeText.setGravity(Gravity.CENTER);
        labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, AppUtils.dpToPx(spacing), 0, AppUtils.dpToPx(spacing));
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeText.setLayoutParams(labelParams);
        addView(timeText);
    }

    private void createToastText() {
        toastText = new ZalrirexTextView(getContext());
        toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        toastText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        toastText.setGravity(Gravity.CENTER);
        // Padding of 10dp at the sides and 5dp top and bottom keeps the toast text inside its
        // drawable background.
        toastText.setPadding(AppUtils.dpToPx(spacing), AppUtils.dpToPx(5), AppUtils.dpToPx(spacing), AppUtils.dpToPx(5));
        toastText.setBackgroundResource(R.drawable.design_circle_gray_line);
        labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, AppUtils.dpToPx(spacing), 0, AppUtils.dpToPx(spacing));
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        toastText.setLayoutParams(labelParams);
        addView(toastText);
    }

    /**
     * Any exception is swallowed, leaving the previous visibility in place.
     */
    public void setTime(String time) {
        try {
            timeText.setText(time);
            timeText.setVisibility(View.VISIBLE);
            toastText.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    public void setToast(String toast) {
        try {
            toastText.setText(toast);
            timeText.setVisibility(View.GONE);
            toastText.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }


}
