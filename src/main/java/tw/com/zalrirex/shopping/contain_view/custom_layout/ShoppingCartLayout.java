/*
 * Runs the shopping cart screen. A recycler list of cart lines sits between a bulletin at the top
 * and a select-all/checkout row at the bottom, all inside pull-to-refresh. Cart data comes in
 * through showCartEvent or setCartData. These sort the details, rebuild the index-aligned lists
 * viewTypes, itemStates and selectedStates, recompute event prices and totals in refreshCartState,
 * and redraw the adapter. Row actions (select, plus, minus, picked count, delete, size change)
 * change cartItem.details in place and mirror the change into the local cart through CartUtils.
 * They also send it to the server through CartApi when logged in, then rerun refreshCartState. The
 * adapter reads details and the parallel lists by the same position, so all of them must stay the
 * same length and order.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import cart.CartApi;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import callback.FinishCallback;

import callback.ApiCallback;
import callback.ProductCallback;

import app.dialog.MessageDialog;
import app.dialog.ShoppingCartDialog;
import app.dialog.StockRemindDialog;

import app.base2.BaseActivity;
import app.event.CheckOutCartEvent;
import app.event.ObjectEvent;
import app.event.PingEvent;
import app.event.PlainEvent;

import holder.CartEmptyViewHolder;
import app.shopping.cart.CartItemViewHolder;
import holder.CartSummaryViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import app.loader.ItemDetailLoader;
import app.loader.ProductPageLoader;

import logging.Logger;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.navigation.NetworkChecker;

import okhttp3.ResponseBody;

import app.ui.view.SwipeRefreshController;

import state.CartState;
import config.DisplayConfig;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.api.model.AddCartDto;
import tw.com.zalrirex.shopping.api.model.LogisticsInfo;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.SelectedRequest;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.enum_package.EventType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import app.order.view.BulletinView;

/**
 * Extends a loading layout, so showProgressBar, removeProgressBar and showLoadingContainer come
 * from the parent. Both constructors build the child views through init, so any new constructor
 * must call it too.
 */
public class ShoppingCartLayout extends ZalrirexLoadingLayout {
    // ==================== Inner Classes ====================

    private class NavigateBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (getContext().getClass() == HomeActivity.class) {
                    ((FinishCallback) getContext()).onNavigateBack();
                } else if (getContext().getClass() == ShoppingCartActivity.class) {
                    ZalrirexApplication.finishActivity(getContext());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sorts disabled lines first, then out-of-stock lines, then the rest by sn. Only the sign of
     * the result matters. Example: an enabled line against a disabled one returns 2, so the
     * disabled one moves ahead. Between two enabled lines where only the left has isNoInventory
     * set, the result is -1, so that line comes first.
     */
    private class ItemComparator implements Comparator<ShoppingCartListDetailItem> {
        @Override
        public int compare(ShoppingCartListDetailItem lhs, ShoppingCartListDetailItem rhs) {
            if (lhs.isEnable && !rhs.isEnable) {
                return 2;
            } else if (!lhs.isEnable && rhs.isEnable) {
                return -2;
            } else if (lhs.isNoInventory && !rhs.isNoInventory) {
                return -1;
            } else if (!lhs.isNoInventory && rhs.isNoInventory) {
                return 1;
            } else {
                // Lines with the same enable and stock flags keep a stable, string order of sn, so
                // repeated sorts give the same row positions.
                return lhs.sn.compareTo(rhs.sn);
            }
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    }

    // ==================== Fields ====================

    private ZalrirexLinearLayoutManager layoutManager;
    private ZalrirexRecyclerView recyclerView;
    private CartAdapter adapter;
    private SelectAllRowView selectAllRow;
    /**
     * Kept as one instance so checkInventoryShortage can test isShowing and avoid stacking a
     * second stock reminder.
     */
    private StockRemindDialog stockRemindDialog;
    /**
     * Shared by the forbidden-payment prompt and the isShowing tests in checkInventoryShortage.
     * The notifyArrival and delete dialogs are separate local instances.
     */
    private MessageDialog messageDialog;
    private SwipeRefreshController swipeRefreshController;
    /**
     * The current cart. All row positions index into its details list. It stays null until
     * setCartData first assigns it, and most methods reach it inside try blocks.
     */
    private ShoppingCartListItem cartItem;
    private BulletinView bulletinView;
    /**
     * Replaced on each size-change click by showSizeDialog. addProductToCart and notifyArrival
     * read its color, size and count from that latest instance.
     */
    private ShoppingCartDialog shoppingCartDialog;
    /**
     * Shared between SizeClickListener and the size dialog's dismiss listener, so only one product
     * load or size dialog is active at a time.
     */
    private boolean clickInProgress = false;
    /**
     * Gate for the plus and minus buttons. It is set false before a quantity change and set back
     * to true only in syncAddCart's callbacks, so those buttons send at most one addCart request
     * at a time. setCartQuantity does not check it.
     */
    private boolean addCartReady = true;
    /**
     * One entry per adapter row, so its size is getItemCount. Entries are 0 for a cart line, 1 for
     * the summary and 2 for the empty placeholder.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    /**
     * One entry per detail, read by onBindViewHolder: 0 means the line has no event, 1 means its
     * event is not met, and 2 means it is met and gets the event price.
     */
    private ArrayList<Integer> itemStates = new ArrayList<>();
    /**
     * One checkbox state per detail, copied from details[i].selected whenever the selection
     * changes, so rows redraw with the current flags.
     */
    private ArrayList<Boolean> selectedStates = new ArrayList<>();

    // ==================== Constructors ====================

    public ShoppingCartLayout(Context context) {
        super(context);
        init();
    }

    public ShoppingCartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setIsCreate(boolean value) {
    }

    // ==================== Initialization ====================

    private void init() {
        // Stable ids come from getItemId, which returns the row position.
        adapter = new CartAdapter();
        adapter.setHasStableIds(true);
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        stockRemindDialog = new StockRemindDialog(getContext(), R.style.FullHeightDialog);
        messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
        // The order matters. initSwipeRefresh reads the ids of the select-all row and the bulletin
        // for its layout rules, so both must exist first. addRecyclerView puts the list inside the
        // swipe layout, so that must exist before it.
        setupBackground();
        addSelectAllRow();
        addBulletinView();
        initSwipeRefresh();
        addRecyclerView();
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The loading indicator stays until setCartData removes it.
        showProgressBar();
    }

    private void addSelectAllRow() {
        selectAllRow = new SelectAllRowView(getContext());
        // A generated id lets initSwipeRefresh place the list area ABOVE this row.
        selectAllRow.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.tab_bar_height)
        );
        // The bar is pinned to the bottom with a fixed tab_bar_height, and the list area is laid
        // out against it.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectAllRow.setLayoutParams(layoutParams);
        selectAllRow.setSelectOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The new state is read back from the row at each step. The flag is flipped
                    // first, the price is hidden when nothing is now selected, and the checkout
                    // button listener is re-wired to match.
                    selectAllRow.setSelected(!selectAllRow.getSelected());
                    selectAllRow.setPriceHide(!selectAllRow.getSelected());
                    setBottomClickEvent(selectAllRow.getSelected());

                    if (AppUtils.isLoggedIn()) {
                        SelectedRequest request = new SelectedRequest();
                        request.productNo = "";
                        request.selected = selectAllRow.getSelected();
                        // Both callbacks are empty, so a server failure leaves the local selection
                        // exactly as set below.
                        new CartApi().updateSelected(request, new ApiCallback<ResponseBody>() {
                            @Override
                            public void onError(String error) {
                            }

                            @Override
                            public void onSuccess(ResponseBody result) {
                            }
                        });
                    }

                    // Each detail, the local cart entry for its sn and selectedStates all get the
                    // new flag, so the three stay aligned by index.
                    selectedStates.clear();
                    for (int i = 0; i < cartItem.details.size(); i++) {
                        CartUtils.setSelected(cartItem.details.get(i).sn, selectAllRow.getSelected());
                        cartItem.details.get(i).selected = selectAllRow.getSelected();
                        selectedStates.add(selectAllRow.getSelected());
                    }
                    // Prices and totals are recomputed for the new selection before the list
                    // redraws.
                    refreshCartState();
                    adapter.notifyDataSetChanged();
                    // ObjectEvent is posted only when the layout is hosted in HomeActivity, not in
                    // ShoppingCartActivity. The same test follows every cart change below.
                    if (getContext().getClass() == HomeActivity.class) {
                        new ObjectEvent().postEvent();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        addView(selectAllRow);
    }

    private void addBulletinView() {
        bulletinView = new BulletinView(getContext());
        bulletinView.setId(generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        bulletinView.setLayoutParams(layoutParams);
        addView(bulletinView);
    }

    private void initSwipeRefresh() {
        swipeRefreshController = new SwipeRefreshController();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // The list area fills the space between the bulletin above and the select-all row below.
        layoutParams.addRule(RelativeLayout.ABOVE, selectAllRow.getId());
        layoutParams.addRule(RelativeLayout.BELOW, bulletinView.getId());
        swipeRefreshController.getSwipeRefreshLayout(getContext()).setLayoutParams(layoutParams);
        // When logged in, a pull posts a PlainEvent on the default EventBus and leaves the spinner
        // running until stopRefreshing is called. Guests post nothing, so the spinner is stopped
        // at once.
        swipeRefreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                if (AppUtils.isLoggedIn()) {
                    EventBus.getDefault().post(new PlainEvent());
                } else {
                    stopRefreshing();
                }
                return null;
            }
        });
        addView(swipeRefreshController.getSwipeRefreshLayout(getContext()));
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(generateViewId());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The list goes inside the swipe layout rather than directly into this RelativeLayout, so
        // the pull gesture wraps the list.
        swipeRefreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    // ==================== Recycler View Sizing ====================

