/*
 * Builds, in code, a white summary block for an order or a shopping cart. It has a left column
 * with an item count and a hidden hint, and a right column of label and value rows for price,
 * discount, shipping, used points and difference. initViews creates every view once, in a fixed
 * order: later rows anchor below the generated ids of earlier rows, and each label and value is
 * added to the row built just before it. The two setData overloads fill the text from an order
 * item or from a cart item. The discount, points and difference rows and the hint all start GONE;
 * the order data switches only the discount row, and showDifferenceRow reveals the difference row.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.api.model.UserOrderItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;
import state.ScreenInfo;

/**
 * Every width is computed once at construction from the screen size read in initViews, so later
 * size changes do not resize these views.
 */
public class OrderSummaryView extends RelativeLayout {

    private RelativeLayout rowContainer;
    private RelativeLayout leftColumn;
    private ZalrirexTextView totalItemText;
    private ZalrirexTextView hintText;
    private RelativeLayout contentLayout;
    private RelativeLayout priceRow;
    private ZalrirexTextView priceValue;
    private ZalrirexTextView priceLabel;
    private RelativeLayout discountRow;
    private ZalrirexTextView onSaleLabel;
    private ZalrirexTextView discountValue;
    private RelativeLayout shippingRow;
    private ZalrirexTextView shippingLabel;
    private ZalrirexTextView shippingValue;
    private RelativeLayout pointsRow;
    private ZalrirexTextView pointsLabel;
    private ZalrirexTextView remainingValue;
    private RelativeLayout differenceRow;
    private ZalrirexTextView differenceLabel;
    private ZalrirexTextView differenceValue;
    /**
     * Screen size captured once in initViews; every percentage width in this view is taken from
     * its width field.
     */
    private ScreenInfo metrics;
    /**
     * Scratch reference shared by all builders. Each builder assigns a fresh LayoutParams before
     * configuring it, so views built earlier keep their own instances unchanged.
     */
    private LayoutParams layoutParams;

    /**
     * Width in dp of every row label. Value views reserve this plus 5 dp, so a label and its value
     * share one row of the right-hand column.
     */
    private int labelWidth = 80;

    public OrderSummaryView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters. metrics must be set before any width is computed, and containers must exist
     * before children are added to them. Each row is created before the row anchored below it
     * (discount after price, shipping after discount, points and difference after shipping),
     * because getId is read when the rule is added. totalItemText must also precede hintText.
     */
    private void initViews() {
        metrics = AppUtils.getScreenSize();
        applyBackground();
        createRowContainer();
        createLeftColumn();
        createTotalItemText();
        createHintText();
        createContentLayout();
        createPriceRow();
        createPriceLabel();
        createPriceValue();
        createDiscountRow();
        createOnSaleLabel();
        createDiscountValue();
        createShippingRow();
        createShippingLabel();
        createShippingValue();
        createPointsRow();
        createPointsLabel();
        createRemainingValue();
        createDifferenceRow();
        createDifferenceLabel();
        createDifferenceValue();
    }

    /**
     * Anchored below the shipping row, the same anchor the points row uses. It gets no id, and no
     * other view here anchors to it. It starts GONE and becomes visible only through
     * showDifferenceRow.
     */
    private void createDifferenceRow() {
        this.differenceRow = new RelativeLayout(this.getContext());
        this.differenceRow.setVisibility(GONE);
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        this.layoutParams.addRule(BELOW, this.shippingRow.getId());
        this.differenceRow.setLayoutParams(this.layoutParams);
        this.contentLayout.addView(this.differenceRow);
    }

    /**
     * Holds both columns and is centred vertically in this view; leftColumn and contentLayout are
     * both added to it.
     */
    private void createRowContainer() {
        this.rowContainer = new RelativeLayout(this.getContext());
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.rowContainer.setLayoutParams(this.layoutParams);
        this.addView(this.rowContainer);
    }

    /**
     * Needs an id because the shipping row anchors below it. While this row is GONE,
     * RelativeLayout resolves that BELOW rule through this row's own anchor, so shipping sits
     * directly under the price row until a discount is shown.
     */
    private void createDiscountRow() {
        this.discountRow = new RelativeLayout(this.getContext());
        this.discountRow.setId(View.generateViewId());
        this.discountRow.setVisibility(GONE);
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        this.layoutParams.addRule(BELOW, this.priceRow.getId());
        this.discountRow.setLayoutParams(this.layoutParams);
        this.contentLayout.addView(this.discountRow);
    }

