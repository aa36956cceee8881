/*
 * Builds a white bottom bar in code. On the left is an area 69.5% of the screen width with a
 * centered price row; on the right is a rounded next-step button sized to the other 30.5%; a 1dp
 * gray line runs along the top. The constructor runs setupViews, and its step order matters
 * because later steps use views and IDs made by earlier ones. After that, callers only fill in the
 * price with setPrice and attach the button's click handler.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import state.ScreenInfo;

public class NextStepBarView extends RelativeLayout {

    private RelativeLayout contentContainer;
    private RelativeLayout priceContainer;
    private ZalrirexTextView nextStepButton;
    private ZalrirexTextView paymentLabel;
    private ZalrirexTextView priceText;
    private RelativeLayout dividerView;
    /**
     * Scratch params shared by addNextStepButton, addContentContainer and addPriceContainer. Each
     * one overwrites it, so after construction it only holds the last value assigned.
     */
    private LayoutParams layoutParams;
    /**
     * Read once in setupViews. Every width percentage in this class is taken from its width, and
     * only at construction.
     */
    private ScreenInfo screenSize;

    public NextStepBarView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews(){
        screenSize = AppUtils.getScreenSize();
        applyBackground();
        // The content container must exist before addPriceContainer, which adds the price row into
        // it.
        addContentContainer();
        addPriceContainer();
        // addLabels runs before addPriceText because the price text is positioned against
        // paymentLabel's ID.
        addLabels();
        addPriceText();
        addDivider();
        addNextStepButton();
    }

    private void addNextStepButton(){
        nextStepButton = new ZalrirexTextView(getContext());

        nextStepButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nextStepButton.setGravity(Gravity.CENTER);
        nextStepButton.setTextColor(AppUtils.getColor(R.color.white));

        nextStepButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        nextStepButton.setText(AppUtils.getString(R.string.next_step));

        // This is 30.5% of the screen width. For a 1080 px screen it is 10.8 × 30.5 = 329.4 before
        // ceilToInt; together with the content container's 69.5% the two split the full width.
        int nextStepButtonWidth = AppUtils.ceilToInt((screenSize.width / 100.0) * 30.5);
        int nextStepButtonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        layoutParams = new LayoutParams(nextStepButtonWidth, nextStepButtonHeight);
        layoutParams.setMargins(0,0,AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0);
        // Right-aligned and vertically centered, so the button sits at the bar's right end, inset
        // by the side margin set above.
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        nextStepButton.setLayoutParams(layoutParams);
        addView(nextStepButton);

    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addContentContainer(){
        contentContainer = new RelativeLayout(getContext());
        contentContainer.setId(View.generateViewId());
        int contentContainerWidth = AppUtils.ceilToInt((screenSize.width / 100.0) * 69.5);
        // With no horizontal rule the container starts at the left edge and spans the bar's full
        // height. For a 1080 px screen its width is 750.6 before ceilToInt.
        layoutParams = new LayoutParams(contentContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(layoutParams);
        addView(contentContainer);
    }

    private void addPriceText(){
        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xxxx_large));
        priceText.setTextColor(AppUtils.getColor(R.color.red));

        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);

        // Turning off font padding removes the extra space above and below the glyphs, so the
        // text's bottom edge is close to the text itself when aligned below.
        priceText.setIncludeFontPadding(false);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        // Placed right of the payment label and bottom-aligned with it. paymentLabel must already
        // be built, or getId() has no object to call on.
        layoutParams.addRule(RIGHT_OF, paymentLabel.getId());
        layoutParams.addRule(ALIGN_BOTTOM, paymentLabel.getId());
        priceText.setLayoutParams(layoutParams);
        priceContainer.addView(priceText);
    }

    private void addLabels(){
        // invisible large label used as the baseline the payment label aligns to
        ZalrirexTextView alignLabel = new ZalrirexTextView(getContext());
        alignLabel.setId(View.generateViewId());
        alignLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
        alignLabel.setTextColor(AppUtils.getColor(R.color.red));
        alignLabel.setText("ALIGN");
        // INVISIBLE, unlike GONE, keeps the view measured. Its height therefore sets the bottom
        // edge that the payment label follows and, through the label, the price text too.
        alignLabel.setVisibility(View.INVISIBLE);
        alignLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        priceContainer.addView(alignLabel);

        paymentLabel = new ZalrirexTextView(getContext());
        paymentLabel.setId(View.generateViewId());
        paymentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_medium));
        paymentLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        paymentLabel.setText(AppUtils.getString(R.string.payment_price));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_BOTTOM,alignLabel.getId());
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        paymentLabel.setLayoutParams(layoutParams);
        priceContainer.addView(paymentLabel);
    }

    private void addDivider(){
        dividerView = new RelativeLayout(getContext());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_white));
        // With no position rule, this 1dp line sits at the top-left of the bar and, matching the
        // parent width, runs along its whole top edge.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
        dividerView.setLayoutParams(layoutParams);
        addView(dividerView);
    }

    private void addPriceContainer(){
        priceContainer = new RelativeLayout(getContext());
        // The row is 69.5% of the screen width less one side margin. Because it is centered in the
        // content container, half that margin shows on each side.
        int priceContainerWidth = AppUtils.ceilToInt((screenSize.width / 100.0) * 69.5 - AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams = new LayoutParams(priceContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        priceContainer.setLayoutParams(layoutParams);
        contentContainer.addView(priceContainer);
    }

    public void setNextStepOnClickListener(OnClickListener onClickListener){
        // Valid only after construction, once the button exists. Each call replaces any listener
        // set earlier.
        nextStepButton.setOnClickListener(onClickListener);
    }

    public void setPrice(String price){
        try {
            // Integer.valueOf accepts only a whole decimal number. "1200" is formatted, while
            // "1200.5", "1,200", "" or null throw and are caught below.
            int nPrice = Integer.valueOf(price);
            priceText.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign_nt), nPrice, AppUtils.getDimenPx(R.dimen.font_small)));
        } catch (Exception e){
            // an unparsable price leaves the current text
        }
    }
}
