/*
 * Shows a short label with a longer text to its right, both inside a container that wraps its
 * content. setTitleAndContent fills both texts. The two setters change the content's line spacing
 * and a text size shared by both texts.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class DualTextView extends RelativeLayout {

    private RelativeLayout container;

    private ZalrirexTextView titleText;

    private ZalrirexTextView contentText;

    public DualTextView(Context context) {
        super(context);
        init();
    }

    /**
     * The title must be created before the content, because the content's RIGHT_OF rule reads the
     * title's generated id.
     */
    private void init() {
        createContainer();
        createTitleText();
        createContentText();
    }

    private void createContentText() {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);

        params.addRule(RIGHT_OF, titleText.getId());
        params.leftMargin = AppUtils.dpToPx(8);
        contentText = new ZalrirexTextView(getContext());
        contentText.setId(View.generateViewId());
        contentText.setLayoutParams(params);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                , AppUtils.getDimenPx(R.dimen.font_small));
        contentText.setLineSpacing(0, 1.4f);
        container.addView(contentText);
    }

    private void createTitleText() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        container.addView(titleText);
    }

    private void createContainer() {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        container = new RelativeLayout(getContext());
        container.setLayoutParams(params);
        addView(container);
    }

    public void setTitleAndContent(String title, String content) {
        // A period is added after the title, so a title of 1 is shown as 1. next to the content.
        titleText.setText(title + ".");
        contentText.setText(content);
    }

    public void setContentLineSpacing(float lineSpacing) {
        contentText.setLineSpacing(0, lineSpacing);
    }

    /**
     * resId is a dimension resource. Its pixel value is applied to both texts as a dip size, the
     * same way the constructor sizes them.
     */
    public void setFontSize(int resId) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                , AppUtils.getDimenPx(resId));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                , AppUtils.getDimenPx(resId));
    }
}