    private void createDiscountValue() {
        this.discountValue = new ZalrirexTextView(this.getContext());
        this.discountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        // Red, unlike the other values; setDiscountPrice writes it with the negative dollar sign.
        this.discountValue.setTextColor(AppUtils.getColor(R.color.red));
        this.discountValue.setMaxLines(1);
        this.discountValue.setEllipsize(TextUtils.TruncateAt.END);
        this.discountValue.setGravity(Gravity.RIGHT);
        // Value width is 49% of the screen minus the side margin and minus labelWidth plus 5 dp.
        // For example, take a 1080 px screen, a 30 px margin and dpToPx(85) returning 255: 1080 /
        // 100 * 49 = 529.2, minus 285 gives 244.2 before ceilToInt. The price, shipping, remaining
        // and difference values use the same formula.
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        this.layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        this.discountValue.setLayoutParams(this.layoutParams);
        this.discountRow.addView(this.discountValue);
    }

    private void createOnSaleLabel() {
        this.onSaleLabel = new ZalrirexTextView(this.getContext());
        this.onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        this.onSaleLabel.setTextColor(AppUtils.getColor(R.color.light_black));
        this.onSaleLabel.setMaxLines(1);
        this.onSaleLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.onSaleLabel.setText(AppUtils.getString(R.string.on_sale));
        this.onSaleLabel.setGravity(Gravity.RIGHT);
        // Labels carry no horizontal rule, so they sit at the row's left edge, while values carry
        // ALIGN_PARENT_RIGHT.
        this.layoutParams = new LayoutParams(AppUtils.dpToPx(this.labelWidth), LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.onSaleLabel.setLayoutParams(this.layoutParams);
        this.discountRow.addView(this.onSaleLabel);
    }

    /**
     * First row of the right column. It has no vertical rule, so it sits at the top of
     * contentLayout, and its id is the anchor for the discount row.
     */
    private void createPriceRow() {
        this.priceRow = new RelativeLayout(this.getContext());
        this.priceRow.setId(View.generateViewId());
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.priceRow.setLayoutParams(this.layoutParams);
        this.contentLayout.addView(this.priceRow);
    }

    private void createContentLayout() {
        this.contentLayout = new RelativeLayout(this.getContext());
        // right-hand column: 49% of the screen width minus the side margin
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        this.layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // The right margin is the same side margin that was taken off the width above.
        this.layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        this.contentLayout.setLayoutParams(this.layoutParams);
        this.rowContainer.addView(this.contentLayout);
    }

    /**
     * Left column is 52% of the screen width with no horizontal rule, so it starts at the
     * container's left, and its children align to its right edge. For example, 1080 px gives 1080
     * / 100 * 52 = 561.6 before ceilToInt.
     */
    private void createLeftColumn() {
        this.leftColumn = new RelativeLayout(this.getContext());
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 52.0);
        this.layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        this.leftColumn.setLayoutParams(this.layoutParams);
        this.rowContainer.addView(this.leftColumn);
    }

    /**
     * Needs an id because the hint text is placed below it. Both setData overloads set its text
     * through the total_item format string.
     */
    private void createTotalItemText() {
        this.totalItemText = new ZalrirexTextView(this.getContext());
        this.totalItemText.setId(View.generateViewId());
        this.totalItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        this.totalItemText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        this.totalItemText.setLayoutParams(this.layoutParams);
        this.leftColumn.addView(this.totalItemText);
    }

