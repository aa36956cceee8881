/*
 * Shows one return order as a section that opens and closes. An arrow row carries the return info
 * string, and a hidden detail container sits below it. setOrderData fills the container with a
 * divider, one CartItemView per returned item sorted by serial number, a summary block and a total
 * row, each placed BELOW the one before. toggle and collapse show or hide the container and swap
 * the arrow icon. getDetailArrowView exposes the arrow row; no click listener is set on it here.
 * Tapping a product row opens the item, or its related product, when that product is enabled, and
 * shows a toast otherwise.
 */
package app.order.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ReturnOrderDetailItem;
import tw.com.zalrirex.shopping.api.model.ReturnOrderItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;

import state.ScreenInfo;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ToastHelper;

public class ReturnOrderView extends RelativeLayout {

    /**
     * Read once in init. The divider's width and the summary's height are derived from its width.
     */
    private ScreenInfo screen;

    /**
     * Reused for every child. Each use assigns a new LayoutParams first.
     */
    private RelativeLayout.LayoutParams params;

    private RelativeLayout detailContainer;

    private RelativeLayout dividerLine;

    private ZalrirexArrowListView detailArrowView;

    /**
     * Tracks whether the detail container is shown. toggle flips it and collapse forces it to
     * false.
     */
    private boolean expanded = false;

    /**
     * Rows in display order. Each row is anchored BELOW the one before it, and the summary below
     * the last.
     */
    private ArrayList<CartItemView> productViews = new ArrayList<>();

    /**
     * The items converted for the rows. ProductLinkClickListener looks an item up by its row
     * position.
     */
    private ArrayList<ShoppingCartListDetailItem> items = new ArrayList<>();

    public ReturnOrderView(Context context) {
        super(context);
        init();
    }

    /**
     * The screen size must be read before createDivider uses it. The arrow row must exist before
     * the container's BELOW rule reads its id. The divider is added into the container, so it
     * comes last.
     */
    private void init() {
        screen = AppUtils.getScreenSize();

        applyBackground();

        createArrowRow();
        createDetailContainer();
        createDivider();
    }

