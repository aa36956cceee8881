/*
 * Builds a single 40 dp row: a small leading icon, a one-line title, an optional bordered badge to
 * the title's right, and a trailing "more" icon that starts hidden. All children are created in
 * code inside a container and an inner row, and RelativeLayout rules position them by each other's
 * ids. setData fills the title and reveals the badge only for non-empty text. showMoreIcon and
 * setImage adjust the icons afterwards.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import logging.Logger;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class RemindView extends RelativeLayout {

    private ZalrirexImageView okIcon, moreIcon;

    private RelativeLayout container, row, badgeLayout;

    private ZalrirexTextView titleView, badgeText;

    public RemindView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters: container before row, okIcon before titleView (placed RIGHT_OF its id),
     * titleView before badgeLayout (placed RIGHT_OF the title), and badgeLayout before badgeText,
     * which is added into it.
     */
    private void initViews() {
        applyBackground();
        addContainer();
        addRow();
        addOkIcon();
        addTitleView();
        addBadgeLayout();
        addBadgeText();
        addMoreIcon();
    }

    private void addBadgeLayout() {
        // The badge has a fixed 15 dp height and a wrapped width, so it widens with its text. It
        // starts GONE until setData receives a badge.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(15));
        lp.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        lp.addRule(RIGHT_OF, titleView.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        badgeLayout = new RelativeLayout(getContext());
        badgeLayout.setBackgroundResource(R.drawable.design_border_latte_brown);
        badgeLayout.setVisibility(GONE);
        badgeLayout.setLayoutParams(lp);
        row.addView(badgeLayout);
    }

    private void addBadgeText() {
        badgeText = new ZalrirexTextView(getContext());
        badgeText.setId(generateViewId());
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        badgeText.setTextColor(AppUtils.getColor(R.color.latte_brown));
        badgeText.setMaxLines(1);
        // Dropping the font padding and keeping only 1 dp vertical margins lets the text fit
        // inside the 15 dp badge height.
        badgeText.setIncludeFontPadding(false);
        badgeText.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(AppUtils.dpToPx(3), AppUtils.dpToPx(1), AppUtils.dpToPx(3), AppUtils.dpToPx(1));
        badgeText.setLayoutParams(lp);
        badgeLayout.addView(badgeText);
    }

    private void addMoreIcon() {
        moreIcon = new ZalrirexImageView(this.getContext());
        moreIcon.setId(generateViewId());
        moreIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        moreIcon.setBackgroundResource(R.drawable.ic_servicemore);
        moreIcon.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreIcon.setLayoutParams(layoutParams);
        this.row.addView(moreIcon);
    }

    private void addRow() {
        this.row = new RelativeLayout(getContext());
        this.row.setId(generateViewId());
        // The row wraps its content and is vertically centered in the 40 dp container.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.row.setLayoutParams(layoutParams);
        this.container.addView(this.row);
    }

    private void addContainer() {
        this.container = new RelativeLayout(getContext());
        this.container.setId(generateViewId());
        this.container.setLayoutParams(new LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2),
                AppUtils.dpToPx(40)
        ));
        addView(this.container);
    }

    private void addOkIcon() {
        okIcon = new ZalrirexImageView(getContext());
        okIcon.setId(generateViewId());
        okIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        okIcon.setBackgroundResource(R.drawable.ic_icon_service_ok);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(12));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        okIcon.setLayoutParams(layoutParams);
        row.addView(okIcon);
    }

    private void addTitleView() {
        titleView = new ZalrirexTextView(getContext());
        titleView.setId(generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setMaxLines(1);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title starts one outer margin to the right of the 12 dp icon and stays on one line.
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, this.okIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(layoutParams);
        row.addView(titleView);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    public void showMoreIcon() {
        this.moreIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The title is always set. The badge is shown only for non-null, non-empty text, and nothing
     * here hides it again, so a badge from an earlier call stays visible when a later call passes
     * none. Any exception is logged under the RemindView-SetData tag and not rethrown.
     */
    public void setData(String titleText, String badge) {
        try {
            this.titleView.setText(titleText);
            if (null != badge && !badge.isEmpty()) {
                this.badgeText.setText(badge);
                this.badgeLayout.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            Logger.error("RemindView-SetData", "Exception" + e.toString());
        }
    }

    /**
     * Replaces the leading icon's background with the given drawable resource id while its 12 dp
     * size stays the same.
     */
    public void setImage(int drawable) {
        okIcon.setBackgroundResource(drawable);
    }
}