    private void createDifferenceLabel() {
        this.differenceLabel = new ZalrirexTextView(this.getContext());
        this.differenceLabel.setId(View.generateViewId());
        this.differenceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        this.differenceLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        this.differenceLabel.setMaxLines(1);
        this.differenceLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.differenceLabel.setText(AppUtils.getString(R.string.difference));
        this.differenceLabel.setGravity(Gravity.RIGHT);
        this.layoutParams = new LayoutParams(AppUtils.dpToPx(this.labelWidth), LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.differenceLabel.setLayoutParams(this.layoutParams);
        this.differenceRow.addView(this.differenceLabel);
    }

    /**
     * Only the cart overload of setData fills this value. The text stays hidden until
     * showDifferenceRow, since its row starts GONE.
     */
    private void createDifferenceValue() {
        this.differenceValue = new ZalrirexTextView(this.getContext());
        this.differenceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        this.differenceValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        this.differenceValue.setMaxLines(1);
        this.differenceValue.setEllipsize(TextUtils.TruncateAt.END);
        this.differenceValue.setGravity(Gravity.RIGHT);
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        this.layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        this.differenceValue.setLayoutParams(this.layoutParams);
        this.differenceRow.addView(this.differenceValue);
    }

    /**
     * Holds the original total for orders and the subtotal for carts, both prefixed with the plain
     * dollar sign.
     */
    private void createPriceValue() {
        this.priceValue = new ZalrirexTextView(this.getContext());
        this.priceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        this.priceValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        this.priceValue.setMaxLines(1);
        this.priceValue.setEllipsize(TextUtils.TruncateAt.END);
        this.priceValue.setGravity(Gravity.RIGHT);
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        this.layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        this.priceValue.setLayoutParams(this.layoutParams);
        this.priceRow.addView(this.priceValue);
    }

    private void createPriceLabel() {
        this.priceLabel = new ZalrirexTextView(this.getContext());
        this.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        this.priceLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        this.priceLabel.setMaxLines(1);
        this.priceLabel.setEllipsize(TextUtils.TruncateAt.END);
        this.priceLabel.setText(AppUtils.getString(R.string.price));
        this.priceLabel.setGravity(Gravity.RIGHT);
        this.layoutParams = new LayoutParams(AppUtils.dpToPx(this.labelWidth), LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(CENTER_VERTICAL);
        this.priceLabel.setLayoutParams(this.layoutParams);
        this.priceRow.addView(this.priceLabel);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Shows shippingFee for orders and shippingFeeCalculation for carts. No method here changes
     * the shipping row's visibility.
     */
    private void createShippingValue() {
        shippingValue = new ZalrirexTextView(this.getContext());
        shippingValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        shippingValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingValue.setMaxLines(1);
        shippingValue.setEllipsize(TextUtils.TruncateAt.END);
        shippingValue.setGravity(Gravity.RIGHT);
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        shippingValue.setLayoutParams(layoutParams);
        shippingRow.addView(shippingValue);
    }

    private void createShippingLabel() {
        shippingLabel = new ZalrirexTextView(this.getContext());
        shippingLabel.setId(View.generateViewId());
        shippingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        shippingLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingLabel.setMaxLines(1);
        shippingLabel.setEllipsize(TextUtils.TruncateAt.END);
        shippingLabel.setText(AppUtils.getString(R.string.shopping_costs));
        shippingLabel.setGravity(Gravity.RIGHT);
        layoutParams = new LayoutParams(AppUtils.dpToPx(labelWidth), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        shippingLabel.setLayoutParams(layoutParams);
        shippingRow.addView(shippingLabel);
    }

    /**
     * Shares the shipping-row anchor with the difference row and starts GONE. No method in this
     * class sets it VISIBLE, so remainingValue is filled but not displayed.
     */
    private void createPointsRow() {
        pointsRow = new RelativeLayout(this.getContext());
        pointsRow.setId(View.generateViewId());
        pointsRow.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(BELOW, shippingRow.getId());
        pointsRow.setLayoutParams(layoutParams);
        contentLayout.addView(pointsRow);
    }

    /**
     * Shows the row only for a positive total, written with the negative dollar sign. Zero or a
     * negative total hides the row and leaves the old text in place. For example, 120 shows the
     * negative sign with 120, and 0 hides the row.
     */
    private void setDiscountPrice(int discountTotal) {
        if (discountTotal > 0) {
            discountValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.negative_dollar_sign), discountTotal));
            discountRow.setVisibility(VISIBLE);
        } else {
            discountRow.setVisibility(GONE);
        }
    }

    /**
     * The sign depends on the amount: exactly 0 uses the plain dollar sign, anything else uses the
     * negative dollar sign, and the amount itself is passed unchanged. For example, deduction 0
     * gives the plain sign with 0, and deduction 50 gives the negative sign with 50. This only
     * sets text; the points row's visibility is untouched.
     */
    private void setRemainingPrice(int discountTotal) {
        if (discountTotal == 0) {
            remainingValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), discountTotal));
        } else {
            remainingValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.negative_dollar_sign), discountTotal));
        }
    }

    private void createRemainingValue() {
        remainingValue = new ZalrirexTextView(this.getContext());
        remainingValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        remainingValue.setTextColor(AppUtils.getColor(R.color.dark_black));
        remainingValue.setMaxLines(1);
        remainingValue.setEllipsize(TextUtils.TruncateAt.END);
        remainingValue.setGravity(Gravity.RIGHT);
        var reserved = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5);
        var width = AppUtils.ceilToInt(this.metrics.width / 100.0 * 49.0 - reserved);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        remainingValue.setLayoutParams(layoutParams);
        pointsRow.addView(remainingValue);
    }

    private void createPointsLabel() {
        pointsLabel = new ZalrirexTextView(this.getContext());
        pointsLabel.setId(View.generateViewId());
        pointsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        pointsLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        pointsLabel.setMaxLines(1);
        pointsLabel.setEllipsize(TextUtils.TruncateAt.END);
        pointsLabel.setText(AppUtils.getString(R.string.used_point));
        pointsLabel.setGravity(Gravity.RIGHT);
        layoutParams = new LayoutParams(AppUtils.dpToPx(labelWidth), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        pointsLabel.setLayoutParams(layoutParams);
        pointsRow.addView(pointsLabel);
    }

    /**
     * Placed under the item count through its id and right-aligned in the left column, with a 7 dp
     * left padding over the ic_hint_right background. It starts GONE, and no method here shows it
     * or sets its text.
     */
    private void createHintText() {
        this.hintText = new ZalrirexTextView(this.getContext());
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        hintText.setTextColor(AppUtils.getColor(R.color.red));
        hintText.setBackgroundResource(R.drawable.ic_hint_right);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setPadding(AppUtils.dpToPx(7), 0, 0, 0);
        hintText.setVisibility(GONE);
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        this.layoutParams.addRule(BELOW, totalItemText.getId());
        this.layoutParams.addRule(ALIGN_PARENT_RIGHT);
        hintText.setLayoutParams(this.layoutParams);
        this.leftColumn.addView(hintText);
    }

    /**
     * Its id anchors both the points row and the difference row, so it must be created before
     * them.
     */
    private void createShippingRow() {
        shippingRow = new RelativeLayout(this.getContext());
        shippingRow.setId(View.generateViewId());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(BELOW, discountRow.getId());
        shippingRow.setLayoutParams(layoutParams);
        contentLayout.addView(shippingRow);
    }

    /**
     * The only method here that makes the difference row visible; no method hides it again.
     */
    public void showDifferenceRow() {
        this.differenceRow.setVisibility(VISIBLE);
    }

    /**
     * Fills the rows from an order, one field after another. An exception at any step, such as a
     * null orderItem or a failing getter, is caught and discarded. Fields written before it keep
     * their new text and later fields keep their old text. The difference value is not touched.
     */
    public void setData(UserOrderItem orderItem) {
        try {
            // productQty is substituted into the total_item format string with String.format.
            totalItemText.setText(String.format(AppUtils.getString(R.string.total_item), orderItem.productQty));
            priceValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), orderItem.getOriginalTotal()));
            // The discount also decides the discount row's visibility, while the deduction goes to
            // the points row, which stays hidden.
            setDiscountPrice(orderItem.getDiscount());
            setRemainingPrice(orderItem.deduction);
            shippingValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), orderItem.shippingFee));
        } catch (Exception e) {

        }
    }

    /**
     * Fills the rows from a cart with the plain dollar sign throughout. Unlike the order overload,
     * it leaves the discount row as it is and picks no sign for the balance. The difference
     * appears only after showDifferenceRow. Exceptions are swallowed in the same way, stopping at
     * the failing step.
     */
    public void setData(ShoppingCartListItem dataSource) {
        try {
            totalItemText.setText(String.format(AppUtils.getString(R.string.total_item), dataSource.totalCount));
            priceValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), dataSource.subTotal));
            remainingValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), dataSource.balance));
            shippingValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), dataSource.shippingFeeCalculation));
            differenceValue.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), dataSource.difference));
        } catch (Exception e) {

        }
    }
}
