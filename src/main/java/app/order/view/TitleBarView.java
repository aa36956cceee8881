/*
 * Builds a white header bar with a back arrow at the top left, a centered title read from the
 * product_details string, and a 1dp divider along the bottom. initLayout must create the back
 * button container before the back image, which is added into it. release detaches everything and
 * nulls the fields, so the touch-listener setter works only before release.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class TitleBarView extends RelativeLayout {
    private RelativeLayout backButtonContainer;
    private ZalrirexImageView backImage;
    private ZalrirexTextView titleText;
    private RelativeLayout divider;
    /**
     * Shared scratch params; each builder assigns a new instance, so settings never carry over
     * between views.
     */
    private LayoutParams params;

    public TitleBarView(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        applyBackground();
        addBackButton();
        addBackImage();
        addTitleText();
        addDivider();
    }

    private void addBackButton() {
        // 建立返回按鈕容器
        backButtonContainer = new RelativeLayout(this.getContext());
        // A 48dp square touch area in the top-left corner, with no alignment rules.
        params = new LayoutParams(AppUtils.dpToPx(48),
                AppUtils.dpToPx(48));
        backButtonContainer.setLayoutParams(params);
        this.addView(backButtonContainer);
    }

    private void addBackImage() {
        backImage = new ZalrirexImageView(this.getContext());
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setBackgroundResource(R.drawable.ic_back_product);
        params = new LayoutParams(AppUtils.dpToPx(30),
                AppUtils.dpToPx(30));
        // Offsets the 30dp arrow by the shared side margin and 7dp down within its 48dp container.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(7), 0, 0);
        backImage.setLayoutParams(params);
        backButtonContainer.addView(backImage);
    }

    private void addDivider() {
        // 添加分隔線
        divider = new RelativeLayout(this.getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.creamy_white));
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        // Full width and pinned to the bottom edge, so it runs along the bar's lower edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(params);
        this.addView(divider);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addTitleText() {
        // 添加標題文字
        titleText = new ZalrirexTextView(this.getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_title));
        titleText.setText(AppUtils.getString(R.string.product_details));
        titleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered in the whole bar rather than beside the back button, since no rule refers to
        // it.
        params.addRule(CENTER_IN_PARENT);
        titleText.setLayoutParams(params);
        this.addView(titleText);
    }

    public void release() {
        backButtonContainer = null;
        if (backImage != null) {
            // Clears the background drawable before recycling the view.
            backImage.setBackgroundResource(0);
            backImage.recycle();
            backImage = null;
        }
        titleText = null;
        divider = null;
        removeAllViews();
    }

    /**
     * Attaches a touch listener, not a click listener, to both the container and the arrow, so a
     * touch on either reaches the same handler. Both fields are null after release.
     */
    public void setBackImageRelativeLayoutOnClickListener(View.OnTouchListener listener) {
        backButtonContainer.setOnTouchListener(listener);
        backImage.setOnTouchListener(listener);
    }
}
