/*
 * Builds an order-success screen in code: a gray-backed scroll view holding the order result
 * block, the ordered items, a continue-shopping row, a 1dp divider and an order row, plus a
 * full-size loading overlay that starts hidden. The constructor builds nothing, and setSuccessMode
 * creates every child, so the layout stays empty until it is called. Rows are stacked with
 * RelativeLayout BELOW rules. Each add step needs the id of the view created just before it, so
 * the steps must run in the order setSuccessMode uses. A long press on the order block opens a
 * shared tooltip popup, and a touch down or move on the scroll view closes it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.order.view.OrderDetailView;
import app.order.view.OrderResultView;
import app.ui.view.NoOverscrollScrollView;
import app.ui.widget.TooltipPopup;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/***
 *  成功訂單
 *      - 顯示訂單資料 + view order/繼續購物
 */

public class PaymentLayout extends RelativeLayout {
    /**
     * Scroll view added directly to this layout; its single child is contentLayout, and its touch
     * listener closes the tooltip.
     */
    private NoOverscrollScrollView container;
    /**
     * Holds every row; its height wraps its content, so the scroll view can scroll once the rows
     * are taller than the screen.
     */
    private RelativeLayout contentLayout;
    public OrderResultView orderView;  // 訂單訊息view
    private OrderDetailView orderItemView; // 訂單item
    private ZalrirexArrowListView continueShoppingView;    // 繼續購物 view
    private ZalrirexArrowListView orderListView;   // order list view
    /**
     * Scratch field reassigned by each add step before use; each view keeps the params object it
     * was given, so a later reassignment does not change views already set up.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout dividerLayout; // 分割線
    private ZalrirexLoadingLayout loadingLayout;
    private OrderItem order;

    /**
     * A field initializer runs after the RelativeLayout constructor, so getContext() already
     * returns the context here. The long-press listener and dismissPopup share this one popup.
     */
    private TooltipPopup popup = new TooltipPopup(getContext());

    public PaymentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the parts that do not depend on the order. The container must come first because
     * addOrderView adds into contentLayout, and the loading layout is added last so it is drawn
     * above the scroll view.
     */
    private void initViews() {
        AppUtils.getScreenSize();

        addContainer();
        setGrayBackground();
        addOrderView();
        addLoadingLayout();
    }

