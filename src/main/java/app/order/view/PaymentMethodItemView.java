/*
 * Builds, in code, one selectable option row: an unticked check box image, a 25 dp icon, a text
 * column with a title, an optional delivery reminder and an optional subtitle, and a fixed-width
 * price on the right. initView creates these once, in an order where each view exists before the
 * next is anchored to its id. Callers fill the row with bindData and setDeliveryRemind, then
 * change its look with setSelected, restoreUnselectedIcon, setDisabled, applyActiveColors or
 * resetLayout. Selection is shown only by swapping the check box drawable. setDisabled tags the
 * check box, which stops restoreUnselectedIcon from resetting it.
 */
package app.order.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;
import config.DisplayConfig;

public class PaymentMethodItemView extends RelativeLayout {

    private RelativeLayout selectRow;
    private ZalrirexImageView checkBox;
    private ZalrirexImageView iconView;
    private RelativeLayout textColumn;
    private ZalrirexTextView titleText;
    private ZalrirexTextView deliveryRemindText;
    private ZalrirexTextView subtitleText;
    private ZalrirexTextView priceText;
    /**
     * Price column width in dp. It sets the width of the price text and is also taken off the text
     * column's width.
     */
    private int priceWidth = 50;
    /**
     * Returned by the isEnabled override in place of the View's own enabled state. Only
     * setDisabled changes it, and nothing here sets it back to true.
     */
    private boolean enabled = true;

