/*
 * Draws a selectable row made of a 16dp check icon and a title to its right, inside a container
 * centred in the row. The selected flag and the icon image are changed together by toggleSelect
 * and setSelect, and getSelect reads the flag back. setData and setTextSize only change the title.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;
import config.DisplayConfig;

public class SelectableItemView extends RelativeLayout {

    private RelativeLayout contentContainer;
    private ZalrirexImageView checkIcon;
    private ZalrirexTextView titleText;
    //是否選擇
    private boolean selected = false;

    public SelectableItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * The container must be created first, and the icon before the title because the title is
     * placed RIGHT_OF the icon's id.
     */
    private void initView() {
        createContentContainer();
        createCheckIcon();
        createTitleText();
    }

    private void createCheckIcon() {

        checkIcon = new ZalrirexImageView(getContext());
        checkIcon.setId(View.generateViewId());
        checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        checkIcon.setBackgroundResource(R.drawable.ic_unselecticon);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(16),
                AppUtils.dpToPx(16));
        // A 2dp top offset on the icon.
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);

        checkIcon.setLayoutParams(layoutParams);
        contentContainer.addView(checkIcon);
    }

    private void createContentContainer() {

        Context context = getContext();
        contentContainer = new RelativeLayout(context);

        double dialogWidth = DisplayConfig.contentWidths.width;
        int dialogMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);

        // Removes the side margin from both edges, for example a width of 1000 and a 40 px margin
        // give 920 px before ceilToInt.
        double contentWidth = dialogWidth - dialogMargin * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(contentWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);

        contentContainer.setLayoutParams(layoutParams);
        addView(contentContainer);
    }

    private void createTitleText() {

        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        titleText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        titleText.setLineSpacing(0f, 1.2f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, checkIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL);

        titleText.setLayoutParams(layoutParams);
        contentContainer.addView(titleText);
    }

    /**
     * Flips the flag and swaps the icon to match, so two calls restore the starting state.
     */
    public void toggleSelect() {

        if (!selected) {
            selected = true;
            checkIcon.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
        } else {
            selected = false;
            checkIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        }
    }

    public boolean getSelect() {
        return selected;
    }

    public void setData(String title) {

        try {
            titleText.setText(title);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the flag and the icon directly, so calling it with the current value changes nothing
     * visible.
     */
    public void setSelect(boolean active) {

        this.selected = active;

        if (active) {
            checkIcon.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
        } else {
            checkIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        }
    }

    /**
     * Takes a dimension resource id. The pixel value read from it is applied as a dip size, the
     * same pattern used when the title is created.
     */
    public void setTextSize(int textSizeResId) {

        try {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeResId));
        } catch (Exception ignored) {
        }
    }
}