    /**
     * Closes the tooltip only when it is showing, so it can run on every touch event without side
     * effects.
     */
    private void dismissPopup() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    private void addOrderListView() {
        orderListView = new ZalrirexArrowListView(getContext());
        orderListView.setIconAndTextRes(R.drawable.ic_vieworder, R.string.order);

        // Placed below the divider, so addDividerView must run first or dividerLayout is still
        // null here.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.BELOW, dividerLayout.getId());
        orderListView.setLayoutParams(layoutParams);

        // Throttled tap: finishes the current activity, then opens my orders and the detail of the
        // order stored by setSuccessMode, in that order.
        orderListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    ZalrirexApplication.finishActivity(getContext());

                    // 切換到我的訂單
                    new Navigator().openMyOrder(getContext(), "0");
                    // 秀出訂單詳細
                    new Navigator().openOrderDetail(getContext(), order.orderNo);
                }
            }
        });

        contentLayout.addView(orderListView);
    }

    private void addContinueShoppingView() {
        continueShoppingView = new ZalrirexArrowListView(getContext());
        // Needs an id because the divider is placed below it.
        continueShoppingView.setId(View.generateViewId());
        continueShoppingView.setIconAndTextRes(R.drawable.ic_shopping_cart_gray, R.string.continue_shopping);

        // A 50dp row with a 10dp gap above it, under the order item view.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, orderItemView.getId());
        continueShoppingView.setLayoutParams(layoutParams);
        continueShoppingView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()){
                    // The shared current-page value is set to HOME before navigating so it matches
                    // the page being opened.
                    DisplayConfig.currentPage = PageType.HOME.getValue();
                    new Navigator().openPage(getContext(), PageType.HOME);
                }
            }
        });

        contentLayout.addView(continueShoppingView);
    }

    private void addDividerView() {
        dividerLayout = new RelativeLayout(getContext());
        // Needs an id because the order row is laid out below it.
        dividerLayout.setId(View.generateViewId());
        dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(BELOW, continueShoppingView.getId());
        dividerLayout.setLayoutParams(layoutParams);

        contentLayout.addView(dividerLayout);
    }

    private void addLoadingLayout() {
        loadingLayout = new ZalrirexLoadingLayout(getContext());
        loadingLayout.setLoadingBackgroundColor(R.color.translucent_dark_black);
        loadingLayout.updateProgressBarLayout();
        // In Android, passing null still makes the overlay clickable, so while it is visible it
        // absorbs taps instead of letting them reach the rows beneath.
        loadingLayout.setOnClickListener(null);
        // Starts hidden; its full-size params make it cover the whole layout once shown.
        loadingLayout.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(layoutParams);

        addView(loadingLayout);
    }

    private void addOrderItemView() {
        orderItemView = new OrderDetailView(getContext());
        // The id lets the continue-shopping row anchor below it.
        orderItemView.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        // Anchored below orderView, so addOrderView, which runs in initViews, must come before
        // this.
        layoutParams.addRule(RelativeLayout.BELOW, orderView.getId());
        orderItemView.setLayoutParams(layoutParams);

        contentLayout.addView(orderItemView);
    }

    private void setGrayBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void addOrderView() {
        orderView = new OrderResultView(getContext());
        // Has no BELOW rule, so it sits at the top of contentLayout; setSuccessMode later gives it
        // a 110dp height.
        orderView.setId(View.generateViewId());

        contentLayout.addView(orderView);
    }

    private void addContainer() {
        container = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Closes the tooltip on touch down or move without consuming the event.
        container.setOnTouchListener(new TouchListener());
        container.setLayoutParams(layoutParams);

        addView(container);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);

        container.addView(contentLayout);
    }

    /**
     * 成功訂單顯示頁
     */
    public void setSuccessMode (final OrderItem order) {
        // Any exception is caught and ignored. With a null order, for example, every row is added
        // before order.orderNo fails, and the rows stay on screen without data.
        try {
            // Each call runs initViews again and adds another container and overlay; views from an
            // earlier call are not removed.
            initViews();

            // Stored before the rows are built, because the order-row click reads this field
            // later.
            this.order = order;

            addOrderItemView();
            addContinueShoppingView();
            addDividerView();
            addOrderListView();

            orderView.showSuccessState();
            orderView.setNumber(order.orderNo);
            orderItemView.setData(this.order);

            // 訂單長按事件
            orderView.setOrderLongPressListener(new LongClickListener(orderView.getOrderTitleView(), orderView.getOrderTextView()));

            // Replaces orderView's params with full width and a fixed 110dp height; having no
            // rules, it stays at the top.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(110));
            orderView.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only down and move close the tooltip; other actions are ignored.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN : {
                    dismissPopup();
                    break;
                }

                case MotionEvent.ACTION_MOVE : {
                    dismissPopup();
                    break;
                }
            }

            // Returning false leaves the event to the scroll view, so scrolling still works.
            return false;
        }
    }

    /**
     * Shows the tooltip under the given anchor view, filled with the text currently in the given
     * text view.
     */
    private class LongClickListener implements View.OnLongClickListener {
        ZalrirexTextView textView;
        View anchorView;

        private LongClickListener(View anchorView, ZalrirexTextView textView) {
            this.anchorView = anchorView;
            this.textView = textView;
        }

        @Override
        public boolean onLongClick(View v) {
            dismissPopup();
            // Any open tooltip is closed first. The x offset is the anchor's x position plus its
            // width, and the y offset is 10dp. Example: an anchor at x 40 that is 200 wide gives
            // an x offset of 240.
            popup.showAsDropDown(anchorView, (int)(anchorView.getX() + anchorView.getWidth()), AppUtils.dpToPx(10), Gravity.CENTER);
            // The text is read at press time, so it matches whatever the text view shows then.
            popup.setText(textView.getText().toString());
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
