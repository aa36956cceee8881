/*
 * Builds a white cart summary panel entirely in code and fills it from a ShoppingCartListItem.
 * initView creates the views in a fixed order. The left block holds the item count and a
 * shipment-cost hint, and the right column stacks the price, discount, shipping, remaining and
 * subtotal rows. setData fills the rows before shipping is calculated. bindCalculatedTotals then
 * puts in the calculated shipping fee and refreshes the hint, and bindTotalIncludingShipping
 * refills everything and relabels the subtotal. Every public binder swallows exceptions, so a
 * failing step leaves the rows set before it in place.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;
import state.ScreenInfo;

/**
 *  購物車商品資訊
 */
public class CartSummaryView extends RelativeLayout {

    /**
     * Scratch holder that each create method and setData reassigns to a fresh LayoutParams before
     * attaching it, so its value only matters within one method.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Read once in initView. Every screen-relative width below is derived from its width, so it
     * must be set before any create method runs.
     */
    private ScreenInfo screenInfo;

    /**
     * rowContainer is the vertically centred holder for both halves, and itemInfoContainer is the
     * left half holding the count and the hint.
     */
    private RelativeLayout rowContainer;
    private RelativeLayout itemInfoContainer;

    // 商品數量
    private ZalrirexTextView totalItemText;
    // 運費提示訊息
    private ZalrirexTextView shipmentCostText;
    /**
     * Each row pairs an 80dp right-aligned label on the left with a value text pinned to the row's
     * right edge.
     */
    private RelativeLayout rightColumn;
    private RelativeLayout priceRow;
    private ZalrirexTextView priceLabel;
    private ZalrirexTextView priceText;
    private RelativeLayout discountRow;
    private ZalrirexTextView onSaleLabel;
    private ZalrirexTextView discountText;
    private RelativeLayout shippingRow;
    private ZalrirexTextView shippingCostLabel;
    private ZalrirexTextView shippingFeeText;
    private RelativeLayout remainingRow;
    private ZalrirexTextView remainingLabel;
    private ZalrirexTextView remainingText;
    private RelativeLayout subTotalRow;
    private ZalrirexTextView subTotalLabel;
    private ZalrirexTextView subTotalPrice;

    public CartSummaryView(Context context) {
        super(context);
        initView();
    }

    /**
     * The call order is required: each container must exist before its children are added, and
     * each row is placed BELOW the id of the row created just before it (discount below price,
     * shipping below discount, remaining below shipping, subtotal below remaining), so reordering
     * would throw on a null field or drop the BELOW rule.
     */
    private void initView() {

        // Must run first because createRightColumn, createItemInfoContainer and every value text
        // read screenInfo.width.
        screenInfo = AppUtils.getScreenSize();

        applyBackground();
        createRowContainer();
        createItemInfoContainer();
        createTotalItemText();
        createShipmentCostText();
        createRightColumn();
        createPriceRow();
        createPriceLabel();
        createPriceText();
        createDiscountRow();
        createOnSaleLabel();
        createDiscountText();
        createShippingRow();
        createShippingCostLabel();
        createShippingFeeText();
        createRemainingRow();
        createRemainingLabel();
        createRemainingText();
        createSubTotalRow();
        createSubTotalLabel();
        createSubTotalText();
    }

    /**
     * Measures the hint with its current text and widens its layout width to the measured width
     * plus 10dp. Any failure is ignored and the width is left as it was.
     */
    private void fitShipmentCostWidth() {
        try {
            shipmentCostText.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewGroup.LayoutParams params = shipmentCostText.getLayoutParams();
            // The extra 10dp is added on top of the measured width.
            params.width = shipmentCostText.getMeasuredWidth() + AppUtils.dpToPx(10);
            shipmentCostText.setLayoutParams(params);
        } catch (Exception ignored) {
        }
    }

    // 容器
    private void createRowContainer() {

        rowContainer = new RelativeLayout(getContext());
        rowContainer.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres both halves vertically inside this panel.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rowContainer.setLayoutParams(layoutParams);
        addView(rowContainer);
    }

