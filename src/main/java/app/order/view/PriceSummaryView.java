/*
 * Builds a fixed-height white panel of five summary rows (item price, discount, shipping,
 * remaining balance and amount to pay), each a label on the left with a right-aligned value.
 * initView constructs everything once in a strict order, because each row is placed below the id
 * of the row before it and each label and value goes into the row just created. setData reads one
 * ShoppingCartListItem, formats each amount with a currency prefix, hides the discount row when
 * the discount is zero and resizes the root to match. Layout params live in one shared field that
 * every builder step and setData overwrite.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class PriceSummaryView extends RelativeLayout {
    /**
     * Value views receive formatted amounts in setData; label texts are fixed from string
     * resources at build time.
     */
    private ZalrirexTextView priceValue, priceLabel;
    private ZalrirexTextView discountValue, discountLabel;
    private ZalrirexTextView shippingValue, shippingLabel;
    private ZalrirexTextView remainingValue, remainingLabel;
    private ZalrirexTextView totalValue, totalLabel;
    /**
     * Shared scratch params: each step assigns a fresh instance before adding rules, so one view's
     * rules never carry over to the next.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * root is the fixed-height outer box, contentLayout is the centered column, and each of the
     * five row layouts holds one label-value pair.
     */
    private RelativeLayout root, contentLayout, priceRow, discountRow, shippingRow, remainingRow, totalRow;


    public PriceSummaryView(Context context) {
        super(context);
        initView();
    }

    /**
     * Keep this order: root before contentLayout, contentLayout before any row, each row before
     * its label and value, and each row after the row it is placed BELOW. Building a row earlier
     * would read the id of a row that is still null and throw a NullPointerException.
     */
    private void initView(){
        applyBackground();
        addRoot();
        addContent();
        addPriceRow();
        addPriceLabel();
        addPriceValue();
        addDiscountRow();
        addDiscountLabel();
        addDiscountValue();
        addShippingRow();
        addShippingLabel();
        addShippingValue();
        addRemainingRow();
        addRemainingLabel();
        addRemainingValue();
        addTotalRow();
        addTotalLabel();
        addTotalValue();
    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addRoot(){
        root = new RelativeLayout(getContext());
        // 165 dp fits all five rows; setData swaps in 135 dp, which is 30 dp less, when the
        // discount row is hidden.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(165));
        root.setLayoutParams(params);
        addView(root);
    }

    private void addContent(){
        contentLayout = new RelativeLayout(getContext());
        // Content width is the screen width minus both side margins, e.g. 1080 - 2 × 32 = 1016 px,
        // centered in root. It reads the static DisplayConfig.contentWidths, which must already be set
        // when this view is built.
        int contentWidth = AppUtils.ceilToInt((double)DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2);
        params = new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centers the column vertically within the fixed root height as well as
        // horizontally, so spare height is split above and below the rows.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(params);
        root.addView(contentLayout);
    }

    private void addPriceRow(){
        priceRow = new RelativeLayout(getContext());
        // The price row heads the chain: it has no BELOW rule and sits at the top of
        // contentLayout.
        priceRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceRow.setLayoutParams(params);
        contentLayout.addView(priceRow);
    }

    private void addPriceLabel(){
        priceLabel = new ZalrirexTextView(getContext());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        priceLabel.setTextColor(AppUtils.getColor(R.color.black));
        // Single line with an end ellipsis, so a long label is cut off instead of wrapping onto a
        // second line.
        priceLabel.setMaxLines(1);
        priceLabel.setEllipsize(TextUtils.TruncateAt.END);
        priceLabel.setText(AppUtils.getString(R.string.item_price));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Labels are vertically centered in their row, so they line up with the middle of the
        // value text beside them, which uses a different font size.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        priceLabel.setLayoutParams(params);
        priceRow.addView(priceLabel);
    }

    private void addPriceValue(){
        priceValue = new ZalrirexTextView(getContext());
        // Values use font_xs_large, while the labels use font_medium.
        priceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        priceValue.setTextColor(AppUtils.getColor(R.color.black));
        priceValue.setMaxLines(1);
        priceValue.setEllipsize(TextUtils.TruncateAt.END);
        // RIGHT gravity right-aligns the text inside the value's own box, and ALIGN_PARENT_RIGHT
        // below pins that box to the row's right edge.
        priceValue.setGravity(Gravity.RIGHT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceValue.setLayoutParams(params);
        priceRow.addView(priceValue);
    }

    private void addDiscountRow(){
        discountRow = new RelativeLayout(getContext());
        discountRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 10 dp top margin separates this row from the price row; the shipping, remaining and
        // total rows repeat the same spacing.
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        params.addRule(RelativeLayout.BELOW, priceRow.getId());
        discountRow.setLayoutParams(params);
        contentLayout.addView(discountRow);
    }

    private void addDiscountLabel(){
        discountLabel = new ZalrirexTextView(getContext());
        discountLabel.setId(View.generateViewId());
        discountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        // The discount label uses light_black, while every other label is black.
        discountLabel.setTextColor(AppUtils.getColor(R.color.light_black));
        discountLabel.setMaxLines(1);
        discountLabel.setEllipsize(TextUtils.TruncateAt.END);
        discountLabel.setText(AppUtils.getString(R.string.on_sale));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        discountLabel.setLayoutParams(params);
        discountRow.addView(discountLabel);
    }

    private void addDiscountValue(){
        discountValue = new ZalrirexTextView(getContext());
        discountValue.setId(View.generateViewId());
        discountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        // Discount amounts show in red, matching the amount to pay.
        discountValue.setTextColor(AppUtils.getColor(R.color.red));
        discountValue.setMaxLines(1);
        discountValue.setEllipsize(TextUtils.TruncateAt.END);
        discountValue.setGravity(Gravity.RIGHT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        discountValue.setLayoutParams(params);
        discountRow.addView(discountValue);
    }

    private void addShippingRow(){
        shippingRow = new RelativeLayout(getContext());
        shippingRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // When discountRow is GONE, RelativeLayout follows that row's own BELOW rule, so this row
        // moves up under the price row while keeping its own 10 dp margin.
        params.addRule(RelativeLayout.BELOW, discountRow.getId());
        shippingRow.setLayoutParams(params);
        contentLayout.addView(shippingRow);
    }

    private void addShippingLabel(){
        shippingLabel = new ZalrirexTextView(getContext());
        shippingLabel.setId(View.generateViewId());
        shippingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        shippingLabel.setTextColor(AppUtils.getColor(R.color.black));
        shippingLabel.setMaxLines(1);
        shippingLabel.setEllipsize(TextUtils.TruncateAt.END);
        shippingLabel.setText(AppUtils.getString(R.string.shopping_costs));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        shippingLabel.setLayoutParams(params);
        shippingRow.addView(shippingLabel);
    }

    private void addShippingValue(){
        shippingValue = new ZalrirexTextView(getContext());
        shippingValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        shippingValue.setTextColor(AppUtils.getColor(R.color.black));
        shippingValue.setMaxLines(1);
        shippingValue.setEllipsize(TextUtils.TruncateAt.END);
        shippingValue.setGravity(Gravity.RIGHT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shippingValue.setLayoutParams(params);
        shippingRow.addView(shippingValue);
    }

    private void addRemainingRow(){
        remainingRow = new RelativeLayout(getContext());
        remainingRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Placed below the shipping row, which is always visible, so this row's position depends
        // only on whether the discount row is shown.
        params.addRule(RelativeLayout.BELOW, shippingRow.getId());
        remainingRow.setLayoutParams(params);
        contentLayout.addView(remainingRow);
    }

    private void addRemainingLabel(){
        remainingLabel = new ZalrirexTextView(getContext());
        remainingLabel.setId(View.generateViewId());
        remainingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remainingLabel.setTextColor(AppUtils.getColor(R.color.black));
        remainingLabel.setMaxLines(1);
        remainingLabel.setEllipsize(TextUtils.TruncateAt.END);
        remainingLabel.setText(AppUtils.getString(R.string.remaining));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        remainingLabel.setLayoutParams(params);
        remainingRow.addView(remainingLabel);
    }

    private void addRemainingValue(){
        remainingValue = new ZalrirexTextView(getContext());
        remainingValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        remainingValue.setTextColor(AppUtils.getColor(R.color.black));
        remainingValue.setMaxLines(1);
        remainingValue.setEllipsize(TextUtils.TruncateAt.END);
        remainingValue.setGravity(Gravity.RIGHT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        remainingValue.setLayoutParams(params);
        remainingRow.addView(remainingValue);
    }

    private void addTotalRow(){
        totalRow = new RelativeLayout(getContext());
        totalRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // The total row closes the chain as the bottom row of the column.
        params.addRule(RelativeLayout.BELOW, remainingRow.getId());
        totalRow.setLayoutParams(params);
        contentLayout.addView(totalRow);
    }

    private void addTotalLabel(){
        totalLabel = new ZalrirexTextView(getContext());
        totalLabel.setId(View.generateViewId());
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        totalLabel.setTextColor(AppUtils.getColor(R.color.black));
        totalLabel.setMaxLines(1);
        totalLabel.setEllipsize(TextUtils.TruncateAt.END);
        totalLabel.setText(AppUtils.getString(R.string.payment_price));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        totalLabel.setLayoutParams(params);
        totalRow.addView(totalLabel);
    }

    private void addTotalValue(){
        totalValue = new ZalrirexTextView(getContext());
        totalValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        totalValue.setTextColor(AppUtils.getColor(R.color.black));
        totalValue.setMaxLines(1);
        totalValue.setEllipsize(TextUtils.TruncateAt.END);
        totalValue.setGravity(Gravity.RIGHT);
        // This second color call takes effect, so the amount to pay shows in red rather than
        // black.
        totalValue.setTextColor(AppUtils.getColor(R.color.red));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        totalValue.setLayoutParams(params);
        totalRow.addView(totalValue);
    }

    /**
     * A null item throws on the first line; the exception is caught and every value keeps its
     * previous text. A failure partway through leaves earlier rows updated and later rows
     * unchanged.
     */
    public void setData(ShoppingCartListItem item){
        try{
            // The price row shows getOriginalTotal with the plain dollar prefix.
            priceValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),item.getOriginalTotal(), AppUtils.getDimenPx(R.dimen.font_xs_small)));
            int discount = item.getDiscountAmount();
            // A zero discount still writes its text, using the plain prefix, before the row is
            // hidden. A nonzero discount gets the negative prefix while the amount is passed
            // unchanged, so a discount of 50 is formatted as the negative prefix followed by 50.
            if(discount == 0){
                discountValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),discount, AppUtils.getDimenPx(R.dimen.font_xs_small)));
                discountRow.setVisibility(GONE);
            }else{
                discountValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.negative_dollar_sign),discount, AppUtils.getDimenPx(R.dimen.font_xs_small)));
                discountRow.setVisibility(VISIBLE);
            }
            // Shorter root when the discount row is hidden
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(discount == 0?135:165));
            // A new params instance replaces the root's LayoutParams entirely, so the MATCH_PARENT
            // width must be repeated here.
            root.setLayoutParams(params);

            // Shipping is read straight from the shippingFeeCalculation field rather than through
            // a getter, and its row stays visible even when the fee is 0.
            shippingValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),item.shippingFeeCalculation, AppUtils.getDimenPx(R.dimen.font_xs_small)));
            int remaining = item.getUsableBalance();
            // Uses the same prefix choice as the discount, but the remaining row stays visible at
            // zero and does not affect the root height.
            if(remaining == 0){
                remainingValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign),remaining, AppUtils.getDimenPx(R.dimen.font_xs_small)));
            }else{
                remainingValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.negative_dollar_sign),remaining, AppUtils.getDimenPx(R.dimen.font_xs_small)));
            }
            // The amount to pay comes from getShortfall and uses the dollar_sign_nt prefix instead
            // of the prefix used on the other rows.
            totalValue.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign_nt),item.getShortfall(), AppUtils.getDimenPx(R.dimen.font_xs_small)));
        }catch (Exception e){
        }
    }
}
