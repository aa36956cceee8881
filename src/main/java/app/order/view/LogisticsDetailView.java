/*
 * Draws one entry of a vertical logistics timeline. An 85dp left column holds a 1dp vertical line
 * and a 10dp status dot, and the title, content and receiving time are stacked to its right.
 * bindDetail fills the texts and switches the dot and text colours between an active and an
 * inactive scheme. setLine sizes the vertical line after layout, either as a short segment down to
 * the dot or across the full height.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsDetailDto;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

/**
 *  物流詳細
 */
public class LogisticsDetailView extends RelativeLayout {

    private RelativeLayout accentColumn;
    private RelativeLayout contentContainer;
    private RelativeLayout dividerLine;
    private ZalrirexTextView titleText;
    private ZalrirexTextView contentText;
    private ZalrirexTextView receivingTimeText;
    private ZalrirexImageView statusDot;

    public LogisticsDetailView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters: accentColumn must exist before the line, the dot and contentContainer's
     * RIGHT_OF rule, and titleText and contentText need ids before the texts placed BELOW them.
     * The line is added before the dot, so the dot is drawn over it.
     */
    private void initViews() {
        createAccentColumn();
        createDivider();
        createStatusDot();
        createContentContainer();
        createTitleText();
        createContentText();
        createReceivingTimeText();
    }

    /**
     * A corner radius of 8dp on the 10dp dot is at least half its size, so the shape renders as a
     * full circle.
     */
    private GradientDrawable createDotDrawable(int colorResId) {

        GradientDrawable circle = new GradientDrawable();
        circle.setCornerRadius(AppUtils.dpToPx(8));
        circle.setColor(AppUtils.getColor(colorResId));
        return circle;
    }

    // 圓
    private void createStatusDot() {

        statusDot = new ZalrirexImageView(getContext());
        statusDot.setBackground(createDotDrawable(R.color.gray_white));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(10),
                AppUtils.dpToPx(10));
        // The dot's 20dp top offset matches the 20dp short segment in setLine, so that segment
        // ends at the top of the dot.
        layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, 0);
        layoutParams.addRule(CENTER_HORIZONTAL);

        statusDot.setLayoutParams(layoutParams);
        accentColumn.addView(statusDot);
    }

    //容器
    private void createContentContainer() {

        contentContainer = new RelativeLayout(getContext());
        contentContainer.setId(View.generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(12), AppUtils.dpToPx(15), 0, 0);
        // Placed right of the 85dp accent column with a 12dp gap and 15dp down from the top.
        layoutParams.addRule(RIGHT_OF, accentColumn.getId());

        contentContainer.setLayoutParams(layoutParams);
        addView(contentContainer);
    }

    // 內容
    private void createContentText() {

        contentText = new ZalrirexTextView(getContext());
        contentText.setId(View.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentText.setTextColor(AppUtils.getColor(R.color.gray_b));
        contentText.setLineSpacing(0f, 1.1f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(BELOW, titleText.getId());

        contentText.setLayoutParams(layoutParams);
        contentContainer.addView(contentText);
    }

    // 垂直線
    private void createDivider() {

        // Gets no size here. It only takes a visible size once setLine assigns its layout params.
        dividerLine = new RelativeLayout(getContext());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_white));
        accentColumn.addView(dividerLine);
    }

    // 時間
    private void createReceivingTimeText() {

        receivingTimeText = new ZalrirexTextView(getContext());
        receivingTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        receivingTimeText.setTextColor(AppUtils.getColor(R.color.gray_b));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        layoutParams.addRule(BELOW, contentText.getId());

        receivingTimeText.setLayoutParams(layoutParams);
        contentContainer.addView(receivingTimeText);
    }

    //垂直線位置
    private void createAccentColumn() {

        accentColumn = new RelativeLayout(getContext());
        accentColumn.setId(View.generateViewId());
        accentColumn.setLayoutParams(new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(85),
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(accentColumn);
    }

    // 標題
    private void createTitleText() {

        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleText.setTextColor(AppUtils.getColor(R.color.gray_b));
        titleText.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer.addView(titleText);
    }

    public void bindDetail(LogisticsDetailDto detail, boolean active) {

        try {

            titleText.setText(detail.title);
            contentText.setText(detail.content);
            receivingTimeText.setText(detail.receivingTime);

            // Active entries get a deep_gray dot and black texts. Inactive ones get gray_white and
            // gray_b, the same colours as the initial state.
            int dotColorRes = active ? R.color.deep_gray : R.color.gray_white;
            statusDot.setBackground(createDotDrawable(dotColorRes));

            int primaryTextColorRes = active ? R.color.black : R.color.gray_b;
            titleText.setTextColor(AppUtils.getColor(primaryTextColorRes));
            contentText.setTextColor(AppUtils.getColor(primaryTextColorRes));

            int timeTextColorRes = active ? R.color.black : R.color.gray_b;
            receivingTimeText.setTextColor(AppUtils.getColor(timeTextColorRes));

        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the sizing in a posted Runnable, so getHeight() is read after the view has been laid
     * out rather than while it is still 0. true gives a 20dp segment from the top to the dot, and
     * false gives the entry's full height.
     */
    public void setLine(boolean showTopSegment) {

        try {

            post(new Runnable() {

                @Override
                public void run() {

                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(
                                    AppUtils.dpToPx(1),
                                    showTopSegment ? AppUtils.dpToPx(20) : getHeight()
                            );
                    layoutParams.addRule(CENTER_HORIZONTAL);
                    dividerLine.setLayoutParams(layoutParams);
                }
            });
        } catch (Exception ignored) {
        }
    }
}