    private void createDiscountRow() {
        discountRow = new RelativeLayout(getContext());
        discountRow.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Relies on priceRow already having its generated id, which is why createPriceRow runs
        // earlier.
        layoutParams.addRule(RelativeLayout.BELOW, priceRow.getId());

        discountRow.setLayoutParams(layoutParams);
        rightColumn.addView(discountRow);
    }

    private void createDiscountText() {

        discountText = new ZalrirexTextView(getContext());
        discountText.setId(View.generateViewId());
        discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        discountText.setTextColor(AppUtils.getColor(R.color.red));
        discountText.setMaxLines(1);
        discountText.setEllipsize(TextUtils.TruncateAt.END);
        discountText.setGravity(Gravity.RIGHT);

        // The value text width is the right column width minus a further 85dp, leaving room for
        // the 80dp label. Example: width 1080 px, margin 40 px, dpToPx(85)=255 px gives
        // 1080/100*49 = 529.2, minus 295 = 234.2 before ceilToInt. The same formula is repeated
        // for the price, shipping, remaining and subtotal values.
        double totalWidth = screenInfo.width;
        double totalPadding = (
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(85));

        int textWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        discountText.setLayoutParams(layoutParams);
        discountRow.addView(discountText);
    }

    private void createOnSaleLabel() {

        onSaleLabel = new ZalrirexTextView(getContext());
        onSaleLabel.setId(View.generateViewId());
        onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        onSaleLabel.setTextColor(AppUtils.getColor(R.color.light_black));
        onSaleLabel.setMaxLines(1);
        onSaleLabel.setEllipsize(TextUtils.TruncateAt.END);
        onSaleLabel.setText(AppUtils.getString(R.string.on_sale));
        onSaleLabel.setGravity(Gravity.RIGHT);

        // Fixed 80dp label width, the same for every row label, so the labels line up in one
        // column.
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);

