/*
 * Shows a LINE Pay payment-failure screen: a white top panel with a red title, a countdown line,
 * an explanation and two buttons, and below it a white panel listing recipient, payment method,
 * address, receipt type and amount. The constructor builds every child view, and setData clears
 * and rebuilds them, fills the rows from an OrderItem and starts a once-per-second countdown. The
 * countdown, both buttons and stopCountdown all read the orderItem field, so they only work after
 * setData has run. When the countdown passes the order's remaining time, or either button is used,
 * the current activity is finished and order pages are opened through Navigator.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import api.LinePayApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LINEPayPaymentUrl;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import callback.ApiCallback;
import config.DisplayConfig;

/**
 * ZalrirexLoadingLayout has three states: a progress bar, a message panel (icon, title and a
 * not-found row with a sign-in-another link), and an error panel (image, no-internet text and a
 * refresh button). The public methods switch between these states by changing visibility and
 * removing the bar.
 */
public class LINEPayFailureLayout extends RelativeLayout {

    /**
     * Seconds counted by countdownTask, one per run. Only the field initializer sets it to zero;
     * setData and initialize leave it as it is, so a later setData keeps counting from the earlier
     * value.
     */
    private int elapsedSeconds = 0;
    private RelativeLayout topLayout;
    private ZalrirexTextView checkOrderButton;
    private ZalrirexTextView failureTitle;
    private ZalrirexTextView timeText;
    private ZalrirexTextView messageText;
    private RelativeLayout buttonLayout;
    private ZalrirexTextView repayButton;
    private RelativeLayout infoLayout;
    private ZalrirexTextView recipientText;
    private ZalrirexTextView paymentText;
    private ZalrirexTextView addressText;
    private ZalrirexTextView receiptText;
    private ZalrirexTextView amountLabel;
    private ZalrirexTextView amountText;
    /**
     * Scratch object shared by every add method: each one assigns a fresh instance, sets its rules
     * and hands it to one view, so its value outside those methods has no meaning.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private OrderItem orderItem;
    /**
     * countdownTask posts itself here after every displayed tick and removes itself from here when
     * it stops.
     */
    private final Handler countdownHandler = new Handler();
    /**
     * Used only by setData, to run the first countdown tick at once instead of after a one-second
     * delay.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Pixel width shared by both buttons; the repay button's left margin is derived from it.
     */
    private int buttonWidth = 0;
    private int sideMargin = 0;