    /**
     * Sizes the recycler view to the screen height minus the tool bar and tab bars.
     */
    public void resizeRecyclerView() {
        try {
            // Example: a 2000 px content height with a 150 px tool bar, a 140 px main tab bar and
            // a 140 px bottom bar gives 2000 - 430 = 1570, rounded up to an int.
            double screenHeight = DisplayConfig.contentWidths.height;
            double toolBarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height)
                    + AppUtils.getDimenPx(R.dimen.main_tab_bar_height);
            double bottomTabHeight = AppUtils.getDimenPx(R.dimen.tab_bar_height);
            double recyclerViewHeight = screenHeight - (toolBarHeight + bottomTabHeight);
            // New params replace the old ones, so no relative rules remain on the list.
            // onCartEmptied sets MATCH_PARENT again when the cart becomes empty.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    AppUtils.ceilToInt(recyclerViewHeight)
            );
            recyclerView.setLayoutParams(layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs after a delete. Only when the last detail is gone does it undo resizeRecyclerView's
     * fixed height and post a PingEvent on the default EventBus.
     */
    private void onCartEmptied() {
        try {
            if (cartItem.details.size() == 0) {
                recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                ));
                PingEvent ev = new PingEvent();
                EventBus.getDefault().post(ev);
            }
        } catch (Exception ignored) {
        }
    }

    // ==================== Data Binding ====================

    /**
     * Shows a CheckOutCartEvent on the cart page or the home screen's cart tab; visible says whether
     * the cart is the screen's current page.
     */
    public void showCartEvent(BaseActivity activity, CheckOutCartEvent event, boolean visible) {

        // A silent event does not bind data. It shows the loading container and hides the bottom
        // row. Through setBottomVisible(false) it also empties viewTypes, so the list shows no
        // rows until a non-silent event arrives.
        if (!event.silent) {

            // Open-cart and payment-start analytics are logged only when the incoming cart has at
            // least one line.
            if (event.data.details.size() > 0) {
                AnalyticsEvents.logOpenCart(activity);
                AnalyticsTracker.logPaymentStart(activity);
            }

            setVisibility(visible ? View.VISIBLE : View.GONE);

            // setCartData runs first so that cartItem already holds the new data when
            // setBottomVisible uses its size to choose VISIBLE or INVISIBLE.
            setCartData(event.data, event.showNotices);
            setBottomVisible(true);
            refreshBottom();

            // Keeps the activity's tab bar count in step with the cart just shown.
            activity.refreshTabBarCount();

            if (event.showSuccess) {
                ToastHelper.show(AppUtils.getString(R.string.edit_shopping_cart_success));
            }

        } else {
            setIsCreate(false);
            showLoadingContainer();
            setBottomVisible(false);
            refreshBottom();
        }
    }

    /**
     * Binds cart data to the layout and refreshes all views.
     */
    public void setCartData(ShoppingCartListItem shoppingCartListItem, boolean isAutoPop) {
        try {
            // If the argument is null, this branch is skipped and null is stored in cartItem
            // below. The next dereference throws, the catch ends the method, and the progress bar
            // stays on screen.
            if (shoppingCartListItem != null
                    && shoppingCartListItem.details != null
                    && shoppingCartListItem.details.size() > 0) {
                selectAllRow.setVisibility(VISIBLE);
                // When forbidden-payment content is present, checkout is disabled. The explanation
                // pops up only when isAutoPop is set.
                if (!shoppingCartListItem.hasNoForbiddenPaymentContent()) {
                    selectAllRow.setClickMode(false);
                    if (isAutoPop) {
                        setForbiddenPaymentDialog(shoppingCartListItem.forbiddenPaymentContent);
                    }
                } else {
                    selectAllRow.setClickMode(true);
                }
                // This must run before the sort, because it sets isNoInventory, and ItemComparator
                // orders lines by that flag.
                checkInventoryShortage(shoppingCartListItem, isAutoPop);
                Collections.sort(shoppingCartListItem.details, new ItemComparator());
            } else {
                selectAllRow.setVisibility(INVISIBLE);
            }

            // Adds a LINE Pay logistics entry to the incoming object's list when both credit and
            // LINE Pay are allowed and the LINE app is installed.
            appendLogisticsInfo(shoppingCartListItem);

            cartItem = shoppingCartListItem;
            bulletinView.setData(cartItem.bulletin);
            // onBindViewHolder reads itemStates and selectedStates by position, so both are rebuilt to exactly
            // one entry per detail, in sorted order. itemStates start at 0 and refreshCartState
            // raises them to 1 or 2.
            itemStates.clear();
            selectedStates.clear();
            for (int i = 0; i < cartItem.details.size(); i++) {
                itemStates.add(0);
                selectedStates.add(cartItem.details.get(i).selected);
            }
            // View types are rebuilt from the sorted details before refreshCartState, so row
            // positions match detail indexes when the adapter is notified.
            rebuildViewTypes();
            refreshCartState();
            // Loading stays visible until this point, so a failure earlier in the method leaves
            // the progress bar shown.
            removeProgressBar();
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the row list is emptied, so getItemCount becomes 0. details, itemStates and
     * selectedStates are left as they are. The null check covers the adapter after release.
     */
    public void clearAndNotify() {
        viewTypes.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds rows from the current details. For an empty cart this gives the single placeholder
     * row 2 and hides the select-all bar.
     */
    public void showNoProduct() {
        rebuildViewTypes();
        if (cartItem.details.size() == 0) {
            selectAllRow.setVisibility(INVISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * View types are one 0 per detail, then a single 1; an empty cart yields just one 2. Example:
     * three details give [0, 0, 0, 1], so there are four rows and positions 0 to 2 equal indexes
     * in details. onCreateViewHolder maps 0, 1 and 2 to the item, summary and empty holders.
     */
    private void rebuildViewTypes() {
        viewTypes.clear();
        if (cartItem.details.size() > 0) {
            for (int i = 0; i < cartItem.details.size(); i++) {
                viewTypes.add(0);
            }
            viewTypes.add(1);
        } else {
            viewTypes.add(2);
        }
    }

    // Recomputes event prices, the bottom bar and the total price.
    private void refreshCartState() {
        // Collects each distinct eventNo in order of first appearance, paired with the eventType
        // of the first line carrying it. Example: eventNo values [A, B, A] give eventIds [A, B].
        ArrayList<String> eventIds = new ArrayList<>();
        ArrayList<EventType> eventTypes = new ArrayList<>();
        // Restores every line to originPrice and sets state 1 on lines whose event type value is
        // positive. This turns an earlier 2 back into 1, so a line loses the met state when its
        // event drops below the threshold.
        resetEventPrices();
        for (int i = 0; i < cartItem.details.size(); i++) {
            if (!eventIds.contains(cartItem.details.get(i).eventNo)) {
                eventIds.add(cartItem.details.get(i).eventNo);
                eventTypes.add(cartItem.details.get(i).eventType);
            }
        }
        for (int i = 0; i < eventTypes.size(); i++) {
            if (eventTypes.get(i) != null) {
                switch (eventTypes.get(i)) {
                    case 任選折扣:
                    case 任選特價:
                    case 全館折扣:
                    case 任選變價:
                    case 熱門商品推薦:
                    case APP特惠價:
                        // applyEventDiscounts handles every id in eventIds, not just this one.
                        // When several listed types appear, it runs once per such type and reaches
                        // the same result each time.
                        applyEventDiscounts(eventIds);
                        break;
                    case 滿額加價:
                        // The totalPrice written here is overwritten by refreshBottom below. The
                        // lasting effect is the subTotal that getPrice writes on the way.
                        applyShippingFee(cartItem);
                        break;
                    default:
                        break;
                }
            }
        }
        // refreshBottom must run before updateTotalPrice. It calls getPrice, which writes
        // subTotal, and updateTotalPrice reads subTotal.
        refreshBottom();
        updateTotalPrice();
    }

    public void refreshBottom() {
        // Example: selections [true, false] give isAllSelected false and isSomeSelected true, so
        // the box is unchecked, the price shows and checkout is active. Empty details give true
        // and false: checked, with the price hidden.
        try {
            boolean isAllSelected = true;
            boolean isSomeSelected = false;
            for (int i = 0; i < cartItem.details.size(); i++) {
                if (!cartItem.details.get(i).selected) {
                    isAllSelected = false;
                } else {
                    isSomeSelected = true;
                }
            }
            selectAllRow.setSelected(isAllSelected);
            selectAllRow.setPriceHide(!isSomeSelected);
            setBottomClickEvent(isSomeSelected);
            // getPrice also stores subTotal as a side effect, which updateTotalPrice relies on.
            cartItem.totalPrice = getPrice() + cartItem.shippingFeeCalculation;
            // The price text shows the value of getShortfall, not the totalPrice computed just
            // above.
            selectAllRow.setPrice(cartItem.getShortfall() + "");
            selectAllRow.setPriceTitle(AppUtils.getString(R.string.sub_total));
            // The checkout label includes the count from getSelectedCount, for example
            // checkout(3).
            selectAllRow.setAddText(
                    AppUtils.getString(R.string.checkout) + "(" + cartItem.getSelectedCount() + ")"
            );
        } catch (Exception ignored) {
        }
    }

    private void updateTotalPrice() {
        // subTotal must already be current, since this reads it and never calls getPrice.
        cartItem.totalPrice = cartItem.subTotal + cartItem.shippingFeeCalculation;
    }

    private void appendLogisticsInfo(ShoppingCartListItem shoppingCartListItem) {
        if (shoppingCartListItem != null
                && shoppingCartListItem.canUseCredit
                && shoppingCartListItem.canUseLINEPay
                && AppUtils.isLineInstalled()) {
            LogisticsInfo info = CartUtils.createLinePayInfo(shoppingCartListItem.logisticsInfo);
            // createLinePayInfo can return null, and then the list is left unchanged.
            if (info != null) {
                shoppingCartListItem.logisticsInfo.add(info);
            }
        }
    }

    /**
     * Sums calculatePrice times count over selected lines only. Example: selected lines priced 300
     * x 2 and 150 x 1 give 750, and unselected lines add nothing.
     */
    private int getPrice() {
        int totalPrice = 0;
        for (int i = 0; i < cartItem.details.size(); i++) {
            if (cartItem.details.get(i).selected) {
                totalPrice += cartItem.details.get(i).calculatePrice * cartItem.details.get(i).count;
            }
        }
        cartItem.subTotal = totalPrice;
        return totalPrice;
    }

    // ==================== Event Discounts ====================

    private void resetEventPrices() {
        for (int i = 0; i < cartItem.details.size(); i++) {
            cartItem.details.get(i).calculatePrice = cartItem.details.get(i).originPrice;
            // Lines whose eventType is null or has a value of 0 or less keep their itemStates
            // entry, which is 0 after setCartData or a delete.
            if (cartItem.details.get(i).eventType != null && cartItem.details.get(i).eventType.getValue() > 0) {
                itemStates.set(i, 1);
            }
        }
    }

    private void applyEventDiscounts(ArrayList<String> eventIds) {
        // First pass: for each event, adds up the counts of lines that are selected, carry that
        // eventNo and are not add-price-buy. Example: selected lines in event A with counts 2 and
        // 1 give 3.
        int[] eventCounts = new int[eventIds.size()];
        for (int i = 0; i < eventIds.size(); i++) {
            int eventCount = 0;
            for (int j = 0; j < cartItem.details.size(); j++) {
                if (cartItem.details.get(j).selected
                        && cartItem.details.get(j).eventNo.equals(eventIds.get(i))
                        && !cartItem.details.get(j).isAddPriceBuy) {
                    eventCount += cartItem.details.get(j).count;
                }
            }
            eventCounts[i] = eventCount;
        }
        // Every line goes back to originPrice, so a line that no longer qualifies loses an earlier
        // discount.
        for (int i = 0; i < cartItem.details.size(); i++) {
            cartItem.details.get(i).calculatePrice = cartItem.details.get(i).originPrice;
        }
        // A line gets its event price and state 2 when the threshold is 1, when its own count
        // reaches the threshold, or when the event total does. Example: with threshold 3 and
        // counts 2 and 1, both qualify through the total of 3. Deselecting the count-1 line leaves
        // a total of 2, so neither qualifies.
        for (int i = 0; i < eventIds.size(); i++) {
            for (int j = 0; j < cartItem.details.size(); j++) {
                // Lines with an empty eventNo are skipped. The own-count test does not look at
                // selection, so an unselected line with enough count still shows the event price.
                if (cartItem.details.get(j).eventNo.length() > 0
                        && cartItem.details.get(j).eventNo.equals(eventIds.get(i))) {
                    if (cartItem.details.get(j).eventThreshold == 1
                            || cartItem.details.get(j).count >= cartItem.details.get(j).eventThreshold
                            || eventCounts[i] >= cartItem.details.get(j).eventThreshold) {
                        cartItem.details.get(j).calculatePrice = cartItem.details.get(j).price;
                        itemStates.set(j, 2);
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field. totalPrice goes on the parameter while the shipping fee
     * comes from the field, and getPrice always reads the field. The only caller passes the field,
     * so both are the same object.
     */
    private void applyShippingFee(ShoppingCartListItem cartItem) {
        cartItem.totalPrice = getPrice() + this.cartItem.shippingFeeCalculation;
    }

    // ==================== State Management ====================

    public ArrayList<Integer> getTypeArrayList() {
        return viewTypes;
    }

    // ==================== Forbidden Payment Dialog ====================

    private void setForbiddenPaymentDialog(String content) {
        // The single shared dialog is reused. If it is already up, nothing changes, so repeated
        // checkout taps do not reset it.
        if (!messageDialog.isShowing()) {
            messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));
            messageDialog.showSingleButton();
            messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), content);
            messageDialog.setLineSpacing(1.2f);
            messageDialog.showIfActivityAlive(getContext());
            // The confirm listener is attached after showing, and it only dismisses the dialog.
            messageDialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                    }
                }
            });
        }
    }

    // ==================== Bottom Bar Click Events ====================

    private void setBottomClickEvent(boolean isOpen) {
        // Each call replaces the checkout listener. With a selection, click mode follows the
        // forbidden-payment state. Without one, the row is inactive and a tap only shows the
        // nothing-selected message.
        if (isOpen) {
            selectAllRow.setClickMode(cartItem.hasNoForbiddenPaymentContent());
            selectAllRow.setAddTextOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()) {
                        if (cartItem == null || !cartItem.hasNoForbiddenPaymentContent()) {
                            // Forbidden content brings back its explanation instead of moving on
                            // to payment.
                            setForbiddenPaymentDialog(cartItem.forbiddenPaymentContent);
                        } else if (cartItem != null
                                && cartItem.details != null
                                && cartItem.details.size() != 0
                                && !(checkInventoryShortage(cartItem, true))) {
                            // The cart object is placed in the static DisplayConfig.cart before
                            // the payment page opens.
                            DisplayConfig.cart = cartItem;
                            new Navigator().openPage(getContext(), PageType.PAYMENT_AND_DELIVERY);
                            AnalyticsTracker.logCheckoutStarted(getContext(), cartItem);
                        }
                    }
                }
            });
        } else {
            selectAllRow.setClickMode(false);
            selectAllRow.setAddTextOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()) {
                        try {
                            ToastHelper.show(AppUtils.getString(R.string.not_selected_any_product));
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    // ==================== Inventory Check ====================

    private boolean checkInventoryShortage(ShoppingCartListItem shoppingCartListItem, boolean isAutoPop) {
        // Matches local cart entries to server lines by sn. An enabled line is marked out of stock
        // when its local count is above inventoryCount. Example: local count 3 against
        // inventoryCount 2 sets isNoInventory, and if the line is selected it returns true.
        ArrayList<ShoppingCartListDetailItem> noStockItem = new ArrayList<>();
        boolean hasShortage = false;
        CartState localCart = CartUtils.getCart();
        for (int i = 0; i < localCart.products.size(); i++) {
            for (int j = 0; j < shoppingCartListItem.details.size(); j++) {
                if (localCart.products.get(i).sn.equals(shoppingCartListItem.details.get(j).sn)) {
                    if (localCart.products.get(i).count > shoppingCartListItem.details.get(j).inventoryCount) {
                        if (shoppingCartListItem.details.get(j).isEnable) {
                            shoppingCartListItem.details.get(j).isNoInventory = true;
                            if (shoppingCartListItem.details.get(j).selected) {
                                noStockItem.add(shoppingCartListItem.details.get(j));
                                hasShortage = true;
                            }
                        }
                    }
                }
            }
        }
        // Disabled lines are marked out of stock whatever their counts are. Like the loop above,
        // this only sets the flag and never clears it.
        for (int i = 0; i < shoppingCartListItem.details.size(); i++) {
            if (!shoppingCartListItem.details.get(i).isEnable) {
                shoppingCartListItem.details.get(i).isNoInventory = true;
                if (shoppingCartListItem.details.get(i).selected) {
                    noStockItem.add(shoppingCartListItem.details.get(i));
                    hasShortage = true;
                }
            }
        }
        // The reminder is skipped while either dialog is showing or when isAutoPop is false. The
        // return value still reports the shortage either way.
        if (hasShortage && !messageDialog.isShowing() && !stockRemindDialog.isShowing()) {
            // The listed items are sorted the same way as the cart rows.
            Collections.sort(noStockItem, new ItemComparator());
            if (isAutoPop) {
                stockRemindDialog.showWithItems(getContext(), noStockItem);
            }
        }
        return hasShortage;
    }

    // ==================== Visibility ====================

    public void setBottomVisible(Boolean isBottomVisible) {
        try {
            // Showing the bar leaves it INVISIBLE for an empty cart, so it keeps its space. Hiding
            // it uses GONE and also empties the list rows.
            if (isBottomVisible) {
                if (cartItem.details.size() > 0) {
                    selectAllRow.setVisibility(VISIBLE);
                } else {
                    selectAllRow.setVisibility(INVISIBLE);
                }
            } else {
                selectAllRow.setVisibility(GONE);
                clearAndNotify();
            }
        } catch (Exception ignored) {
        }
    }

    // ==================== Swipe Refresh ====================

    public void stopRefreshing() {
        swipeRefreshController.stopRefreshing();
    }

    // ==================== Lifecycle ====================

    public void resetView() {
        try {
            // Any exception is logged instead of being swallowed, unlike the other entry points.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log("zalrirex-ShoppingCart", "ShoppingCartResetException: " + e.toString());
        }
    }

    /**
     * Detaches the adapter and clears recycled views before dropping references. Afterwards
     * recyclerView, layoutManager, adapter and selectAllRow are null.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }
        layoutManager = null;
        adapter = null;
        if (selectAllRow != null) {
            selectAllRow.clearViews();
            selectAllRow = null;
        }
        removeAllViews();
    }

    // ==================== CartAdapter ====================

    public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return viewTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // Listeners capture the position at bind time. Every data change here calls
                // notifyDataSetChanged, so rows rebind and the captured positions stay current.
                if (holder instanceof CartItemViewHolder) {
                    ((CartItemViewHolder) holder).clearTexts();
                    ((CartItemViewHolder) holder).setSelectedState(selectedStates.get(position));
                    ((CartItemViewHolder) holder).bind(cartItem.details.get(position));
                    ((CartItemViewHolder) holder).setSizeClickListener(new SizeClickListener(position));
                    ((CartItemViewHolder) holder).setSelectClickListener(new SelectClickListener(position));
                    ((CartItemViewHolder) holder).setProductImageClickListener(new ProductDetailClickListener(position));
                    ((CartItemViewHolder) holder).setQuantityRightClickListener(new QuantityPlusListener(position));
                    ((CartItemViewHolder) holder).setQuantityLeftClickListener(new QuantityMinusListener(position));
                    ((CartItemViewHolder) holder).setAddCountListener(count -> quantityPicked(holder,count));
                    ((CartItemViewHolder) holder).setDeleteClickListener(new DeleteClickListener(position));
                    // The states come from refreshCartState. 1 marks the line red with a
                    // not-satisfied notice and an event link. 2 shows it as satisfied with the
                    // origin price. 0 removes the event link.
                    switch (itemStates.get(position)) {
                        case 1:
                            ((CartItemViewHolder) holder).setEventTextColor(R.color.red);
                            ((CartItemViewHolder) holder).setOriginPriceVisible(false);
                            ((CartItemViewHolder) holder).showNotSatisfied();
                            ((CartItemViewHolder) holder).setEventClickListener(new EventLinkClickListener(position));
                            break;
                        case 2:
                            ((CartItemViewHolder) holder).setEventTextColor(R.color.deep_gray);
                            ((CartItemViewHolder) holder).showSatisfyEvent();
                            ((CartItemViewHolder) holder).setOriginPriceVisible(true);
                            ((CartItemViewHolder) holder).setEventClickListener(new EventLinkClickListener(position));
                            break;
                        case 0:
                            ((CartItemViewHolder) holder).setEventTextColor(R.color.red);
                            ((CartItemViewHolder) holder).setOriginPriceVisible(false);
                            ((CartItemViewHolder) holder).setEventClickListener(null);
                            break;
                    }
                } else if (holder instanceof CartSummaryViewHolder) {
                    ((CartSummaryViewHolder) holder).bind(cartItem);
                } else if (holder instanceof CartEmptyViewHolder) {
                    ((CartEmptyViewHolder) holder).setNavigateBackListener(new NavigateBackListener());
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater.from(getContext());
            // Maps the codes from rebuildViewTypes: 0 to a cart line, 1 to the summary and 2 to
            // the empty placeholder.
            switch (viewType) {
                case 0:
                    return new CartItemViewHolder(parent, R.layout.layout_shopping_cart_product_list_design);
                case 1:
                    return new CartSummaryViewHolder(parent, R.layout.layout_shopping_cart_quantity_list_design);
                case 2:
                    return new CartEmptyViewHolder(parent, R.layout.layout_shopping_cart_no_product_list_design);
                default:
                    return null;
            }
        }

        // ---- Quantity management ----

        private void updateServerQuantity(String originalSn, String sn, int count) {
            // Guests only change the local cart, and nothing is sent to the server.
            if (AppUtils.isLoggedIn()) {
                new CartApi().update(originalSn, sn, count);
            }
        }

        private void quantityPicked(RecyclerView.ViewHolder holder,int quantity){
            // getBindingAdapterPosition returns NO_POSITION (-1) for a holder that is no longer
            // bound. details.get(-1) then throws inside setCartQuantity, and the catch drops the
            // pick.
            if (holder != null) {
                setCartQuantity(quantity,holder.getBindingAdapterPosition());
            }
        }

        private void setCartQuantity(int count, int position) {
            try {
                // A picked count on an enabled line automatically selects it. totalCount moves by
                // the difference: with previous 2, new 5 and total 10, the total becomes 13.
                if (cartItem.details.get(position).isEnable) {
                    ShoppingCartListDetailItem cartDetail = cartItem.details.get(position);
                    if (!cartDetail.selected) {
                        toggleSelection(cartDetail);
                    }
                    int prevCount = cartItem.details.get(position).count;
                    cartItem.details.get(position).count = count;
                    cartItem.totalCount = cartItem.totalCount - prevCount + count;
                    ShoppingProduct shoppingProduct = new ShoppingProduct();
                    shoppingProduct.count = count;
                    shoppingProduct.isAddPriceBuy = cartItem.details.get(position).isAddPriceBuy;
                    shoppingProduct.sn = cartItem.details.get(position).sn;
                    shoppingProduct.selected = true;
                    // The local cart is updated before syncAddCart, because syncAddCart sends the
                    // quantity it reads back from CartUtils.
                    CartUtils.addProduct(shoppingProduct, true);
                    syncAddCart(shoppingProduct);
                    refreshCartState();
                    // refreshCartState has already written subTotal through getPrice. This assigns
                    // the same value again.
                    cartItem.subTotal = getPrice();
                    adapter.notifyDataSetChanged();
                    getContext().getClass();
                    if (getContext().getClass() == HomeActivity.class) {
                        new ObjectEvent().postEvent();
                    }
                } else {
                    // A disabled line gets the max_count message when its count is exactly 50, and
                    // the inventory-shortage message otherwise.
                    if (cartItem.details.get(position).count == 50) {
                        ToastHelper.show(AppUtils.getString(R.string.max_count));
                    } else {
                        ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        private void addProductToCart(ProductItem product, String productSn) {
            // When getSizeIndex returns 999, validateSelection is called instead of building a
            // product.
            if (shoppingCartDialog.getSizeIndex() != 999) {
                try {
                    ShoppingProduct shoppingProduct = new ShoppingProduct();
                    shoppingProduct.count = shoppingCartDialog.getCount();
                    // The new sn comes from the dialog's chosen color and size, so a size change
                    // can replace one sn with another.
                    shoppingProduct.sn = product.details
                            .get(shoppingCartDialog.getColorIndex())
                            .size
                            .get(shoppingCartDialog.getSizeIndex())
                            .sn;
                    AnalyticsEvents.logAddToCart(
                            getContext(),
                            shoppingProduct.sn,
                            product.getName(),
                            product.getPrice(),
                            shoppingProduct.count
                    );
                    AnalyticsTracker.logAddToCart(
                            getContext(),
                            shoppingProduct.sn,
                            product.getName(),
                            product.getPrice(),
                            shoppingProduct.count
                    );
                    // The old sn is swapped for the new one in the local cart, and
                    // updateServerQuantity then sends both sns. This method does not rebuild the
                    // visible list.
                    CartUtils.replaceProduct(productSn, shoppingProduct);
                    shoppingCartDialog.release();
                    shoppingCartDialog.dismiss();
                    updateServerQuantity(productSn, shoppingProduct.sn, shoppingProduct.count);
                } catch (Exception ignored) {
                }
            } else {
                shoppingCartDialog.validateSelection();
            }
        }

        private void syncAddCart(ShoppingProduct shoppingProduct) {
            // The quantity sent is the total now held in the local cart for that sn, not the
            // change. Both callbacks reopen addCartReady.
            AddCartDto postCartQuantity = new AddCartDto();
            postCartQuantity.productNo = shoppingProduct.sn;
            postCartQuantity.quantity = CartUtils.getCartQuantity(shoppingProduct.sn);
            new CartApi().addCart(postCartQuantity, new ApiCallback<ResponseBody>() {
                @Override
                public void onError(String error) {
                    addCartReady = true;
                }

                @Override
                public void onSuccess(ResponseBody result) {
                    addCartReady = true;
                }
            });
        }

        private void notifyArrival(ProductItem product) {
            // As in addProductToCart, a size index of 999 only triggers validateSelection.
            if (shoppingCartDialog.getSizeIndex() != 999) {
                if (AppUtils.isLoggedIn()) {
                    // A fresh local dialog shadows the shared messageDialog field, so this prompt
                    // does not affect the isShowing tests elsewhere.
                    MessageDialog messageDialog = new MessageDialog(
                            getContext(),
                            R.style.FullHeightDialog
                    );
                    messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
                    messageDialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                    messageDialog.setTitleAndContent(
                            AppUtils.getString(R.string.arrival_notify_me),
                            AppUtils.getString(R.string.product_arrival)
                    );
                    messageDialog.showFullScreen(getContext());
                    messageDialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming adds the product to favorites, then asks
                            // ProductPageLoader for an arrival notice on the chosen sn. Results
                            // show only as toasts.
                            AppUtils.addFavorite(product.id);
                            new ProductPageLoader().load(
                                    product.details
                                            .get(shoppingCartDialog.getColorIndex())
                                            .size
                                            .get(shoppingCartDialog.getSizeIndex())
                                            .sn,
                                    product.id,
                                    new ApiCallback() {
                                        @Override
                                        public void onError(String error) {
                                            ToastHelper.showError(error);
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                                        }
                                    }
                            );
                            messageDialog.dismiss();
                        }
                    });
                } else {
                    // Guests are sent to the login page instead of getting the prompt.
                    new Navigator().openPage(getContext(), PageType.LOGIN);
                }
            } else {
                shoppingCartDialog.validateSelection();
            }
        }

        private void showSizeDialog(ProductItem product, String sn) {
            // A new dialog is built on every call and stored in the field, so later reads use this
            // product's choices.
            shoppingCartDialog = new ShoppingCartDialog(getContext(), R.style.FullHeightDialog);
            shoppingCartDialog.showAtBottom(getContext());
            product.isEdit = true;
            shoppingCartDialog.setProduct(product, sn);
            // The dialog's count starts from the first cart line with the same sn, and stays unset
            // if none matches.
            for (int i = 0; i < cartItem.details.size(); i++) {
                if (cartItem.details.get(i).sn.equals(sn)) {
                    shoppingCartDialog.setCount(cartItem.details.get(i).count);
                    break;
                }
            }
            shoppingCartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the flag on dismiss re-enables size clicks, however the dialog was
                    // closed.
                    clickInProgress = false;
                }
            });
            shoppingCartDialog.setDetailImageClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ClickThrottle.allowSlowClick()) {
                            new Navigator().openProductByTitle(getContext(), product, sn);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            shoppingCartDialog.setOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (NetworkChecker.isConnected(getContext())) {
                            if (ClickThrottle.allowSlowClick()) {
                                // The network check comes before the throttle. Status 0 leads to
                                // notifyArrival, 1 to the sold-out toast and 2 to
                                // addProductToCart.
                                switch (shoppingCartDialog.getSizeStatus()) {
                                    case 0:
                                        notifyArrival(product);
                                        break;
                                    case 1:
                                        ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                        break;
                                    case 2:
                                        addProductToCart(product, sn);
                                        break;
                                }
                            }
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        /**
         * The server gets the negated flag before the local flip, and both callbacks are empty.
         * This does not recompute prices, so callers must run refreshCartState afterwards.
         */
        private void toggleSelection(ShoppingCartListDetailItem cartDetail) {
            if (AppUtils.isLoggedIn()) {
                SelectedRequest request = new SelectedRequest();
                request.productNo = cartDetail.sn;
                request.selected = !cartDetail.selected;
                new CartApi().updateSelected(request, new ApiCallback<ResponseBody>() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(ResponseBody result) {
                    }
                });
            }
            CartUtils.setSelected(cartDetail.sn, !cartDetail.selected);
            cartDetail.selected = !cartDetail.selected;
            // Rebuilt from details so that onBindViewHolder shows the flipped state at each position.
            selectedStates.clear();
            for (int i = 0; i < cartItem.details.size(); i++) {
                selectedStates.add(cartItem.details.get(i).selected);
            }
        }

        private class QuantityPlusListener implements View.OnClickListener {
            private int position;

            public QuantityPlusListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    // The position check guards against a row that was bound before a delete
                    // shortened details.
                    if (this.position < cartItem.details.size()) {
                        ShoppingCartListDetailItem cartDetail = cartItem.details.get(this.position);
                        // An increase needs an enabled line below inventoryCount. While
                        // addCartReady is false the click is dropped without any message.
                        if (cartDetail.isEnable && cartDetail.count < cartDetail.inventoryCount) {
                            if (addCartReady) {
                                addCartReady = false;
                                if (!cartDetail.selected) {
                                    toggleSelection(cartDetail);
                                }
                                cartDetail.count++;
                                cartItem.totalCount++;
                                ShoppingProduct shoppingProduct = new ShoppingProduct();
                                shoppingProduct.sn = cartItem.details.get(this.position).sn;
                                shoppingProduct.isAddPriceBuy = cartItem.details.get(this.position).isAddPriceBuy;
                                // A count of 1 here is a change of one unit for
                                // CartUtils.addProduct. syncAddCart then sends the resulting
                                // total.
                                shoppingProduct.count = 1;
                                shoppingProduct.selected = true;
                                CartUtils.addProduct(shoppingProduct, false);
                                syncAddCart(shoppingProduct);
                                refreshCartState();
                                cartItem.subTotal = getPrice();
                                adapter.notifyDataSetChanged();
                                if (getContext().getClass() == HomeActivity.class) {
                                    new ObjectEvent().postEvent();
                                }
                            }
                        } else if (cartDetail.count == 50) {
                            ToastHelper.show(AppUtils.getString(R.string.max_count));
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        private class QuantityMinusListener implements View.OnClickListener {
            private int position;

            public QuantityMinusListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (this.position < cartItem.details.size()) {
                        ShoppingCartListDetailItem cartDetail = cartItem.details.get(this.position);
                        // The count must stay at least 1: a line at 1 gives 1 - 1 = 0, which fails
                        // the test, so removal goes through delete. Lines with no inventory cannot
                        // be decreased either.
                        if (cartDetail.isEnable && cartDetail.inventoryCount > 0 && cartDetail.count - 1 > 0 && addCartReady) {
                            addCartReady = false;
                            if (!cartDetail.selected) {
                                toggleSelection(cartDetail);
                            }
                            cartItem.details.get(this.position).count--;
                            cartItem.totalCount--;
                            ShoppingProduct shoppingProduct = new ShoppingProduct();
                            shoppingProduct.sn = cartItem.details.get(this.position).sn;
                            shoppingProduct.isAddPriceBuy = cartItem.details.get(this.position).isAddPriceBuy;
                            shoppingProduct.count = 1;
                            // Takes one unit off the local entry, and syncAddCart sends the new
                            // total.
                            CartUtils.reduceProduct(shoppingProduct, false);
                            syncAddCart(shoppingProduct);
                            refreshCartState();
                            cartItem.subTotal = getPrice();
                            adapter.notifyDataSetChanged();
                            if (getContext().getClass() == HomeActivity.class) {
                                new ObjectEvent().postEvent();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        private class DeleteClickListener implements View.OnClickListener {
            private int position;

            public DeleteClickListener(int position) {
                this.position = position;
            }

            private boolean removeItem(boolean isWishlist) {
                // Without a network connection nothing changes, and returning false keeps the
                // dialog open.
                if (NetworkChecker.isConnected(getContext())) {
                    if (this.position < cartItem.details.size()) {
                        String deleteSn = cartItem.details.get(this.position).sn;
                        int deleteProductId = cartItem.details.get(this.position).productId;
                        if (isWishlist) {
                            // The server call is fire-and-forget, and the local removal below goes
                            // ahead without waiting for its result.
                            new CartApi().moveToWishlist(deleteSn, deleteProductId);
                        } else {
                            new CartApi().delete(deleteSn);
                        }
                        CartUtils.removeProduct(cartItem.details.get(this.position).sn);
                        // position is an int, so this ArrayList.remove(int) drops the row at that
                        // index. The sn, name and count are read before details.remove, which
                        // shifts the later lines down.
                        viewTypes.remove(this.position);
                        AnalyticsEvents.logRemoveFromCart(getContext(), cartItem.details.get(this.position).sn);
                        AnalyticsTracker.logRemoveFromCart(
                                getContext(),
                                cartItem.details.get(this.position).sn,
                                cartItem.details.get(this.position).getName()
                        );
                        cartItem.totalCount -= cartItem.details.get(this.position).count;
                        cartItem.details.remove(this.position);
                        // States reset to 0 and selections are copied again, so the parallel lists
                        // match the shortened details before refreshCartState.
                        itemStates.clear();
                        selectedStates.clear();
                        for (int i = 0; i < cartItem.details.size(); i++) {
                            itemStates.add(0);
                            selectedStates.add(cartItem.details.get(i).selected);
                        }
                        refreshCartState();
                        cartItem.subTotal = getPrice();
                        adapter.notifyDataSetChanged();
                        // After the last delete, viewTypes holds only the summary entry 1. The
                        // placeholder 2 appears only once rebuildViewTypes runs, for example
                        // through showNoProduct.
                        onCartEmptied();
                        if (getContext().getClass() == HomeActivity.class) {
                            new ObjectEvent().postEvent();
                        }
                    }
                    // true is returned whenever there is a connection, even if the position was
                    // out of range, so the dialog still closes.
                    return true;
                } else {
                    ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                    return false;
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowSlowClick()) {
                        MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                        messageDialog.setConfirmText(AppUtils.getString(R.string.delete));
                        // The cancel button is reused as move-to-wishlist, and confirm deletes the
                        // line.
                        messageDialog.setCancelText(AppUtils.getString(R.string.move_to_wishlist));
                        messageDialog.setTitleAndContent(
                                AppUtils.getString(R.string.love_remind),
                                AppUtils.getString(R.string.confirm_delete_product)
                        );
                        messageDialog.setCancelListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (removeItem(true)) {
                                        messageDialog.dismiss();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        messageDialog.setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (removeItem(false)) {
                                        messageDialog.dismiss();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        messageDialog.showIfActivityAlive(getContext());
                    }
                } catch (Exception e) {
                    Logger.log("ex", e.toString());
                }
            }
        }

        private class ProductDetailClickListener implements View.OnClickListener {
            private int position;

            public ProductDetailClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowSlowClick() && this.position < cartItem.details.size()) {
                        ShoppingCartListDetailItem cartDetail = cartItem.details.get(this.position);
                        // A line that is neither enabled nor has otherIsEnable set only shows the
                        // discontinued message.
                        if (!cartDetail.isEnable && !cartDetail.otherIsEnable) {
                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                        } else {
                            new Navigator().openProductByTitleAndFlag(
                                    getContext(),
                                    cartDetail,
                                    cartDetail.sn,
                                    ActionTypeEnum.SHOPPING_CART.getValue(),
                                    false
                            );
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        private class SelectClickListener implements View.OnClickListener {
            private int position;

            public SelectClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    // There is no bounds check here. A position past the end throws, and the catch
                    // ignores the click.
                    ShoppingCartListDetailItem cartDetail = cartItem.details.get(this.position);
                    toggleSelection(cartDetail);
                    refreshCartState();
                    adapter.notifyDataSetChanged();
                    if (getContext().getClass() == HomeActivity.class) {
                        new ObjectEvent().postEvent();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        private class EventLinkClickListener implements View.OnClickListener {
            private int position;

            public EventLinkClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    ShoppingCartListDetailItem cartDetail = cartItem.details.get(position);
                    // The event page opens only when the line has showEventLink set, using its
                    // eventNo and mainCategory.
                    if (cartDetail.showEventLink) {
                        new Navigator().openLimitedTime(getContext(), cartDetail.eventNo, cartDetail.mainCategory);
                    }
                }
            }
        }

        private class SizeClickListener implements View.OnClickListener {
            int position;

            public SizeClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // clickInProgress blocks a second load while one is pending or its dialog is open.
                // It is cleared on dismiss, when the product has no details, or when the load fails.
                if (!clickInProgress && ClickThrottle.allowSlowClick() && cartItem.details.size() > position) {
                    ShoppingCartListDetailItem cartDetail = cartItem.details.get(position);
                    if (!cartDetail.isEnable && !cartDetail.otherIsEnable) {
                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    } else {
                        final String sn = cartDetail.sn;
                        clickInProgress = true;
                        new ItemDetailLoader().loadBySn(sn, new ProductCallback<ProductItem>() {
                            @Override
                            public void onReceived(ProductItem productItem) {
                                // The loaded product is stored under the cart line's sn through
                                // PreferenceStore.
                                PreferenceStore.Companion.saveProduct(sn, productItem);
                            }

                            @Override
                            public void onSuccess(ProductItem productItem) {
                                // A product with no details gets no dialog. The flag is cleared
                                // here, since there is no dialog dismiss to clear it.
                                if (productItem.details != null && productItem.details.size() != 0) {
                                    showSizeDialog(productItem, sn);
                                } else {
                                    clickInProgress = false;
                                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                }
                            }

                            @Override
                            public void onError(String error) {
                                clickInProgress = false;
                            }
                        });
                    }
                }
            }
        }
    }
}
