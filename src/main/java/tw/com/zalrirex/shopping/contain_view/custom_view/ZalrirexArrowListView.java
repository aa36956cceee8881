/*
 * Builds a settings-style row in code. A group centered in the row holds a left icon, a
 * single-line main text and a hidden tips group, which is a small tip icon to the left of red
 * remind text. A right-aligned container holds a gray arrow icon and a hidden Switch, and a hidden
 * gray arrow text sits just left of that container. init creates the views in a fixed order
 * because later views use earlier ids and parents, and the public methods swap layout params,
 * visibility and text to pick a variant. After clear the row has no children and null fields, so
 * the other methods must not be called on it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;
import state.ScreenInfo;

public class ZalrirexArrowListView extends RelativeLayout {

    /**
     * Captured once in init. layoutText, layoutTextWithLeftMargin and showSwitch size the main
     * text from its width, while updateArrowTextMaxWidth and setRemindText use
     * DisplayConfig.contentWidths.width.
     */
    private ScreenInfo screenInfo;
    private RelativeLayout centerContainer;
    private RelativeLayout iconContainer;
    private RelativeLayout tipsContainer;
    private RelativeLayout rightContainer;
    /**
     * Scratch object; every method assigns a new instance before adding rules, since an instance
     * already set on a view stays attached to it.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexImageView leftIcon;
    private ZalrirexTextView mainText;
    private ZalrirexImageView arrowIcon;
    private ZalrirexImageView tipsIcon;
    private ZalrirexTextView remindText;
    private Switch switchButton;
    private ZalrirexTextView arrowText;
    /**
     * Bumped by every setRemindText call; a posted remind update applies only if the number it
     * captured still equals this value.
     */
    private int remindVersion;

    public ZalrirexArrowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZalrirexArrowListView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: mainText's RIGHT_OF needs iconContainer's id, tipsContainer's RIGHT_OF needs
     * mainText's id, initTips needs remindText's id, and arrowText's LEFT_OF needs
     * rightContainer's id, so each anchor is created before the view that points at it.
     */
    private void init() {

        screenInfo = AppUtils.getScreenSize();

        setZalrirexArrowListView(R.color.white);

        initCenterContainer();

        initIconContainer();

        initLeftIcon();

        initMainText();

        initTipsContainer();

        initRemindText();

        initTips();

        initRightContainer();

        initArrowIcon();

        initSwitch();

        initArrowText();
    }

    private void initCenterContainer() {
        centerContainer = new RelativeLayout(getContext());
        centerContainer.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered both ways at first; layoutText, layoutTextWithLeftMargin and setRemindText
        // replace this with vertical-only centering.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerContainer.setLayoutParams(layoutParams);
        addView(centerContainer);
    }

    private void initIconContainer() {
        iconContainer = new RelativeLayout(getContext());
        iconContainer.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconContainer.setLayoutParams(layoutParams);
        centerContainer.addView(iconContainer);
    }

    private void initLeftIcon() {
        leftIcon = new ZalrirexImageView(getContext());
        leftIcon.setId(View.generateViewId());
        leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        leftIcon.setLayoutParams(layoutParams);
        iconContainer.addView(leftIcon);
    }

    private void initMainText() {
        mainText = new ZalrirexTextView(getContext());
        mainText.setId(View.generateViewId());
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        mainText.setTextColor(AppUtils.getColor(R.color.black));
        mainText.setMaxLines(1);
        mainText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainText.setLayoutParams(layoutParams);
        centerContainer.addView(mainText);
    }

    private void initTipsContainer() {
        tipsContainer = new RelativeLayout(getContext());
        tipsContainer.setId(View.generateViewId());
        tipsContainer.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        // Anchored to the end of mainText inside centerContainer, so the tips group follows the
        // main text.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mainText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tipsContainer.setLayoutParams(layoutParams);
        centerContainer.addView(tipsContainer);
    }

    private void initTips() {
        tipsIcon = new ZalrirexImageView(getContext());
        tipsIcon.setId(View.generateViewId());
        tipsIcon.setBackgroundResource(R.drawable.ic_tips);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(2), 0);
        // remindText is pinned to tipsContainer's right edge, so the tip icon sits 2dp before the
        // text whatever the text's length.
        layoutParams.addRule(RelativeLayout.LEFT_OF, remindText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tipsIcon.setLayoutParams(layoutParams);
        tipsContainer.addView(tipsIcon);
    }

    private void initRemindText() {
        remindText = new ZalrirexTextView(getContext());
        remindText.setId(View.generateViewId());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        remindText.setTextColor(AppUtils.getColor(R.color.red));
        remindText.setMaxLines(1);
        remindText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        remindText.setLayoutParams(layoutParams);
        tipsContainer.addView(remindText);
    }

    private void initRightContainer() {
        rightContainer = new RelativeLayout(getContext());
        rightContainer.setId(View.generateViewId());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContainer.setLayoutParams(layoutParams);
        addView(rightContainer);
    }

    private void initArrowIcon() {
        arrowIcon = new ZalrirexImageView(getContext());
        arrowIcon.setId(View.generateViewId());
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowIcon.setBackgroundResource(R.drawable.ic_arrow_right_gray);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowIcon.setLayoutParams(layoutParams);
        rightContainer.addView(arrowIcon);
    }

    private void initSwitch() {
        switchButton = new Switch(getContext());
        switchButton.setId(View.generateViewId());
        switchButton.setVisibility(View.GONE);
        // SDK_INT above KITKAT gets the design thumb and track; KitKat and older also get empty
        // on/off labels and a 36dp minimum width, with their own drawables.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            switchButton.setThumbResource(R.drawable.design_switch_thumb);
            switchButton.setTrackResource(R.drawable.design_switch_track);
        } else {
            switchButton.setTextOn("");
            switchButton.setTextOff("");
            switchButton.setSwitchMinWidth(AppUtils.dpToPx(36));
            switchButton.setThumbResource(R.drawable.design_switch_thumb_kitkat);
            switchButton.setTrackResource(R.drawable.design_switch_track_kitkat);
        }
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchButton.setLayoutParams(layoutParams);
        rightContainer.addView(switchButton);
    }

    private void initArrowText() {
        arrowText = new ZalrirexTextView(getContext());
        arrowText.setId(View.generateViewId());
        arrowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        arrowText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        arrowText.setIncludeFontPadding(false);
        arrowText.setGravity(Gravity.RIGHT);
        arrowText.setMaxLines(1);
        arrowText.setEllipsize(TextUtils.TruncateAt.END);
        arrowText.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(2), 0);
        // Added to this row rather than to rightContainer, because RelativeLayout rules only
        // resolve sibling ids.
        layoutParams.addRule(RelativeLayout.LEFT_OF, rightContainer.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowText.setLayoutParams(layoutParams);
        addView(arrowText);
    }

    /**
     * Drops icon backgrounds and texts, nulls the view fields and removes every child. Afterwards,
     * methods that dereference these fields throw NullPointerException, except setIconAndTextRes
     * and setIconAndText, which catch it.
     */
    public void clear() {
        centerContainer = null;
        iconContainer = null;
        if (leftIcon != null) {
            leftIcon.setBackgroundResource(0);
            leftIcon = null;
        }
        if (mainText != null) {
            mainText.setText(null);
            mainText = null;
        }
        rightContainer = null;
        if (arrowIcon != null) {
            arrowIcon.setBackgroundResource(0);
            arrowIcon = null;
        }
        switchButton = null;
        if (arrowText != null) {
            arrowText.setText(null);
            arrowText = null;
        }

        removeAllViews();
    }

    public void updateArrowTextMaxWidth() {
        // Measures mainText on the spot so getMeasuredWidth reflects the current text even before
        // the row is laid out. Example: contentWidths.width 1000, double margin 96 px, 28dp as 84
        // px and a 400 px main text leave a max width of 420 px.
        mainText.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Limit the arrow text to the width left beside the main text
        arrowText.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double) - AppUtils.dpToPx(28) - mainText.getMeasuredWidth()));
    }

    public String getData() {
        return mainText.getText().toString();
    }

    public boolean getSwitchValue() {
        return switchButton.isChecked();
    }

    /**
     * Returns the internal view itself, so changes made through it bypass this class's setters.
     */
    public ZalrirexTextView getTextView() {
        return mainText;
    }

    public void hideArrowIcon() {
        arrowIcon.setVisibility(View.GONE);
    }

    /**
     * Same rules as initRightContainer but with a fixed 10dp right margin; arrowText, anchored
     * LEFT_OF this container, moves with it.
     */
    public void alignRightContainer() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(10), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContainer.setLayoutParams(layoutParams);
    }

    public void setIconAndTextRes(int iconRes, int textRes) {
        try {
            // The icon is set as a background, which is stretched to the 25dp bounds; the FIT_XY
            // scale type only applies to an image source. Any exception is caught and ignored.
            leftIcon.setBackgroundResource(iconRes);
            mainText.setText(AppUtils.getString(textRes));
        } catch (Exception e) {

        }
    }

    public void setIconAndText(int iconRes, String text) {
        try {
            leftIcon.setBackgroundResource(iconRes);
            mainText.setText(text);
        } catch (Exception e) {

        }
    }

    /**
     * Moves the group to the left edge with a side margin and hides the left icon; mainText's new
     * params drop RIGHT_OF, so the text starts at the group's left edge with a fixed width.
     */
    public void layoutTextWithLeftMargin() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        centerContainer.setLayoutParams(layoutParams);
        leftIcon.setVisibility(View.GONE);
        // Example: a 1080 px screen, margin_on_both_sides of 48 px and dpToPx(30) of 90 px give
        // 1080 - (96 + 90) = 894 px.
        int textWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(30)));
        layoutParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainText.setLayoutParams(layoutParams);
    }

    /**
     * Same as layoutTextWithLeftMargin except that the group gets no left margin.
     */
    public void layoutText() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        centerContainer.setLayoutParams(layoutParams);
        leftIcon.setVisibility(View.GONE);
        int textWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(30)));
        layoutParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainText.setLayoutParams(layoutParams);
    }

    /**
     * Covers the row and the children that would otherwise take the tap themselves; switchButton
     * and arrowText are left out. This overwrites remindText's listener, so call
     * setRemindTextOnClickListener afterwards to give it its own handler.
     */
    public void setArrowListViewOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        iconContainer.setOnClickListener(listener);
        leftIcon.setOnClickListener(listener);
        mainText.setOnClickListener(listener);
        remindText.setOnClickListener(listener);
        arrowIcon.setOnClickListener(listener);
    }

    public void setArrowListViewOnTouchListener(OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setArrowSize(int arrowSize) {
        // arrowSize is in dp; the new params keep only vertical centering, as the original ones
        // did.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(arrowSize), AppUtils.dpToPx(arrowSize));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowIcon.setLayoutParams(layoutParams);
    }

    /**
     * Takes a resolved color value, unlike setTextColor and setZalrirexArrowListView, which take
     * color resource ids.
     */
    public void setArrowTextViewColor(int color) {
        arrowText.setTextColor(color);
    }

    public void setArrowTextViewText(String text) {
        arrowText.setText(text);
    }

    public void setArrowTextViewTextSize(int size) {
        // size is a dimension resource id, resolved by AppUtils.getDimenPx and applied as a dip
        // value; setTextSize works the same way for mainText.
        arrowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(size));
    }

    public void setArrowTextViewVisible(boolean isVisible) {
        if (isVisible) {
            arrowText.setVisibility(VISIBLE);
        } else {
            arrowText.setVisibility(GONE);
        }
    }

    public void setImage(int resource) {
        // Sets the background of the right-hand arrow icon, not of the left icon.
        arrowIcon.setBackgroundResource(resource);
    }

    public void setZalrirexArrowListView(int color) {
        // Takes a color resource id; init calls it with white as the default.
        setBackgroundColor(AppUtils.getColor(color));
    }

    public void setRemindTextOnClickListener(OnClickListener onClickListener) {
        // Replaces any listener that setArrowListViewOnClickListener put on remindText.
        remindText.setOnClickListener(onClickListener);
    }

    public void setSwitchButtonValue(boolean isOn) {
        switchButton.setChecked(isOn);
    }

    public void setSwitchOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public void setTextColor(int color) {
        mainText.setTextColor(AppUtils.getColor(color));
    }

    public void setTextMaxLine(int maxLines) {
        mainText.setMaxLines(maxLines);
    }

    public void setTextSize(int size) {
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(size));
    }

    /**
     * Shows the switch but leaves arrowIcon unchanged; hideArrowIcon hides that separately.
     * Subtracting 45dp instead of layoutText's 30dp leaves more room on the right, and mainText
     * loses its RIGHT_OF rule.
     */
    public void showSwitch() {
        switchButton.setVisibility(VISIBLE);
        int textWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(45)));
        layoutParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainText.setLayoutParams(layoutParams);
    }

    public void setRemindText(final String text) {
        // Incremented even for empty text, so a pending update from an earlier non-empty call is
        // discarded. Example: setRemindText("A") takes version 1 and posts; setRemindText(null)
        // takes 2 and hides the tips; the runnable for 1 then sees 1 != 2 and returns, so the tips
        // stay hidden.
        final int version = ++remindVersion;
        if (text != null && !text.isEmpty()) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The group loses horizontal centering and gets a margin on both sides, leaving room
            // for the tips beside the text.
            layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            centerContainer.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Keeps the RIGHT_OF offset only while the left icon shows; once layoutText has hidden
            // it, the text starts at the group's left edge.
            if (leftIcon.getVisibility() == View.VISIBLE) {
                layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
            }
            mainText.setLayoutParams(layoutParams);
            // Wait for the main text to be laid out before sizing the remind text
            mainText.post(new Runnable() {
                @Override
                public void run() {
                    if (version != remindVersion) {
                        return;
                    }
                    double width = DisplayConfig.contentWidths.width;
                    // Uses getWidth, the laid-out width, unlike updateArrowTextMaxWidth, which
                    // measures on the spot. Example: width 1000, double margin 96 px, 28dp as 84
                    // px and a 300 px main text give a max width of 520 px.
                    remindText.setMaxWidth(AppUtils.ceilToInt(width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double) - AppUtils.dpToPx(28) - mainText.getWidth()));
                    remindText.setText(text);
                    tipsContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Hides the group at once without touching remindText's text or max width; a later
            // non-empty call sets both again.
            tipsContainer.setVisibility(View.GONE);
        }
    }
}
