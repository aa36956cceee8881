/*
 * Shows the outcome of an order in one of two blocks, both centred in this white view. The success
 * block holds an icon with the success heading, then the order-number label with the number to its
 * right. The failure block holds a red heading, a notice and a check-order button. Both blocks
 * start visible and overlap, so a caller picks one with showSuccessState or setFailure. After
 * passing the slow-click check, the button closes the current activity, then opens the order list
 * and the detail for DisplayConfig.orderId.
 */
package app.order.view;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import state.ScreenInfo;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class OrderResultView extends RelativeLayout {
    /**
     * Screen size is read once in setupViews and used for the button width, so it must be set
     * before createCheckButton runs.
     */
    private ScreenInfo screenMetrics;
    private RelativeLayout successContainer;
    private RelativeLayout iconRow;
    private RelativeLayout buttonRow;
    private RelativeLayout failureContainer;

    private ZalrirexImageView iconImage;
    private ZalrirexTextView successText;
    private ZalrirexTextView orderTitleText;
    private ZalrirexTextView orderNumberText;

    private ZalrirexTextView failureTitle;
    private ZalrirexTextView failureNotice;
    private ZalrirexTextView checkButton;

    /**
     * Scratch params reassigned by every create method before use; after construction it holds no
     * meaning.
     */
    private LayoutParams params;
    /**
     * Set to true by the first setFailure call and not reset anywhere in this class.
     */
    boolean failureShown;

    public OrderResultView(Context context) {
        super(context);
        new Handler();
        failureShown = false;
        setupViews();
    }

    /**
     * The order follows the position rules: icon row before icon and heading, and icon before the
     * heading placed RIGHT_OF it. The order title comes before the number, failure title before
     * notice, and notice before the button row. The button row comes before the button added to
     * it.
     */
    private void setupViews() {
        screenMetrics = AppUtils.getScreenSize();
        setupBackground();
        createSuccessContainer();
        createIconRow();
        createIconImage();
        createSuccessText();
        createOrderTitleText();
        createOrderNumberText();
        createFailureContainer();
        createFailureTitle();
        createFailureNotice();
        createButtonRow();
        createCheckButton();
    }

    private void createCheckButton() {
        checkButton = new ZalrirexTextView(getContext());
        checkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        checkButton.setTextColor(AppUtils.getColor(R.color.black));
        checkButton.setText(AppUtils.getString(R.string.check_order));
        checkButton.setGravity(Gravity.CENTER);
        checkButton.setBackgroundResource(R.drawable.design_border_gray);
        // 19.44% of the screen width; a width of 1080 gives 209.952 before ceilToInt. The height
        // is a fixed 30 dp.
        int width = AppUtils.ceilToInt((double) screenMetrics.width / 100 * 19.44);
        params = new LayoutParams(width, AppUtils.dpToPx(30));
        params.addRule(RelativeLayout.BELOW, failureNotice.getId());
        checkButton.setLayoutParams(params);
        checkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when ClickThrottle.allowSlowClick returns false.
                if (ClickThrottle.allowSlowClick()) {
                    // Closes this screen, then opens the order list and then the order detail, in
                    // that order. The number comes from DisplayConfig.orderId, not from
                    // anything passed to this view.
                    ZalrirexApplication.finishActivity(getContext());
                    new Navigator().openMyOrder(getContext(), "0");
                    new Navigator().openOrderDetail(getContext(), DisplayConfig.orderId);
                }
            }
        });
        buttonRow.addView(checkButton);
    }

    private void createFailureContainer() {
        failureContainer = new RelativeLayout(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred like the success block, so both occupy the same spot and only visibility tells
        // them apart.
        params.addRule(CENTER_IN_PARENT);
        failureContainer.setLayoutParams(params);
        this.addView(failureContainer);
    }

    private void createFailureTitle() {
        failureTitle = new ZalrirexTextView(getContext());
        failureTitle.setId(generateViewId());
        failureTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        failureTitle.setTextColor(AppUtils.getColor(R.color.red));
        failureTitle.setText(AppUtils.getString(R.string.payment_failure));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 20 dp top margin separates the heading from the top of the failure block.
        params.setMargins(0, AppUtils.dpToPx(20), 0, 0);
        params.addRule(CENTER_HORIZONTAL);
        failureTitle.setLayoutParams(params);
        failureContainer.addView(failureTitle);
    }

    private void createFailureNotice() {
        failureNotice = new ZalrirexTextView(getContext());
        failureNotice.setId(generateViewId());
        failureNotice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        failureNotice.setTextColor(AppUtils.getColor(R.color.deep_gray));
        failureNotice.setText(AppUtils.getString(R.string.payfail_notice));
        failureNotice.setGravity(Gravity.CENTER);
        // A 1.2 line-spacing multiplier for the notice, with each line centred by the gravity
        // above.
        failureNotice.setLineSpacing(0, 1.2f);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(20), 0, 0);
        params.addRule(RelativeLayout.BELOW, failureTitle.getId());
        params.addRule(CENTER_HORIZONTAL);
        failureNotice.setLayoutParams(params);
        failureContainer.addView(failureNotice);
    }

    private void createButtonRow() {
        buttonRow = new RelativeLayout(getContext());
        buttonRow.setId(generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves 20 dp above the button row and 10 dp below it.
        params.setMargins(0, AppUtils.dpToPx(20), 0, AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.BELOW, failureNotice.getId());
        params.addRule(CENTER_HORIZONTAL);
        buttonRow.setLayoutParams(params);
        failureContainer.addView(buttonRow);
    }

    private void createIconImage() {
        iconImage = new ZalrirexImageView(getContext());
        iconImage.setId(generateViewId());
        // The icon is a background drawable, so it is stretched to the fixed 26 dp square.
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        iconImage.setBackgroundResource(R.drawable.ic_selecticon_latte_brown);
        params = new LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        params.addRule(CENTER_VERTICAL);
        iconImage.setLayoutParams(params);
        iconRow.addView(iconImage);
    }

    private void createOrderNumberText() {
        orderNumberText = new ZalrirexTextView(getContext());
        orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        orderNumberText.setTextColor(AppUtils.getColor(R.color.red));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        // RIGHT_OF the label plus the same BELOW rule and top margin put the number on the label's
        // line.
        params.addRule(RelativeLayout.RIGHT_OF, orderTitleText.getId());
        params.addRule(RelativeLayout.BELOW, iconRow.getId());
        orderNumberText.setLayoutParams(params);
        successContainer.addView(orderNumberText);
    }

    private void createOrderTitleText() {
        orderTitleText = new ZalrirexTextView(getContext());
        // The id lets the number text sit RIGHT_OF this label.
        orderTitleText.setId(generateViewId());
        orderTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        orderTitleText.setTextColor(AppUtils.getColor(R.color.black));
        orderTitleText.setText(AppUtils.getString(R.string.order_number));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        params.addRule(RelativeLayout.BELOW, iconRow.getId());
        orderTitleText.setLayoutParams(params);
        successContainer.addView(orderTitleText);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createSuccessContainer() {
        successContainer = new RelativeLayout(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        successContainer.setLayoutParams(params);
        addView(successContainer);
    }

    private void createIconRow() {
        iconRow = new RelativeLayout(getContext());
        // The id is used by the BELOW rules of the order title and the number.
        iconRow.setId(generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        iconRow.setLayoutParams(params);
        successContainer.addView(iconRow);
    }

    private void createSuccessText() {
        successText = new ZalrirexTextView(getContext());
        successText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        successText.setTextColor(AppUtils.getColor(R.color.black));
        successText.setText(AppUtils.getString(R.string.order_success));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10 dp left margin spaces the heading from the icon.
        params.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
        params.addRule(CENTER_VERTICAL);
        successText.setLayoutParams(params);
        iconRow.addView(successText);
    }

    /**
     * Exposes the number view so a caller can restyle it; setNumber only sets its text.
     */
    public ZalrirexTextView getOrderTextView() {
        return orderNumberText;
    }

    public ZalrirexTextView getOrderTitleView() {
        return orderTitleText;
    }

    /**
     * Shows the success block and removes the failure block from layout.
     */
    public void showSuccessState() {
        successContainer.setVisibility(VISIBLE);
        failureContainer.setVisibility(GONE);
    }

    /**
     * Reverse of showSuccessState; it also marks failureShown.
     */
    public void setFailure(OrderItem pay) {
        successContainer.setVisibility(GONE);
        failureContainer.setVisibility(VISIBLE);
        if (!failureShown) {
            failureShown = true;
        }
    }

    /**
     * Sets only the number; the label beside it keeps its fixed R.string.order_number text.
     */
    public void setNumber(String  number) {
        orderNumberText.setText(number);
    }

    /**
     * Only the success block gets the listener, so long presses on the failure block are not
     * handled here.
     */
    public void setOrderLongPressListener(OnLongClickListener listener) {
        successContainer.setOnLongClickListener(listener);
    }
}
