/*
 * Builds entirely in code a bar of two equal white tiles side by side, each with a centred 35 dp
 * icon above a caption, split by a vertical divider and closed by a bottom divider. init works out
 * the tile width from the shared content width, then adds the views in an order where every
 * container and anchor exists before the child that goes in it or refers to its id. The divider
 * views have no colour of their own, so the bar's gray background shows through them as lines.
 * Callers attach a tap handler to each whole tile.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class AccountOptionView extends RelativeLayout {
    private RelativeLayout applyLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout dividerLayout;
    private RelativeLayout applyCenterLayout;
    private RelativeLayout recordCenterLayout;
    private ZalrirexImageView applyIcon;
    private ZalrirexImageView recordIcon;
    /**
     * Thickness in dp of both dividers; it is also taken off the content width before that width
     * is halved.
     */
    private int dividerWidth = 2;
    /**
     * Pixel width of each tile, set in init and 0 until then.
     */
    private int itemWidth = 0;
    /**
     * Height in dp of both tiles and the vertical divider.
     */
    private int itemHeight = 110;

    public AccountOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Shows through the uncoloured divider views, which makes them look like gray lines.
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // For example, with a 1080 px content width and 2 dp at density 3 (6 px), each tile gets
        // (1080 - 6) / 2 = 537 px; integer division drops any odd pixel.
        itemWidth=(DisplayConfig.contentWidths.width-AppUtils.dpToPx(dividerWidth))/2;
        // Each tile comes before its centre box, the box before its icon, and the icon before its
        // caption, which sits BELOW the icon. The apply tile comes before the divider and the
        // bottom divider, because both anchor to its id.
        addApplyLayout();
        addApplyCenterLayout();
        addApplyIcon();
        addApplyText();
        addDividerLayout();
        addRecordLayout();
        addRecordCenterLayout();
        addRecordIcon();
        addRecordText();
        addBottomDivider();
    }

    private void addApplyIcon() {
        applyIcon = new ZalrirexImageView(getContext());
        // Needs an id so the caption can be placed BELOW it.
        applyIcon.setId(generateViewId());
        applyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        applyIcon.setBackgroundResource(R.drawable.ic_settle_apply);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(35));
        layoutParams.addRule(CENTER_HORIZONTAL);
        applyIcon.setLayoutParams(layoutParams);
        applyCenterLayout.addView(applyIcon);
    }

    private void addApplyCenterLayout() {
        applyCenterLayout = new RelativeLayout(getContext());
        applyCenterLayout.setId(generateViewId());
        applyCenterLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon and caption share one wrapping box, so they stay centred together in the tile.
        layoutParams.addRule(CENTER_IN_PARENT);
        applyCenterLayout.setLayoutParams(layoutParams);
        applyLayout.addView(applyCenterLayout);
    }

    private void addApplyLayout() {
        applyLayout = new RelativeLayout(getContext());
        // Its id anchors the vertical divider (RIGHT_OF) and the bottom divider (BELOW).
        applyLayout.setId(generateViewId());
        applyLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Has no horizontal rule, so it sits at the left edge.
        LayoutParams layoutParams = new LayoutParams(itemWidth, AppUtils.dpToPx(itemHeight));
        applyLayout.setLayoutParams(layoutParams);
        this.addView(applyLayout);
    }

    private void addApplyText() {
        ZalrirexTextView contentTextView = new ZalrirexTextView(getContext());
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        contentTextView.setTextColor(AppUtils.getColor(R.color.light_black));
        contentTextView.setText(AppUtils.getString(R.string.apply_for_settlement));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, applyIcon.getId());
        // Leaves a 13 dp gap between the icon and its caption.
        layoutParams.setMargins(0, AppUtils.dpToPx(13), 0, 0);
        contentTextView.setLayoutParams(layoutParams);
        applyCenterLayout.addView(contentTextView);
    }

    private void addBottomDivider() {
        RelativeLayout bottomDivider = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(dividerWidth));
        // Full width under the apply tile; because the tiles and the vertical divider share
        // itemHeight, this lies under the whole row.
        layoutParams.addRule(BELOW, applyLayout.getId());
        bottomDivider.setLayoutParams(layoutParams);
        this.addView(bottomDivider);
    }

    private void addRecordIcon() {
        recordIcon = new ZalrirexImageView(getContext());
        recordIcon.setId(generateViewId());
        recordIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        recordIcon.setBackgroundResource(R.drawable.ic_settle_record);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(35));
        layoutParams.addRule(CENTER_HORIZONTAL);
        recordIcon.setLayoutParams(layoutParams);
        recordCenterLayout.addView(recordIcon);
    }

    private void addRecordCenterLayout() {
        recordCenterLayout = new RelativeLayout(getContext());
        recordCenterLayout.setId(generateViewId());
        recordCenterLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        recordCenterLayout.setLayoutParams(layoutParams);
        recordLayout.addView(recordCenterLayout);
    }

    private void addRecordLayout() {
        recordLayout = new RelativeLayout(getContext());
        recordLayout.setId(generateViewId());
        recordLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams layoutParams = new LayoutParams(itemWidth, AppUtils.dpToPx(itemHeight));
        // Pinned to the right edge, so the left tile, the divider and this tile together fill the
        // content width, give or take a rounding pixel.
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        recordLayout.setLayoutParams(layoutParams);
        this.addView(recordLayout);
    }

    private void addRecordText() {
        ZalrirexTextView contentTextView = new ZalrirexTextView(getContext());
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        contentTextView.setTextColor(AppUtils.getColor(R.color.light_black));
        contentTextView.setText(AppUtils.getString(R.string.settle_record));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, recordIcon.getId());
        layoutParams.setMargins(0, AppUtils.dpToPx(13), 0, 0);
        contentTextView.setLayoutParams(layoutParams);
        recordCenterLayout.addView(contentTextView);
    }

    private void addDividerLayout() {
        dividerLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(dividerWidth), AppUtils.dpToPx(itemHeight));
        // Sits right next to the apply tile, in the gap between the two tiles.
        layoutParams.addRule(RIGHT_OF, applyLayout.getId());
        dividerLayout.setLayoutParams(layoutParams);
        this.addView(dividerLayout);
    }

    public void setApplyOnClickListener(OnClickListener listener) {
        // Attached to the whole tile, not just the icon, so a tap anywhere in the half counts.
        applyLayout.setOnClickListener(listener);
    }

    public void setRecordOnClickListener(OnClickListener listener) {
        recordLayout.setOnClickListener(listener);
    }
}
