/*
 * Builds a white order-summary bar. On the left is a price row with a label, a currency sign and
 * the amount; on the right is the submit control, either a rounded text button or a LINE Pay
 * image, both filling the same slot. The payment type is read from DisplayConfig once, at
 * construction, and decides which control is visible and which one gets the click listener. Widths
 * come from DisplayConfig.contentWidths rather than from the screen. setupViews must keep its
 * order, because each price-row view is positioned against the ID of the view built before it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import config.DisplayConfig;

public class PaymentSummaryView extends RelativeLayout {

    private ZalrirexTextView priceLabel;
    private ZalrirexTextView currencyText;
    private ZalrirexImageView linePayImage;
    private RelativeLayout leftContainer;
    private RelativeLayout priceContainer;
    private ZalrirexTextView priceText;
    private RelativeLayout dividerView;
    private ZalrirexTextView submitButton;

    /**
     * A snapshot of DisplayConfig.paymentType taken in setupViews. Later changes to the config do
     * not reach this view.
     */
    private PaymentType paymentType;

    public PaymentSummaryView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews(){

        paymentType = DisplayConfig.paymentType;

        applyBackground();
        // leftContainer must exist before addPriceContainer adds the price row into it.
        // addPriceLabel, addCurrencyText and addPriceText then run in that order because each
        // anchors to the previous view's ID.
        addLeftContainer();
        addPriceContainer();
        addPriceLabel();
        addCurrencyText();
        addPriceText();
        addDivider();
        addSubmitButton();
        // The image goes into the same slot as the submit button. Exactly one of the two is
        // visible: the button for every type except LINEPay, the image for LINEPay.
        addLinePayImage();
    }

    private void addSubmitButton(){
        submitButton = new ZalrirexTextView(getContext());

        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(AppUtils.getColor(R.color.white));

        submitButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        submitButton.setText(AppUtils.getString(R.string.post_order));

        // LINE Pay shows its own image button instead
        if (paymentType == PaymentType.LINEPay) {
            submitButton.setVisibility(GONE);
        }

        // This is 30.5% of the content width; for a 1080 px width it is 10.8 × 30.5 = 329.4 before
        // ceilToInt. The image below uses the same size and rules, so the two overlap exactly.
        int submitButtonWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 30.5);
        int submitButtonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        LayoutParams layoutParams = new LayoutParams(submitButtonWidth, submitButtonHeight);
        layoutParams.setMargins(0,0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        submitButton.setLayoutParams(layoutParams);
        addView(submitButton);

    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addLinePayImage(){
        linePayImage = new ZalrirexImageView(getContext());
        linePayImage.setId(View.generateViewId());
        linePayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The logo is set as the background, which stretches to the view's bounds.
        linePayImage.setBackgroundResource(R.drawable.ic_linepay);

        // The reverse of the submit button's check, so the image shows only for LINEPay.
        if (paymentType != PaymentType.LINEPay) {
            linePayImage.setVisibility(View.GONE);
        }

        int linePayImageWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 30.5);
        int linePayImageHeight = AppUtils.getDimenPx(R.dimen.button_height);
        LayoutParams layoutParams = new LayoutParams(linePayImageWidth, linePayImageHeight);
        layoutParams.setMargins(0,0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        linePayImage.setLayoutParams(layoutParams);
        addView(linePayImage);
    }

    private void addCurrencyText(){
        currencyText = new ZalrirexTextView(getContext());
        currencyText.setId(View.generateViewId());
        currencyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_small));
        currencyText.setTextColor(AppUtils.getColor(R.color.red));

        currencyText.setMaxLines(1);
        currencyText.setEllipsize(TextUtils.TruncateAt.END);

        currencyText.setText(AppUtils.getString(R.string.dollar_sign_nt));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        // Sits right of the price label and shares its bottom edge, which in turn follows the
        // invisible align label.
        layoutParams.addRule(RIGHT_OF,priceLabel.getId());
        layoutParams.addRule(ALIGN_BOTTOM,priceLabel.getId());
        currencyText.setLayoutParams(layoutParams);
        priceContainer.addView(currencyText);
    }

    private void addLeftContainer(){
        leftContainer = new RelativeLayout(getContext());
        leftContainer.setId(View.generateViewId());
        // With no horizontal rule the container hugs the left edge at full height. For a 1080 px
        // content width it is 750.6 before ceilToInt.
        int leftContainerWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 69.5);
        LayoutParams layoutParams = new LayoutParams(leftContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        leftContainer.setLayoutParams(layoutParams);
        addView(leftContainer);
    }

    private void addPriceText(){
        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xxxx_large));
        priceText.setTextColor(AppUtils.getColor(R.color.red));

        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);

        // The small top and left padding sets the amount off from the currency sign. With only a
        // RIGHT_OF rule and no vertical rule, its top sits at the top of the row rather than on
        // the shared bottom edge.
        priceText.setPadding(AppUtils.dpToPx(2), AppUtils.dpToPx(2), 0, 0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF,currencyText.getId());
        priceText.setLayoutParams(layoutParams);
        priceContainer.addView(priceText);
    }

    private void addPriceLabel(){
        // invisible large label used as the baseline the price label aligns to
        ZalrirexTextView alignLabel = new ZalrirexTextView(getContext());
        alignLabel.setId(View.generateViewId());
        alignLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        alignLabel.setTextColor(AppUtils.getColor(R.color.red));
        alignLabel.setText("ALIGN");
        // INVISIBLE keeps the view in measurement, so its height sets the bottom edge for
        // priceLabel and, through it, currencyText.
        alignLabel.setVisibility(View.INVISIBLE);
        alignLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        priceContainer.addView(alignLabel);

        priceLabel = new ZalrirexTextView(getContext());
        priceLabel.setId(View.generateViewId());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_medium));
        priceLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        priceLabel.setText(AppUtils.getString(R.string.payment_price));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_BOTTOM,alignLabel.getId());
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        priceLabel.setLayoutParams(layoutParams);
        priceContainer.addView(priceLabel);
    }

    private void addDivider(){
        dividerView = new RelativeLayout(getContext());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_white));
        // With no position rule, this 1dp line spans the top edge of the bar.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
        dividerView.setLayoutParams(layoutParams);
        addView(dividerView);
    }

    private void addPriceContainer(){
        priceContainer = new RelativeLayout(getContext());
        // The width is 69.5% of the content width minus one side margin. Because the row is
        // centered in leftContainer, half that margin shows on each side.
        int priceContainerWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 69.5 - AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        LayoutParams layoutParams = new LayoutParams(priceContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        priceContainer.setLayoutParams(layoutParams);
        leftContainer.addView(priceContainer);
    }

    public void setAddTextOnClickListener(OnClickListener onClickListener){
        // The listener goes to whichever control setupViews left visible: the text button for
        // every type other than LINEPay, the image for LINEPay.
        if(paymentType != PaymentType.LINEPay) {
            submitButton.setOnClickListener(onClickListener);

        } else {
            linePayImage.setOnClickListener(onClickListener);
        }
    }

    public void setPrice(String price){
        try {
            // Double.parseDouble accepts decimals such as "1200.5". Null or non-numeric text
            // throws and is caught below.
            priceText.setText(AppUtils.formatNumberWithComma(Double.parseDouble(price)));
        } catch (Exception e){
            // an unparsable price leaves the current text
        }
    }
}
