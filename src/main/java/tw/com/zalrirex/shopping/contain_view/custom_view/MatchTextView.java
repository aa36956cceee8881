/*
 * Shows one white box of centred text, centred horizontally, 40 dp tall and 20 dp above its bottom
 * margin. It is 140 dp wide on tablets and 100 dp otherwise. setData sets the text and clear
 * detaches the box.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class MatchTextView extends RelativeLayout {
    private ZalrirexTextView textView;

    public MatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        createTextView();
    }

    private void createTextView() {
        textView = new ZalrirexTextView(getContext());
        textView.setBackgroundColor(AppUtils.getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        // Despite its name, padding holds the box width in dp.
        int padding = AppUtils.isTablet()?140:100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(padding),
                AppUtils.dpToPx(40));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(20));
        textView.setLayoutParams(layoutParams);
        addView(textView);
    }

    /**
     * Sets textView to null, so setData must not be called after clear; nothing rebuilds the view.
     */
    public void clear() {
        textView = null;
        removeAllViews();
    }

    public void setData(String text) {
        textView.setText(text);
    }
}