    public PaymentMethodItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Order matters. The icon anchors right of the check box, the text column right of the icon,
     * the reminder below the title and the subtitle below the reminder, each through an id read
     * when the rule is added.
     */
    private void initView() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
        createSelectRow();
        createCheckBox();
        createIconView();
        createTextColumn();
        createTitleText();
        createDeliveryRemindText();
        createSubtitleText();
        createPriceText();
    }

    private void createTextColumn() {
        var metrics = DisplayConfig.contentWidths;
        // whatever is left of the row after the check box, the icon and the price column
        var width = AppUtils.ceilToInt(
                metrics.width -
                        (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) -
                        AppUtils.dpToPx(16) -
                        AppUtils.dpToPx(15) -
                        AppUtils.dpToPx(priceWidth));
        // Worked through with a 1080 px content width, a 30 px margin and 3 px per dp: 1080 - 60 -
        // 48 - 45 - 150 = 777 px.
        var layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // This 15 dp left margin is the same 15 dp subtracted from the width above.
        layoutParams.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, iconView.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        textColumn = new RelativeLayout(getContext());
        textColumn.setLayoutParams(layoutParams);
        selectRow.addView(textColumn);
    }

    /**
     * Starts with the unselected drawable and no tag. The tag stays null until setDisabled, and
     * restoreUnselectedIcon relies on that.
     */
    private void createCheckBox() {
        var layoutParams = new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.addRule(CENTER_VERTICAL);
        checkBox = new ZalrirexImageView(this.getContext());
        checkBox.setId(View.generateViewId());
        checkBox.setScaleType(ImageView.ScaleType.FIT_XY);
        checkBox.setBackgroundResource(R.drawable.ic_unselecticon);
        checkBox.setLayoutParams(layoutParams);
        selectRow.addView(checkBox);
    }

    /**
     * Starts GONE below the title. setDeliveryRemind may move it to the title's right, and it
     * becomes visible only for non-empty text.
     */
    private void createDeliveryRemindText() {
        var layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);
        layoutParams.addRule(BELOW, titleText.getId());
        deliveryRemindText = new ZalrirexTextView(this.getContext());
        deliveryRemindText.setVisibility(GONE);
        deliveryRemindText.setId(View.generateViewId());
        deliveryRemindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        deliveryRemindText.setTextColor(AppUtils.getColor(R.color.dark_black));
        deliveryRemindText.setLayoutParams(layoutParams);
        textColumn.addView(deliveryRemindText);
    }

    private void createIconView() {
        var layoutParams = new LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        layoutParams.setMargins(AppUtils.dpToPx(25), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, this.checkBox.getId());
        layoutParams.addRule(CENTER_VERTICAL);

        iconView = new ZalrirexImageView(this.getContext());
        iconView.setId(View.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setLayoutParams(layoutParams);
        selectRow.addView(iconView);
    }

    /**
     * The row spans the content width minus a side margin on each side, for example 1080 - 2 * 30
     * = 1020 px. It gets the same margin above and below and is centred in this view.
     */
    private void createSelectRow() {
        var metrics = DisplayConfig.contentWidths;
        var width = AppUtils.ceilToInt(metrics.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        var layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams.addRule(CENTER_IN_PARENT);
        selectRow = new RelativeLayout(getContext());
        selectRow.setLayoutParams(layoutParams);
        this.addView(selectRow);
    }

    /**
     * Anchored below the reminder. While the reminder is GONE, RelativeLayout follows the
     * reminder's own BELOW rule, so the subtitle lands directly under the title.
     */
    private void createSubtitleText() {
        var layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        layoutParams.addRule(BELOW, deliveryRemindText.getId());
        subtitleText = new ZalrirexTextView(this.getContext());
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        subtitleText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        subtitleText.setVisibility(GONE);
        subtitleText.setLayoutParams(layoutParams);
        textColumn.addView(subtitleText);
    }

    private void createPriceText() {
        var layoutParams = new LayoutParams(AppUtils.dpToPx(priceWidth), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        priceText = new ZalrirexTextView(this.getContext());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        priceText.setTextColor(AppUtils.getColor(R.color.black));
        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);
        priceText.setGravity(Gravity.RIGHT);
        priceText.setLayoutParams(layoutParams);
        selectRow.addView(priceText);
    }

    private void createTitleText() {
        var layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleText = new ZalrirexTextView(this.getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        titleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        titleText.setLayoutParams(layoutParams);
        textColumn.addView(titleText);
    }

    /**
     * Hides the check box and icon and lets the row and text column fill the width. The text
     * column keeps its RIGHT_OF rule on the hidden icon. RelativeLayout resolves that rule through
     * the GONE icon and check box, so the column starts at the row's left edge without the 15 dp
     * margin.
     */
    public void resetLayout() {
        checkBox.setVisibility(GONE);
        iconView.setVisibility(GONE);
        var layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams.addRule(CENTER_IN_PARENT);
        selectRow.setLayoutParams(layoutParams);

        var layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RIGHT_OF, iconView.getId());
        layoutParams2.addRule(CENTER_VERTICAL);
        textColumn.setLayoutParams(layoutParams2);
    }

    /**
     * Switches the title and price to deep black and enlarges the subtitle; the delivery reminder
     * is left as it is.
     */
    public void applyActiveColors() {
        titleText.setTextColor(AppUtils.getColor(R.color.deep_black));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        subtitleText.setTextColor(AppUtils.getColor(R.color.gray_b));
        priceText.setTextColor(AppUtils.getColor(R.color.deep_black));
    }

    /**
     * A non-positive icon id hides the icon; a positive id is set as its background without
     * changing visibility. The subtitle is parsed as HTML and shown only for a non-empty string;
     * null or empty leaves the subtitle as it was. Any exception, such as a bad resource id, is
     * discarded and skips the remaining steps.
     */
    public void bindData(int iconImageResourceId, int titleTextResourceId, int price, String subtitle) {
        try {
            if (iconImageResourceId <= 0) {
                iconView.setVisibility(GONE);
            } else {
                iconView.setBackgroundResource(iconImageResourceId);
            }
            titleText.setText(AppUtils.getString(titleTextResourceId));
            if (subtitle != null && !subtitle.equals("")) {
                subtitleText.setText(Html.fromHtml(subtitle));
                subtitleText.setVisibility(VISIBLE);
            }
            priceText.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), price, AppUtils.getDimenPx(R.dimen.font_xs_small)));
        } catch (Exception e) {
        }
    }

    /**
     * Tag "0" keeps restoreUnselectedIcon from replacing the filled icon, and the check box's
     * click listener is removed. The texts are read back with toString, which drops any spans from
     * the earlier HTML parse. They are then wrapped in a font tag with a fixed colour and parsed
     * again.
     */
    public void setDisabled() {
        try {
            enabled = false;
            checkBox.setTag("0");
            checkBox.setBackgroundResource(R.drawable.ic_unselecticon_fill);
            checkBox.setOnClickListener(null);
            titleText.setTextColor(AppUtils.getColor(R.color.gray_white));
            subtitleText.setTextColor(AppUtils.getColor(R.color.gray_white));
            priceText.setTextColor(AppUtils.getColor(R.color.gray_white));
            deliveryRemindText.setTextColor(AppUtils.getColor(R.color.gray_white));
            String mSubtitle = subtitleText.getText().toString();
            String mTitle = titleText.getText().toString();
            if (mSubtitle != null && !mSubtitle.isEmpty())
                subtitleText.setText(Html.fromHtml("<font color=\"#DDDDDD\">" + mSubtitle + "</font>"));
            if (mTitle != null && !mTitle.isEmpty())
                titleText.setText(Html.fromHtml("<font color=\"#DDDDDD\">" + mTitle + "</font>"));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only swaps the drawable and sets no tag, so a later restoreUnselectedIcon returns the row to
     * unselected unless setDisabled has run.
     */
    public void setSelected() {
        try {
            checkBox.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
        } catch (Exception e) {

        }
    }

    public void restoreUnselectedIcon() {
        try {
            if (checkBox.getTag() == null) {
                checkBox.setBackgroundResource(R.drawable.ic_unselecticon);
            }
        } catch (Exception e) {

        }
    }

    /**
     * In English the reminder goes under the title with a 2 dp gap. Otherwise it sits to the
     * title's right, and the subtitle is re-anchored under the title with 5 dp so that it no
     * longer depends on the reminder. Layout params are rebuilt on every call, so repeated calls
     * replace earlier rules. A null or empty text hides the reminder.
     */
    public void setDeliveryRemind(String deliveryRemind) {
        var layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (AppUtils.isEnglish()) {
            layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);
            layoutParams.addRule(BELOW, titleText.getId());
            deliveryRemindText.setLayoutParams(layoutParams);
        } else {
            layoutParams.addRule(RIGHT_OF, titleText.getId());
            deliveryRemindText.setLayoutParams(layoutParams);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
            layoutParams.addRule(BELOW, titleText.getId());
            subtitleText.setLayoutParams(layoutParams);
        }
        if (deliveryRemind != null && !deliveryRemind.isEmpty()) {
            deliveryRemindText.setVisibility(VISIBLE);
            deliveryRemindText.setText(deliveryRemind);
        } else {
            deliveryRemindText.setVisibility(GONE);
        }
    }

    /**
     * Changes only the title's colour; the subtitle, price and reminder keep theirs.
     */
    public void setTextColor(int textColor) {
        try {
            titleText.setTextColor(textColor);
        } catch (Exception e) {

        }
    }
}
