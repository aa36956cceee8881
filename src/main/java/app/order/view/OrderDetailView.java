/*
 * Lays out an order summary as five stacked text lines in a white box over a gray_line background.
 * The lines are recipient, payment type, address, invoice and amount, each indented by the side
 * margin and spaced by verticalSpacing dp. Each line is placed BELOW the previous one by id, which
 * fixes the creation order in setupViews. setData fills all five lines from one OrderItem,
 * choosing the store or address label by order type. It also sizes the currency mark and the
 * number in the amount line with spans.
 */
package app.order.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class OrderDetailView extends RelativeLayout {
    private RelativeLayout contentBox;
    private ZalrirexTextView recipientText; // 收件人
    private ZalrirexTextView addressText;   // 地址
    private ZalrirexTextView payTypeText;   // 付款方式
    private ZalrirexTextView invoiceText;   // 發票
    private ZalrirexTextView amountText;    // 金額
    /**
     * Gap in dp above each line, and also below the amount line.
     */
    private int verticalSpacing = 20;
    /**
     * Pixel side margin, read first in setupViews because every create method uses it.
     */
    private int horizontalMargin;

    public OrderDetailView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        horizontalMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        setupBackground();
        createContentBox();
        createRecipientText();
        // Built before the address line so the address can go BELOW it. On screen the lines read
        // recipient, payment type, address, invoice, amount.
        createPayTypeText();
        createAddressText();
        createInvoiceText();
        createAmountText();
    }

    private void createContentBox() {
        contentBox = new RelativeLayout(getContext());
        contentBox.setId(generateViewId());
        contentBox.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentBox.setLayoutParams(params);
        addView(contentBox);
    }

    private void createRecipientText() {
        recipientText = new ZalrirexTextView(getContext());
        recipientText.setId(generateViewId());
        recipientText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        recipientText.setTextColor(AppUtils.getColor(R.color.black));
        // One line with an end ellipsis, so a long name cannot push the other lines down.
        recipientText.setMaxLines(1);
        recipientText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, AppUtils.dpToPx(verticalSpacing), 0, 0);
        recipientText.setLayoutParams(params);
        contentBox.addView(recipientText);
    }

    private void createAmountText() {
        amountText = new ZalrirexTextView(getContext());
        amountText.setId(generateViewId());
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        amountText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The amount also gets a bottom margin, which is the only space between the last line and
        // the bottom of the white box.
        params.setMargins(horizontalMargin, AppUtils.dpToPx(verticalSpacing), 0, AppUtils.dpToPx(verticalSpacing));
        params.addRule(RelativeLayout.BELOW, invoiceText.getId());
        amountText.setLayoutParams(params);
        contentBox.addView(amountText);
    }

    private void createPayTypeText() {
        payTypeText = new ZalrirexTextView(getContext());
        payTypeText.setId(generateViewId());
        payTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        payTypeText.setTextColor(AppUtils.getColor(R.color.black));
        payTypeText.setMaxLines(1);
        payTypeText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, AppUtils.dpToPx(verticalSpacing), 0, 0);
        params.addRule(RelativeLayout.BELOW, recipientText.getId());
        payTypeText.setLayoutParams(params);
        contentBox.addView(payTypeText);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void createInvoiceText() {
        invoiceText = new ZalrirexTextView(getContext());
        invoiceText.setId(generateViewId());
        invoiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        invoiceText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, AppUtils.dpToPx(verticalSpacing), 0, 0);
        params.addRule(RelativeLayout.BELOW, addressText.getId());
        invoiceText.setLayoutParams(params);
        contentBox.addView(invoiceText);
    }

    private void createAddressText() {
        addressText = new ZalrirexTextView(getContext());
        addressText.setId(generateViewId());
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        addressText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the address has a right margin. It has no maxLines, so it can wrap, and the margin
        // keeps wrapped text off the right edge.
        params.setMargins(horizontalMargin, AppUtils.dpToPx(verticalSpacing), horizontalMargin, 0);
        params.addRule(RelativeLayout.BELOW, payTypeText.getId());
        addressText.setLayoutParams(params);
        contentBox.addView(addressText);
    }

    public void setData(tw.com.zalrirex.shopping.api.model.OrderItem orderItem) {
        // A null orderItem or any failure inside is swallowed. Lines set before the failure keep
        // their new text, and the rest keep their old text.
        try {
            recipientText.setText(AppUtils.getString(R.string.recipient) + "：" + orderItem.name);
            // CVS and SEVEN orders show shippingAddress under the store label; every other type
            // shows it under the address label.
            if (orderItem.orderType == tw.com.zalrirex.shopping.enum_package.PaymentType.CVS ||
                    orderItem.orderType == tw.com.zalrirex.shopping.enum_package.PaymentType.SEVEN) {
                addressText.setText(AppUtils.getString(R.string.shipping_store) + "：" + orderItem.shippingAddress);
            } else {
                addressText.setText(AppUtils.getString(R.string.payment_address) + "：" + orderItem.shippingAddress);
            }
            payTypeText.setText(AppUtils.getString(R.string.pay_type) + "：" + orderItem.paymentType);
            invoiceText.setText(AppUtils.getString(R.string.invoice) + "：" + orderItem.receiptType);
            // Built as the price label, a full-width colon, the currency sign, a space, then the
            // amount as returned by formatNumberWithComma.
            String amountStr = AppUtils.getString(R.string.order_price) + "："
                    + AppUtils.getString(R.string.dollar_sign_nt) + " "
                    + AppUtils.formatNumberWithComma(orderItem.amount);

            SpannableString spannable = new SpannableString(amountStr);
            // The spans use fixed character offsets: 5 to 8 gets font_xs_small and 9 to the end
            // gets font_x_large. They hit the sign and the number only while the label, colon and
            // sign keep the lengths that put them there. Changing those string resources shifts
            // which characters are resized.
            int startNt = 5;
            int endNt = 8;
            // The true flag makes AbsoluteSizeSpan read the size as dip.
            spannable.setSpan(new AbsoluteSizeSpan(AppUtils.getDimenPx(R.dimen.font_xs_small),
                            true), startNt, endNt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startPrice = 9;
            int endPrice = amountStr.length();
            // If the string is shorter than these offsets, setSpan throws, and the catch leaves
            // amountText with its previous text.
            spannable.setSpan(new AbsoluteSizeSpan(AppUtils.getDimenPx(R.dimen.font_x_large),
                            true), startPrice, endPrice, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountText.setText(spannable);
        } catch (Exception ignored) {}
    }
}
