/*
 * Shows the detail page of one return within an order, as a scroll view that holds a single
 * RelativeLayout column. showReturnItem rebuilds that column on every call. It then picks which
 * header to show for the chosen return, binds the order number, the logistics and the item list,
 * and wires the list's arrow to expand the list and scroll down. The column stacks a header layout
 * (return info or status, each hidden at first), the order info, the logistics track and the item
 * list, each placed below the one before it by view id. The getters and listener setters reach
 * into child views, so showReturnItem must have built those views first.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.LogisticTrackView;
import app.order.view.ReturnOrderView;
import app.order.view.AccountHeaderView;
import app.order.view.ReturnInfoView;
import app.order.view.OrderInfoView;

import app.ui.view.NoOverscrollScrollView;

import state.ScreenInfo;

import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;
import tw.com.zalrirex.shopping.api.model.ReturnOrderItem;
import tw.com.zalrirex.shopping.enum_package.ReturnType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class ReturnDetailScrollView extends NoOverscrollScrollView{
    /**
     * Screen size captured when the column is built. Its height is the scroll target after the
     * item list toggles.
     */
    private ScreenInfo displayMetrics;

    private RelativeLayout contentLayout;
    private RelativeLayout detailLayout;
    private ReturnInfoView returnInfoView;
    private AccountHeaderView statusView;
    private OrderInfoView orderInfoView;
    private LogisticTrackView returnDataView;
    private ReturnOrderView detailListView;

    /**
     * Shared scratch holder: every builder assigns a new params object before using it, so no two
     * children share one.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public ReturnDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Despite its name, this builds the whole child tree. The order is required because each
     * builder anchors its view below an id created by an earlier builder, and detailLayout must
     * exist before its two header views are added to it.
     */
    private void disableOverScroll(){
        displayMetrics = AppUtils.getScreenSize();
        addContentLayout();
        addDetailLayout();
        addReturnInfoView();
        addStatusView();
        addOrderInfoView();
        addReturnDataView();
        addDetailListView();
    }

    private void addReturnDataView(){
        returnDataView = new LogisticTrackView(getContext());
        returnDataView.setId(generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, orderInfoView.getId());
        returnDataView.setLayoutParams(layoutParams);
        contentLayout.addView(returnDataView);
    }

    private void addOrderInfoView(){
        orderInfoView = new OrderInfoView(getContext());
        orderInfoView.setId(generateViewId());
        orderInfoView.hidePaymentTime();
        orderInfoView.hideActionText();
        orderInfoView.hideFreeReturn();
        orderInfoView.resetDivider();
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, detailLayout.getId());
        orderInfoView.setLayoutParams(layoutParams);
        contentLayout.addView(orderInfoView);
    }

    private void addDetailListView() {
        detailListView = new ReturnOrderView(getContext());
        detailListView.setId(generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, returnDataView.getId());
        detailListView.setLayoutParams(layoutParams);
        contentLayout.addView(detailListView);
    }

    private void addStatusView() {
        statusView = new AccountHeaderView(getContext());
        statusView.setId(generateViewId());
        statusView.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, returnInfoView.getId());
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10f));
        statusView.setLayoutParams(layoutParams);
        detailLayout.addView(statusView);
    }

    private void addReturnInfoView(){
        returnInfoView = new ReturnInfoView(getContext());
        returnInfoView.setId(generateViewId());
        // Both header views start GONE, and showReturnItem shows at most one of them.
        returnInfoView.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10f));
        returnInfoView.setLayoutParams(layoutParams);
        detailLayout.addView(returnInfoView);
    }

    private void addContentLayout(){
        // No id is given because no sibling is placed relative to this container.
        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
    }

    private void addDetailLayout(){
        detailLayout = new RelativeLayout(getContext());
        detailLayout.setId(generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailLayout.setLayoutParams(layoutParams);
        contentLayout.addView(detailLayout);
    }

    /**
     * Needs showReturnItem to have run, since detailListView is only created there. Collapses the
     * list and scrolls back to the top.
     */
    public void resetScroll(){
        detailListView.collapse();
        this.smoothScrollTo(0, 0);
    }

    public void showReturnItem(ReturnOrderInfoItem orderInfoItem, int returnOrderNo){
        try {
            // The scroll view keeps one child, so the old column is removed before a fresh one is
            // built. Listeners set earlier through the setter methods were attached to the removed
            // views and are not carried over.
            removeAllViews();
            disableOverScroll();

            // With no details, the rebuilt views stay unbound and both headers stay hidden.
            if(orderInfoItem.details.size() <= 0)
                return;

            // returnOrderNo is an index into details. An index out of range throws, and the catch
            // below swallows it, leaving the views as far as they were built.
            ReturnOrderItem returnOrderItem = orderInfoItem.details.get(returnOrderNo);

            // Header choice: with no return type both headers are hidden. A successful return, or
            // a failed one that has a status icon, shows statusView. A failed return without a
            // status icon shows returnInfoView.
            if(returnOrderItem.returnType != null) {
                if (!returnOrderItem.success) {
                    if (returnOrderItem.statusIconUrl == null || returnOrderItem.statusIconUrl.isEmpty()) {
                        returnInfoView.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);

                        ReturnType type = ReturnType.getEnum(returnOrderItem.returnType);
                        // For the 自行寄回 type, the number shown is the whole order's orderNo, and
                        // the consignee address and name are added. Other types show the item's
                        // own returnNo.
                        String returnNo = (type == ReturnType.自行寄回) ? orderInfoItem.orderNo : returnOrderItem.returnNo;
                        returnInfoView.bind(returnOrderItem.returnDisplayTitle, returnNo, returnOrderItem.returnTip, returnOrderItem.returnTypeIcons, returnOrderItem.returnStepIcons);
                        if (type == ReturnType.自行寄回)
                            returnInfoView.setReturnInfo(orderInfoItem.consigneeAddress, orderInfoItem.consigneeName);
                        returnInfoView.updateLayout();
                    } else {
                        returnInfoView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);

                        statusView.bind(returnOrderItem.statusIconUrl, returnOrderItem.status, returnOrderItem.statusTip, returnOrderItem.success, returnOrderItem.totalPrice, returnOrderItem.goVirtualAccount);
                    }
                } else {
                    returnInfoView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);

                    statusView.bind(returnOrderItem.statusIconUrl, returnOrderItem.status, returnOrderItem.statusTip, returnOrderItem.success, returnOrderItem.totalPrice, returnOrderItem.goVirtualAccount);
                }
            }else{
                returnInfoView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            }

            orderInfoView.updateContentMargin();
            orderInfoView.bind(orderInfoItem.orderNo, "", "", "");
            returnDataView.setReturnData(returnOrderItem);

            if(orderInfoItem.details.size() > 0)
                detailListView.setOrderData(orderInfoItem.details, returnOrderNo);

            detailListView.getDetailArrowView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailListView.toggle();
                    // Posting defers the scroll until after this click has been handled. The
                    // scroll view clamps the target of one screen height to its content range, so
                    // shorter content just scrolls to its end.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            smoothScrollTo(0, AppUtils.ceilToInt(displayMetrics.height));
                        }
                    });
                }
            });
        }catch (Exception e){
            // incomplete return data is ignored
        }
    }

    public ZalrirexTextView getOrderInfoView_orderTextVIew() {
        return orderInfoView.getNumberTextView();
    }

    public ZalrirexTextView getReturnNoTextView() {
        return returnInfoView.getReturnNoTextView();
    }

    public void setOrderInfoLongPressListener(OnLongClickListener listener) {
        orderInfoView.setOrderTitleLongClickListener(listener);
    }

    public void setReturnNoLongPressListener(OnLongClickListener listener) {
        returnInfoView.setReturnNoLongClickListener(listener);
    }
}
