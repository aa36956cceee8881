/*
 * Lays out a white row holding a title and a content text side by side, inside a centered
 * container that is narrower than the screen by twice margin_on_both_sides. By default both texts
 * are single-line and cut with an ellipsis, and the title has a fixed width. expandContent
 * switches the row to a wrapping title and up to ten content lines. The setters restyle or fill
 * either text, and the spannable setContent also makes links in the content clickable.
 */
package app.order.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;
import app.util2.AppUtils;

public class TitleContentView extends RelativeLayout {
    private ZalrirexTextView titleView;
    private ZalrirexTextView contentView;
    private RelativeLayout container;
    /**
     * Shared scratch params, overwritten by each add method and by expandContent; each new
     * instance is handed to one view right away.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ScreenInfo screenInfo;
    /**
     * Title width in dp, converted with AppUtils.dpToPx when the title is created.
     */
    private int titleWidth = 65;

    public TitleContentView(Context context) {
        super(context);

        init();
    }

    private void init() {
        screenInfo = AppUtils.getScreenSize();

        setBackgroundColor(AppUtils.getColor(R.color.white));
        // The container must exist before the title and content are added to it, and the title
        // must come before the content, whose RIGHT_OF rule needs the title's id.
        addContainerLayout();
        addTitleView();
        addContentView();
    }

    private void addContentView() {
        contentView = new ZalrirexTextView(getContext());
        contentView.setId(View.generateViewId());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentView.setTextColor(AppUtils.getColor(R.color.black));
        contentView.setMaxLines(1);
        contentView.setEllipsize(TextUtils.TruncateAt.END);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 15 dp left margin separates the content from the fixed-width title.
        layoutParams.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        contentView.setLayoutParams(layoutParams);
        container.addView(contentView);
    }

    private void addContainerLayout() {
        container = new RelativeLayout(getContext());
        // The width is the screen width minus both side margins, rounded up: a width of 1080 with
        // a margin of 45 gives 990.
        int containerWidth = AppUtils.ceilToInt(screenInfo.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);

		layoutParams = new RelativeLayout.LayoutParams(containerWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		container.setLayoutParams(layoutParams);
		addView(container);
    }

    private void addTitleView() {
        titleView = new ZalrirexTextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(titleWidth) , LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        titleView.setLayoutParams(layoutParams);
        container.addView(titleView);
    }

    public void expandContent() {
        // The title loses its fixed width and CENTER_VERTICAL, so it sizes to its text and sits at
        // the top of the row.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParams);

        contentView.setMaxLines(10);
        contentView.setLineSpacing(0, 1.2f);

        // The content's new params keep RIGHT_OF but drop the 15 dp margin and the vertical
        // centering, so the lines start at the title's right edge and run down from the top.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        contentView.setLayoutParams(layoutParams);
    }

    public ZalrirexTextView getContentTextView() {
        return this.contentView;
    }

    public ZalrirexTextView getTitleTextView() {
        return this.titleView;
    }

    public void setContent(String text) {
    	contentView.setText(text);
    }

    /**
     * color is a resource id, resolved through AppUtils.getColor.
     */
    public void setContentColor(int color) {
    	contentView.setTextColor(AppUtils.getColor(color));
    }

    public void setContentTextSize(int dimenId) {
    	contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(dimenId));
    }

    public void setData(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(AppUtils.getColor(color));
    }

    public void setTitleTextSize(int dimenId) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(dimenId));
    }

    /**
     * colorId is applied as the background resource of the whole row, not of the title view.
     */
    public void setTitleTextViewBackgroundColor(int colorId) {
        this.setBackgroundResource(colorId);
    }

    public void setContent(SpannableStringBuilder contentText) {
        // LinkMovementMethod lets clickable spans in the text respond to taps; the String overload
        // of setContent leaves the movement method unchanged.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(contentText);
    }

}
