/*
 * Shows an order's item detail as a collapsible section: a 50 dp arrow header row on a gray
 * background, with a white container under it that starts hidden. toggleExpanded flips the
 * expanded flag, the arrow icon and the container's visibility together, while the caller supplies
 * the header's click handling through setDetailArrowListViewOnClickListener. setData converts each
 * invoice line into a cart item model, stacks a cart item view for it below the divider or the
 * previous row, and ends with a price summary. The items list backs the per-row product click
 * handlers, which either open a product or show a notice.
 */
package app.order.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import state.ScreenInfo;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;
import tw.com.zalrirex.shopping.api.model.InvoiceDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import app.util2.AppUtils;
import app.util2.ToastHelper;

public class InvoiceDetailView extends RelativeLayout{
    /**
     * Read once in initView and used only for the divider width.
     */
    private ScreenInfo screenInfo;
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexArrowListView arrowList;
    private RelativeLayout detailContainer;
    private RelativeLayout headerDivider;

    /**
     * Tracks the container's visibility: false matches GONE, which is the container's state at
     * construction.
     */
    private boolean expanded = false;
    /**
     * Both lists are appended in the same loop pass, so index i of one matches index i of the
     * other while both start empty. Layout chaining reads itemViews, and the click handlers read
     * items.
     */
    private ArrayList<CartItemView> itemViews = new ArrayList<>();
    private ArrayList<ShoppingCartListDetailItem> items = new ArrayList<>();

