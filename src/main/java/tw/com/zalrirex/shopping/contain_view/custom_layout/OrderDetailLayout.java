/*
 * Shows one order as a RecyclerView list above a bottom bar of action buttons, with all child
 * views built in code on the first setData call. setData copies the order into shared fields
 * (viewTypes, productItems, consigneeInfo, invoice flags, orderSn). It then sets button visibility
 * and listeners through setButton and bindActionListeners, and refreshes the adapter, whose rows
 * follow viewTypes. A CountDownTimer counts down the payment window, updating the status row and
 * the payment button each second; it stops on detach and resumes on attach less the time away.
 * Buttons open other pages through Navigator or call order APIs, and a successful cancel refetches
 * the order into setData.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.order.view.OrderMorePopup;
import app.dialog.CancelOrderDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.navigation.LinkMovementHandler;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.MediaDownloader;
import app.util2.ToastHelper;

import callback.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import api.InvoiceApi;
import api.LinePayApi;
import api.OrderApi;
import api.OrderCancelApi;
import api.OrderDeleteApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.LINEPayPaymentUrl;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.UserOrderDetailItem;
import tw.com.zalrirex.shopping.api.model.UserOrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewConfirmUserInfoView;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewOrderInfoView;
import tw.com.zalrirex.shopping.contain_view.custom_view.OrderStatusLightView;
import tw.com.zalrirex.shopping.contain_view.custom_view.OrderTotalLightView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductCountDetailLightView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductQuantityLightView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ReceiptTypeView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.enum_package.OrderListStatus;
import tw.com.zalrirex.shopping.enum_package.OrderStatusCode;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * 訂單詳細內容, 包括上半部RecyclerView和下半部底部按鈕
 */
public class OrderDetailLayout extends ZalrirexLoadingLayout {
    /**
     * Payment countdown, assigned only in setTimeRemaining, which cancels the previous timer
     * first. onDetachedFromWindow also cancels it, and each setData replaces it through setButton.
     */
    private CountDownTimer countDownTimer;
    private ZalrirexRecyclerView detailRecyclerView;
    /**
     * Created once by initRecyclerAdapter; it stays null until the first setData builds the views,
     * which is why the timer's onFinish checks it before notifying.
     */
    private OrderDetailAdapter detailAdapter;
    private ZalrirexLinearLayoutManager layoutManager;

    /**
     * Bottom bar, GONE until setButton reaches its last step. Its generated id anchors the
     * RecyclerView's ABOVE rule, so it must exist before addRecyclerView runs.
     */
    private RelativeLayout buttonBar;
    private RelativeLayout divider;
    /**
     * Invisible spacer at the bar's right edge; paymentContainer is LEFT_OF it, which starts the
     * right-to-left chain of button containers.
     */
    private RelativeLayout buttonEndAnchor;

    /**
     * Each action button sits in its own WRAP_CONTENT container. The visibility setters toggle
     * only the button, and a GONE button lets its container shrink to zero width, so the buttons
     * still shown close up toward the right. Click listeners go on both container and button, so
     * the button's right margin inside the container also takes taps.
     */
    private RelativeLayout paymentContainer;
    private ZalrirexTextView paymentButton;

    private RelativeLayout cancelContainer;
    private ZalrirexTextView cancelButton;

    private RelativeLayout messageContainer;
    private ZalrirexTextView messageButton;

    private RelativeLayout reorderContainer;
    private ZalrirexTextView reorderButton;

    private RelativeLayout returnContainer;
    private ZalrirexTextView returnButton;

    private RelativeLayout commentContainer;
    private ZalrirexTextView commentButton;

    private RelativeLayout winningInvoiceContainer;
    private ZalrirexTextView winningInvoiceButton;

    private RelativeLayout returnDetailContainer;
    private ZalrirexTextView returnDetailButton;

    private RelativeLayout logisticsContainer;
    private ZalrirexTextView logisticsButton;

    private RelativeLayout deleteContainer;
    private ZalrirexTextView deleteButton;

    private RelativeLayout contactContainer;
    private ZalrirexTextView contactButton;

    /**
     * Left-side touch area for the more popup; setButton shows it only when at least one popup
     * action applies to the order.
     */
    private RelativeLayout moreButtonContainer;
    private ZalrirexImageView moreIcon;

    /**
     * The request code passed to requestStoragePermission in downloadInvoice, so a host can match
     * the permission result through getPermissionRequest.
     */
    private int permissionRequestCode = 0;

    /**
     * Button size and gap in dp, converted with AppUtils.dpToPx when each button is built.
     * buttonTextSize holds a dimension resource id passed to setAutoSize, not a size.
     */
    private int buttonWidth = 76;
    private int buttonHeight = 29;
    private int buttonMargin = 12;
    private int buttonTextSize = R.dimen.font_large;

    private CancelOrderDialog cancelReasonDialog;
    /**
     * Invoice flags and token copied from the order in setData and passed unchanged to
     * Navigator.openReceiptInfo by InvoiceClickListener.
     */
    private boolean canApplyInvoice;
    private boolean hasAppliedInvoice;
    private boolean canDownloadInvoice;
    private boolean canDownloadDiscount;
    /**
     * Set by DownloadInvoiceClickListener and read when the download dialog is confirmed: 0
     * fetches through InvoiceApi.downloadDiscount, 1 through InvoiceApi.downloadInvoice.
     */
    private int downloadType = 0;
    /**
     * Milliseconds left in the payment window as of the latest tick, zero when no countdown runs.
     * onBindViewHolder reads it to choose countdown or plain status text, and onAttachedToWindow
     * uses it to resume.
     */
    private long remainingMillis = 0L;
    /**
     * SystemClock.elapsedRealtime at the last detach. That clock keeps running through deep sleep,
     * so the gap measured on reattach includes time the device slept. It stays 0 until the first
     * detach, so the first attach never starts a timer.
     */
    private long detachedAt = 0L;
    private String orderToken;
    /**
     * Serial number of the shown order, passed to every page and API the buttons reach; empty
     * until setData accepts an order.
     */
    private String orderSn = "";

    /**
     * Makes initViews run only on the first setData call, whatever that call's argument is.
     */
    private boolean initialized = false;
    /**
     * Checks and requests storage permission and saves downloaded invoice PDFs.
     */
    private MediaDownloader fileDownloader = new MediaDownloader();

    // for recyclerView
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    /**
     * One entry per product row, in the same order as the type 3 rows and the sorted
     * orderItem.details. A product's index is therefore the same in this list and in details.
     */
    private ArrayList<ShoppingCartListDetailItem> productItems = new ArrayList<>();
    /**
     * A single object reused across orders: setData overwrites its fields each time instead of
     * creating a new one.
     */
    private ConsigneeItem consigneeInfo = new ConsigneeItem();
    /**
     * Order last accepted by setData; package-private, and ReOrderForceConfirmListener in this
     * package reads its sn through ReOrderClickListener.layout.
     */
    UserOrderItem orderItem;
    private OrderMorePopup morePopupWindow;


