/*
 * Shows an empty-cart screen: a gray background, with a cart image, a message and a go-shopping
 * button stacked and centred in a full-size container. The constructor builds everything, and the
 * only public hook sets the button's click handler.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class NoProductView extends RelativeLayout {

    /**
     * 22% of the screen width rounded up, e.g. 400 gives 88. It is both the square image size
     * and the button width.
     */
    private int contentWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 22.0);

    private RelativeLayout container;
    private ZalrirexImageView cartImage;
    private ZalrirexTextView noProductText;
    private ZalrirexTextView goShoppingButton;

    public NoProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The order is required: the container must exist before its children, and the text and the
     * button are anchored by id below the image and the text, so each anchor must be built first.
     */
    private void initViews() {
        initBackground();
        initContainer();
        initCartImage();
        initNoProductText();
        initGoShoppingButton();
    }

    /**
     * 30 dp tall and as wide as the image, 25 dp below the message, with its text centred.
     */
    private void initGoShoppingButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, AppUtils.dpToPx(30));
        params.setMargins(0, AppUtils.dpToPx(25), 0, 0);
        params.addRule(RelativeLayout.BELOW, noProductText.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        goShoppingButton = new ZalrirexTextView(getContext());
        goShoppingButton.setId(View.generateViewId());
        goShoppingButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        goShoppingButton.setTextColor(AppUtils.getColor(R.color.black));
        goShoppingButton.setText(AppUtils.getString(R.string.go_shopping));
        goShoppingButton.setGravity(Gravity.CENTER);
        goShoppingButton.setBackgroundResource(R.drawable.design_border_deep_gray);
        goShoppingButton.setLayoutParams(params);
        container.addView(goShoppingButton);
    }

    /**
     * A square with contentWidth on each side, centred; its top margin pushes the whole stack down
     * the screen.
     */
    private void initCartImage() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentWidth);
        // Top margin is 20% of the screen height rounded up, e.g. 48 gives 9.6 → 10.
        params.setMargins(0, AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 20.0), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cartImage = new ZalrirexImageView(getContext());
        cartImage.setId(View.generateViewId());
        cartImage.setBackgroundResource(R.drawable.ic_blank_cart);
        cartImage.setLayoutParams(params);
        container.addView(cartImage);
    }

    /**
     * Fills this view, and all content goes into it rather than into this view directly.
     */
    private void initContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    /**
     * 15 dp below the image, sized to its text and centred.
     */
    private void initNoProductText() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        params.addRule(RelativeLayout.BELOW, cartImage.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noProductText = new ZalrirexTextView(getContext());
        noProductText.setId(View.generateViewId());
        noProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        noProductText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        noProductText.setText(AppUtils.getString(R.string.no_product));
        noProductText.setLayoutParams(params);
        container.addView(noProductText);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Replaces any earlier handler on the go-shopping button; the view sets none itself, so the
     * button has no tap action until this is called.
     */
    public void setGoShoppingTextViewOnClickListener(OnClickListener event) {
        goShoppingButton.setOnClickListener(event);
    }
}
