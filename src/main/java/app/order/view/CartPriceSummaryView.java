/*
 * Builds a white summary strip in code. On the right is a price column with a shipping-fee row and
 * a total row, each a fixed-width label beside a right-aligned value. On the left is a column with
 * the item count and a red hint that starts hidden. The constructor builds every child once, and
 * each view is created after any view it is positioned against or added to. setData is the only
 * public entry: it writes the count, fee and subtotal from one ShoppingCartListItem and hides the
 * fee row when the fee is not positive.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class CartPriceSummaryView extends RelativeLayout {
    /**
     * Wraps both columns and is centred vertically in this view.
     */
    private RelativeLayout rowContainer;
    private RelativeLayout priceColumn;
    private RelativeLayout contentColumn;

    private ZalrirexTextView quantityText;
    private ZalrirexTextView shippingFeeText;
    private ZalrirexTextView subtotalText;
    private ZalrirexTextView totalLabel;
    private ZalrirexTextView shippingLabel;
    private ZalrirexTextView hintText;

    private RelativeLayout shippingFeeRow;
    private RelativeLayout totalRow;
    /**
     * Scratch params shared by every create method. Each method assigns a fresh instance before
     * configuring it, so after construction this only holds the last one built and carries no
     * meaning.
     */
    private LayoutParams layoutParams;
    /**
     * Width in dp of both row labels. The value texts subtract labelWidth + 5 dp from the column
     * width, so changing this also resizes both values.
     */
    private int labelWidth = 80;

    public CartPriceSummaryView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Order matters. Rows need priceColumn, and labels and values need their rows. totalRow
     * anchors BELOW shippingFeeRow's id, contentColumn aligns to priceColumn's id, and hintText
     * goes BELOW quantityText's id. Moving a call ahead of what it refers to makes getId or
     * addView run on a null field and throw a NullPointerException.
     */
    private void setupViews() {
        setupBackground();
        createRowContainer();
        createPriceColumn();
        createShippingFeeRow();
        createShippingLabel();
        createShippingFeeText();
        createTotalRow();
        createTotalLabel();
        createSubtotalText();
        createContentColumn();
        createQuantityText();
        createHintText();
    }

    private void createRowContainer() {
        rowContainer = new RelativeLayout(getContext());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowContainer.setLayoutParams(layoutParams);
        addView(rowContainer);
    }

    private void createPriceColumn() {
        priceColumn = new RelativeLayout(getContext());
        // The id lets contentColumn align its bottom edge to this column.
        priceColumn.setId(generateViewId());
        // 49% of the content width less one side margin, with that margin also applied on the
        // right below. Casting to double first keeps an integer width from truncating. With a
        // width of 1080, the product is 529.2 rather than 490, and a 30px margin leaves 499.2
        // before ceilToInt.
        int width = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 49 - AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceColumn.setLayoutParams(layoutParams);
        rowContainer.addView(priceColumn);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createTotalRow() {
        totalRow = new RelativeLayout(getContext());
        totalRow.setId(generateViewId());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Stacks the total row under the fee row, which is why createShippingFeeRow must run
        // first.
        layoutParams.addRule(RelativeLayout.BELOW, shippingFeeRow.getId());
        totalRow.setLayoutParams(layoutParams);
        priceColumn.addView(totalRow);
    }

    private void createContentColumn() {
        contentColumn = new RelativeLayout(getContext());
        // 52% of the content width with no margin; a width of 1080 gives 561.6 before ceilToInt.
        int width = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 52);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // This column's bottom edge follows priceColumn's, so it moves down as the price column
        // grows.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, priceColumn.getId());
        contentColumn.setLayoutParams(layoutParams);
        rowContainer.addView(contentColumn);
    }

    private void createQuantityText() {
        quantityText = new ZalrirexTextView(getContext());
        // The id is needed because hintText is placed BELOW it.
        quantityText.setId(generateViewId());
        quantityText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        quantityText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Flush right inside contentColumn, so the count ends at the column's right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        quantityText.setLayoutParams(layoutParams);
        contentColumn.addView(quantityText);
    }

    private void createSubtotalText() {
        subtotalText = new ZalrirexTextView(getContext());
        subtotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        subtotalText.setTextColor(AppUtils.getColor(R.color.dark_black));
        // One line with an end ellipsis, so a long price cannot wrap and push the row taller.
        subtotalText.setMaxLines(1);
        subtotalText.setEllipsize(TextUtils.TruncateAt.END);
        // Right gravity keeps the digits flush with the right edge inside the fixed width.
        subtotalText.setGravity(Gravity.RIGHT);
        // The value width leaves room for the label: 49% of the content width, minus the side
        // margin, minus labelWidth + 5 dp. Take a width of 1080, a 30px margin and a density where
        // 85 dp is 255px. That gives 529.2 - 285 = 244.2 before ceilToInt.
        int width = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 49
               - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5)));
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subtotalText.setLayoutParams(layoutParams);
        totalRow.addView(subtotalText);
    }

    private void createTotalLabel() {
        totalLabel = new ZalrirexTextView(getContext());
        totalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        totalLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        totalLabel.setMaxLines(1);
        totalLabel.setEllipsize(TextUtils.TruncateAt.END);
        totalLabel.setText(AppUtils.getString(R.string.total));
        totalLabel.setGravity(Gravity.RIGHT);
        // Fixed labelWidth in dp at the row's left, with right gravity pushing the text toward its
        // value.
        layoutParams = new LayoutParams(AppUtils.dpToPx(labelWidth), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        totalLabel.setLayoutParams(layoutParams);
        totalRow.addView(totalLabel);
    }

    private void createShippingFeeText() {
        shippingFeeText = new ZalrirexTextView(getContext());
        shippingFeeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        shippingFeeText.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingFeeText.setMaxLines(1);
        shippingFeeText.setEllipsize(TextUtils.TruncateAt.END);
        shippingFeeText.setGravity(Gravity.RIGHT);
        // Same width formula as subtotalText, so the fee and subtotal values line up in one
        // right-aligned column.
        int width = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 49
                - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(labelWidth + 5)));
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shippingFeeText.setLayoutParams(layoutParams);
        shippingFeeRow.addView(shippingFeeText);
    }

    private void createShippingLabel() {
        shippingLabel = new ZalrirexTextView(getContext());
        shippingLabel.setId(generateViewId());
        shippingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        shippingLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingLabel.setMaxLines(1);
        shippingLabel.setEllipsize(TextUtils.TruncateAt.END);
        shippingLabel.setText(AppUtils.getString(R.string.shopping_costs));
        shippingLabel.setGravity(Gravity.RIGHT);
        // Same fixed width as totalLabel, so the two labels line up.
        layoutParams = new LayoutParams(AppUtils.dpToPx(labelWidth), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shippingLabel.setLayoutParams(layoutParams);
        shippingFeeRow.addView(shippingLabel);
    }

    private void createHintText() {
        hintText = new ZalrirexTextView(getContext());
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        hintText.setTextColor(AppUtils.getColor(R.color.red));
        hintText.setBackgroundResource(R.drawable.ic_hint_right);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setPadding(AppUtils.dpToPx(7), 0, 0, 0);
        // Starts GONE, so it takes no space below the count until made visible.
        hintText.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Sits 10 dp below the count and flush right with it.
        layoutParams.addRule(RelativeLayout.BELOW, quantityText.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hintText.setLayoutParams(layoutParams);
        contentColumn.addView(hintText);
    }

    private void createShippingFeeRow() {
        shippingFeeRow = new RelativeLayout(getContext());
        // The id lets totalRow position itself below this row.
        shippingFeeRow.setId(generateViewId());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10 dp bottom margin is the gap between the fee row and the total row.
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10));
        shippingFeeRow.setLayoutParams(layoutParams);
        priceColumn.addView(shippingFeeRow);
    }

    /**
     * Fills the count, shipping fee and subtotal from item. A fee of zero or less hides the
     * shipping row, and a positive fee shows it again.
     */
    public void setData(ShoppingCartListItem item) {
        // Any exception, such as from a null item, is swallowed. Fields set before the failing
        // step keep their new text, and later ones keep their old text.
        try {
            // total_item is used as a format string with totalCount as its only argument.
            quantityText.setText(String.format(AppUtils.getString(R.string.total_item), item.totalCount));
            if (item.shippingFeeCalculation > 0) {
                shippingFeeRow.setVisibility(VISIBLE);
                // Fee text is written only when the fee is positive, so a hidden row keeps
                // whatever text it last had.
                shippingFeeText.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), item.shippingFeeCalculation));
            } else {
                shippingFeeRow.setVisibility(GONE);
            }
            // The subtotal uses the same currency prefix as the fee, whether or not the fee row is
            // visible.
            subtotalText.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), item.subTotal));
        } catch (Exception ignored) {}
    }
}
