/*
 * Builds one order card entirely in code: a gray top band, a header with the order number and
 * status, a row of up to three product thumbnails with the item count and total, and a bar of
 * action buttons. initViews creates the views in a fixed order, because each child's layout rules
 * use the id or field of a view made before it. The action buttons form a right-to-left chain that
 * starts at rightmostSlot. bind fills the text and images, then applyOrderState switches each
 * button on or off and starts a payment countdown. Click handlers come from the
 * set...OnClickListener methods. The countdown timer is the only state that outlives a bind; each
 * bind cancels the previous timer, and releaseTimer stops the current one.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.UserOrderListItem;
import tw.com.zalrirex.shopping.enum_package.OrderListStatus;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class MyOrderListView extends RelativeLayout {
    /**
     * Thumbnail size in pixels, computed once at construction. bind passes the same size to
     * setDataWithSize, so the loaded image matches the laid-out box.
     */
    private int imageWidth = AppUtils.dpToPx(67.0F);
    private int imageHeight = AppUtils.dpToPx(67.0F);
    /**
     * Button width, height and right margin are in dp and are converted with AppUtils.dpToPx where
     * they are used. Each action button is therefore 76 by 29 dp, with 12 dp to its right.
     */
    private int buttonWidth = 76;
    private int buttonHeight = 29;
    private int buttonMargin = 12;
    /**
     * Holds a dimension resource id, not a pixel size. Every action button passes it to
     * setAutoSize.
     */
    private int buttonTextSize = R.dimen.font_large;

    /**
     * The one running payment countdown, or null before the first bind. startPaymentCountdown
     * cancels the old timer before replacing it, so at most one timer writes to paymentText.
     */
    private CountDownTimer paymentTimer;
    private ZalrirexTextView statusText;
    private ZalrirexTextView orderSnText;
    private ZalrirexTextView orderNumberLabel;
    private RelativeLayout headerLayout;
    private RelativeLayout topSeparator;
    private RelativeLayout headerDivider;
    private ZalrirexLoadImageView productImage1;
    private ZalrirexLoadImageView productImage2;
    private ZalrirexLoadImageView productImage3;
    private RelativeLayout productsLayout;
    private ZalrirexTextView totalItemText;
    private ZalrirexTextView amountText;
    private ZalrirexTextView priceLabel;
    private RelativeLayout amountLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout actionDivider;
    private RelativeLayout actionBar;
    private RelativeLayout paymentContainer;
    private ZalrirexTextView paymentText;
    private RelativeLayout commentContainer;
    private ZalrirexTextView commentText;
    private RelativeLayout reorderContainer;
    private ZalrirexTextView reorderText;
    private RelativeLayout cancelContainer;
    private ZalrirexTextView cancelText;
    private RelativeLayout winningInvoiceContainer;
    private ZalrirexTextView winningInvoiceText;
    private RelativeLayout logisticsContainer;
    private ZalrirexTextView logisticsText;
    private RelativeLayout returnDetailContainer;
    private ZalrirexTextView returnDetailText;
    private RelativeLayout returnApplicationContainer;
    private ZalrirexTextView returnApplicationText;
    /**
     * An empty spacer pinned to the right edge of the action bar. The whole button chain hangs to
     * its left, starting with the payment container.
     */
    private RelativeLayout rightmostSlot;
    private RelativeLayout deleteContainer;
    private ZalrirexTextView deleteText;
    private RelativeLayout onlineServiceContainer;
    private ZalrirexTextView onlineServiceText;

    /**
     * The whole view tree is built here, before any bind. Every field used by the setters is
     * non-null once the constructor returns.
     */
    public MyOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * Payment is the first link in the button chain, directly left of rightmostSlot, so
     * addRightmostSlot must run first. Each container gets a generated id so the next container
     * can be placed LEFT_OF it.
     */
    private void addPaymentContainer() {
        paymentContainer = new RelativeLayout(getContext());
        paymentContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, rightmostSlot.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        paymentContainer.setLayoutParams(layoutParams);
        actionBar.addView(paymentContainer);
    }

    private void addPaymentText() {
        paymentText = new ZalrirexTextView(getContext());
        paymentText.setAutoSize(buttonTextSize);
        paymentText.setTextColor(AppUtils.getColor(R.color.red));
        paymentText.setText(AppUtils.getString(R.string.payment));
        paymentText.setBackgroundResource(R.drawable.design_action_circle_red);
        paymentText.setGravity(Gravity.CENTER);
        // Hidden at first. applyOrderState shows it only for checkout lists whose order has
        // remainingTime above zero.
        paymentText.setVisibility(GONE);

        // The gap between buttons comes from this right margin, not from the containers. When a
        // button is GONE, its wrap_content container measures to zero width and the chain closes
        // up with no empty slot.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        paymentText.setLayoutParams(layoutParams);
        paymentContainer.addView(paymentText);
    }

    /**
     * The amount row sits 8 dp below the item count inside infoLayout. It reads totalItemText's
     * id, so addTotalItemText must run before this.
     */
    private void addAmountLayout() {
        amountLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(8.0F), 0, 0);
        layoutParams.addRule(BELOW, totalItemText.getId());
        amountLayout.setLayoutParams(layoutParams);
        infoLayout.addView(amountLayout);
    }

    /**
     * amountText needs an id because priceLabel is placed LEFT_OF it. addAmountText must therefore
     * run before addPriceLabel.
     */
    private void addAmountText() {
        amountText = new ZalrirexTextView(getContext());
        amountText.setId(generateViewId());
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        amountText.setTextColor(AppUtils.getColor(R.color.black));
        amountText.setIncludeFontPadding(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        amountText.setLayoutParams(layoutParams);
        amountLayout.addView(amountText);
    }

    /**
     * Reorder sits left of comment, which sits left of payment. Each container anchors to the one
     * created just before it in initViews.
     */
    private void addReorderContainer() {
        reorderContainer = new RelativeLayout(getContext());
        reorderContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, commentContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        reorderContainer.setLayoutParams(layoutParams);
        actionBar.addView(reorderContainer);
    }

    private void addReorderText() {
        reorderText = new ZalrirexTextView(getContext());
        reorderText.setAutoSize(buttonTextSize);
        reorderText.setTextColor(AppUtils.getColor(R.color.black));
        reorderText.setText(AppUtils.getString(R.string.reorder));
        reorderText.setBackgroundResource(R.drawable.design_action_circle_gray);
        reorderText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        reorderText.setLayoutParams(layoutParams);
        reorderContainer.addView(reorderText);
    }

    /**
     * Return detail sits left of logistics.
     */
    private void addReturnDetailContainer() {
        returnDetailContainer = new RelativeLayout(getContext());
        returnDetailContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, logisticsContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        returnDetailContainer.setLayoutParams(layoutParams);
        actionBar.addView(returnDetailContainer);
    }

    private void addReturnDetailText() {
        returnDetailText = new ZalrirexTextView(getContext());
        returnDetailText.setAutoSize(buttonTextSize);
        returnDetailText.setTextColor(AppUtils.getColor(R.color.black));
        returnDetailText.setText(AppUtils.getString(R.string.returns));
        returnDetailText.setBackgroundResource(R.drawable.design_action_circle_gray);
        returnDetailText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        returnDetailText.setLayoutParams(layoutParams);
        returnDetailContainer.addView(returnDetailText);
    }

    /**
     * Return application sits left of return detail.
     */
    private void addReturnApplicationContainer() {
        returnApplicationContainer = new RelativeLayout(getContext());
        returnApplicationContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, returnDetailContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        returnApplicationContainer.setLayoutParams(layoutParams);
        actionBar.addView(returnApplicationContainer);
    }

    private void addReturnApplicationText() {
        returnApplicationText = new ZalrirexTextView(getContext());
        returnApplicationText.setAutoSize(buttonTextSize);
        returnApplicationText.setTextColor(AppUtils.getColor(R.color.black));
        returnApplicationText.setText(AppUtils.getString(R.string.return_application));
        returnApplicationText.setBackgroundResource(R.drawable.design_action_circle_gray);
        returnApplicationText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        returnApplicationText.setLayoutParams(layoutParams);
        returnApplicationContainer.addView(returnApplicationText);
    }

    /**
     * The width is the side margin minus one button margin. The rightmost visible button's own 12
     * dp margin plus this slot then equal margin_on_both_sides. For example, a 48 px side margin
     * with 12 dp = 36 px gives a 12 px slot, and 12 + 36 = 48.
     */
    private void addRightmostSlot() {
        rightmostSlot = new RelativeLayout(getContext());
        rightmostSlot.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - AppUtils.dpToPx(buttonMargin), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        rightmostSlot.setLayoutParams(layoutParams);
        actionBar.addView(rightmostSlot);
    }

    /**
     * The second thumbnail sits 10 dp right of the first. The third chains off the second the same
     * way, and infoLayout chains off the third.
     */
    private void addProductImage2() {
        productImage2 = new ZalrirexLoadImageView(getContext());
        productImage2.setId(generateViewId());
        productImage2.disableAnimation();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.setMargins(AppUtils.dpToPx(10.0F), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, productImage1.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        productImage2.setLayoutParams(layoutParams);
        productsLayout.addView(productImage2);
    }

    private void addProductImage3() {
        productImage3 = new ZalrirexLoadImageView(getContext());
        productImage3.setId(generateViewId());
        productImage3.disableAnimation();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.setMargins(AppUtils.dpToPx(10.0F), 0, 0, 0);
        layoutParams.addRule(RIGHT_OF, productImage2.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        productImage3.setLayoutParams(layoutParams);
        productsLayout.addView(productImage3);
    }

    /**
     * Treats remainingTime as an end point on the same seconds scale as serverTime. The duration
     * is their difference times 1000 ms, ticking once per second; for example, 1000 and 940 give
     * 60 000 ms. The arithmetic is done in long. If the difference is zero or negative,
     * CountDownTimer.start calls onFinish at once, which hides the payment button.
     */
    private void startPaymentCountdown(long remainingTime, int serverTime) {
        // Stops the timer from any previous bind first, so a recycled row does not keep two
        // countdowns writing to the same label.
        cancelPaymentTimer();
        paymentTimer = new CountDownTimer((remainingTime - serverTime) * 1000, 1000) {
            @Override
            public void onFinish() {
                // When the countdown ends, the payment button disappears even if the list is still
                // on screen.
                MyOrderListView.this.setPaymentVisible(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick rewrites the label as the payment string, a space, and the remaining
                // milliseconds formatted by AppUtils.formatDuration.
                MyOrderListView.this.paymentText.setText(AppUtils.getString(R.string.payment) + " " + AppUtils.formatDuration(millisUntilFinished));
            }
        }.start();
    }

    /**
     * A 10 dp gray band across the very top of the card. The header is placed BELOW it, and
     * setTopLineVisible switches it on or off.
     */
    private void addTopSeparator() {
        topSeparator = new RelativeLayout(getContext());
        topSeparator.setId(generateViewId());
        topSeparator.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        topSeparator.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10.0F)));
        addView(topSeparator);
    }

    /**
     * The label's height is fixed from its own measured text height. Its width is MATCH_PARENT
     * together with LEFT_OF amountText, so it fills the space left of the amount, and its text is
     * right-aligned 5 dp from the number.
     */
    private void addPriceLabel() {
        priceLabel = new ZalrirexTextView(getContext());
        priceLabel.setAutoSize(R.dimen.font_small);
        priceLabel.setTextColor(AppUtils.getColor(R.color.black));
        priceLabel.setText(AppUtils.getString(R.string.order_price));
        priceLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        priceLabel.setIncludeFontPadding(false);
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, since 0 encodes that mode
        // with size 0. The result is the natural single-line height read just below.
        priceLabel.measure(0, 0);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, priceLabel.getMeasuredHeight());
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(5.0F), 0);
        layoutParams.addRule(LEFT_OF, amountText.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        priceLabel.setLayoutParams(layoutParams);
        amountLayout.addView(priceLabel);
    }

    /**
     * Fills the width right of the third thumbnail, 5 dp after it, with the side margin on its
     * right. Unused thumbnails are made INVISIBLE rather than GONE, so this column keeps the same
     * position whatever the image count.
     */
    private void addInfoLayout() {
        infoLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(5.0F), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RIGHT_OF, productImage3.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        infoLayout.setLayoutParams(layoutParams);
        productsLayout.addView(infoLayout);
    }

    /**
     * Winning invoice sits left of cancel.
     */
    private void addWinningInvoiceContainer() {
        winningInvoiceContainer = new RelativeLayout(getContext());
        winningInvoiceContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, cancelContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        winningInvoiceContainer.setLayoutParams(layoutParams);
        actionBar.addView(winningInvoiceContainer);
    }

    private void addWinningInvoiceText() {
        winningInvoiceText = new ZalrirexTextView(getContext());
        winningInvoiceText.setAutoSize(buttonTextSize);
        winningInvoiceText.setTextColor(AppUtils.getColor(R.color.red));
        winningInvoiceText.setBackgroundResource(R.drawable.design_action_circle_red);
        winningInvoiceText.setGravity(Gravity.CENTER);
        winningInvoiceText.setText(AppUtils.getString(R.string.winning_receipt));
        // Hidden at first. applyOrderState shows it only when the order both allows invoices to be
        // shown and is a winning invoice.
        winningInvoiceText.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        winningInvoiceText.setLayoutParams(layoutParams);
        winningInvoiceContainer.addView(winningInvoiceText);
    }

    /**
     * Stops the payment countdown. Nothing in this view cancels the timer on detach, so otherwise
     * it runs until it finishes and keeps updating paymentText.
     */
    public void releaseTimer() {
        cancelPaymentTimer();
    }

    /**
     * Before the first bind there is no timer, so the null check makes this a no-op. After a
     * cancel the field still points at the stopped timer, and cancelling it again has no effect.
     */
    private void cancelPaymentTimer() {
        if (paymentTimer != null) {
            paymentTimer.cancel();
        }
    }

    /**
     * The call order is required. Each add method reads fields or ids set by an earlier one; for
     * example, addActionBar needs actionDivider and addPriceLabel needs amountText. Moving a call
     * ahead of its anchor throws a NullPointerException on the still-null field. The button pairs
     * are added right to left, from payment to online service.
     */
    private void initViews() {
        applyBackground();
        addTopSeparator();
        addHeaderLayout();
        addOrderNumberLabel();
        addOrderSnText();
        addStatusText();
        addHeaderDivider();
        addProductsLayout();
        addProductImage1();
        addProductImage2();
        addProductImage3();
        addInfoLayout();
        addTotalItemText();
        addAmountLayout();
        addAmountText();
        addPriceLabel();
        addActionDivider();
        addActionBar();
        addRightmostSlot();
        addPaymentContainer();
        addPaymentText();
        addCommentContainer();
        addCommentText();
        addReorderContainer();
        addReorderText();
        addCancelContainer();
        addCancelText();
        addWinningInvoiceContainer();
        addWinningInvoiceText();
        addLogisticsContainer();
        addLogisticsText();
        addReturnDetailContainer();
        addReturnDetailText();
        addReturnApplicationContainer();
        addReturnApplicationText();
        addDeleteContainer();
        addDeleteText();
        addOnlineServiceContainer();
        addOnlineServiceText();
    }

    /**
     * A 45 dp white bar under the action divider that holds every button container. bind hides it
     * when binding fails, and applyOrderState shows it again.
     */
    private void addActionBar() {
        actionBar = new RelativeLayout(getContext());
        actionBar.setBackgroundColor(AppUtils.getColor(R.color.white));
        actionBar.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45.0F));
        layoutParams.addRule(BELOW, actionDivider.getId());
        actionBar.setLayoutParams(layoutParams);
        // Consumes taps on the bar itself so they do not reach the row
        actionBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addView(actionBar);
    }

    private void applyOrderState(UserOrderListItem order, boolean isCheckout, int serverTime) {
        // Payment shows only for checkout lists with remainingTime above zero. The countdown on
        // the next line can still hide it at once if the end point is at or before serverTime.
        setPaymentVisible(isCheckout && (order.remainingTime > 0));
        // The timer starts on every bind, even when payment is hidden. For a passed end point it
        // finishes immediately and only calls setPaymentVisible(false) again.
        startPaymentCountdown(order.remainingTime, serverTime);
        setCancelOrderVisible(order.canCancel);
        // The label depends on whether a comment is complete. The button appears when the user may
        // comment or has already commented, so a finished comment still shows its review label.
        setCommentText(order.completeComment);
        setCommentVisible(order.canComment || order.completeComment);
        // Kept in a local because the logistics rule below uses it too.
        boolean showWinnerIcon = order.canShowInv && order.isWinningInvoice;
        setWinningInvoiceVisible(showWinnerIcon);
        setReturnVisible(order.canReturn);
        setReturnDetailVisible(order.canReturnTracking);
        setOrderDeleteShow(order.canDelete);
        setReOrderVisible(order.canRebuy);

        // Online service is shown for every bound order. Only its label changes:
        // online_service_btn when canOnlineIM is true, contact_service otherwise.
        onlineServiceText.setVisibility(VISIBLE);
        onlineServiceText.setText(AppUtils.getString(order.canOnlineIM ? R.string.online_service_btn : R.string.contact_service));

        boolean showLogistics = order.canTracking;
        // && binds tighter than ||, so this reads as (credit payment and status 未完成授權) or (winner
        // button shown and return tracking on). For example, canTracking true, type CREDIT and
        // that status gives no logistics button.
        if ((order.type == PaymentType.CREDIT && order.status == OrderListStatus.未完成授權.getValue()) || showWinnerIcon && order.canReturnTracking) {
            showLogistics = false;
        }
        setLogisticsDetailVisible(showLogistics);
        // Shown again here because a failed earlier bind of this recycled view may have set the
        // bar to GONE.
        actionBar.setVisibility(VISIBLE);
    }

    /**
     * Cancel sits left of reorder.
     */
    private void addCancelContainer() {
        cancelContainer = new RelativeLayout(getContext());
        cancelContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, reorderContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        cancelContainer.setLayoutParams(layoutParams);
        actionBar.addView(cancelContainer);
    }

    private void addCancelText() {
        cancelText = new ZalrirexTextView(getContext());
        cancelText.setAutoSize(buttonTextSize);
        cancelText.setTextColor(AppUtils.getColor(R.color.black));
        cancelText.setText(AppUtils.getString(R.string.cancel_order));
        cancelText.setBackgroundResource(R.drawable.design_action_circle_gray);
        cancelText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        cancelText.setLayoutParams(layoutParams);
        cancelContainer.addView(cancelText);
    }

    /**
     * Comment sits left of payment, making it the second link in the chain.
     */
    private void addCommentContainer() {
        commentContainer = new RelativeLayout(getContext());
        commentContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, paymentContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        commentContainer.setLayoutParams(layoutParams);
        actionBar.addView(commentContainer);
    }

    private void addCommentText() {
        commentText = new ZalrirexTextView(getContext());
        commentText.setAutoSize(buttonTextSize);
        commentText.setTextColor(AppUtils.getColor(R.color.black));
        commentText.setText(AppUtils.getString(R.string.comment));
        commentText.setBackgroundResource(R.drawable.design_action_circle_gray);
        commentText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        commentText.setLayoutParams(layoutParams);
        commentContainer.addView(commentText);
    }

    /**
     * The item count sits at the top right of infoLayout. Its id lets amountLayout sit BELOW it.
     */
    private void addTotalItemText() {
        totalItemText = new ZalrirexTextView(getContext());
        totalItemText.setId(generateViewId());
        totalItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        totalItemText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        totalItemText.setLayoutParams(layoutParams);
        infoLayout.addView(totalItemText);
    }

    /**
     * The first thumbnail is indented by the side margin. The other two chain to its right with 10
     * dp gaps.
     */
    private void addProductImage1() {
        productImage1 = new ZalrirexLoadImageView(getContext());
        productImage1.setId(generateViewId());
        productImage1.disableAnimation();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(CENTER_VERTICAL);
        productImage1.setLayoutParams(layoutParams);
        productsLayout.addView(productImage1);
    }

    /**
     * A 1 dp line under the products row. The action bar is placed BELOW it, so it must exist
     * before addActionBar runs.
     */
    private void addActionDivider() {
        actionDivider = new RelativeLayout(getContext());
        actionDivider.setId(generateViewId());
        actionDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(BELOW, productsLayout.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        actionDivider.setLayoutParams(layoutParams);
        addView(actionDivider);
    }

    /**
     * A white products row 10 dp below the header divider, with 10 dp below it before the action
     * divider.
     */
    private void addProductsLayout() {
        productsLayout = new RelativeLayout(getContext());
        productsLayout.setId(generateViewId());
        productsLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10.0F), 0, AppUtils.dpToPx(10.0F));
        layoutParams.addRule(BELOW, headerDivider.getId());
        productsLayout.setLayoutParams(layoutParams);
        addView(productsLayout);
    }

    /**
     * Logistics sits left of winning invoice.
     */
    private void addLogisticsContainer() {
        logisticsContainer = new RelativeLayout(getContext());
        logisticsContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, winningInvoiceContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        logisticsContainer.setLayoutParams(layoutParams);
        actionBar.addView(logisticsContainer);
    }

    private void addLogisticsText() {
        logisticsText = new ZalrirexTextView(getContext());
        logisticsText.setAutoSize(buttonTextSize);
        logisticsText.setTextColor(AppUtils.getColor(R.color.black));
        logisticsText.setText(AppUtils.getString(R.string.logistics_detail));
        logisticsText.setBackgroundResource(R.drawable.design_action_circle_gray);
        logisticsText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        logisticsText.setLayoutParams(layoutParams);
        logisticsContainer.addView(logisticsText);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * A 1 dp line under the header. productsLayout anchors to its id.
     */
    private void addHeaderDivider() {
        headerDivider = new RelativeLayout(getContext());
        headerDivider.setId(generateViewId());
        headerDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(BELOW, headerLayout.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        headerDivider.setLayoutParams(layoutParams);
        addView(headerDivider);
    }

    /**
     * A 45 dp header inset by the side margin on both sides and placed under the top band.
     */
    private void addHeaderLayout() {
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(generateViewId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45.0F));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(BELOW, topSeparator.getId());
        headerLayout.setLayoutParams(layoutParams);
        addView(headerLayout);
    }

    /**
     * Follows the order-number label on the same line. Nothing anchors to it, so it gets no id.
     */
    private void addOrderSnText() {
        orderSnText = new ZalrirexTextView(getContext());
        orderSnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        orderSnText.setTextColor(AppUtils.getColor(R.color.black));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, orderNumberLabel.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        orderSnText.setLayoutParams(layoutParams);
        headerLayout.addView(orderSnText);
    }

    /**
     * Has an id so orderSnText can be placed RIGHT_OF it.
     */
    private void addOrderNumberLabel() {
        orderNumberLabel = new ZalrirexTextView(getContext());
        orderNumberLabel.setId(generateViewId());
        orderNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        orderNumberLabel.setTextColor(AppUtils.getColor(R.color.black));
        orderNumberLabel.setText(AppUtils.getString(R.string.order_number));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        orderNumberLabel.setLayoutParams(layoutParams);
        headerLayout.addView(orderNumberLabel);
    }

    /**
     * Online service is the last, leftmost link, placed left of delete.
     */
    private void addOnlineServiceContainer() {
        onlineServiceContainer = new RelativeLayout(getContext());
        onlineServiceContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, deleteContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        onlineServiceContainer.setLayoutParams(layoutParams);
        actionBar.addView(onlineServiceContainer);
    }

    private void addOnlineServiceText() {
        onlineServiceText = new ZalrirexTextView(getContext());
        onlineServiceText.setAutoSize(buttonTextSize);
        onlineServiceText.setTextColor(AppUtils.getColor(R.color.black));
        onlineServiceText.setBackgroundResource(R.drawable.design_action_circle_gray);
        onlineServiceText.setGravity(Gravity.CENTER);
        // Stays hidden until the first successful applyOrderState, which always shows it.
        onlineServiceText.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        onlineServiceText.setLayoutParams(layoutParams);
        onlineServiceContainer.addView(onlineServiceText);
    }

    /**
     * Delete sits left of return application.
     */
    private void addDeleteContainer() {
        deleteContainer = new RelativeLayout(getContext());
        deleteContainer.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(LEFT_OF, returnApplicationContainer.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        deleteContainer.setLayoutParams(layoutParams);
        actionBar.addView(deleteContainer);
    }

    private void addDeleteText() {
        deleteText = new ZalrirexTextView(getContext());
        deleteText.setAutoSize(buttonTextSize);
        deleteText.setTextColor(AppUtils.getColor(R.color.black));
        deleteText.setText(AppUtils.getString(R.string.order_delete));
        deleteText.setBackgroundResource(R.drawable.design_action_circle_gray);
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        layoutParams.addRule(CENTER_VERTICAL);
        deleteText.setLayoutParams(layoutParams);
        deleteContainer.addView(deleteText);
    }

    /**
     * Status is pinned to the header's right edge. It is also the only target of
     * setOrderRefundTrackingOnClickListener.
     */
    private void addStatusText() {
        statusText = new ZalrirexTextView(getContext());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        statusText.setTextColor(AppUtils.getColor(R.color.red));
        statusText.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        statusText.setLayoutParams(layoutParams);
        headerLayout.addView(statusText);
    }

    /**
     * bind only turns on the thumbnails it has images for and never hides the others. Calling this
     * before bind stops a recycled row from showing a previous order's extra pictures. INVISIBLE
     * keeps each thumbnail's space, so infoLayout does not shift.
     */
    public void resetProducts() {
        productImage1.setVisibility(INVISIBLE);
        productImage2.setVisibility(INVISIBLE);
        productImage3.setVisibility(INVISIBLE);
        // Passing null removes any earlier handler from the status text.
        setOrderRefundTrackingOnClickListener(null);
    }

    /**
     * Expects a non-null order with a non-null productImages list. A null there throws inside the
     * try and ends in the catch-branch cleanup.
     */
    public void bind(UserOrderListItem order, boolean isCheckout, int serverTime) {
        // Any exception is swallowed. Binding then stops partway, and the images, the payment
        // timer and the action bar are cleared, so no earlier order's pictures or buttons stay.
        try {
            orderSnText.setText(order.sn);
            statusText.setText(order.statusDisplay);

            // Only indexes 0 to 2 match a branch; for example, five images show the first three
            // and skip the rest. An empty list changes no thumbnail.
            for (int i = 0; i < order.productImages.size(); i++) {
                if (i == 0) {
                    productImage1.setDataWithSize(order.productImages.get(i), imageWidth, imageHeight);
                    productImage1.setVisibility(VISIBLE);
                } else if (i == 1) {
                    productImage2.setDataWithSize(order.productImages.get(i), imageWidth, imageHeight);
                    productImage2.setVisibility(VISIBLE);
                } else if (i == 2) {
                    productImage3.setDataWithSize(order.productImages.get(i), imageWidth, imageHeight);
                    productImage3.setVisibility(VISIBLE);
                }
            }
            // total_item is a format pattern that receives productQty.
            totalItemText.setText(String.format(AppUtils.getString(R.string.total_item), order.productQty));
            // The total is styled by formatPriceSpan from the currency string and the small font
            // size.
            amountText.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign_nt), order.totalAmount, AppUtils.getDimenPx(R.dimen.font_small)));
            // Runs last, so an exception in any earlier step skips all button updates and leaves
            // the bar to the catch branch.
            applyOrderState(order, isCheckout, serverTime);
        } catch (Exception e) {
            cancelPaymentTimer();
            productImage1.setVisibility(INVISIBLE);
            productImage2.setVisibility(INVISIBLE);
            productImage3.setVisibility(INVISIBLE);
            actionBar.setVisibility(GONE);
        }
    }

    /**
     * The handler goes on both the container and the button, so a tap on either triggers it. The
     * other button setters follow the same pattern; refund tracking goes on statusText alone.
     */
    public void setCancelOrderTextViewOnClickListener(OnClickListener onClickListener) {
        cancelContainer.setOnClickListener(onClickListener);
        cancelText.setOnClickListener(onClickListener);
    }

    public void setCancelOrderVisible(boolean visible) {
        if (visible) {
            cancelText.setVisibility(VISIBLE);
        } else {
            cancelText.setVisibility(GONE);
        }
    }

    /**
     * applyOrderState passes order.completeComment here. true selects the review label and false
     * selects the post label.
     */
    public void setCommentText(boolean completed) {
        if (completed) {
            commentText.setText(AppUtils.getString(R.string.comment_review));
        } else {
            commentText.setText(AppUtils.getString(R.string.post_comment));
        }
    }

    public void setCommentTextViewOnClickListener(OnClickListener onClickListener) {
        commentContainer.setOnClickListener(onClickListener);
        commentText.setOnClickListener(onClickListener);
    }

    /**
     * The same VISIBLE/GONE toggle applies to every button. A GONE button collapses its container,
     * so the buttons to its left slide right.
     */
    public void setCommentVisible(boolean visible) {
        if (visible) {
            commentText.setVisibility(VISIBLE);
        } else {
            commentText.setVisibility(GONE);
        }
    }

    /**
     * Logistics handler for the container and the button alike.
     */
    public void setLogisticsDetailTextViewOnClickListener(OnClickListener onClickListener) {
        logisticsContainer.setOnClickListener(onClickListener);
        logisticsText.setOnClickListener(onClickListener);
    }

    public void setLogisticsDetailVisible(boolean visible) {
        if (visible) {
            logisticsText.setVisibility(VISIBLE);
        } else {
            logisticsText.setVisibility(GONE);
        }
    }

    /**
     * Online-service handler, attached on both views like the others.
     */
    public void setOnlineServiceOnClickListener(OnClickListener onClickListener) {
        onlineServiceContainer.setOnClickListener(onClickListener);
        onlineServiceText.setOnClickListener(onClickListener);
    }

    public void setOrderDeleteOnClickListener(OnClickListener onClickListener) {
        deleteContainer.setOnClickListener(onClickListener);
        deleteText.setOnClickListener(onClickListener);
    }

    /**
     * Driven by order.canDelete during applyOrderState.
     */
    public void setOrderDeleteShow(boolean visible) {
        if (visible) {
            deleteText.setVisibility(VISIBLE);
        } else {
            deleteText.setVisibility(GONE);
        }
    }

    /**
     * Unlike the button setters, this makes the status text in the header tappable.
     */
    public void setOrderRefundTrackingOnClickListener(OnClickListener onClickListener) {
        statusText.setOnClickListener(onClickListener);
    }

    public void setPaymentTextViewOnClickListener(OnClickListener onClickListener) {
        paymentContainer.setOnClickListener(onClickListener);
        paymentText.setOnClickListener(onClickListener);
    }

    /**
     * The timer's onFinish also calls this on each countdown end, so the button can vanish between
     * binds.
     */
    public void setPaymentVisible(boolean visible) {
        if (visible) {
            paymentText.setVisibility(VISIBLE);
        } else {
            paymentText.setVisibility(GONE);
        }
    }

    public void setReOrderOnClickListener(OnClickListener onClickListener) {
        reorderContainer.setOnClickListener(onClickListener);
        reorderText.setOnClickListener(onClickListener);
    }

    /**
     * The same VISIBLE/GONE switch as the other setters, written with a local for the chosen
     * value.
     */
    public void setReOrderVisible(boolean visible) {
        int i;
        ZalrirexTextView textView = reorderText;
        if (visible) {
            i = VISIBLE;
        } else {
            i = GONE;
        }
        textView.setVisibility(i);
    }

    /**
     * This handler belongs to the return-application button, which setReturnVisible shows or
     * hides.
     */
    public void setRefundTextViewOnClickListener(OnClickListener onClickListener) {
        returnApplicationContainer.setOnClickListener(onClickListener);
        returnApplicationText.setOnClickListener(onClickListener);
    }

    /**
     * Return detail handler, attached to the container and the button.
     */
    public void setReturnDetailTextViewOnClickListener(OnClickListener onClickListener) {
        returnDetailContainer.setOnClickListener(onClickListener);
        returnDetailText.setOnClickListener(onClickListener);
    }

    public void setReturnDetailVisible(boolean visible) {
        if (visible) {
            returnDetailText.setVisibility(VISIBLE);
        } else {
            returnDetailText.setVisibility(GONE);
        }
    }

    /**
     * Driven by order.canReturn. Return detail is toggled separately by setReturnDetailVisible.
     */
    public void setReturnVisible(boolean visible) {
        if (visible) {
            returnApplicationText.setVisibility(VISIBLE);
        } else {
            returnApplicationText.setVisibility(GONE);
        }
    }

    /**
     * When set to GONE, the top band takes no space.
     */
    public void setTopLineVisible(boolean visible) {
        topSeparator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Winning-invoice handler, on both the container and the button.
     */
    public void setWinningInvoiceTextViewOnClickListener(OnClickListener onClickListener) {
        winningInvoiceContainer.setOnClickListener(onClickListener);
        winningInvoiceText.setOnClickListener(onClickListener);
    }

    /**
     * applyOrderState passes true only when canShowInv and isWinningInvoice are both set.
     */
    public void setWinningInvoiceVisible(boolean visible) {
        if (visible) {
            winningInvoiceText.setVisibility(VISIBLE);
        } else {
            winningInvoiceText.setVisibility(GONE);
        }
    }
}