    public InvoiceDetailView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        screenInfo = AppUtils.getScreenSize();
        applyBackground();
        addArrowList();
        // addDivider must follow this call because it adds the divider into detailContainer, and
        // this call must follow addArrowList because the container is placed BELOW the header's
        // id.
        addDetailContainer();
        addDivider();
    }

    private void addArrowList(){
        arrowList = new ZalrirexArrowListView(getContext());
        arrowList.setId(View.generateViewId());
        arrowList.layoutTextWithLeftMargin();
        arrowList.setIconAndTextRes(0,R.string.receipt_order_detail);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        arrowList.setLayoutParams(layoutParams);
        addView(arrowList);
    }

    private void addDetailContainer(){
        detailContainer = new RelativeLayout(getContext());
        detailContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Stays hidden until toggleExpanded shows it; GONE also removes its height from the
        // layout.
        detailContainer.setVisibility(GONE);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, arrowList.getId());
        detailContainer.setLayoutParams(layoutParams);
        addView(detailContainer);
    }

    private void addDivider(){
        headerDivider = new RelativeLayout(getContext());
        headerDivider.setId(View.generateViewId());
        headerDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The width is the screen width less both side margins, rounded up; for example, 720 - 2 ×
        // 24 gives 672 px, and the divider is centered.
        int width = AppUtils.ceilToInt((double) screenInfo.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2);
        int height = AppUtils.dpToPx(1);
        layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(CENTER_HORIZONTAL);
        headerDivider.setLayoutParams(layoutParams);
        detailContainer.addView(headerDivider);
    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    public void toggleExpanded(){
        // Expanding switches to the downward arrow and shows the container; collapsing restores
        // the right arrow and hides the container again.
        if(!expanded){
            expanded = true;
            arrowList.setImage(R.drawable.ic_arrow_bottom_gray);
            detailContainer.setVisibility(VISIBLE);
        }else{
            expanded = false;
            arrowList.setImage(R.drawable.ic_arrow_right_gray);
            detailContainer.setVisibility(GONE);
        }
    }

    public void setData(InvoiceDetail detail){
        // A null detail or a null or empty line list returns before anything is built, so the
        // container keeps only the divider.
        if(detail == null || detail.detail == null || detail.detail.isEmpty()){
            return;
        }
        // Any exception during building is caught and ignored; views already added stay in the
        // container.
        try{
            ArrayList<InvoiceDetailItem> invoiceDetails = detail.detail;
            for(int i=0; i< invoiceDetails.size();i++){
                // Copies the fields into a cart detail item, the type taken by CartItemView.bind
                // and the Navigator: price becomes calculatePrice, originalPrice becomes
                // originPrice and quantity becomes count.
                ShoppingCartListDetailItem item = new ShoppingCartListDetailItem();
                item.sn = invoiceDetails.get(i).sn;
                item.image = invoiceDetails.get(i).image;
                item.name = invoiceDetails.get(i).name;
                item.calculatePrice = invoiceDetails.get(i).price;
                item.originPrice = invoiceDetails.get(i).originalPrice;
                item.color = invoiceDetails.get(i).color;
                item.size = invoiceDetails.get(i).size;
                item.count = invoiceDetails.get(i).quantity;
                item.eventName = invoiceDetails.get(i).eventName;
                item.isEnable = invoiceDetails.get(i).isEnabled;
                item.relatedProduct = invoiceDetails.get(i).relatedProduct;
                items.add(item);

                CartItemView cartItemView = new CartItemView(getContext());
                cartItemView.setId(View.generateViewId());
                // The row shows quantity as text with the quantity layout hidden, and shows the
                // original price.
                cartItemView.resetNameRow();
                cartItemView.showQuantityText();
                cartItemView.setOriginPriceTextViewShow(true);
                cartItemView.hideQuantityLayout();
                cartItemView.bind(item,false);
                // The listener keeps i, so a click looks up items.get(i), the model built in this
                // same pass.
                cartItemView.setProductLinkOnClickListener(new ProductClickListener(i));
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first row sits below the divider, and row i sits below row i-1 (row 2 below
                // row 1, for example), forming one vertical chain. itemViews.get(i-1) exists
                // because each pass adds its view before the next pass begins.
                if(i==0){
                    layoutParams.addRule(BELOW, headerDivider.getId());
                }else{
                    layoutParams.addRule(BELOW, itemViews.get(i-1).getId());
                }
                cartItemView.setLayoutParams(layoutParams);
                itemViews.add(cartItemView);
                detailContainer.addView(cartItemView);
            }

            // The summary is fed only totalCount, subTotal and shippingFeeCalculation, taken from
            // the invoice totals.
            ShoppingCartListItem listItem = new ShoppingCartListItem();
            listItem.totalCount = detail.quantity;
            listItem.subTotal = detail.total;
            listItem.shippingFeeCalculation = detail.shipping;

            CartPriceSummaryView priceSummaryView = new CartPriceSummaryView(getContext());
            priceSummaryView.setId(View.generateViewId());
            priceSummaryView.setData(listItem);
            // The summary is 66 dp tall when shipping is above zero and 46 dp otherwise; a
            // shipping of 0 gives 46 dp.
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(detail.shipping > 0 ? 66 : 46));
            if(itemViews.size()>0){
                // Anchors the summary below the last item row, which closes the chain.
                layoutParams.addRule(BELOW, itemViews.get(itemViews.size()- 1).getId());
            }
            priceSummaryView.setLayoutParams(layoutParams);
            detailContainer.addView(priceSummaryView);
        }catch (Exception e){
        }
    }

    public void setDetailArrowListViewOnClickListener(OnClickListener listener){
        arrowList.setOnClickListener(listener);
    }

    private class ProductClickListener implements OnClickListener{
        private int position;
        public ProductClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try{
                // A click does nothing unless ClickThrottle.allowSlowClick permits it.
                if(ClickThrottle.allowSlowClick()){
                    ShoppingCartListDetailItem item = items.get(position);
                    // A related product takes precedence: its own enabled flag and sn decide what
                    // opens, and the line item's isEnable is not consulted. Without a related
                    // product, the item's isEnable and sn are used. Each disabled case shows the
                    // discontinued notice.
                    if(item.relatedProduct != null){
                        if(item.relatedProduct.isEnabled){
                            new Navigator().openProductByTitle(getContext(), item, item.relatedProduct.sn);
                        }else{
                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                        }
                    }else if(item.isEnable){
                        new Navigator().openProductByTitle(getContext(), item, item.sn);
                    }else{
                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    }
                }
            }catch (Exception e){
            }
        }
    }
}
