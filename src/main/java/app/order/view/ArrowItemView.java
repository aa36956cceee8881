package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * One-line row: a gray title at the left margin, its content 20dp to the right of it, an optional
 * small tag after the content, and an arrow at the right margin. The arrow starts hidden.
 */
public class ArrowItemView extends RelativeLayout {
    private ZalrirexTextView titleText;
    private ZalrirexTextView contentText;
    private ZalrirexTextView activitiesText;
    private RelativeLayout arrowContainer;
    private ZalrirexImageView arrowImage;
    private RelativeLayout.LayoutParams params;

    public ArrowItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The arrow container comes first, because the content is kept LEFT_OF it; the title comes
     * before the content and the tag, which are placed RIGHT_OF the view before them.
     */
    private void initViews() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
        addArrowContainer();
        addArrowImage();
        addTitleText();
        addContentText();
        addActivitiesText();
    }

    private void addArrowContainer() {
        arrowContainer = new RelativeLayout(getContext());
        arrowContainer.setId(View.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowContainer.setLayoutParams(params);
        addView(arrowContainer);
    }

    private void addArrowImage() {
        arrowImage = new ZalrirexImageView(getContext());
        arrowImage.setId(View.generateViewId());
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImage.setBackgroundResource(R.drawable.ic_arrow_right_gray);
        arrowImage.setVisibility(GONE);
        params = new LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImage.setLayoutParams(params);
        arrowContainer.addView(arrowImage);
    }

    private void addTitleText() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setMaxLines(1);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(params);
        addView(titleText);
    }

    private void addContentText() {
        contentText = new ZalrirexTextView(getContext());
        contentText.setId(View.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentText.setTextColor(AppUtils.getColor(R.color.black));
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        contentText.setMaxLines(1);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(20), 0, AppUtils.dpToPx(10), 0);
        params.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
        params.addRule(RelativeLayout.LEFT_OF, arrowContainer.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        contentText.setLayoutParams(params);
        addView(contentText);
    }

    /**
     * A small red-framed tag. Hidden until setActivities gives it a text; while it shows, the
     * content gives up its LEFT_OF rule so the tag can follow it on the same line.
     */
    private void addActivitiesText() {
        activitiesText = new ZalrirexTextView(getContext());
        activitiesText.setId(View.generateViewId());
        activitiesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        activitiesText.setTextColor(AppUtils.getColor(R.color.red));
        activitiesText.setGravity(Gravity.CENTER);
        activitiesText.setMaxLines(1);
        activitiesText.setPadding(AppUtils.dpToPx(4), 0, AppUtils.dpToPx(4), 0);
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(AppUtils.dpToPx(2));
        frame.setStroke(AppUtils.dpToPx(1), AppUtils.getColor(R.color.red));
        activitiesText.setBackground(frame);
        activitiesText.setVisibility(GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, contentText.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        activitiesText.setLayoutParams(params);
        addView(activitiesText);
    }

    /**
     * arrowSize is in dp; the arrow is square.
     */
    public void setArrowSize(int arrowSize) {
        params = new LayoutParams(AppUtils.dpToPx(arrowSize), AppUtils.dpToPx(arrowSize));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImage.setLayoutParams(params);
    }

    /**
     * resource is a drawable id for the arrow.
     */
    public void setImage(int resource) {
        arrowImage.setBackgroundResource(resource);
    }

    public void showArrow() {
        arrowImage.setVisibility(VISIBLE);
    }

    public void hideArrow() {
        arrowImage.setVisibility(GONE);
    }

    public void setTitleAndContent(String title, String content) {
        titleText.setText(title);
        contentText.setText(content);
    }

    /**
     * Same as setTitleAndContent, with the content's comma-separated items (",", "，" or "、")
     * shown joined by separator instead.
     */
    public void setTitleAndContentWithSeparator(String title, String content, String separator) {
        String joined = content;
        if (content != null) {
            String[] items = content.split("\\s*[,，、]\\s*");
            joined = TextUtils.join(separator, items);
        }
        setTitleAndContent(title, joined);
    }

    /**
     * A title with a chosen value, e.g. the selected colour; the value is shown like content.
     */
    public void setTitleAndValue(String title, String value) {
        setTitleAndContent(title, value);
    }

    /**
     * Shows text as a tag after the content; null or empty hides the tag.
     */
    public void setActivities(String text) {
        boolean show = text != null && !text.isEmpty();
        activitiesText.setText(show ? text : "");
        activitiesText.setVisibility(show ? VISIBLE : GONE);
        params = (LayoutParams) contentText.getLayoutParams();
        if (show) {
            params.removeRule(RelativeLayout.LEFT_OF);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, arrowContainer.getId());
        }
        params.setMargins(AppUtils.dpToPx(20), 0, AppUtils.dpToPx(show ? 6 : 10), 0);
        contentText.setLayoutParams(params);
    }

    /**
     * The title's width in pixels. Before the first layout pass it is measured unconstrained.
     */
    public int getTitleWidth() {
        if (titleText.getWidth() > 0) {
            return titleText.getWidth();
        }
        titleText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return titleText.getMeasuredWidth();
    }
}