    /**
     * Only the XML-inflation constructor exists; until setData is called, every data row shows its
     * label with an empty value.
     */
    public LINEPayFailureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize must keep its call order: each add method reads fields set by earlier ones,
        // such as failureTitle's id for timeText's BELOW rule, or topLayout, buttonLayout and
        // infoLayout as parents, and a call moved ahead of its source would throw a
        // NullPointerException on a still-null field.
        initialize();
    }

    //初始化
    private void initialize() {
        // 計算按鈕寬度 = 螢幕寬度 * 19.44%
        double screenWidth = DisplayConfig.contentWidths.width / 100.0 * 19.44;
        // Example: a content width of 1080 gives 1080 / 100 * 19.44 = 209.952, which
        // AppUtils.ceilToInt turns into the whole-pixel width.
        buttonWidth = AppUtils.ceilToInt(screenWidth);

        // 取得左右邊距
        sideMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);

        // 設定背景顏色
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // 新增頂部布局
        addTopLayout();

        // 新增失敗標題
        addFailureTitle();

        // 新增時間文字
        addTimeText();

        // 新增說明文字
        addMessageText();

        // 新增按鈕布局
        addButtonLayout();

        // 新增查看訂單按鈕
        addCheckOrderButton();

        // 新增重新付款按鈕
        addRepayButton();

        // 新增資訊布局
        addInfoLayout();

        // 新增收件人文字
        addRecipientText();

        // 新增付款方式文字
        addPaymentText();

        // 新增地址文字
        addAddressText();

        // 新增收據文字
        addReceiptText();

        // 新增付款金額標籤
        addAmountLabel();

        // 新增付款金額文字
        addAmountText();
    }

    //金額文字
    private void addAmountText() {
        // Placed right of amountLabel and below receiptText, so both must already exist; its text
        // stays empty until setData formats the amount.
        amountText = new ZalrirexTextView(getContext());
        amountText.setId(View.generateViewId());
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        amountText.setTextColor(AppUtils.getColor(R.color.black));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, AppUtils.dpToPx(15f));
        // Same top and bottom margins as amountLabel, so the value lines up with its label on the
        // last row.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, amountLabel.getId());
        layoutParams.addRule(RelativeLayout.BELOW, receiptText.getId());

        amountText.setLayoutParams(layoutParams);
        infoLayout.addView(amountText);
    }

    //金額標籤
    private void addAmountLabel() {
        amountLabel = new ZalrirexTextView(getContext());
        // The generated id is what amountText's RIGHT_OF rule points at.
        amountLabel.setId(View.generateViewId());
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        amountLabel.setTextColor(AppUtils.getColor(R.color.black));
        amountLabel.setText(AppUtils.getString(R.string.payment_amount_title));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, AppUtils.dpToPx(15f));
        layoutParams.addRule(RelativeLayout.BELOW, receiptText.getId());

        amountLabel.setLayoutParams(layoutParams);
        infoLayout.addView(amountLabel);
    }

    //查看訂單按鈕
    private void addCheckOrderButton() {
        checkOrderButton = new ZalrirexTextView(getContext());
        checkOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        checkOrderButton.setTextColor(AppUtils.getColor(R.color.black));
        checkOrderButton.setText(AppUtils.getString(R.string.check_order));
        checkOrderButton.setGravity(Gravity.CENTER);
        checkOrderButton.setBackgroundResource(R.drawable.design_border_deep_gray);

        // Fixed 30dp height; the width is the precomputed buttonWidth, so both buttons are the
        // same size.
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, AppUtils.dpToPx(30f));
        layoutParams.addRule(RelativeLayout.BELOW, messageText.getId());

        checkOrderButton.setLayoutParams(layoutParams);
        checkOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止連續點擊
                if (ClickThrottle.allowSlowClick()) {
                    // The current activity is finished first, then the order list (argument "0")
                    // and this order's detail page are opened in that order; orderItem must have
                    // been set by setData for orderItem.orderNo to be read.
                    ZalrirexApplication.finishActivity(getContext());

                    new Navigator().openMyOrder(getContext(), "0");
                    new Navigator().openOrderDetail(getContext(), orderItem.orderNo);
                }
            }
        });
        buttonLayout.addView(checkOrderButton);
    }

    //頂部布局
    private void addTopLayout() {
        // Full-width white panel holding the title, countdown, message and buttons; its generated
        // id anchors infoLayout below it.
        topLayout = new RelativeLayout(getContext());
        topLayout.setId(View.generateViewId());
        topLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        topLayout.setLayoutParams(layoutParams);
        addView(topLayout);
    }

    //失敗標題
    private void addFailureTitle() {
        failureTitle = new ZalrirexTextView(getContext());
        // The id is used by timeText's BELOW rule.
        failureTitle.setId(View.generateViewId());
        failureTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        failureTitle.setTextColor(AppUtils.getColor(R.color.red));
        failureTitle.setText(AppUtils.getString(R.string.payment_failure));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(35f), 0, AppUtils.dpToPx(10f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        failureTitle.setLayoutParams(layoutParams);
        topLayout.addView(failureTitle);
    }

    /**
     * Explanation text centred under timeText with a fixed width of 80% of the content width, so
     * long text wraps within that width.
     */
    private void addMessageText() {
        messageText = new ZalrirexTextView(getContext());
        messageText.setId(View.generateViewId());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        messageText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        messageText.setText(AppUtils.getString(R.string.linepay_fail));
        messageText.setGravity(Gravity.CENTER);

        // Extra 10dp spacing is added only when AppUtils.needsLineSpacing reports it; the 1f
        // multiplier leaves the normal spacing otherwise unchanged.
        if (AppUtils.needsLineSpacing()) {
            messageText.setLineSpacing(AppUtils.dpToPx(10f), 1f);
        }

        // 計算文字寬度 = 螢幕寬度 * 80%
        double textWidth = DisplayConfig.contentWidths.width / 100.0 * 80.0;
        // Example: a content width of 1080 gives 1080 / 100 * 80 = 864.0 before
        // AppUtils.ceilToInt.
        int textWidth2 = AppUtils.ceilToInt(textWidth);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth2,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, timeText.getId());

        messageText.setLayoutParams(layoutParams);
        topLayout.addView(messageText);
    }

    //按鈕容器
    private void addButtonLayout() {
        // Wrap-content row centred under messageText with 25dp above and 35dp below; both buttons
        // are its children, so its width is the two buttons plus the gap between them.
        buttonLayout = new RelativeLayout(getContext());
        buttonLayout.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(25f), 0, AppUtils.dpToPx(35f));
        layoutParams.addRule(RelativeLayout.BELOW, messageText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        buttonLayout.setLayoutParams(layoutParams);
        topLayout.addView(buttonLayout);
    }

    /**
     * White details panel below topLayout; the 10dp top margin lets this layout's gray_line
     * background show between the two panels, and the sideMargin padding insets every row.
     */
    private void addInfoLayout() {
        infoLayout = new RelativeLayout(getContext());
        infoLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        infoLayout.setPadding(sideMargin, 0, sideMargin, 0);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());

        infoLayout.setLayoutParams(layoutParams);
        addView(infoLayout);
    }

    //付款方式文字
    private void addPaymentText() {
        paymentText = new ZalrirexTextView(getContext());
        paymentText.setId(View.generateViewId());
        paymentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        paymentText.setTextColor(AppUtils.getColor(R.color.black));
        // Formatting with an empty string shows the label alone until setData reuses the same
        // template with orderItem.paymentType.
        paymentText.setText(String.format(AppUtils.getString(R.string.payment_title), ""));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        // Rows chain downward: recipient, payment, address, receipt, then the amount label and
        // amount share the last row.
        layoutParams.addRule(RelativeLayout.BELOW, recipientText.getId());

        paymentText.setLayoutParams(layoutParams);
        infoLayout.addView(paymentText);
    }

    //收據文字
    private void addReceiptText() {
        receiptText = new ZalrirexTextView(getContext());
        // The generated id lets amountLabel and amountText refer to this row in their BELOW rules.
        receiptText.setId(View.generateViewId());
        receiptText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        receiptText.setTextColor(AppUtils.getColor(R.color.black));
        receiptText.setText(String.format(AppUtils.getString(R.string.receipt_type), ""));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, addressText.getId());

        receiptText.setLayoutParams(layoutParams);
        infoLayout.addView(receiptText);
    }

    //地址文字
    private void addAddressText() {
        addressText = new ZalrirexTextView(getContext());
        addressText.setId(View.generateViewId());
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        addressText.setTextColor(AppUtils.getColor(R.color.black));
        addressText.setText(String.format(AppUtils.getString(R.string.recipient_addr_title), ""));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, paymentText.getId());

        addressText.setLayoutParams(layoutParams);
        infoLayout.addView(addressText);
    }

    //收件人文字
    private void addRecipientText() {
        recipientText = new ZalrirexTextView(getContext());
        recipientText.setId(View.generateViewId());
        recipientText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        recipientText.setTextColor(AppUtils.getColor(R.color.black));
        recipientText.setText(String.format(AppUtils.getString(R.string.recipient_title), ""));

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // First row of infoLayout; with no BELOW rule it sits at the top, 15dp down.
        layoutParams.setMargins(0, AppUtils.dpToPx(15f), 0, 0);

        recipientText.setLayoutParams(layoutParams);
        infoLayout.addView(recipientText);
    }

    //重新付款按鈕
    private void addRepayButton() {
        repayButton = new ZalrirexTextView(getContext());
        repayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        repayButton.setTextColor(AppUtils.getColor(R.color.black));
        repayButton.setText(AppUtils.getString(R.string.repay));
        repayButton.setGravity(Gravity.CENTER);
        repayButton.setBackgroundResource(R.drawable.design_border_deep_gray);

        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, AppUtils.dpToPx(30f));
        // A left margin of buttonWidth + 50 raw pixels, not dp, puts this button after
        // checkOrderButton, which sits at the left edge of buttonLayout; for example a buttonWidth
        // of 210 starts it at 260 px.
        layoutParams.setMargins(buttonWidth + 50, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, messageText.getId());

        repayButton.setLayoutParams(layoutParams);
        repayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止連續點擊
                if (ClickThrottle.allowSlowClick()) {
                    LinePayApi linePayApi = new LinePayApi();
                    // Requests a payment URL for the same order number, handled by one of the two
                    // callbacks below.
                    linePayApi.getPaymentUrl(
                            orderItem.orderNo,
                            new ApiCallback<LINEPayPaymentUrl>() {
                                @Override
                                public void onFailure(String message) {
                                    // On failure the server message is toasted and the user is
                                    // sent to the same order list and detail pages as the
                                    // check-order button; any exception is dropped by the empty
                                    // catch.
                                    try {
                                        ToastHelper.show(message);

                                        ZalrirexApplication.finishActivity(getContext());

                                        new Navigator().openMyOrder(getContext(), "0");
                                        new Navigator().openOrderDetail(getContext(), orderItem.orderNo);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onSuccess(LINEPayPaymentUrl paymentItem) {
                                    try {
                                        // paymentItem.app is parsed as a URI and opened with
                                        // ACTION_VIEW, so whichever installed app handles that URI
                                        // receives it.
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(paymentItem.app)
                                        );
                                        // startActivity is called on this view's context after
                                        // finishActivity; any exception from either is caught and
                                        // dropped.
                                        ZalrirexApplication.finishActivity(getContext());
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                    );
                }
            }
        });
        buttonLayout.addView(repayButton);
    }

    /**
     * Each run adds one second, then takes one of three paths: stop when orderItem.isStop is set,
     * leave for the order list once the elapsed count exceeds remainingTime, or show the time left
     * and run again in one second. Example with remainingTime 3: runs one to three show 2, 1 and 0
     * seconds, and run four sees 3 < 4 and navigates.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Any exception, including one from a null orderItem, lands in the empty catch and
            // ends the loop, because the postDelayed call is then skipped.
            try {
                elapsedSeconds++;

                // Not reposting is what ends the loop; removeCallbacks also clears any pending
                // copy on countdownHandler.
                if (orderItem.isStop) {
                    countdownHandler.removeCallbacks(this);
                } else if (orderItem.remainingTime < elapsedSeconds) {
                    // The strict less-than lets the zero-seconds display stay on screen for one
                    // run before the activity is finished and the MY_ORDER page opened with the
                    // text "4".
                    ZalrirexApplication.finishActivity(getContext());
                    new Navigator().openPageWithText(
                            getContext(),
                            PageType.MY_ORDER,
                            "4"
                    );

                    countdownHandler.removeCallbacks(this);
                } else {
                    // formatDuration receives milliseconds. For example, 90 seconds left passes
                    // 90000.
                    setTime(AppUtils.formatDuration((orderItem.remainingTime - elapsedSeconds) * 1000));
                    // Only this branch reschedules the task.
                    countdownHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Inserts the formatted duration into the linepay_fail_time template and parses the result
     * with Html.fromHtml, so HTML markup in the template is rendered rather than shown as text.
     */
    private void setTime(String timeString) {
        timeText.setText(
                Html.fromHtml(
                        String.format(
                                AppUtils.getString(R.string.linepay_fail_time),
                                timeString
                        )
                )
        );
    }

    private void addTimeText() {
        // Starts empty; only countdownTask fills it, through setTime.
        timeText = new ZalrirexTextView(getContext());
        timeText.setId(View.generateViewId());
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        timeText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        timeText.setGravity(Gravity.CENTER);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sits 10dp below failureTitle, and messageText is anchored to this view's id.
        layoutParams.addRule(RelativeLayout.BELOW, failureTitle.getId());

        timeText.setLayoutParams(layoutParams);
        topLayout.addView(timeText);
    }

    //設定資料
    public void setData(OrderItem item) {
        try {
            // removeAllViews followed by initialize drops the old children and builds a fresh
            // tree, so the row fields point at new views; orderItem is assigned only after that.
            removeAllViews();
            initialize();

            // The caller's OrderItem object itself is kept, so stopCountdown sets isStop on that
            // same object. A null item throws on the next line inside the try, which leaves blank
            // rows and no countdown.
            orderItem = item;
            recipientText.setText(String.format(AppUtils.getString(R.string.recipient_title), orderItem.name));
            paymentText.setText(String.format(AppUtils.getString(R.string.payment_title), orderItem.paymentType));
            addressText.setText(String.format(AppUtils.getString(R.string.recipient_addr_title), orderItem.shippingAddress));
            receiptText.setText(String.format(AppUtils.getString(R.string.receipt_type), orderItem.receiptType));
            // amountText gets the NT dollar sign and the amount as combined by
            // AppUtils.formatSmallPrice.
            amountText.setText(
                    AppUtils.formatSmallPrice(
                            AppUtils.getString(R.string.dollar_sign_nt),
                            orderItem.amount
                    )
            );

            // Posts countdownTask for an immediate first run; from then on the task schedules
            // itself on countdownHandler.
            updateHandler.post(countdownTask);
        } catch (Exception e) {
        }
    }

    //停止倒數計時
    public void stopCountdown() {
        // Only sets the flag: the loop ends at its next run, at most one second later, when
        // countdownTask sees isStop. Before setData there is no orderItem and this does nothing.
        if (orderItem != null) {
            orderItem.isStop = true;
        }
    }
}
