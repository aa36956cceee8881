/*
 * Shows a title over a content line, both centred, in a frame as wide as the content width less
 * the double side margin, centred in this white view. The constructor builds the frame, then the
 * title, then the content, because the content is placed below the title's id. After construction,
 * setTitleAndContent fills the text, and the four setters restyle either line from resource ids.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class CenteredTitleContentView extends RelativeLayout {
    private RelativeLayout contentFrame;
    private ZalrirexTextView titleText;
    private ZalrirexTextView contentText;
    private RelativeLayout.LayoutParams layoutParams;

    public CenteredTitleContentView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        setupBackground();
        createContentFrame();
        createTitleText();
        createContentText();
    }

    private void createContentText() {
        contentText = new ZalrirexTextView(getContext());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentText.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // The content goes 10 dp below the title, so createTitleText must run before this method
        // or getId is called on null.
        layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
        contentText.setLayoutParams(layoutParams);
        contentFrame.addView(contentText);
    }

    private void createContentFrame() {
        contentFrame = new RelativeLayout(getContext());
        double screenWidth = DisplayConfig.contentWidths.width;
        double padding = AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double);
        // A content width of 1080 and a double margin of 60px give 1020 before ceilToInt.
        int width = AppUtils.ceilToInt(screenWidth - padding);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentFrame.setLayoutParams(layoutParams);
        addView(contentFrame);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createTitleText() {
        titleText = new ZalrirexTextView(getContext());
        // The id is required for the content text's BELOW rule.
        titleText.setId(generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setGravity(Gravity.CENTER);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(layoutParams);
        contentFrame.addView(titleText);
    }

    public void setTitleAndContent(String title, String content) {
        // Exceptions are swallowed, so if the first call threw, the content would keep its old
        // text.
        try {
            titleText.setText(title);
            contentText.setText(content);
        } catch (Exception ignored) {}
    }

    /**
     * res is a color resource id resolved through AppUtils.getColor, not a color value.
     */
    public void setContentColor(int res) {
        contentText.setTextColor(AppUtils.getColor(res));
    }

    /**
     * res is a dimension resource id; its pixel size from getDimenPx is passed as the dip size.
     */
    public void setContentSize(int res) {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(res));
    }

    public void setTitleColor(int res) {
        titleText.setTextColor(AppUtils.getColor(res));
    }

    public void setTitleSize(int res) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(res));
    }
}