        onSaleLabel.setLayoutParams(layoutParams);
        discountRow.addView(onSaleLabel);
    }

    private void createPriceRow() {
        priceRow = new RelativeLayout(getContext());
        priceRow.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        priceRow.setLayoutParams(layoutParams);
        rightColumn.addView(priceRow);
    }

    private void createRightColumn() {

        rightColumn = new RelativeLayout(getContext());
        rightColumn.setId(View.generateViewId());

        double totalWidth = screenInfo.width;
        double totalPadding = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        // The column takes 49% of the screen width minus one side margin, and the right margin
        // below adds the margin back. Example: 1080 px and a 40 px margin give 529.2 - 40 = 489.2
        // before ceilToInt.
        int columnWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                columnWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                0,
                0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        rightColumn.setLayoutParams(layoutParams);
        rowContainer.addView(rightColumn);
    }

    private void createItemInfoContainer() {

        itemInfoContainer = new RelativeLayout(getContext());
        itemInfoContainer.setId(View.generateViewId());

        double totalWidth = screenInfo.width;
        // The left block takes 52% of the screen width, for example 1080 px gives 561.6 before
        // ceilToInt.
        int containerWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 52.0));

        layoutParams = new RelativeLayout.LayoutParams(
                containerWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        itemInfoContainer.setLayoutParams(layoutParams);
        rowContainer.addView(itemInfoContainer);
    }

    private void createTotalItemText() {

        totalItemText = new ZalrirexTextView(getContext());
        totalItemText.setId(View.generateViewId());
        totalItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        totalItemText.setTextColor(AppUtils.getColor(R.color.deep_gray));

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(2), 0, 0);
        // Right-aligned inside the left block, so the count sits next to the right column.
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        totalItemText.setLayoutParams(layoutParams);
        itemInfoContainer.addView(totalItemText);
    }

    private void createPriceText() {

        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        priceText.setTextColor(AppUtils.getColor(R.color.dark_black));
        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);
        priceText.setGravity(Gravity.RIGHT);

        double totalWidth = screenInfo.width;

        double totalPadding = (
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(85));

        int textWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        priceText.setLayoutParams(layoutParams);
        priceRow.addView(priceText);
    }

    private void createPriceLabel() {
        priceLabel = new ZalrirexTextView(getContext());
        priceLabel.setId(View.generateViewId());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        priceLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        priceLabel.setMaxLines(1);
        priceLabel.setEllipsize(TextUtils.TruncateAt.END);
        priceLabel.setText(AppUtils.getString(R.string.price));
        priceLabel.setGravity(Gravity.RIGHT);

        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);

        priceLabel.setLayoutParams(layoutParams);
        priceRow.addView(priceLabel);
    }

    // 風格
    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createShippingFeeText() {

        shippingFeeText = new ZalrirexTextView(getContext());
        shippingFeeText.setId(View.generateViewId());
        shippingFeeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        shippingFeeText.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingFeeText.setMaxLines(1);
        shippingFeeText.setEllipsize(TextUtils.TruncateAt.END);
        shippingFeeText.setGravity(Gravity.RIGHT);

        double totalWidth = screenInfo.width;

        double totalPadding = (
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(85));

        int textWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        shippingFeeText.setLayoutParams(layoutParams);
        shippingRow.addView(shippingFeeText);
    }

    private void createShippingCostLabel() {

        shippingCostLabel = new ZalrirexTextView(getContext());
        shippingCostLabel.setId(View.generateViewId());
        shippingCostLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        shippingCostLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        shippingCostLabel.setMaxLines(1);
        shippingCostLabel.setEllipsize(TextUtils.TruncateAt.END);
        shippingCostLabel.setText(AppUtils.getString(R.string.shopping_costs));
        shippingCostLabel.setGravity(Gravity.RIGHT);

        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);

        shippingCostLabel.setLayoutParams(layoutParams);
        shippingRow.addView(shippingCostLabel);
    }

    private void createRemainingRow() {
        remainingRow = new RelativeLayout(getContext());
        remainingRow.setId(View.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, shippingRow.getId());

        remainingRow.setLayoutParams(layoutParams);
        rightColumn.addView(remainingRow);
    }

    private void createRemainingText() {

        remainingText = new ZalrirexTextView(getContext());
        remainingText.setId(View.generateViewId());
        remainingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        remainingText.setTextColor(AppUtils.getColor(R.color.dark_black));
        remainingText.setMaxLines(1);
        remainingText.setEllipsize(TextUtils.TruncateAt.END);
        remainingText.setGravity(Gravity.RIGHT);

        double totalWidth = screenInfo.width;

        double totalPadding = (
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(85));

        int textWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        remainingText.setLayoutParams(layoutParams);
        remainingRow.addView(remainingText);
    }

    private void createRemainingLabel() {

        remainingLabel = new ZalrirexTextView(getContext());
        remainingLabel.setId(View.generateViewId());
        remainingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remainingLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        remainingLabel.setMaxLines(1);
        remainingLabel.setEllipsize(TextUtils.TruncateAt.END);
        remainingLabel.setText(AppUtils.getString(R.string.remaining));
        remainingLabel.setGravity(Gravity.RIGHT);

        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);

        remainingLabel.setLayoutParams(layoutParams);
        remainingRow.addView(remainingLabel);
    }

    // 應用

    private void setRemainingPrice(int remainingPrice) {

        // A zero balance uses the plain dollar-sign string, and any other value uses the
        // negative-sign string with the value passed unchanged. For example, 0 is shown with
        // dollar_sign and 150 with negative_dollar_sign.
        if (remainingPrice == 0) {
            remainingText.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign),
                    remainingPrice,
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));
        } else {
            remainingText.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.negative_dollar_sign),
                    remainingPrice,
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));
        }
    }

    private void createShipmentCostText() {

        shipmentCostText = new ZalrirexTextView(getContext());
        shipmentCostText.setId(View.generateViewId());

        int textSize;
        // English text gets the smaller font_x_small size, and every other language gets
        // font_medium.
        if (AppUtils.isEnglish()) {
            textSize = AppUtils.getDimenPx(R.dimen.font_x_small);
        } else {
            textSize = AppUtils.getDimenPx(R.dimen.font_medium);
        }

        shipmentCostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        shipmentCostText.setTextColor(AppUtils.getColor(R.color.red));
        shipmentCostText.setBackgroundResource(R.drawable.ic_hint_right);
        shipmentCostText.setGravity(Gravity.CENTER_VERTICAL);
        shipmentCostText.setPadding(
                AppUtils.dpToPx(7),
                0,
                AppUtils.dpToPx(4),
                0);
        // Starts hidden. Only setShipmentCostVisibility(true) shows it.
        shipmentCostText.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Sits 10dp below the item count. setData later replaces these params with a top margin
        // that depends on the discount.
        layoutParams.addRule(RelativeLayout.BELOW, totalItemText.getId());
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        shipmentCostText.setLayoutParams(layoutParams);
        itemInfoContainer.addView(shipmentCostText);
    }

    private void createShippingRow() {
        shippingRow = new RelativeLayout(getContext());
        shippingRow.setId(View.generateViewId());
        // Hidden until setData or bindTotalIncludingShipping makes it visible.
        shippingRow.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Placed below discountRow. When setData hides that row with GONE, RelativeLayout lays the
        // shipping row out as if anchored to where the gone row collapses.
        layoutParams.addRule(RelativeLayout.BELOW, discountRow.getId());

        shippingRow.setLayoutParams(layoutParams);
        rightColumn.addView(shippingRow);
    }

    private void createSubTotalRow() {
        subTotalRow = new RelativeLayout(getContext());
        subTotalRow.setId(View.generateViewId());
        subTotalRow.setVisibility(View.VISIBLE);

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Anchored below remainingRow, so the subtotal is always the bottom row of the column.
        layoutParams.addRule(RelativeLayout.BELOW, remainingRow.getId());

        subTotalRow.setLayoutParams(layoutParams);
        rightColumn.addView(subTotalRow);
    }

    private void createSubTotalText() {

        subTotalPrice = new ZalrirexTextView(getContext());
        subTotalPrice.setId(View.generateViewId());
        subTotalPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        subTotalPrice.setTextColor(AppUtils.getColor(R.color.red));
        subTotalPrice.setMaxLines(1);
        subTotalPrice.setEllipsize(TextUtils.TruncateAt.END);
        subTotalPrice.setGravity(Gravity.RIGHT);

        double totalWidth = screenInfo.width;

        double totalPadding = (
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(85));

        int textWidth = AppUtils.ceilToInt((totalWidth / 100.0 * 49.0) - totalPadding);

        layoutParams = new RelativeLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);

        subTotalPrice.setLayoutParams(layoutParams);
        subTotalRow.addView(subTotalPrice);
    }

    private void createSubTotalLabel() {

        subTotalLabel = new ZalrirexTextView(getContext());
        subTotalLabel.setId(View.generateViewId());
        subTotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        subTotalLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        subTotalLabel.setMaxLines(1);
        subTotalLabel.setEllipsize(TextUtils.TruncateAt.END);
        subTotalLabel.setText(AppUtils.getString(R.string.sub_total));
        subTotalLabel.setGravity(Gravity.RIGHT);

        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(80),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);

        subTotalLabel.setLayoutParams(layoutParams);
        subTotalRow.addView(subTotalLabel);
    }

    //更新運費提示
    public void updateShipmentCost(int maxShipFee, int shipFeePrice) {

        try {

            String text;

            // A maxShipFee of 0 means no threshold, so the plain shipment_cost text is shown with
            // no number.
            if (maxShipFee == 0) {

                text = AppUtils.getString(R.string.shipment_cost);

            } else if (shipFeePrice >= maxShipFee) {

                // At or above the threshold the format gets maxShipFee itself, for example max
                // 1000 and price 1200 show 1000.
                text = String.format(AppUtils.getString(R.string.shipment_cost_limit), maxShipFee);

            } else {

                // Below the threshold the shortfall is shown, for example max 1000 and price 700
                // give 300.
                int surplusShopCost = maxShipFee - shipFeePrice;
                text = String.format(AppUtils.getString(R.string.shipment_cost_remind), surplusShopCost);
            }

            shipmentCostText.setText(text);
            // Runs after setText because the width is measured from the new text.
            fitShipmentCostWidth();

        } catch (Exception ignored) {
        }
    }

    // 商品細節
    public void setData(ShoppingCartListItem item) {

        try {

            // Shows the shipping row, which starts GONE.
            shippingRow.setVisibility(View.VISIBLE);
            totalItemText.setText(String.format(
                    AppUtils.getString(R.string.total_item),
                    item.getSelectedCount()));

            priceText.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign),
                    item.getOriginalTotal(),
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));

            int discountAmount = item.getDiscountAmount();
            // A zero discount still writes a value, then hides the whole discount row. A non-zero
            // discount uses the negative-sign prefix and shows the row.
            if (discountAmount == 0) {

                discountText.setText(AppUtils.formatPriceSpan(
                        AppUtils.getString(R.string.dollar_sign),
                        discountAmount,
                        AppUtils.getDimenPx(R.dimen.font_xs_small)));

                discountRow.setVisibility(View.GONE);

            } else {

                discountText.setText(AppUtils.formatPriceSpan(
                        AppUtils.getString(R.string.negative_dollar_sign),
                        discountAmount,
                        AppUtils.getDimenPx(R.dimen.font_xs_small)));
                discountRow.setVisibility(View.VISIBLE);
            }

            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The hint's top margin is 10dp with no discount and 40dp with one. These new
            // WRAP_CONTENT params also drop any width set earlier by fitShipmentCostWidth until
            // updateShipmentCost runs again.
            layoutParams.setMargins(
                    0,
                    AppUtils.dpToPx((discountAmount == 0) ? 10 : 40),
                    0,
                    0);
            layoutParams.addRule(RelativeLayout.BELOW, totalItemText.getId());
            layoutParams.addRule(ALIGN_PARENT_RIGHT);

            // Only the layout is changed here. The hint's visibility is left to
            // setShipmentCostVisibility.
            shipmentCostText.setLayoutParams(layoutParams);

            // 剩餘
            setRemainingPrice(item.getUsableBalance());

            // 總金額
            subTotalPrice.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign_nt),
                    item.getShortfall(),
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));

            // 運費計算前
            shippingFeeText.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    AppUtils.getDimenPx(R.dimen.font_medium));
            // Before shipping is calculated, the value shows the no_select text in font_medium.
            // bindCalculatedTotals switches it back to font_xs_large with a price.
            shippingFeeText.setText(AppUtils.getString(R.string.no_select));

        } catch (Exception ignored) {
        }
    }

    public void setShipmentCostVisibility(boolean visible) {
        // VISIBLE when true, otherwise GONE, so a hidden hint takes no space in the left block.
        shipmentCostText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 運費計算後
    public void bindCalculatedTotals(ShoppingCartListItem totalItem, int maxShipFee) {
        try {
            // 運費
            shippingFeeText.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    AppUtils.getDimenPx(R.dimen.font_xs_large));
            // Restores the larger value font that setData and bindTotalIncludingShipping shrink,
            // then shows the calculated fee.
            shippingFeeText.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign),
                    totalItem.shippingFeeCalculation,
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));

            // totalItem.subTotal is passed as the amount compared against maxShipFee when choosing
            // the hint text.
            updateShipmentCost(maxShipFee, totalItem.subTotal);
            setRemainingPrice(totalItem.getUsableBalance());

            subTotalPrice.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign_nt),
                    totalItem.getShortfall(),
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));

        } catch (Exception ignored) {
        }
    }

    // 總計(含運費)
    public void bindTotalIncludingShipping(ShoppingCartListItem totalItem) {

        try {

            // 詳情
            setData(totalItem);
            // setData has already run, so this shows the shipping row and makes sure the subtotal
            // row is visible.
            shippingRow.setVisibility(View.VISIBLE);
            subTotalRow.setVisibility(View.VISIBLE);
            subTotalPrice.setText(AppUtils.formatPriceSpan(
                    AppUtils.getString(R.string.dollar_sign_nt),
                    totalItem.getShortfall(),
                    AppUtils.getDimenPx(R.dimen.font_xs_small)));
            // Sets the remaining value back to dark_black.
            remainingText.setTextColor(AppUtils.getColor(R.color.dark_black));

            // 運費計算前
            shippingFeeText.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    AppUtils.getDimenPx(R.dimen.font_medium));
            shippingFeeText.setText(AppUtils.getString(R.string.no_select));
            // Relabels the subtotal row as a total including shipping. Only createSubTotalLabel
            // sets the sub_total text, so later binds keep this label.
            subTotalLabel.setText(AppUtils.getString(R.string.total_include_shopping_cost));

        } catch (Exception ignored) {
        }
    }


}
