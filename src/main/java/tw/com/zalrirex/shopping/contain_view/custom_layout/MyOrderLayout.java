/*
 * Shows the member's orders as swipeable tabs. loadOrders builds the tab strip, divider, bulletin
 * and pager as child views, opens one tab for each known filter key in the response, and gives
 * each tab an inflated page with its own refresh controller, recycler view and OrderListAdapter.
 * The per-tab lists in orderLists share their index with tabTitles, adapters, recyclerViews,
 * refreshHelpers and pageViews. currentIndex, kept in step by the pager, picks which list the row
 * click listeners read. showOrders refills those lists after a cancel, delete or reload without
 * rebuilding any views, so loadOrders must run first; a one-second handler tick counts
 * elapsedSeconds for the row binds, and release stops the tick and tears the views down.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import config.DisplayConfig;

import callback.ApiCallback;

import app.dialog.CancelOrderDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;



import app.navigation.ClickThrottle;
import app.navigation.Navigator;



import okhttp3.ResponseBody;

import app.order.view.BulletinView;
import app.order.view.OrderMorePopup;

import api.InvoiceApi;
import api.LinePayApi;
import api.OrderApi;
import api.OrderCancelApi;
import api.OrderDeleteApi;


import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LINEPayPaymentUrl;
import tw.com.zalrirex.shopping.api.model.MemberOrders;
import tw.com.zalrirex.shopping.api.model.UserOrderListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.MyOrderListView;
import tw.com.zalrirex.shopping.enum_package.OrderFilter;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.MediaDownloader;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import app.ui.view.SpeedViewPager;
import app.ui.view.SwipeRefreshController;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class MyOrderLayout extends ZalrirexLoadingLayout {
    /**
     * Seconds since the orders were last loaded or refreshed. It is static, so every instance of
     * this layout shares it. loadOrders and showOrders reset it to 0, tickRunnable adds one each
     * second, and onBindViewHolder passes the current value to every row it binds.
     */
    private static int elapsedSeconds;
    /**
     * dismissPopup closes it on page scrolls, on row touches and before most row actions.
     */
    private OrderMorePopup popupWindow = new OrderMorePopup(getContext());
    /**
     * Saves downloaded PDF bodies and answers the storage permission check in canAccessFiles.
     */
    private MediaDownloader fileSaver = new MediaDownloader();
    private ArrayList<OrderListAdapter> adapters = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Tab titles in display order. The index of a title here is also the index of its list in
     * orderLists and of its adapter, recycler view, refresh controller and page view, so all six
     * lists must grow together.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * One order list per tab, rebuilt on each load or refresh. A tab with no orders holds a single
     * blank UserOrderListItem, so its adapter has one row on which to draw the no-order message.
     */
    private ArrayList<ArrayList<UserOrderListItem>> orderLists = new ArrayList<>();
    private ArrayList<ZalrirexRecyclerView> recyclerViews = new ArrayList<>();
    private ArrayList<SwipeRefreshController> refreshHelpers = new ArrayList<>();
    private SpeedViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private MagicIndicator tabBar;
    private RelativeLayout divider;
    private BulletinView bulletinView;
    /**
     * Selected tab. Every row listener reads orderLists.get(currentIndex).get(position) at click
     * time, so this must match the page the user is looking at.
     */
    private int currentIndex;
    /**
     * Selects the download request in showDownloadDialog: 0 fetches the discount PDF and 1 fetches
     * the invoice PDF.
     */
    private int downloadType = 0;
    /**
     * Order number placed in the download prompt and sent with the download request.
     */
    private String orderSn;
    /**
     * Set by loadOrders before its null check, so it turns true even when the response was null.
     */
    private boolean dataLoaded = false;
    /**
     * Once true, rows leaving the recycler views release their timers; see createRecyclerView.
     */
    private boolean released = false;
    /**
     * Passed into every row bind. It is read from AppUtils.isLineInstalled when the view is built
     * and read again by updateDisplayFlag.
     */
    private boolean showPaymentFlag = AppUtils.isLineInstalled();
    /**
     * Created on the thread that builds the view. It runs tickRunnable once a second.
     */
    private final Handler handler = new Handler();

    /**
     * Delegates to the downloader's storage permission check, using this view's context.
     */
    public boolean canAccessFiles() {
        return fileSaver.hasStoragePermission(getContext());
    }

    public void stopRefreshing() {
        // Stops the spinner on every tab. Any exception is swallowed, so a caller such as
        // showOrders still finishes.
        try {
            for (SwipeRefreshController sr : refreshHelpers) {
                sr.stopRefreshing();
            }
        } catch (Exception ignored) {
        }
    }

    public MyOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Turns a save result into a toast on this handler's thread: what == 0 shows the success text
     * and any other value shows the failure text. Both save callbacks report here instead of
     * showing the toast themselves.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastHelper.show(AppUtils.getString((msg.what == 0) ? R.string.download_success : R.string.download_fail));
        }
    };

    /**
     * Asks the user to confirm downloading the PDF for orderSn. On yes, downloadType picks the
     * discount request (0) or the invoice request (1), the response body goes to savePdf together
     * with orderSn, and the save result reaches the user through downloadHandler. Any other
     * downloadType closes the dialog and sends nothing.
     */
    public void showDownloadDialog() {
        MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
        messageDialog.setCancelText(AppUtils.getString(R.string.no));
        messageDialog.setConfirmText(AppUtils.getString(R.string.yes));
        messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), String.format(AppUtils.getString(R.string.download_remind), orderSn));
        messageDialog.show();
        messageDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });
        messageDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
                switch (downloadType) {
                    case 0:
                        // A failed request shows the failure toast directly. A failed save instead
                        // posts what = 1 to downloadHandler.
                        new InvoiceApi().downloadDiscount(orderSn, new ApiCallback<ResponseBody>() {
                            @Override
                            public void onFailure(String message) {
                                ToastHelper.show(AppUtils.getString(R.string.download_fail));
                            }

                            @Override
                            public void onSuccess(ResponseBody response) {
                                fileSaver.savePdf(getContext(), orderSn, response, new MediaDownloader.SaveCallback() {
                                    @Override
                                    public void onResult(boolean success, Object path) {
                                        Message msg = new Message();
                                        // 0 is the only value that downloadHandler treats as
                                        // success.
                                        msg.what = success ? 0 : 1;
                                        downloadHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                        break;
                    case 1:
                        new InvoiceApi().downloadInvoice(orderSn, new ApiCallback<ResponseBody>() {
                            @Override
                            public void onFailure(String message) {
                                ToastHelper.show(AppUtils.getString(R.string.download_fail));
                            }

                            @Override
                            public void onSuccess(ResponseBody response) {
                                fileSaver.savePdf(getContext(), orderSn, response, new MediaDownloader.SaveCallback() {
                                    @Override
                                    public void onResult(boolean success, Object path) {
                                        Message msg = new Message();
                                        msg.what = success ? 0 : 1;
                                        downloadHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                        break;
                }
            }
        });
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * The children are made in this order because each layout rule uses the id of the view made
     * just before it: the divider goes below the tab strip, the bulletin below the divider, and
     * the pager below the bulletin.
     */
    private void initLayout() {
        initBackground();
        initTabBar();
        initDivider();
        initBulletin();
        initViewPager();
    }

    // 取消訂單
    private void cancelOrder(final UserOrderListItem order) {
        // Captured now so the same tab is selected again once the reply arrives, even if the user
        // swiped to another tab while the request ran.
        final int index = currentIndex;

        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(getContext());

        // A successful reply carries the full refreshed order list, and showOrders uses it to
        // replace every tab's content.
        new OrderCancelApi().cancelOrder(order.sn, true, new ApiCallback<MemberOrders>() {
            @Override
            public void onFailure(String message) {
                // On failure only the loading dialog closes; no message is shown to the user.
                if (loadingDialog!=null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MemberOrders orders) {
                if (loadingDialog!=null)
                    loadingDialog.dismiss();

                setIndex(index);
                showOrders(orders);
                ToastHelper.show(AppUtils.getString(R.string.order_cancel_already));
            }
        });
    }

    /**
     * Rebinds every row on every tab, so the first row can drop or restore its top line as the
     * bulletin appears or goes.
     */
    private void updateAdaptersVisible(boolean isVisible) {
        for (OrderListAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the user to confirm, then deletes the order at this row position in the current tab and
     * redraws all tabs from the order list the server returns.
     */
    private class DeleteOrderClickListener implements View.OnClickListener {
        private int position;
        /**
         * Blocks a second confirm tap while the delete request is running. It is cleared on both
         * success and failure, so the user can try again after an error.
         */
        boolean deleteInProgress = false;

        public DeleteOrderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // ClickThrottle decides whether this tap comes too soon after an earlier one; if it
            // does, the tap is ignored.
            if (!ClickThrottle.allowSlowClick())
                return;
            dismissPopup();

            final MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
            messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
            messageDialog.setConfirmText(AppUtils.getString(R.string.delete_order));
            messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.make_sure_delete_order));
            messageDialog.show();
            messageDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
            messageDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!deleteInProgress) {
                        deleteInProgress = true;
                        messageDialog.dismiss();

                        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                        loadingDialog.showIfActivityAlive(getContext());

                        // The order is looked up when confirm is tapped, using whichever tab is
                        // current at that moment.
                        new OrderDeleteApi().deleteOrder(orderLists.get(currentIndex).get(position).sn, true, new ApiCallback<MemberOrders>() {
                            @Override
                            public void onFailure(String message) {
                                if (loadingDialog!=null)
                                    loadingDialog.dismiss();
                                deleteInProgress = false;
                                ToastHelper.show(AppUtils.getString(R.string.order_delete_fail));
                            }

                            @Override
                            public void onSuccess(MemberOrders orders) {
                                if (loadingDialog!=null)
                                    loadingDialog.dismiss();
                                deleteInProgress = false;

                                // currentIndex is left as it is, so showOrders reopens the tab the
                                // user was on.
                                showOrders(orders);
                                ToastHelper.show(AppUtils.getString(R.string.order_delete_already));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts a reorder of the row's order with false as the second argument. ReBuyCallback then
     * takes over the loading and message dialogs, and a confirmed retry in
     * ReBuyConfirmClickListener sends the same order with true.
     */
    class ReBuyClickListener implements View.OnClickListener {
        private int position;

        ReBuyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                final MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                final OrderApi orderService = new OrderApi();
                final String orderSn = orderLists.get(currentIndex).get(position).sn;

                dismissPopup();
                loadingDialog.showIfActivityAlive(getContext());
                // Only the confirm text is set here. ReBuyCallback fills in the title, the content
                // and the other buttons from the reply.
                messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));

                orderService.reorder(orderSn, false, new ReBuyCallback(getContext(), loadingDialog, messageDialog, orderService, orderSn));
            }
        }
    }

    /**
     * Opens the logistics detail page for the row's order number.
     */
    private class LogisticsClickListener implements View.OnClickListener {
        private int position;

        LogisticsClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Drops the tap if this position no longer fits the current tab, for example after a
            // refresh shortened the list. Because || stops at the first true test, allowSlowClick
            // is only called for rows that are still in range.
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openPageWithText(getContext(), PageType.LOGISTICS_DETAIL, orderLists.get(currentIndex).get(position).sn);
        }
    }

    /**
     * Shows the cancel-order dialog, and cancels the order at this row position only if the user
     * chooses yes.
     */
    private class CancelOrderClickListener implements View.OnClickListener {
        private int position;

        CancelOrderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!ClickThrottle.allowSlowClick())
                return;
            dismissPopup();

            final CancelOrderDialog cancelDialog = new CancelOrderDialog(getContext(), R.style.FullHeightDialog);
            cancelDialog.showDialog(getContext());
            cancelDialog.setCancelListener(new CancelOrderDialog.CancelListener() {
                @Override
                public void onChoice(boolean choice) {
                    // The bounds are checked again when the user chooses, because the lists may
                    // have been rebuilt while the dialog was open.
                    if (choice && orderLists != null && currentIndex < orderLists.size() && position < orderLists.get(currentIndex).size()) {
                        cancelOrder(orderLists.get(currentIndex).get(position));
                    }
                }
            });
        }
    }

    /**
     * Requests a payment URL from LinePayApi for the row's order and opens response.app with
     * ACTION_VIEW. On failure the server message is shown. Any exception from the toast or from
     * starting the activity is swallowed.
     */
    private class PaymentClickListener implements View.OnClickListener {
        private int position;

        PaymentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!ClickThrottle.allowSlowClick())
                return;
            new LinePayApi().getPaymentUrl(orderLists.get(currentIndex).get(position).sn, new ApiCallback<LINEPayPaymentUrl>() {
                @Override
                public void onFailure(String message) {
                    try {
                        ToastHelper.showError(message);
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onSuccess(LINEPayPaymentUrl response) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.app));
                        getContext().startActivity(intent);
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    }

    /**
     * Adds a 1dp gray line under the tab strip, so tabBar must already have its id.
     */
    private void initDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1));
        layout.addRule(RelativeLayout.BELOW, tabBar.getId());
        divider.setLayoutParams(layout);
        addView(divider);
    }

    /**
     * Adds the tab strip at the top, with its height taken from table_layout_height. It gets an id
     * so the divider can sit below it; its titles are attached later in initNavigator.
     */
    private void initTabBar() {
        tabBar = new MagicIndicator(getContext());
        tabBar.setId(View.generateViewId());
        tabBar.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.table_layout_height));
        tabBar.setLayoutParams(layout);
        addView(tabBar);
    }

    private void initBackground() {
        // The layout's own background uses the same gray as the divider and as the blank-row
        // message.
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Places the bulletin under the divider and gives it an id so the pager can sit below it. Its
     * visibility callback rebinds all rows.
     */
    private void initBulletin() {
        bulletinView = new BulletinView(getContext());
        bulletinView.setId(View.generateViewId());

        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout);
        params.addRule(RelativeLayout.BELOW, divider.getId());
        bulletinView.setLayoutParams(params);
        bulletinView.setVisibleCallback((isVisible) -> updateAdaptersVisible(isVisible));
        addView(bulletinView);
    }

    /**
     * Appends one empty list per tab title. tabTitles must be filled first, and orderLists should
     * be empty before this runs so that list i belongs to tab i.
     */
    private void initOrderLists() {
        for (int i = 0; i < tabTitles.size(); i++) {
            orderLists.add(new ArrayList<>());
        }
    }

    /**
     * Finds the page's recycler view, makes it fill the page and gives it a vertical list layout
     * manager.
     */
    private ZalrirexRecyclerView createRecyclerView(View view) {
        ZalrirexRecyclerView recyclerView = view.findViewById(R.id.my_order_recycler_view);
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Row timers are stopped on recycle only after release. Before that, rows that
                // scroll off keep their timers.
                if (released)
                    ((OrderListAdapter.OrderListViewHolder) holder).orderListView.releaseTimer();
            }
        });
        recyclerView.setLayoutManager(new ZalrirexLinearLayoutManager(getContext()));
        return recyclerView;
    }

    /**
     * Wires the page's swipe layout so that pulling down calls OrderApi.reload(true). The spinner
     * is stopped later by stopRefreshing, which showOrders calls at the end of a refresh.
     */
    private SwipeRefreshController createRefreshHelper(View view) {
        SwipeRefreshController refreshHelper = new SwipeRefreshController();
        refreshHelper.setSwipeRefreshLayout(view.findViewById(R.id.my_order_swipe_refresh_layout));
        refreshHelper.getSwipeRefreshLayout(getContext()).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        refreshHelper.setRefreshAction(getContext(), () -> {
            new OrderApi().reload(true);
            // The refresh action must return a value, so it returns null after starting the
            // reload.
            return null;
        });
        return refreshHelper;
    }

    /**
     * Builds one title per entry in tabTitles, each with a brown underline, and binds the strip to
     * viewPager so that swipes and title taps stay in step. It needs both viewPager and tabTitles
     * ready, which is why loadOrders calls it after the pager adapter is set.
     */
    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // English titles use the medium font and keep their natural width. Other languages
                // use the extra-large font and a fixed share of the content width.
                boolean shouldResize = AppUtils.isEnglish();
                int fontSize = AppUtils.getDimenPx(shouldResize ? R.dimen.font_medium : R.dimen.font_x_large);
                // Width share in percent for each tab position. loadOrders adds at most five
                // titles, so five entries are enough; only non-English titles use them.
                int[] percent = {18, 18, 18, 23, 22};

                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                titleView.setNormalColor(AppUtils.getColor(R.color.black));
                titleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                titleView.setText(tabTitles.get(position));
                if (!shouldResize) {
                    // Example: at position 3 with a content width of 400, ceil(400 / 100.0 * 23) =
                    // 92.
                    titleView.setWidth(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * percent[position]));
                    titleView.setPadding(0, 0, 0, 0);
                }

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            viewPager.setCurrentItem(position);
                        } catch (Exception e) {
                        }
                    }
                });

                return titleView;
            }
        });

        tabBar.setNavigator(commonNavigator);
        // Links the indicator to the pager's scroll and selection events.
        ViewPagerHelper.bind(tabBar, viewPager);
    }

    /**
     * Opens the receipt info page with the order number, the order's invoice flags and its token.
     */
    private class InvoiceClickListener implements View.OnClickListener {
        private int position;

        InvoiceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            UserOrderListItem order = orderLists.get(currentIndex).get(position);
            new Navigator().openReceiptInfo(getContext(), order.sn, order.hasApplyInv, order.canApplyInv, order.canDownloadInvoice, order.canDownloadDiscount, order.token);
        }
    }

    /**
     * Opens the service options page for the row's order number.
     */
    private class OnlineServiceClickListener implements View.OnClickListener {
        private int position;

        OnlineServiceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The throttle is tested first here, so every tap goes through allowSlowClick, even
            // one for a row that is out of range.
            if (!ClickThrottle.allowSlowClick() || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size())
                return;
            dismissPopup();

            new Navigator().openOrderServiceOption(getContext(), orderLists.get(currentIndex).get(position).sn, true);
        }
    }

    /**
     * Opens the return page with the order number and the fixed string "0".
     */
    private class ReturnClickListener implements View.OnClickListener {
        private int position;

        ReturnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openPageWithTwoStrings(getContext(), PageType.RETURN, orderLists.get(currentIndex).get(position).sn, "0");
        }
    }

    /**
     * Opens the return detail page for the row's order number.
     */
    private class ReturnDetailClickListener implements View.OnClickListener {
        private int position;

        ReturnDetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openPageWithText(getContext(), PageType.RETURN_DETAIL, orderLists.get(currentIndex).get(position).sn);
        }
    }

    /**
     * Opens the refund tracking page for the row's order number; onBindViewHolder attaches this
     * listener only when showRefundTracking is set.
     */
    private class RefundTrackingClickListener implements View.OnClickListener {
        private int position;

        RefundTrackingClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openPageWithText(getContext(), PageType.ORDER_REFUNDTRACKING, orderLists.get(currentIndex).get(position).sn);
        }
    }

    /**
     * Opens the comment page for the row's order number.
     */
    private class CommentClickListener implements View.OnClickListener {
        private int position;

        CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openPageWithText(getContext(), PageType.ORDER_COMMENT, orderLists.get(currentIndex).get(position).sn);
        }
    }

    /**
     * Opens the order detail page. It handles taps on the row itself, and on the refund tracking
     * button when that button has no page of its own.
     */
    private class OrderDetailClickListener implements View.OnClickListener {
        private int position;

        OrderDetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (orderLists == null || currentIndex >= orderLists.size() || position >= orderLists.get(currentIndex).size() || !ClickThrottle.allowSlowClick()) {
                return;
            }
            dismissPopup();

            new Navigator().openOrderDetail(getContext(), orderLists.get(currentIndex).get(position).sn);
        }
    }

    /**
     * Adds the pager below the bulletin, filling the rest of the layout. Selecting a page updates
     * currentIndex, which every row listener reads, and any change in scroll state closes the
     * popup.
     */
    private void initViewPager() {
        viewPager = new SpeedViewPager(getContext());

        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout);
        params.addRule(RelativeLayout.BELOW, bulletinView.getId());
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dismissPopup();
            }
        });

        addView(viewPager);
    }

    /**
     * A true argument shows every recycler view and the tab strip, and false hides them; null
     * entries are skipped.
     */
    public void setContainViewVisible(boolean isInternetAlive) {
        for (int i = 0; i < recyclerViews.size(); i++) {
            if (recyclerViews.get(i) != null) {
                if (isInternetAlive)
                    recyclerViews.get(i).setVisibility(VISIBLE);
                else
                    recyclerViews.get(i).setVisibility(GONE);
            }
        }
        if (tabBar != null) {
            if (isInternetAlive)
                tabBar.setVisibility(VISIBLE);
            else
                tabBar.setVisibility(GONE);
        }
    }

    /**
     * Marks the layout released, stops the tick, detaches and empties every recycler view, drops
     * the adapters and the pager, and removes all children. Afterwards recyclerViews and adapters
     * are null and pageViews is empty.
     */
    public void release() {
        released = true;

        // Stopping the tick first means it does not keep reposting itself after the views are
        // gone.
        handler.removeCallbacks(tickRunnable);

        if (recyclerViews != null && recyclerViews.size() > 0) {
            for (int i = 0; i < recyclerViews.size(); i++) {
                // released was set first, so rows recycled from this point on release their
                // timers.
                recyclerViews.get(i).setAdapter(null);
                recyclerViews.get(i).getRecycledViewPool().clear();
                recyclerViews.set(i, null);
            }
            recyclerViews = null;
        }
        if (adapters != null && adapters.size() > 0) {
            for (int i = 0; i < adapters.size(); i++) {
                adapters.set(i, null);
            }
            adapters = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }
        // Entries are nulled and then removed. OrderPagerAdapter holds this same list, so the
        // pager's pages go too.
        for (int i = 0; i < pageViews.size(); i++)
            pageViews.set(i, null);
        pageViews.clear();
        removeAllViews();
    }

    /**
     * An order can fall into several tabs, and every order is added to the all-orders tab. Each
     * goes to the tab whose title matches its filter; a filter without a tab is skipped.
     */
    private void addOrdersToTabs(MemberOrders orders) {
        for (UserOrderListItem order : orders.orders) {
            if (order.filterStatus.contains(OrderFilter.待出貨.getValue()))
                addOrderToTab(R.string.awaiting_shipment, order);
            if (order.filterStatus.contains(OrderFilter.已出貨.getValue()))
                addOrderToTab(R.string.packing, order);
            if (order.filterStatus.contains(OrderFilter.待評價.getValue()))
                addOrderToTab(R.string.awaiting_comment, order);
            if (order.filterStatus.contains(OrderFilter.售後服務.getValue()))
                addOrderToTab(R.string.returns_refunds, order);
            addOrderToTab(R.string.all, order);
        }

        // 補假單
        for (int j = 0; j < tabTitles.size(); j++) {
            // Example: with tabs [awaiting shipment, all] and two orders that carry no
            // awaiting-shipment filter, the awaiting-shipment list ends with one blank item and
            // the all list with the two orders. The blank item has no sn, so onBindViewHolder
            // shows the no-order message for it.
            if (orderLists.get(j) != null && orderLists.get(j).size() == 0)
                orderLists.get(j).add(new UserOrderListItem());
        }
    }

    /**
     * Finds the tab by its displayed title, so it only works with titles built from the same
     * string resources that loadOrders uses. A title that is not present gives -1, and the order
     * is dropped.
     */
    private void addOrderToTab(int titleRes, UserOrderListItem order) {
        int index = tabTitles.indexOf(AppUtils.getString(titleRes));
        if (index >= 0 && index < orderLists.size())
            orderLists.get(index).add(order);
    }

    public void setRefreshListener(View.OnClickListener onClickListener) {
        // Delegates to the base layout's refresh-text listener.
        setRefreshTextViewListener(onClickListener);
    }

    /**
     * Only stores the index. The pager moves to it when showOrders or loadOrders next runs.
     */
    public void setIndex(int index) {
        currentIndex = index;
    }

    /**
     * Refills every tab from a new response while reusing the pages and adapters that loadOrders
     * built. The tab titles stay as they were, so a filter that first appears in this response
     * gets no tab. Any exception is swallowed, and any steps after it, including stopRefreshing,
     * are skipped.
     */
    public void showOrders(final MemberOrders orders) {
        try {
            this.hideErrorLayout();
            orderLists.clear();
            initOrderLists();
            addOrdersToTabs(orders);

            pagerAdapter.notifyDataSetChanged();
            // The rows are rebound with the new remaining times, so the count starts again.
            elapsedSeconds = 0;
            for (int i = 0; i < adapters.size(); i++) {
                // Adapter i gets the new list i. The lists were rebuilt, so each adapter's old
                // reference has to be replaced before the notify call.
                adapters.get(i).setItems(orderLists.get(i));
                adapters.get(i).notifyDataSetChanged();
            }
            viewPager.setCurrentItem(currentIndex);
            stopRefreshing();
        } catch (Exception ignore) {
        }
    }

    public void setInternetVisible(boolean isInternetAlive) {
        // A true argument shows the error layout and hides the pager; false hides the error layout
        // and shows the pager.
        if (isInternetAlive)
            showErrorLayout();
        else
            hideErrorLayout();

        if (viewPager != null)
            viewPager.setVisibility(isInternetAlive ? GONE : VISIBLE);
    }

    public void updateDisplayFlag() {
        // Reads the flag again; rows pick up the new value only when they are next bound.
        showPaymentFlag = AppUtils.isLineInstalled();
    }

    /**
     * Builds the whole screen from the first response. It creates the child views, then one tab
     * for each of five filter keys found in orders.filters, in a fixed order, then one page,
     * adapter and refresh controller per tab, and finally opens tab currentIndex. A null response
     * leaves the child views built but with no tabs. Any exception is swallowed, which can leave
     * the layout partly built.
     */
    public void loadOrders(final MemberOrders orders, int currentIndex) {
        try {
            initLayout();
            this.hideErrorLayout();
            dataLoaded = true;
            this.currentIndex = currentIndex;
            tabTitles.clear();
            pageViews.clear();

            if (orders == null) {
                return;
            }

            // The tab order is set by these checks, not by the map, and only filters the server
            // lists get a tab. With all five keys present the tabs are awaiting shipment, packing,
            // awaiting comment, returns/refunds, then all.
            if (orders.filters.containsKey(OrderFilter.待出貨.getValue()))
                tabTitles.add(AppUtils.getString(R.string.awaiting_shipment));
            if (orders.filters.containsKey(OrderFilter.已出貨.getValue()))
                tabTitles.add(AppUtils.getString(R.string.packing));
            if (orders.filters.containsKey(OrderFilter.待評價.getValue()))
                tabTitles.add(AppUtils.getString(R.string.awaiting_comment));
            if (orders.filters.containsKey(OrderFilter.售後服務.getValue()))
                tabTitles.add(AppUtils.getString(R.string.returns_refunds));
            if (orders.filters.containsKey(OrderFilter.全部訂單.getValue()))
                tabTitles.add(AppUtils.getString(R.string.all));

            initOrderLists();
            addOrdersToTabs(orders);

            for (int i = 0; i < tabTitles.size(); i++) {
                // The page is inflated without a parent; createRefreshHelper and
                // createRecyclerView set their own layout params.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_order_view_pager_design, null);
                SwipeRefreshController refreshHelper = createRefreshHelper(view);
                ZalrirexRecyclerView recyclerView = createRecyclerView(view);
                ((SimpleItemAnimator) (recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
                // Change animations are turned off and the animator is then removed, so
                // notifyDataSetChanged redraws rows without any animation.
                recyclerView.setItemAnimator(null);
                OrderListAdapter adapter = new OrderListAdapter(orderLists.get(i));
                // The stable ids are the row positions; see getItemId.
                adapter.setHasStableIds(true);
                recyclerView.setAdapter(adapter);
                recyclerView.setOnTouchListener(new DismissPopupTouchListener());
                recyclerViews.add(recyclerView);
                // adapters has exactly i entries at this point, so add(i, ...) appends in step
                // with the other lists.
                adapters.add(i, adapter);
                refreshHelpers.add(refreshHelper);
                pageViews.add(view);
            }

            bulletinView.setData(orders.bulletin);
            // Closing the bulletin records it as closed in PreferenceStore, hides it and rebinds
            // all rows, so the first row of each tab shows its top line again.
            bulletinView.setCloseOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.Companion.markBulletinClosed(orders.bulletin);
                    bulletinView.setVisibility(GONE);
                    for (OrderListAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // The adapter keeps this same pageViews list rather than a copy.
            pagerAdapter = new OrderPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            initNavigator();
            viewPager.setCurrentItem(currentIndex);
            elapsedSeconds = 0;
            // Existing callbacks are removed before reposting, so a second load does not run two
            // ticks at once; the count then starts again from 0.
            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 1000);
            removeProgressBar();
        } catch (Exception ignore) {
        }
    }

    /**
     * Pages are the views built by loadOrders. instantiateItem adds the view for a position to the
     * pager and returns that view as its key, and isViewFromObject matches views to keys by
     * identity.
     */
    public class OrderPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        public OrderPagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Only counts and reposts itself every second, until release or the next load removes it.
     * Nothing is redrawn here; rows receive the new value when they are next bound.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Binds one tab's orders. A row with an order number shows the order view, and a row without
     * one (the blank filler) shows the no-order message instead.
     */
    public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {
        ArrayList<UserOrderListItem> items = new ArrayList<>();

        public OrderListAdapter(ArrayList<UserOrderListItem> items) {
            this.items = items;
        }

        public class OrderListViewHolder extends RecyclerView.ViewHolder {
            private MyOrderListView orderListView;
            private ZalrirexLoadingLayout loadingLayout;

            public OrderListViewHolder(View itemView) {
                super(itemView);
                loadingLayout = itemView.findViewById(R.id.my_order_remind_relative_layout);
                loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                orderListView = itemView.findViewById(R.id.my_order_detail_list_view);
                orderListView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public void onBindViewHolder(OrderListViewHolder holder, final int position) {
            try {
                if (position >= items.size()) {
                    return;
                }
                final UserOrderListItem order = items.get(position);

                // A null or empty sn marks the blank filler that addOrdersToTabs adds to empty
                // tabs.
                if (order.sn != null && !order.sn.equals("")) {
                    holder.orderListView.setVisibility(View.VISIBLE);
                    holder.loadingLayout.setVisibility(View.GONE);

                    // The holder may be reused from another order, so its products are cleared
                    // before the new bind.
                    holder.orderListView.resetProducts();
                    holder.orderListView.bind(order, showPaymentFlag, elapsedSeconds);

                    // The first row drops its top line while the bulletin is showing above the
                    // list.
                    if (position == 0 && bulletinView != null && bulletinView.getVisibility() == View.VISIBLE)
                        holder.orderListView.setTopLineVisible(false);
                    else
                        holder.orderListView.setTopLineVisible(true);

                    holder.orderListView.setOnTouchListener(new DismissPopupTouchListener());
                    // Each bind makes fresh listeners that hold only this position. At click time
                    // they look the order up again in orderLists through currentIndex.
                    holder.orderListView.setPaymentTextViewOnClickListener(new PaymentClickListener(position));
                    holder.orderListView.setCancelOrderTextViewOnClickListener(new CancelOrderClickListener(position));
                    holder.orderListView.setLogisticsDetailTextViewOnClickListener(new LogisticsClickListener(position));
                    holder.orderListView.setOnClickListener(new OrderDetailClickListener(position));
                    holder.orderListView.setReturnDetailTextViewOnClickListener(new ReturnDetailClickListener(position));
                    holder.orderListView.setRefundTextViewOnClickListener(new ReturnClickListener(position));
                    holder.orderListView.setCommentTextViewOnClickListener(new CommentClickListener(position));
                    holder.orderListView.setWinningInvoiceTextViewOnClickListener(new InvoiceClickListener(position));
                    holder.orderListView.setOrderDeleteOnClickListener(new DeleteOrderClickListener(position));
                    holder.orderListView.setReOrderOnClickListener(new ReBuyClickListener(position));
                    holder.orderListView.setOnlineServiceOnClickListener(new OnlineServiceClickListener(position));

                    // The refund tracking button opens its own page only when the order allows it;
                    // otherwise it opens the order detail.
                    if (order.showRefundTracking)
                        holder.orderListView.setOrderRefundTrackingOnClickListener(new RefundTrackingClickListener(position));
                    else
                        holder.orderListView.setOrderRefundTrackingOnClickListener(new OrderDetailClickListener(position));

                    // Only the last row gets a 32dp bottom margin; every other row has none.
                    if (position < items.size() - 1) {
                        holder.orderListView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layout.setMargins(0, 0, 0, AppUtils.dpToPx(32f));
                        holder.orderListView.setLayoutParams(layout);
                    }
                } else {
                    // The blank filler shows the empty-order icon and text on the gray background,
                    // with the progress bar removed.
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.loadingLayout.showMessage(R.color.gray_line, R.drawable.ic_blank_order, R.string.no_order);
                    holder.loadingLayout.showLoadingContainer();
                    holder.loadingLayout.removeProgressBar();
                    holder.orderListView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself. Every change to the lists in this layout is followed
            // by notifyDataSetChanged, so rows are rebound as a whole.
            return position;
        }

        @Override
        public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_order_list_design, null);
            return new OrderListViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList<UserOrderListItem> items) {
            this.items = items;
        }
    }

    /**
     * Closes the popup on press or drag. It returns false, so the touch still reaches the view's
     * other handlers, such as scrolling and clicks.
     */
    private class DismissPopupTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    dismissPopup();
            }
            return false;
        }
    }
}
