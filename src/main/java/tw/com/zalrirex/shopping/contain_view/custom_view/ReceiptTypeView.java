/*
 * Builds a single white row with a title on the left, a one-line right-aligned content text, and
 * an optional right arrow. All child views are created in the constructor. The content text sits
 * left of the arrow group, so that group must exist before the content view. Callers set the title
 * through setData and the text through setContent. updateContentWidth then sizes the content to
 * the remaining width, and it depends on the current title text and arrow visibility.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ReceiptTypeView extends RelativeLayout {

    private ZalrirexTextView titleView;
    private ZalrirexTextView contentView;
    private ZalrirexImageView arrowView;
    private RelativeLayout container;
    private RelativeLayout arrowGroup;

    public ReceiptTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the children immediately, so the setters work as soon as the view is constructed.
        initViews();
    }

    /**
     * The container must come first because every child is added to it. The arrow group must
     * precede the content view, whose LEFT_OF rule uses the group's id.
     */
    private void initViews() {
        applyWhiteBackground();
        addContainer();
        addTitleView();
        addArrowGroup();
        addArrow();
        addContentView();
    }

    private void addArrow() {
        arrowView = new ZalrirexImageView(getContext());
        arrowView.setId(View.generateViewId());
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowView.setBackgroundResource(R.drawable.ic_arrow_right_gray);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22f), AppUtils.dpToPx(22f));
        // The arrow's own 10dp right margin keeps it off the right edge while the arrow group has
        // no margin.
        arrowParams.setMargins(AppUtils.dpToPx(2f), 0, AppUtils.dpToPx(10f), 0);
        arrowParams.addRule((RelativeLayout.CENTER_VERTICAL));
        arrowView.setLayoutParams(arrowParams);
        arrowGroup.addView(arrowView);
    }

    private void addArrowGroup() {
        arrowGroup = new RelativeLayout(getContext());
        arrowGroup.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowGroup.setLayoutParams(params);
        container.addView(arrowGroup);
    }

    private void addContentView() {
        contentView = new ZalrirexTextView(getContext());
        contentView.setId(View.generateViewId());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        contentView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentView.setMaxLines(1);
        contentView.setGravity(Gravity.RIGHT);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the content's right side to the arrow group. With RIGHT gravity and END
        // ellipsizing, long text is cut on its right.
        params.addRule(RelativeLayout.LEFT_OF, arrowGroup.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        contentView.setLayoutParams(params);
        container.addView(contentView);
    }

    private void addContainer() {
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    private void applyWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addTitleView() {
        titleView = new ZalrirexTextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(params);
        container.addView(titleView);
    }

    /**
     * Gives the content whatever width the title leaves. Example: content width 1080, side margin
     * 48, title 300 and arrow 22dp at 3x scale give 1080 - 96 - 300 - 66 = 618. Call it after
     * setData and any arrow change, because both affect the result.
     */
    public void updateContentWidth() {
        try {
            titleView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int width = AppUtils.ceilToInt(
                    DisplayConfig.contentWidths.width -
                            (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) -
                            titleView.getMeasuredWidth());

            // A hidden arrow frees its 22dp, so the subtraction applies only while the arrow is
            // visible.
            if (arrowView.getVisibility() == View.VISIBLE) {
                width -= AppUtils.dpToPx(22f);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, arrowGroup.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentView.setLayoutParams(params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds a side margin to the group, so the content still ends inset from the right edge without
     * the arrow.
     */
    public void hideArrow() {
        arrowView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowGroup.setLayoutParams(params);
    }

    /**
     * Drops the group margin again, because the visible arrow supplies its own right margin.
     */
    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowGroup.setLayoutParams(params);
    }

    public void setContent(String content) {
        try {
            contentView.setText(content);
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats the receipt_type string with the given type to make the title. Any formatting
     * exception is swallowed, and the title keeps its previous text.
     */
    public void setData(String type) {
        try {
            titleView.setText(String.format(AppUtils.getString(R.string.receipt_type), type));
        } catch (Exception ignored) {
        }
    }
}