    private void createArrowRow() {
        detailArrowView = new ZalrirexArrowListView(getContext());
        detailArrowView.setId(View.generateViewId());
        detailArrowView.layoutTextWithLeftMargin();
        detailArrowView.setIconAndTextRes(0, R.string.return_info);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50));
        detailArrowView.setLayoutParams(params);
        addView(detailArrowView);
    }

    private void createDetailContainer() {
        detailContainer = new RelativeLayout(getContext());
        detailContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Starts hidden, which matches expanded being false.
        detailContainer.setVisibility(GONE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, detailArrowView.getId());
        detailContainer.setLayoutParams(params);
        addView(detailContainer);
    }

    private void createDivider() {
        dividerLine = new RelativeLayout(getContext());
        dividerLine.setId(View.generateViewId());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The full screen width minus the side margin on each side. For example, a 1080px screen
        // with 48px margins gives 984px before ceilToInt.
        double width = screen.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        params = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width),
                AppUtils.dpToPx(1));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerLine.setLayoutParams(params);
        detailContainer.addView(dividerLine);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Unlike toggle, it always ends in the closed state, whatever the current state is.
     */
    public void collapse() {
        expanded = false;
            detailArrowView.setImage(R.drawable.ic_arrow_right_gray);
            detailContainer.setVisibility(GONE);
    }

    public void toggle() {
        if (!expanded) {
            expanded = true;
            detailArrowView.setImage(R.drawable.ic_arrow_bottom_gray);
            detailContainer.setVisibility(VISIBLE);
        } else {
            expanded = false;
            detailArrowView.setImage(R.drawable.ic_arrow_right_gray);
            detailContainer.setVisibility(GONE);
        }
    }

    /**
     * Orders details by sn, using that field's own compareTo.
     */
    private class SerialNumberComparator implements Comparator<ReturnOrderDetailItem> {

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        public int compare(ReturnOrderDetailItem a, ReturnOrderDetailItem b) {
            return a.sn.compareTo(b.sn);
        }

    }

    /**
     * Builds the rows for the order at index. It returns without adding anything when data is
     * empty or the order at index has no details. Any exception stops the build silently and keeps
     * the views added so far.
     */
    public void setOrderData(ArrayList<ReturnOrderItem> data, int index) {
        try {

            if (data.size() == 0 || data.get(index).details.size() == 0) return;

            // Sorts the caller's list in place, so data.get(index).details stays in this order
            // after the call.
            Collections.sort(data.get(index).details , new SerialNumberComparator());

            for (int i = 0; i < data.get(index).details.size(); i++) {
                // Copies each return detail into the cart-item model that CartItemView binds.
                // productName becomes name, and price becomes calculatePrice.
                ShoppingCartListDetailItem item = new ShoppingCartListDetailItem();
                item.sn = data.get(index).details.get(i).sn;
                item.image = data.get(index).details.get(i).image;
                item.name = data.get(index).details.get(i).productName;
                item.calculatePrice = data.get(index).details.get(i).price;
                item.color = data.get(index).details.get(i).color;
                item.size = data.get(index).details.get(i).size;
                item.count = data.get(index).details.get(i).count;
                item.eventName = data.get(index).details.get(i).eventName;
                item.reason = data.get(index).details.get(i).reason;
                item.isEnable = data.get(index).details.get(i).isEnabled;
                item.relatedProduct = data.get(index).details.get(i).relatedProduct;
                items.add(item);
            }

            for (int i = 0; i < items.size(); i++) {
                CartItemView itemView = new CartItemView(getContext());
                itemView.setId(View.generateViewId());
                itemView.bind(items.get(i), false);
                // The listener keeps i, which it later uses to read the item from items.
                itemView.setProductLinkOnClickListener(new ProductLinkClickListener(i));
                itemView.showQuantityText();
                itemView.showReturnMode();
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The first row sits below the divider and each later row below the previous one.
                // For example, row 2 anchors to productViews.get(1).
                if (i == 0) {
                    params.addRule(RelativeLayout.BELOW, dividerLine.getId());
                } else {
                    params.addRule(RelativeLayout.BELOW, productViews.get(i - 1).getId());
                }
                itemView.setLayoutParams(params);
                productViews.add(itemView);
                detailContainer.addView(itemView);
            }

            // The summary takes the order's totals, with returnShippingFee mapped into
            // shippingFeeCalculation.
            ShoppingCartListItem cartListItem = new ShoppingCartListItem();
            cartListItem.totalCount = data.get(index).totalCount;
            cartListItem.subTotal = data.get(index).subTotal;
            cartListItem.shippingFeeCalculation = data.get(index).returnShippingFee;
            cartListItem.difference = data.get(index).difference;

            OrderSummaryView calculationView = new OrderSummaryView(getContext());
            calculationView.setId(View.generateViewId());
            calculationView.showDifferenceRow();
            calculationView.setData(cartListItem);

            // the summary block is 30% of the screen width tall
            double calculationHeight = screen.width / 100.0 * 30.0;

            // For example, a screen 1080px wide gives a summary 324px tall.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.ceilToInt(calculationHeight));
            // Always true on this path, because an order with no details returns early. Without
            // this rule the summary would sit at the container's top.
            if (productViews.size() > 0) {
                params.addRule(RelativeLayout.BELOW,
                        productViews.get(productViews.size() - 1).getId());
            }
            calculationView.setLayoutParams(params);
            detailContainer.addView(calculationView);

            OrderTotalView totalView = new OrderTotalView(getContext());
            totalView.showReturnTotal();
            totalView.setAmount("", data.get(index).totalPrice, false);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
            params.addRule(RelativeLayout.BELOW, calculationView.getId());
            totalView.setLayoutParams(params);
            detailContainer.addView(totalView);

        } catch (Exception ignore) {
        }
    }

    /**
     * Reads items by position when the row is tapped. An index out of range, or any other
     * exception, is swallowed.
     */
    private class ProductLinkClickListener implements OnClickListener {

        private int position;

        public ProductLinkClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                if (ClickThrottle.allowSlowClick()) {
                    ShoppingCartListDetailItem item = items.get(position);
                    // A related product takes precedence: its enabled flag decides whether to
                    // open, and its sn is what opens. The item's own flag and sn are used only
                    // when there is no related product.
                    if (item.relatedProduct != null) {
                        if (item.relatedProduct.isEnabled) {
                            new Navigator().openProductByTitleFlag(getContext(), item, item.relatedProduct.sn, false);
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                        }
                    } else {
                        if (item.isEnable) {
                            new Navigator().openProductByTitleFlag(getContext(), item, item.sn, false);
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    public ZalrirexArrowListView getDetailArrowView() {
        return detailArrowView;
    }
}