    /**
     * Only the popup is made here; every child view is created later by initViews on the first
     * setData. The public button setters dereference those views, so they need setData to have run
     * once.
     */
    public OrderDetailLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        morePopupWindow = new OrderMorePopup(getContext());
    }

    /**
     * Row kind and order come only from viewTypes: 0 order status, 1 consignee, 2 order info, 3
     * one product each, 4 quantity, 5 total, 6 receipt. Example: an order with two products and a
     * non-overseas payment gives [0,1,2,3,3,4,5,6], eight rows.
     */
    public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Returns the position, and initRecyclerAdapter turns on stable ids, so ids follow
            // positions rather than content.
            return i;
        }

        @Override
        public int getItemCount() {
            return viewTypes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Each type inflates its own layout; the holder constructors then replace the inner
            // view's layout params.
            if (type == 0) {
                View view = inflater.inflate(R.layout.layout_order_detail_order_status_list_design, parent, false);
                return new OrderDetailAdapter.OrderStatusViewHolder(view);
            } else if (type == 1) {
                View view = inflater.inflate(R.layout.layout_order_detail_user_info_list_design, parent, false);
                return new OrderDetailAdapter.UserInfoViewHolder(view);
            } else if (type == 2) {
                View view = inflater.inflate(R.layout.layout_order_detail_order_info_list_design, parent, false);
                return new OrderDetailAdapter.OrderInfoViewHolder(view);
            } else if (type == 3) {
                View view = inflater.inflate(R.layout.layout_order_detail_product_detail_list_design, parent, false);
                return new OrderDetailAdapter.ProductDetailViewHolder(view);
            } else if (type == 4) {
                View view = inflater.inflate(R.layout.layout_order_detail_product_quantity_list_design, parent, false);
                return new OrderDetailAdapter.ProductQuantityViewHolder(view);
            } else if (type == 5) {
                View view = inflater.inflate(R.layout.layout_order_detail_order_total_list_design, parent, false);
                return new OrderDetailAdapter.OrderTotalViewHolder(view);
            } else if (type == 6) {
                View view = inflater.inflate(R.layout.layout_order_detail_receipt_type_list_design, parent, false);
                return new OrderDetailAdapter.ReceiptTypeViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception during binding, for example from a null field on orderItem, is caught
            // and ignored, leaving that row partly or wholly unbound.
            try {
                if (holder instanceof OrderStatusViewHolder) {
                    ((OrderStatusViewHolder) holder).orderStatusView.clearTexts();
                    ((OrderStatusViewHolder) holder).orderStatusView.setData(orderItem);

                    // The countdown text applies only to an enabled order with status
                    // OrderStatusCode.待付款 when AppUtils.isLineInstalled() is true. With
                    // remainingMillis at zero, bindStatusText shows the plain status instead.
                    if (orderItem.orderStatus.status == OrderStatusCode.待付款.getValue() && AppUtils.isLineInstalled() && orderItem.isEnabled) {
                        if (remainingMillis > 0) {
                            ((OrderStatusViewHolder) holder).orderStatusView.setTimeTick(AppUtils.formatDuration(remainingMillis));
                        } else {
                            ((OrderStatusViewHolder) holder).orderStatusView.bindStatusText();
                        }
                    }

                    ((OrderStatusViewHolder) holder).orderStatusView.setTouchCallback(new LinkMovementHandler.OnLinkClickListener() {
                        @Override
                        public void onLinkClick() {
                            onOrderStatusClick();
                        }
                    });

                    ((OrderStatusViewHolder) holder).orderStatusView.setOnClickListener(new OrderStatusClickListener());
                } else if (holder instanceof UserInfoViewHolder) {
                    ((UserInfoViewHolder) holder).userInfoView.setOrderDetailUserInfoData(consigneeInfo);
                } else if (holder instanceof OrderInfoViewHolder) {
                    ((OrderInfoViewHolder) holder).orderInfoView.setOrderInfo(orderItem.sn, orderItem.orderTimeDisplay, orderItem.freeReturnDate);
                } else if (holder instanceof ProductDetailViewHolder) {
                    // Positions 0 to 2 are the fixed status, consignee and info rows, so products
                    // start at position 3. Position 3 maps to productItems[0] and position 4 to
                    // productItems[1]. The bounds check skips binding if the two lists ever
                    // disagree.
                    int index = position - 3;
                    if (index < productItems.size()) {
                        ((ProductDetailViewHolder) holder).productCountDetailView.clearTexts();
                        ((ProductDetailViewHolder) holder).productCountDetailView.setData(productItems.get(index));
                        ((ProductDetailViewHolder) holder).productCountDetailView.setOnClickListener(new ProductItemClickListener(index));
                    }
                } else if (holder instanceof ProductQuantityViewHolder) {
                    ((ProductQuantityViewHolder) holder).productQuantityView.setData(orderItem);
                } else if (holder instanceof OrderTotalViewHolder) {
                    ((OrderTotalViewHolder) holder).orderTotalView.bindPayment(orderItem.type == PaymentType.CREDIT ? orderItem.paymentDisplay : "", orderItem.totalAmount);
                } else if (holder instanceof ReceiptTypeViewHolder) {
                    ((ReceiptTypeViewHolder) holder).receiptTypeView.setData(orderItem.receiptType);
                    ((ReceiptTypeViewHolder) holder).receiptTypeView.setContent(orderItem.receiptContent);
                    ((ReceiptTypeViewHolder) holder).receiptTypeView.updateContentWidth();

                    // 能申請或下載發票才給點, 否則只顯示發票字樣
                    if (!orderItem.canShowInv && !orderItem.canDownloadInvoice && !orderItem.canDownloadDiscount) {
                        ((ReceiptTypeViewHolder) holder).receiptTypeView.setOnClickListener(null);
                        ((ReceiptTypeViewHolder) holder).receiptTypeView.hideArrow();
                    } else {
                        ((ReceiptTypeViewHolder) holder).receiptTypeView.setOnClickListener(new InvoiceClickListener());
                        ((ReceiptTypeViewHolder) holder).receiptTypeView.showArrow();
                    }
                }
            } catch (Exception e) {

            }
        }

        /*
         * 訂單狀態
         */
        public class OrderStatusViewHolder extends RecyclerView.ViewHolder {
            private OrderStatusLightView orderStatusView;

            public OrderStatusViewHolder(View itemView) {
                super(itemView);
                orderStatusView = itemView.findViewById(R.id.order_detail_order_status_view);
                // Swaps the inflated params for match-width, wrap-height params with a 10dp gap
                // below the status row.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, AppUtils.dpToPx(10f));
                orderStatusView.setLayoutParams(params);
            }
        }

        /*
         * 收件人資料
         */
        public class UserInfoViewHolder extends RecyclerView.ViewHolder {
            private NewConfirmUserInfoView userInfoView;

            public UserInfoViewHolder(View view) {
                super(view);
                userInfoView = view.findViewById(R.id.order_detail_confirm_user_info_view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, AppUtils.dpToPx(10f));
                userInfoView.setLayoutParams(params);
            }
        }

        /*
         * 訂單編號/訂單日期/退貨日期
         */
        public class OrderInfoViewHolder extends RecyclerView.ViewHolder {
            private NewOrderInfoView orderInfoView;

            public OrderInfoViewHolder(View view) {
                super(view);
                orderInfoView = view.findViewById(R.id.order_detail_order_info_view);
                orderInfoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /*
         * 產品明細
         */
        public class ProductDetailViewHolder extends RecyclerView.ViewHolder {
            private ProductCountDetailLightView productCountDetailView;

            public ProductDetailViewHolder(View view) {
                super(view);
                productCountDetailView = view.findViewById(R.id.order_detail_product_count_detail_view);
                productCountDetailView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /*
         * 共多少件
         */
        public class ProductQuantityViewHolder extends RecyclerView.ViewHolder {
            private ProductQuantityLightView productQuantityView;

            public ProductQuantityViewHolder(View view) {
                super(view);
                productQuantityView = view.findViewById(R.id.order_detail_product_quantity_view);
                productQuantityView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /*
         * 訂單金額
         */
        public class OrderTotalViewHolder extends RecyclerView.ViewHolder {
            private OrderTotalLightView orderTotalView;

            public OrderTotalViewHolder(View view) {
                super(view);
                orderTotalView = view.findViewById(R.id.order_detail_order_total_view);
                // The total row has a fixed 40dp height.
                orderTotalView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40f)));
            }
        }

        /*
         * 電子發票
         */
        public class ReceiptTypeViewHolder extends RecyclerView.ViewHolder {
            private ReceiptTypeView receiptTypeView;

            public ReceiptTypeViewHolder(View view) {
                super(view);
                receiptTypeView = view.findViewById(R.id.order_detail_receipt_type_view);
                // The receipt row has a fixed 50dp height with 10dp above and below.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50f));
                params.setMargins(0, AppUtils.dpToPx(10f), 0, AppUtils.dpToPx(10f));
                receiptTypeView.setLayoutParams(params);
            }
        }
    }

    /**
     * itemIndex indexes orderItem.details, which setData has already sorted, so it matches the
     * tapped product row. If the detail has a relatedProduct, that product's isEnabled and sn pick
     * the target; otherwise the detail's own fields do. A disabled target only shows the
     * discontinued toast.
     */
    private class ProductItemClickListener implements View.OnClickListener {
        private int itemIndex;

        public ProductItemClickListener(int index) {
            super();
            itemIndex = index;
        }

        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();

                if (orderItem.details.get(itemIndex).relatedProduct != null) {
                    if(orderItem.details.get(itemIndex).relatedProduct.isEnabled){
                        Navigator navigator = new Navigator();
                        navigator.openProductByTitleAndFlag(
                                getContext(),
                                orderItem.details.get(itemIndex),
                                orderItem.details.get(itemIndex).relatedProduct.sn,
                                ActionTypeEnum.ORDER_DETAIL.getValue(),
                                false);
                    }else {
                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    }
                } else {
                    if(orderItem.details.get(itemIndex).isEnabled){
                        Navigator navigator = new Navigator();
                        navigator.openProductByTitleAndFlag(
                                getContext(),
                                orderItem.details.get(itemIndex),
                                orderItem.details.get(itemIndex).sn,
                                ActionTypeEnum.ORDER_DETAIL.getValue(),
                                false);
                    }else {
                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    }
                }
            }
        }
    }

    /**
     * Orders details by the natural compareTo of sn. setData sorts orderItem.details with it, in
     * place, before it builds the product rows.
     */
    private class SerialNumberComparator implements Comparator<UserOrderDetailItem> {
        @Override
        public int compare(UserOrderDetailItem item1, UserOrderDetailItem item2) {
            return item1.sn.compareTo(item2.sn);
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    }

	/**
	 * Shows the blank-order image and the no_order_data text through updateMessage.
	 */
	public void showEmptyView(){
		updateMessage(R.color.gray_line, R.drawable.ic_blank_order, R.string.no_order_data);
	}

    /**
     * Runs first in initViews: it paints the whole layout gray and shows the empty message.
     */
    private void initEmptyState() {
	    setBackgroundColor(AppUtils.getColor(R.color.gray_line));
	    showEmptyView();
    }

    /**
     * Tab-bar height, pinned to the bottom, white, and GONE until setButton shows it. The
     * generated id is what addRecyclerView's ABOVE rule reads.
     */
    private void addButtonBar() {
        buttonBar = new RelativeLayout(getContext());
        buttonBar.setId(View.generateViewId());
        buttonBar.setBackgroundColor(AppUtils.getColor(R.color.white));
        buttonBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.main_tab_bar_height));
        params.addRule(ALIGN_PARENT_BOTTOM);
        buttonBar.setLayoutParams(params);
        addView(buttonBar);
    }

    /**
     * Every action button follows the same recipe: auto-sized text, rounded background, centered,
     * GONE at first, buttonWidth by buttonHeight dp, with a buttonMargin right margin that spaces
     * it from the button to its right. cancelContainer must already exist.
     */
    private void addCancelButton() {
        cancelButton = new ZalrirexTextView(getContext());
        cancelButton.setAutoSize(buttonTextSize);
        cancelButton.setTextColor(AppUtils.getColor(R.color.black));
        cancelButton.setText(AppUtils.getString(R.string.cancel_order));
        cancelButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(CENTER_VERTICAL);
        cancelButton.setLayoutParams(params);
        cancelContainer.addView(cancelButton);
    }

    /**
     * LEFT_OF reads reorderContainer's id here, so reorderContainer has to be created before this
     * container.
     */
    private void addCancelContainer() {
        cancelContainer = new RelativeLayout(getContext());
        cancelContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, reorderContainer.getId());
        params.addRule(CENTER_VERTICAL);
        cancelContainer.setLayoutParams(params);
        buttonBar.addView(cancelContainer);
    }

    /**
     * LEFT_OF winningInvoiceContainer, which must already exist when this runs.
     */
    private void addLogisticsContainer() {
        logisticsContainer = new RelativeLayout(getContext());
        logisticsContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, winningInvoiceContainer.getId());
        params.addRule(CENTER_VERTICAL);
        logisticsContainer.setLayoutParams(params);
        buttonBar.addView(logisticsContainer);
    }

    private void addCommentButton() {
        commentButton = new ZalrirexTextView(getContext());
        commentButton.setAutoSize(buttonTextSize);
        commentButton.setTextColor(AppUtils.getColor(R.color.black));
        commentButton.setText(AppUtils.getString(R.string.post_comment));
        commentButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        commentButton.setGravity(Gravity.CENTER);
        commentButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        commentButton.setLayoutParams(params);
        commentContainer.addView(commentButton);
    }

    private void addCommentContainer() {
        commentContainer = new RelativeLayout(getContext());
        commentContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, messageContainer.getId());
        params.addRule(CENTER_VERTICAL);
        commentContainer.setLayoutParams(params);
        buttonBar.addView(commentContainer);
    }
	// 更多選項的Button
    private void addMoreButtonContainer(){
	    // With no LEFT_OF or alignment rule, RelativeLayout places it at the bar's left edge at
	    // full bar height. Its listener anchors the popup to this container.
	    moreButtonContainer = new RelativeLayout(getContext());
	    moreButtonContainer.setId(View.generateViewId());
	    moreButtonContainer.setVisibility(View.GONE);
	    moreButtonContainer.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.dpToPx(60f), LayoutParams.MATCH_PARENT));
	    moreButtonContainer.setOnClickListener(new MorePopupClickListener(moreButtonContainer));
	    buttonBar.addView(moreButtonContainer);
    }
    /**
     * A 20dp icon, 20dp from the container's left and vertically centered. Its listener also
     * anchors to moreButtonContainer, so the popup lands in the same place whichever of the two is
     * tapped.
     */
    private void addMoreIcon(){
	    moreIcon = new ZalrirexImageView(getContext());
	    moreIcon.setId(View.generateViewId());
	    moreIcon.setBackgroundResource(R.drawable.ic_order_more);
	    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20f), AppUtils.dpToPx(20f));
	    iconParams.setMargins(AppUtils.dpToPx(20f), 0, 0, 0);
	    iconParams.addRule(CENTER_VERTICAL);
	    moreIcon.setLayoutParams(iconParams);
	    moreIcon.setOnClickListener(new MorePopupClickListener(moreButtonContainer));
	    moreButtonContainer.addView(moreIcon);
    }

    private void addMessageButton() {
        messageButton = new ZalrirexTextView(getContext());
        messageButton.setAutoSize(buttonTextSize);
        messageButton.setTextColor(AppUtils.getColor(R.color.black));
        messageButton.setText(AppUtils.getString(R.string.message));
        messageButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        messageButton.setGravity(Gravity.CENTER);
        messageButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        messageButton.setLayoutParams(params);
        messageContainer.addView(messageButton);
    }

    private void addMessageContainer() {
        messageContainer = new RelativeLayout(getContext());
        messageContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, paymentContainer.getId());
        params.addRule(CENTER_VERTICAL);
        messageContainer.setLayoutParams(params);
        buttonBar.addView(messageContainer);
    }

	/**
	 * Unlike the other buttons, it gets its text later in setButton and its listener here rather
	 * than in bindActionListeners; addContactContainer gives the container the same listener.
	 */
	private void addContactButton(){
		contactButton = new ZalrirexTextView(getContext());
		contactButton.setAutoSize(buttonTextSize);
		contactButton.setTextColor(AppUtils.getColor(R.color.black));
		contactButton.setBackgroundResource(R.drawable.design_action_circle_gray);
		contactButton.setGravity(Gravity.CENTER);
		contactButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
		params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		contactButton.setLayoutParams(params);
		contactButton.setOnClickListener(new OnlineServiceClickListener());
		contactContainer.addView(contactButton);
	}

    private void addContactContainer() {
        contactContainer = new RelativeLayout(getContext());
        contactContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LEFT_OF deleteContainer, which makes the contact container the leftmost link of the
        // button chain.
        params.addRule(LEFT_OF, deleteContainer.getId());
        params.addRule(CENTER_VERTICAL);
        contactContainer.setLayoutParams(params);
	    contactContainer.setOnClickListener(new OnlineServiceClickListener());
        buttonBar.addView(contactContainer);
    }

    private void addDeleteButton() {
        deleteButton = new ZalrirexTextView(getContext());
        deleteButton.setAutoSize(buttonTextSize);
        deleteButton.setTextColor(AppUtils.getColor(R.color.black));
        deleteButton.setText(AppUtils.getString(R.string.order_delete));
        deleteButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteButton.setLayoutParams(params);
        deleteContainer.addView(deleteButton);
    }

    private void addDeleteContainer() {
        deleteContainer = new RelativeLayout(getContext());
        deleteContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, returnContainer.getId());
        params.addRule(CENTER_VERTICAL);
        deleteContainer.setLayoutParams(params);
        buttonBar.addView(deleteContainer);
    }

    /**
     * A 1dp line with no placement rule, so it lies along the top edge of the bar.
     */
    private void addDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_white));
        divider.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1f)));
        buttonBar.addView(divider);
    }

    private void addLogisticsButton() {
        logisticsButton = new ZalrirexTextView(getContext());
        logisticsButton.setAutoSize(buttonTextSize);
        logisticsButton.setTextColor(AppUtils.getColor(R.color.black));
        logisticsButton.setText(AppUtils.getString(R.string.logistics_detail));
        logisticsButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        logisticsButton.setGravity(Gravity.CENTER);
        logisticsButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        logisticsButton.setLayoutParams(params);
        logisticsContainer.addView(logisticsButton);
    }

    /**
     * Red text and red background, unlike the gray buttons. Each countdown tick rewrites its text
     * with the remaining time appended.
     */
    private void addPaymentButton() {
        paymentButton = new ZalrirexTextView(getContext());
        paymentButton.setAutoSize(buttonTextSize);
        paymentButton.setTextColor(AppUtils.getColor(R.color.red));
        paymentButton.setText(AppUtils.getString(R.string.payment));
        paymentButton.setBackgroundResource(R.drawable.design_action_circle_red);
        paymentButton.setGravity(Gravity.CENTER);
        paymentButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        paymentButton.setLayoutParams(params);
        paymentContainer.addView(paymentButton);
    }

    private void addPaymentContainer() {
        paymentContainer = new RelativeLayout(getContext());
        paymentContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, buttonEndAnchor.getId());
        params.addRule(CENTER_VERTICAL);
        paymentContainer.setLayoutParams(params);
        buttonBar.addView(paymentContainer);
    }

    private void addReorderButton() {
        reorderButton = new ZalrirexTextView(getContext());
        reorderButton.setAutoSize(buttonTextSize);
        reorderButton.setTextColor(AppUtils.getColor(R.color.black));
        reorderButton.setText(AppUtils.getString(R.string.reorder));
        reorderButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        reorderButton.setGravity(Gravity.CENTER);
        reorderButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        reorderButton.setLayoutParams(params);
        reorderContainer.addView(reorderButton);
    }

    private void addReorderContainer() {
        reorderContainer = new RelativeLayout(getContext());
        reorderContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, commentContainer.getId());
        params.addRule(CENTER_VERTICAL);
        reorderContainer.setLayoutParams(params);
        buttonBar.addView(reorderContainer);
    }

    /**
     * Fills the space above buttonBar, so buttonBar must already have its id.
     */
    private void addRecyclerView() {
        detailRecyclerView = new ZalrirexRecyclerView(getContext());
        detailRecyclerView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, buttonBar.getId());
        detailRecyclerView.setLayoutParams(params);
        // Any down or move on the list closes the more popup. Returning false leaves the event to
        // the RecyclerView, so scrolling and taps still work.
        detailRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dismissMorePopup();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dismissMorePopup();
                        break;
                }

                return false;
            }
        });
        addView(detailRecyclerView);
    }

	private void addButtonEndAnchor() {
		buttonEndAnchor = new RelativeLayout(getContext());
		buttonEndAnchor.setId(View.generateViewId());

		// Width is margin_on_both_sides minus the buttonMargin that the rightmost visible button
		// already carries on its right, so that button's edge sits margin_on_both_sides from the
		// bar's edge. Example: with a 16dp side margin this anchor would be 4dp wide.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			AppUtils.getDimenPx(R.dimen.margin_on_both_sides)-AppUtils.dpToPx(buttonMargin),
			ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonEndAnchor.setLayoutParams(params);

		buttonBar.addView(buttonEndAnchor);
	}

	/**
	 * Red like payment; its click opens the receipt info page through InvoiceClickListener, the
	 * same listener the receipt row uses.
	 */
	private void addWinningInvoiceButton() {
        winningInvoiceButton = new ZalrirexTextView(getContext());
        winningInvoiceButton.setAutoSize(buttonTextSize);
        winningInvoiceButton.setTextColor(AppUtils.getColor(R.color.red));
        winningInvoiceButton.setText(AppUtils.getString(R.string.winning_receipt));
        winningInvoiceButton.setBackgroundResource(R.drawable.design_action_circle_red);
        winningInvoiceButton.setGravity(Gravity.CENTER);
        winningInvoiceButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(CENTER_VERTICAL);
        winningInvoiceButton.setLayoutParams(params);
        winningInvoiceContainer.addView(winningInvoiceButton);
    }

    private void addWinningInvoiceContainer() {
        winningInvoiceContainer = new RelativeLayout(getContext());
        winningInvoiceContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, cancelContainer.getId());
        params.addRule(CENTER_VERTICAL);
        winningInvoiceContainer.setLayoutParams(params);
        buttonBar.addView(winningInvoiceContainer);
    }

    private void addReturnButton() {
        returnButton = new ZalrirexTextView(getContext());
        returnButton.setAutoSize(buttonTextSize);
        returnButton.setTextColor(AppUtils.getColor(R.color.black));
        returnButton.setText(AppUtils.getString(R.string.return_application));
        returnButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        returnButton.setGravity(Gravity.CENTER);
        returnButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(CENTER_VERTICAL);
        returnButton.setLayoutParams(params);
        returnContainer.addView(returnButton);
    }

    private void addReturnContainer() {
        returnContainer = new RelativeLayout(getContext());
        returnContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, returnDetailContainer.getId());
        params.addRule(CENTER_VERTICAL);
        returnContainer.setLayoutParams(params);
        buttonBar.addView(returnContainer);
    }

    private void addReturnDetailButton() {
        returnDetailButton = new ZalrirexTextView(getContext());
        returnDetailButton.setAutoSize(buttonTextSize);
        returnDetailButton.setTextColor(AppUtils.getColor(R.color.black));
        returnDetailButton.setText(AppUtils.getString(R.string.returns));
        returnDetailButton.setBackgroundResource(R.drawable.design_action_circle_gray);
        returnDetailButton.setGravity(Gravity.CENTER);
        returnDetailButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth), AppUtils.dpToPx(buttonHeight));
        params.setMargins(0, 0, AppUtils.dpToPx(buttonMargin), 0);
        params.addRule(CENTER_VERTICAL);
        returnDetailButton.setLayoutParams(params);
        returnDetailContainer.addView(returnDetailButton);
    }

    private void addReturnDetailContainer() {
        returnDetailContainer = new RelativeLayout(getContext());
        returnDetailContainer.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(LEFT_OF, logisticsContainer.getId());
        params.addRule(CENTER_VERTICAL);
        returnDetailContainer.setLayoutParams(params);
        buttonBar.addView(returnDetailContainer);
    }

	/**
	 * Zeroes remainingMillis before cancelling, so a row bound afterwards shows the plain status
	 * and not an old countdown.
	 */
	private void cancelTimer(){
		remainingMillis = 0;
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a countdown stopped by onDetachedFromWindow starts again, less the time away.
        if (remainingMillis > 0 && detachedAt > 0) {
            // Example: with 60000 ms left and 20000 ms detached, it restarts at 40000 ms. If the
            // time away exceeds what was left, the value is negative and the CountDownTimer
            // finishes at once.
            setTimeRemaining(remainingMillis - (SystemClock.elapsedRealtime() - detachedAt));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels without clearing remainingMillis, keeping the value onAttachedToWindow needs to
        // resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        detachedAt = SystemClock.elapsedRealtime();
        super.onDetachedFromWindow();
    }

    /**
     * Replaces any running timer with one that ticks every 1000 ms for time ms. Each tick stores
     * the time left and rewrites the status row and the payment button. On finish it zeroes
     * remainingMillis, restores the plain status text, hides payment and rebinds every row, so the
     * status row drops its countdown.
     */
    private void setTimeRemaining(long time) {
        cancelTimer();
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;

                setOrderStatusTimeTick(AppUtils.formatDuration(millisUntilFinished));
                // Example: with 65000 ms left, the button reads the payment string, a space, then
                // AppUtils.formatDuration(65000).
                paymentButton.setText(AppUtils.getString(R.string.payment) + " " + AppUtils.formatDuration(millisUntilFinished));
            }

            public void onFinish() {
                remainingMillis = 0L;
                stopStatusTimer();

                setPaymentVisible(false);

                if(detailAdapter != null){
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }.start();
    }

    /**
     * Shows a loading dialog and asks OrderCancelApi to cancel. On success it toasts and refetches
     * the order, so setData redraws rows and buttons from the new state; on failure only the
     * dialog closes.
     */
    private void cancelOrder(String orderSn) {
        LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(getContext());

        new OrderCancelApi().cancelOrder(orderSn, false, new ApiCallback<Object>() {
            public void onSuccess(Object objects) {
                if(loadingDialog != null) loadingDialog.dismiss();
                ToastHelper.show(AppUtils.getString(R.string.order_cancel_already));

                reloadOrder(orderSn);
            }

            public void onFailure(String message) {
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Updates the status row in place without rebinding. The holder at position 0 is null while
     * that row is off screen, and the instanceof check then skips it; exceptions are swallowed.
     */
    private void setOrderStatusTimeTick(String time) {
        try {
            if (detailRecyclerView != null && detailAdapter.getItemCount() != 0) {
                RecyclerView.ViewHolder holder = this.detailRecyclerView.findViewHolderForAdapterPosition(0);
                if (holder instanceof OrderDetailAdapter.OrderStatusViewHolder) {
                    ((OrderDetailAdapter.OrderStatusViewHolder) holder).orderStatusView.setTimeTick(time);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same lookup as setOrderStatusTimeTick, but it swaps the countdown for the plain status text.
     */
    private void stopStatusTimer() {
        try {
            if (detailRecyclerView != null && detailAdapter.getItemCount() != 0) {
                RecyclerView.ViewHolder holder = this.detailRecyclerView.findViewHolderForAdapterPosition(0);
                if (holder instanceof OrderDetailAdapter.OrderStatusViewHolder) {
                    ((OrderDetailAdapter.OrderStatusViewHolder) holder).orderStatusView.bindStatusText();
                }
            }
        } catch (Exception e) {
        }

    }

    private void downloadInvoice(){
        // Without storage permission the dialog is not shown. The request uses
        // permissionRequestCode, the value returned by getPermissionRequest.
        if (!this.fileDownloader.hasStoragePermission(this.getContext())) {
            this.fileDownloader.requestStoragePermission(this.getContext(), permissionRequestCode);
        } else {
            this.showDownloadDialog();
        }
    }

    /**
     * Entry point for a fetched order, and the first call builds all views. A null order, or one
     * without details, hides the list and the bar and shows the loading container, keeping the
     * previous orderItem. Otherwise it copies the flags, fills consigneeInfo, sets buttons and
     * listeners, rebuilds viewTypes and productItems, and refreshes the adapter. Exceptions are
     * caught and ignored, so a throw stops the update at that step.
     */
    public void setData(UserOrderItem orderItem) {
        try {
            if (!initialized) {
                initialized = true;
                initViews();
            }

            if (orderItem == null || orderItem.details == null || orderItem.details.size() == 0) {
                detailRecyclerView.setVisibility(View.GONE);
                buttonBar.setVisibility(View.GONE);
                showLoadingContainer();
                return;
            }

            orderSn = orderItem.sn;
            canApplyInvoice = orderItem.canApplyInv;
            hasAppliedInvoice = orderItem.hasApplyInv;
            canDownloadInvoice = orderItem.canDownloadInvoice;
            canDownloadDiscount = orderItem.canDownloadDiscount;
            orderToken = orderItem.token;
            // Both lists are cleared before refilling, so repeated calls, such as the reload after
            // a cancel, replace rows instead of adding to them.
            productItems.clear();
            viewTypes.clear();
            this.orderItem = orderItem;

            // Consignee
            this.consigneeInfo.phone = orderItem.consigneePhone;
            this.consigneeInfo.name = orderItem.consigneeName;
            this.consigneeInfo.address = orderItem.consigneeAddr;

            this.consigneeInfo.delivery = orderItem.delivery;
            this.consigneeInfo.storeName = orderItem.consigneeStoreName;
            this.consigneeInfo.storeAddr = orderItem.consigneeStoreAddr;
            this.consigneeInfo.deliveryIcon = orderItem.deliveryIcon;

            // setButton runs while viewTypes is still empty. A remaining time of zero or less
            // makes the new timer finish at once and notify the adapter then, and the notify at
            // the end of this method redraws with the full list.
            setButton(orderItem);
            bindActionListeners();

            // OrderStatus
            viewTypes.add(0);

            // UserInfo
            viewTypes.add(1);

            // OrderInfo
            viewTypes.add(2);

            // Sorts the caller's list in place; the product rows and ProductItemClickListener's
            // indexes both rely on this sorted order.
            Collections.sort(orderItem.details, new SerialNumberComparator());
            // Product
            for (int i = 0; i < orderItem.details.size(); i++) {
                viewTypes.add(3);
                // for product detail
                ShoppingCartListDetailItem productItem = new ShoppingCartListDetailItem();
                productItem.sn = orderItem.details.get(i).sn;
                productItem.image = orderItem.details.get(i).image;
                productItem.name = orderItem.details.get(i).name;
                productItem.calculatePrice = orderItem.details.get(i).price;
                productItem.count = orderItem.details.get(i).quantity;
                productItem.originPrice = orderItem.details.get(i).originalPrice;
                productItem.detailImage = orderItem.details.get(i).firstImage;

                // eventName is copied only for discounted lines, where price is below
                // originalPrice, for example 80 against 100. At equal prices it stays unset.
                if (orderItem.details.get(i).price < orderItem.details.get(i).originalPrice) {
                    productItem.eventName = orderItem.details.get(i).eventName;
                    productItem.originPrice = orderItem.details.get(i).originalPrice;
                }

                // color && size
                productItem.color = orderItem.details.get(i).color;
                productItem.size = orderItem.details.get(i).size;
                productItems.add(productItem);
            }

            // ProductQuantity
            viewTypes.add(4);

            // OrderTotal
            viewTypes.add(5);

            // ReceiptType
            if (this.orderItem.type != PaymentType.OVERSEAS) {
                viewTypes.add(6);
            }
            removeProgressBar();

            if (this.detailAdapter != null) {
                this.detailAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sets each action button from the order's flags and starts the payment countdown.
     * remainingTime is in seconds, so 90 becomes a 90000 ms timer; payment shows only while that
     * value is positive, the order is enabled and AppUtils.isLineInstalled() is true.
     */
    private void setButton(UserOrderItem orderItem){
        try {
            setTimeRemaining(orderItem.remainingTime*1000);

            // Payment
            setPaymentVisible(
                (AppUtils.isLineInstalled()
                && orderItem.remainingTime > 0
                && orderItem.isEnabled));

            // Message
            setMessageVisible(orderItem.canShowMsg && orderItem.canRebuy);
            // Cancel
            setCancelOrderVisible(orderItem.canCancel);

            // Worked case for comment: canComment true with canReturn true gives false, because
            // return, return tracking and a shown winning invoice each hide the comment button.
            // completeComment alone, with none of those three, gives true and the text becomes
            // comment_review.
            boolean isShownWin = orderItem.isWinningInvoiceShown();
            boolean canComment = ((orderItem.canComment || orderItem.completeComment)
                    && (!orderItem.canReturn && !orderItem.canReturnTracking && !isShownWin));

            // Winning Invoice
            setWinningInvoiceVisible(isShownWin);
            // Comment
            setCommentText(orderItem.completeComment);
            setCommentVisible(canComment);

            // Return
            setReturnVisible(orderItem.canReturn);
            // ReturnDetail
            setReturnDetailVisible(orderItem.canReturnTracking);
            // Delete
            setOrderDeleteShow(orderItem.canDelete);
            // ReOrder
            setReOrderVisible(orderItem.canRebuy);
            // Contact(Customer service)
            contactButton.setVisibility(View.VISIBLE);
            // The contact button is always shown; canOnlineIM only picks its label.
            contactButton.setText(AppUtils.getString(orderItem.canOnlineIM ? R.string.online_service_btn : R.string.contact_service));
            // Logistics
            boolean creditUnauthorized = (orderItem.type == PaymentType.CREDIT && orderItem.status == OrderListStatus.未完成授權.getValue()); // 刷卡未完成授權狀態下不顯示物流
            // Hidden for a credit order that is still unauthorized, and hidden when return
            // tracking and the winning-invoice button both apply; otherwise canTracking decides.
            setLogisticsDetailVisible(creditUnauthorized ? false : (orderItem.canReturnTracking && isShownWin) ? false : orderItem.canTracking);
            // The more button appears if any popup action applies, and only then is the popup
            // rebound to this order and its four listeners replaced.
            if (!orderItem.canRateOrReturn() && !orderItem.canTrackReturn() && !orderItem.canShowMessage() && !orderItem.hasDownloadable()) {
                moreButtonContainer.setVisibility(View.GONE);
            } else {
                moreButtonContainer.setVisibility(View.VISIBLE);
                morePopupWindow.bind(orderItem);
                morePopupWindow.setCommentClickListener(new CommentClickListener());
                morePopupWindow.setInvoiceClickListener(new DownloadInvoiceClickListener());
                morePopupWindow.setMessageClickListener(new MessageClickListener());
                morePopupWindow.setLogisticsClickListener(new LogisticsDetailClickListener());
            }
            // Reached only if nothing above threw, so an exception leaves the bar in its previous
            // visibility.
            buttonBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * Returns the order's serviceNumber, or an empty string before any order is set.
     */
    public String getNumber() {
        return this.orderItem != null ? this.orderItem.serviceNumber : "";
    }

    public int getPermissionRequest() {
        return this.permissionRequestCode;
    }

    /**
     * Each listener setter puts the same listener on the container and its button, so the whole
     * container area reacts.
     */
    public void setCancelOrderTextViewOnClickListener(View.OnClickListener listener) {
        this.cancelContainer.setOnClickListener(listener);
        this.cancelButton.setOnClickListener(listener);
    }

    /**
     * Each visibility setter changes only the button. Its WRAP_CONTENT container shrinks to
     * nothing when the button is GONE, so the buttons to its left slide right.
     */
    public void setCancelOrderVisible(boolean flag) {
        if (flag) {
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            this.cancelButton.setVisibility(View.GONE);
        }

    }

    public void setCommentText(boolean completeComment) {
        int resId = completeComment ? R.string.comment_review : R.string.post_comment;
        this.commentButton.setText(resId);
    }

    public void setCommentTextViewOnClickListener(View.OnClickListener listener) {
        this.commentContainer.setOnClickListener(listener);
        this.commentButton.setOnClickListener(listener);
    }

    public void setCommentVisible(boolean flag) {
        if (flag) {
            this.commentButton.setVisibility(View.VISIBLE);
        } else {
            this.commentButton.setVisibility(View.GONE);
        }

    }

    public void setLogisticsDetailTextViewOnClickListener(View.OnClickListener listener) {
        this.logisticsContainer.setOnClickListener(listener);
        this.logisticsButton.setOnClickListener(listener);
    }

    public void setLogisticsDetailVisible(boolean flag) {
        if (flag) {
            this.logisticsButton.setVisibility(View.VISIBLE);
        } else {
            this.logisticsButton.setVisibility(View.GONE);
        }

    }

    public void setMessageOnClickListener(View.OnClickListener listener) {
        this.messageContainer.setOnClickListener(listener);
        this.messageButton.setOnClickListener(listener);
    }

    public void setMessageVisible(boolean flag) {
        if (flag) {
            this.messageButton.setVisibility(View.VISIBLE);
        } else {
            this.messageButton.setVisibility(View.GONE);
        }

    }

    public void setOrderDeleteOnClickListener(View.OnClickListener listener) {
        this.deleteContainer.setOnClickListener(listener);
        this.deleteButton.setOnClickListener(listener);
    }

    public void setOrderDeleteShow(boolean flag) {
        if (flag) {
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.deleteButton.setVisibility(View.GONE);
        }

    }

    public void setPaymentTextViewOnClickListener(View.OnClickListener listener) {
        this.paymentContainer.setOnClickListener(listener);
        this.paymentButton.setOnClickListener(listener);
    }

    public void setPaymentVisible(boolean flag) {
        if (flag) {
            this.paymentButton.setVisibility(View.VISIBLE);
        } else {
            this.paymentButton.setVisibility(View.GONE);
        }

    }

    public void setReOrderOnClickListener(View.OnClickListener listener) {
        this.reorderContainer.setOnClickListener(listener);
        this.reorderButton.setOnClickListener(listener);
    }

    public void setReOrderVisible(boolean flag) {
        if (flag) {
            this.reorderButton.setVisibility(View.VISIBLE);
        } else {
            this.reorderButton.setVisibility(View.GONE);
        }

    }

    public void setReturnDetailTextViewOnClickListener(View.OnClickListener listener) {
        this.returnDetailContainer.setOnClickListener(listener);
        this.returnDetailButton.setOnClickListener(listener);
    }

    public void setReturnDetailVisible(boolean flag) {
        if (flag) {
            this.returnDetailButton.setVisibility(View.VISIBLE);
        } else {
            this.returnDetailButton.setVisibility(View.GONE);
        }

    }

    public void setReturnTextViewOnClickListener(View.OnClickListener listener) {
        this.returnContainer.setOnClickListener(listener);
        this.returnButton.setOnClickListener(listener);
    }

    public void setReturnVisible(boolean flag) {
        if (flag) {
            this.returnButton.setVisibility(View.VISIBLE);
        } else {
            this.returnButton.setVisibility(View.GONE);
        }

    }

    public void setWinningInvoiceTextViewOnClickListener(View.OnClickListener listener) {
        this.winningInvoiceContainer.setOnClickListener(listener);
        this.winningInvoiceButton.setOnClickListener(listener);
    }

    public void setWinningInvoiceVisible(boolean flag) {
        if (flag) {
            this.winningInvoiceButton.setVisibility(View.VISIBLE);
        } else {
            this.winningInvoiceButton.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when orderStatus is null, when payment is pending, and for the three cancelled
     * statuses. The three refund statuses open refund tracking; every other status opens logistics
     * detail.
     */
    private void onOrderStatusClick() {
        if (orderItem.orderStatus != null) {
            dismissMorePopup();

            if (orderItem.orderStatus.status != OrderStatusCode.待付款.getValue() &&
                    orderItem.orderStatus.status != OrderStatusCode.已取消訂單.getValue() &&
                    orderItem.orderStatus.status != OrderStatusCode.未領取消訂單.getValue() &&
                    orderItem.orderStatus.status != OrderStatusCode.未完成付款取消訂單.getValue()) {
                if (orderItem.orderStatus.status == OrderStatusCode.訂單已取消申請退款.getValue() || orderItem.orderStatus.status == OrderStatusCode.訂單已取消退款處理中.getValue() || orderItem.orderStatus.status == OrderStatusCode.退款完成.getValue()) {
                    (new Navigator()).openPageWithText(getContext(), PageType.ORDER_REFUNDTRACKING, orderSn);
                } else {
                    (new Navigator()).openPageWithText(getContext(), PageType.LOGISTICS_DETAIL, orderSn);
                }
            }
        }

    }

    /**
     * Fetches a LINE Pay URL for this order and opens its app field with an ACTION_VIEW intent. A
     * failed request shows the server message, and an exception from parsing or starting the
     * activity is swallowed.
     */
    private void payWithLinePay(){
        (new LinePayApi()).getPaymentUrl(orderItem.sn, new ApiCallback<LINEPayPaymentUrl>() {
            public void onFailure(String message) {
                try {
                    ToastHelper.showError(message);
                } catch (Exception e) {
                }
            }

            public void onSuccess(LINEPayPaymentUrl linePayPaymentUrl) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linePayPaymentUrl.app));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Refetches the order and hands it to setData; a failed fetch leaves the screen as it was.
     */
    private void reloadOrder(String orderSn){
        (new OrderApi()).getOrderDetail(orderSn, new ApiCallback<UserOrderItem>() {
            public void onFailure(String message) {
            }

            public void onSuccess(UserOrderItem orderItem) {
                setData(orderItem);
            }
        });
    }
    /**
     * Order matters: the bar comes before its children, and each container comes after the one its
     * LEFT_OF rule names, since that id is read when the rule is added. The chain, right to left,
     * is end anchor, payment, message, comment, reorder, cancel, winning invoice, logistics,
     * return detail, return, delete, contact. The RecyclerView comes last because it goes ABOVE
     * the bar.
     */
    private void initViews(){
        initEmptyState();
        addButtonBar();
        addDivider();
        addButtonEndAnchor();
        addPaymentContainer();
        addPaymentButton();
        addMessageContainer();
        addMessageButton();
        addCommentContainer();
        addCommentButton();
        addReorderContainer();
        addReorderButton();
        addCancelContainer();
        addCancelButton();
        addWinningInvoiceContainer();
        addWinningInvoiceButton();
        addLogisticsContainer();
        addLogisticsButton();
        addReturnDetailContainer();
        addReturnDetailButton();
        addReturnContainer();
        addReturnButton();
        addDeleteContainer();
        addDeleteButton();
        addContactContainer();
        addContactButton();
        addMoreButtonContainer();
	    addMoreIcon();
        addRecyclerView();
        initRecyclerAdapter();
    }
	/**
	 * The null check stops a second call from replacing the adapter and layout manager.
	 */
	private void initRecyclerAdapter(){
		if(detailAdapter == null){
			detailAdapter = new OrderDetailAdapter();
			detailAdapter.setHasStableIds(true);
			layoutManager = new ZalrirexLinearLayoutManager(getContext());
			detailRecyclerView.setLayoutManager(layoutManager);
			detailRecyclerView.setAdapter(detailAdapter);
		}
	}

    /**
     * Creates fresh listeners on every setData, including a new OrderDeleteClickListener whose
     * deleting flag starts false. The contact button is wired in addContactButton instead.
     */
    private void bindActionListeners() {
        setPaymentTextViewOnClickListener(new PaymentClickListener());
        setCancelOrderTextViewOnClickListener(new CancelOrderClickListener());
        setReOrderOnClickListener(new ReOrderClickListener());
        setReturnTextViewOnClickListener(new ReturnClickListener());
        setCommentTextViewOnClickListener(new CommentClickListener());
        setWinningInvoiceTextViewOnClickListener(new InvoiceClickListener());
        setLogisticsDetailTextViewOnClickListener(new LogisticsDetailClickListener());
        setReturnDetailTextViewOnClickListener(new ReturnDetailClickListener());
        setOrderDeleteOnClickListener(new OrderDeleteClickListener());
        setMessageOnClickListener(new MessageClickListener());
    }

    /**
     * Opens a reason dialog; only a confirming choice, isCancel true, calls cancelOrder with the
     * current orderSn.
     */
    private class CancelOrderClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                // show dialog
                cancelReasonDialog = new CancelOrderDialog(getContext(), R.style.FullHeightDialog);
                cancelReasonDialog.showDialog(getContext());

                cancelReasonDialog.setCancelListener(new CancelOrderDialog.CancelListener() {
                    @Override
                    public void onChoice(boolean isCancel) {
                        if (isCancel) {
                            cancelOrder(orderSn);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the reorder flow: shows a loading dialog, gives the message dialog its confirm text,
     * and calls reorder with false. ReOrderCallback then opens the cart or asks the user. The
     * layout field lets that callback and its listeners, which are separate classes, reach the
     * context and orderItem.
     */
    class ReOrderClickListener implements View.OnClickListener {
        final OrderDetailLayout layout = OrderDetailLayout.this;

        private ReOrderClickListener() {}

        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                OrderApi orderApi = new OrderApi();
                dismissMorePopup();
                loadingDialog.showIfActivityAlive(getContext());
                messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));
                orderApi.reorder(orderItem.sn, false, new ReOrderCallback(this, loadingDialog, messageDialog, orderApi));
            }
        }
    }

    private class PaymentClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                payWithLinePay();
            }
        }
    }

    private class CommentClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                (new Navigator()).openPageWithText(getContext(), PageType.ORDER_COMMENT, orderSn);
            }
        }
    }

    /**
     * Shared by the winning-invoice button and the receipt row; it passes the invoice flags and
     * token captured in setData.
     */
    private class InvoiceClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                (new Navigator()).openReceiptInfo(getContext(), orderSn, hasAppliedInvoice, canApplyInvoice, canDownloadInvoice, canDownloadDiscount, orderToken);
            }
        }
    }

    private class LogisticsDetailClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                (new Navigator()).openPageWithText(getContext(), PageType.LOGISTICS_DETAIL, orderSn);
            }
        }
    }
    private class ReturnDetailClickListener implements View.OnClickListener{
        public void onClick(View v){
            if(ClickThrottle.allowSlowClick()){
	            dismissMorePopup();
                (new Navigator()).openPageWithText(getContext(), PageType.RETURN_DETAIL, orderSn);
            }
        }
    }

    private class ReturnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
	            dismissMorePopup();
                (new Navigator()).openPageWithTwoStrings(getContext(), PageType.RETURN, orderSn, "0");
            }
        }
    }

    /**
     * deleting blocks a second confirm tap from sending another delete while one is in flight, and
     * both outcomes reset it. A successful delete finishes the hosting activity through
     * ZalrirexApplication.finishActivity.
     */
    private class OrderDeleteClickListener implements View.OnClickListener {
        boolean deleting = false;

        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                final MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                messageDialog.setCancelText(AppUtils.getString(R.string.no));
                messageDialog.setConfirmText(AppUtils.getString(R.string.delete_order));
                messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.make_sure_delete_order));
                messageDialog.show();
                messageDialog.setCancelListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (messageDialog != null) {
                            messageDialog.dismiss();
                        }

                    }
                });
                messageDialog.setConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!deleting) {
                            deleting = true;
                            if (messageDialog != null) {
                                messageDialog.dismiss();
                            }

                            final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                            loadingDialog.showIfActivityAlive(getContext());
                            (new OrderDeleteApi()).deleteOrder(orderSn, false, new ApiCallback<Object>() {
                                public void onSuccess(Object objects) {
                                    try {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }

                                        deleting = false;
                                        ToastHelper.show(AppUtils.getString(R.string.order_delete_already));
                                        ZalrirexApplication.finishActivity(getContext());
                                    } catch (Exception e) {
                                    }

                                }

                                public void onFailure(String message) {
                                    try {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }

                                        deleting = false;
                                        ToastHelper.show(AppUtils.getString(R.string.order_delete_fail));
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }

                    }
                });
            }
        }
    }

    private class OrderStatusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                onOrderStatusClick();
            }

        }
    }

    private class MessageClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                (new Navigator()).openPageWithText(getContext(), PageType.MESSAGE, orderSn);
            }
        }
    }
    /**
     * Toggles the popup. Below Android N it calls showAsDropDown with offsets of the anchor's x
     * plus 12dp and its y minus 15dp. From N on it takes the anchor's screen position and sets the
     * popup's top to anchor top minus popup height plus 15dp, shifted 12dp right. Example: an
     * anchor at screen y 1800 and a 300px popup give a top of 1500 plus 15dp.
     */
    private class MorePopupClickListener implements View.OnClickListener {
	    View anchorView;
        public void onClick(View v) {
	        if(morePopupWindow.isShowing()){
                dismissMorePopup();
            }else {
		        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			        morePopupWindow.showAsDropDown(anchorView, (int)(anchorView.getX()+ AppUtils.dpToPx(12f)), (int) anchorView.getY() - AppUtils.dpToPx(15f));
		        }else {
			        int[] location = new int[2];
			        anchorView.getLocationOnScreen(location);
			        morePopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]+AppUtils.dpToPx(12f), location[1]-morePopupWindow.getHeight()+AppUtils.dpToPx(15f));
		        }
            }
        }
        private MorePopupClickListener(View view){
            anchorView = view;
        }
    }

    /**
     * Discount takes priority: if both flags are true, downloadType becomes 0; if neither is, the
     * tap does nothing beyond closing the popup.
     */
    private class DownloadInvoiceClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                if (orderItem.canDownloadDiscount) {
                    downloadType = 0;
                    downloadInvoice();
                } else if (orderItem.canDownloadInvoice) {
                    downloadType = 1;
                    downloadInvoice();
                }

            }
        }
    }

    /**
     * The same storage check that downloadInvoice makes before it shows the download dialog.
     */
    public boolean hasFilePermission() {
        return this.fileDownloader.hasStoragePermission(this.getContext());
    }

    /**
     * Builds a tel: URI from number and places the call only when CALL_PHONE is already granted;
     * otherwise it returns without asking for the permission.
     */
    public void callPhone(String number) {
        Intent intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + number));
        if (hasCallPermission()) {
            this.getContext().startActivity(intent);
        }

    }
    private class OnlineServiceClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                dismissMorePopup();
                (new Navigator()).openOrderService(getContext(), orderSn);
            }
        }
    }
	/**
	 * Does nothing when the popup is not showing; most actions call it before they navigate.
	 */
	public void dismissMorePopup(){
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
	}
    private boolean hasCallPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this.getContext(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the layout, and
     * savePdf's callback posts here so the toast shows on that thread. what 0 means saved; any
     * other value means failed.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastHelper.show(AppUtils.getString(msg.what == 0 ? R.string.download_success : R.string.download_fail));
        }
    };

    /**
     * Asks for confirmation, with orderSn in the message. On yes, downloadType picks the discount
     * (0) or invoice (1) request, fileDownloader saves the body as a PDF, and the result goes to
     * downloadHandler. A failed request toasts download_fail from the API callback itself.
     */
    public void showDownloadDialog() {
        final MessageDialog dialog = new MessageDialog(this.getContext(), R.style.FullHeightDialog);
        dialog.setCancelText(AppUtils.getString(R.string.no));
        dialog.setConfirmText(AppUtils.getString(R.string.yes));
        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), String.format(AppUtils.getString(R.string.download_remind), this.orderSn));
        dialog.show();
        dialog.setCancelListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                switch(downloadType) {
                    case 0:
                        (new InvoiceApi()).downloadDiscount(orderSn, new ApiCallback<okhttp3.ResponseBody>() {
                            public void onFailure(String message) {
                                ToastHelper.show(AppUtils.getString(R.string.download_fail));
                            }

                            public void onSuccess(okhttp3.ResponseBody response) {
                                fileDownloader.savePdf(getContext(), orderSn, response, new MediaDownloader.SaveCallback() {
                                    public void onResult(boolean isSuccessful, Object result) {
                                        Message msg = new Message();
                                        msg.what = isSuccessful ? 0 : 1;
                                        downloadHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                        break;
                    case 1:
                        (new InvoiceApi()).downloadInvoice(orderSn, new ApiCallback<okhttp3.ResponseBody>() {
                            public void onFailure(String message) {
                                ToastHelper.show(AppUtils.getString(R.string.download_fail));
                            }

                            public void onSuccess(okhttp3.ResponseBody response) {
                                fileDownloader.savePdf(getContext(), orderSn, response, new MediaDownloader.SaveCallback() {
                                    public void onResult(boolean isSuccessful, Object result) {
                                        Message msg = new Message();
                                        msg.what = isSuccessful ? 0 : 1;
                                        downloadHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                }

            }
        });
    }
}
