/*
 * Shows a timed sales event as a row of category tabs over a horizontal pager, with one
 * pull-to-refresh product grid per category and a bottom-sheet dialog that adds a product to the
 * cart or asks for an arrival notice. setEventData or setData calls showEvent, which groups the
 * event's products by category, inflates one page per category, fills the selected page and its
 * neighbours, and binds the tab navigator to the pager. Page views, adapters, grid managers and
 * the products-by-category map are shared state indexed by category position. Paging away detaches
 * adapters from distant pages, and release tears everything down.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.MiniHomeApi;

import callback.ApiCallback;
import callback.ProductCallback;

import state.CartState;
import config.DisplayConfig;

import app.dialog.MessageDialog;
import app.dialog.ShoppingCartDialog;

import app.event.ObjectEvent;
import app.event.TokenEvent;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import app.loader.ItemDetailLoader;
import app.loader.ProductPageLoader;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.navigation.NetworkChecker;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ColorOutfitInfo;
import tw.com.zalrirex.shopping.api.model.ImagePathInfo;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductListItem;
import tw.com.zalrirex.shopping.api.model.SalesEvent;
import tw.com.zalrirex.shopping.api.model.SalesEventProduct;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.contain_view.custom_view.DoubleModelLightView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.enum_package.ListItemType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.CustomGridLayoutManager;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.PreferenceStore;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

import app.order.view.LimitTimeSalesView;

import app.ui.view.SpeedViewPager;
import app.ui.view.SwipeRefreshController;

/**
 * Added to its parent as a RelativeLayout-style container whose two children, the tab strip and
 * the pager, are stacked by layout rules rather than inflated from XML.
 */
public class LimitTimeHomeLayout extends ZalrirexLoadingLayout {
    private SpeedViewPager viewPager;
    private LimitTimeSalesView tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Event whose categories drive the page count, tab titles and adapter creation; set by
     * showEvent and read by the tab navigator adapter each time it asks for a count or title.
     */
    private SalesEvent currentEvent;
    /**
     * Event code of the shown event, passed to the refresh request and used to look up the event
     * index when a pending refresh is handled.
     */
    private String currentEventName = "";
    /**
     * Category name of the selected page, updated on each page change so that setData and the
     * refresh request can return to the same category.
     */
    private String currentProductCategory = "";
    /**
     * Guard set when a product's add button starts opening the cart dialog and cleared on dismiss
     * or on any load failure, so a second tap during loading does nothing.
     */
    private boolean detailOpening = false;
    private boolean pendingRefresh = false;
    /**
     * Once true, product adapters recycle their row views fully instead of only stopping their
     * animations.
     */
    private boolean released = false;
    private int currentPage = 0;
    /**
     * Chooses the taller slide animations and larger bottom margins for the back-to-top button and
     * the last list row.
     */
    private boolean compactMode = false;

    private ArrayList<SalesEvent> salesEvents = new ArrayList<>();
    /**
     * First five characters of each cart line's serial number; rows light their add icon when
     * their style number is in this list.
     */
    private ArrayList<String> cartStyleNos = new ArrayList<>();
    /**
     * One inflated page per category of the current event; productAdapters, gridLayoutManagers and
     * swipeRefreshHelpers are read with the same page index.
     */
    private ArrayList<View> pageViews;
    /**
     * List held by the pager adapter; it stays empty after buildPages until setProductCategoryData
     * copies the page views into it.
     */
    private ArrayList<View> pageViewsCopy = new ArrayList<>();
    private ArrayList<SwipeRefreshController> swipeRefreshHelpers = new ArrayList<>();
    /**
     * Per-page adapters, created lazily: a null entry means the page has never been filled and a
     * new adapter must be built for it.
     */
    private ArrayList<ProductPageAdapter> productAdapters = new ArrayList<>();
    private ArrayList<CustomGridLayoutManager> gridLayoutManagers = new ArrayList<>();
    /**
     * Maps a category name to every product of the current event that lists that category, in the
     * event's product order.
     */
    private HashMap<String, ArrayList<SalesEventProduct>> productsByCategory = new HashMap<>();
    private ShoppingCartDialog productDialog;
    private Date eventDate;

    /**
     * Builds the tab strip and an empty pager; no pages exist until setEventData is called.
     */
    public LimitTimeHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Detaches a page's adapter to free its rows while keeping the adapter in productAdapters;
     * marking it stale makes its recycled rows release their views, and
     * setSalesEventProductCategoryData later reattaches it and clears the mark.
     */
    private void unloadPage(int page) {
        try {
            // Out-of-range indexes, such as the page before the first, are ignored so callers can
            // pass neighbours without checking.
            boolean validIndex = page >= 0 && page < pageViews.size();
            if (validIndex) {
                ZalrirexRecyclerView recyclerView = pageViews.get(page).findViewById(R.id.home_limit_time_recycler_view);
                if (recyclerView != null) {
                    boolean hasAdapter = productAdapters.get(page) != null;
                    if (hasAdapter)
                        productAdapters.get(page).stale = true;
                    recyclerView.setAdapter(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces all pages with one fresh page per category, wiring each page's refresh gesture,
     * grid layout manager and back-to-top button; the pager is given an adapter over the
     * still-empty copy list, which setProductCategoryData fills afterwards.
     */
    private void buildPages(ArrayList<String> categories) {
        try {
            // Old recycler views lose their adapters before the lists are replaced so the previous
            // event's adapters are no longer attached to views.
            if (pageViews != null) {
                for (int i = 0; i < pageViews.size(); i++) {
                    ZalrirexRecyclerView recyclerView = pageViews.get(i).findViewById(R.id.home_limit_time_recycler_view);
                    if (recyclerView != null)
                        recyclerView.setAdapter(null);
                }
            }
            pageViewsCopy = new ArrayList<>();
            pageViews = new ArrayList<>();
            gridLayoutManagers = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                View pageView = LayoutInflater.from((Activity) getContext()).inflate(R.layout.layout_home_limit_time_view_pager_design, null);
                SwipeRefreshController swipeRefreshController = new SwipeRefreshController();
                SwipeRefreshLayout swipeRefreshLayout = pageView.findViewById(R.id.home_limit_time_swipe_refresh_layout);
                swipeRefreshController.setSwipeRefreshLayout(swipeRefreshLayout);
                // Pulling down on any page locks the tab strip and requests the event list again
                // with the current event code and category, so the reload can reopen the same
                // place.
                swipeRefreshController.setRefreshAction(getContext(), (Callable<Void>) () -> {
                    setLockLimitTimeActivitiesView(true);
                    new MiniHomeApi(getContext()).loadEvents(true, getCurrentEventName(), getCurrentProductCategory());
                    return null;
                });
                ZalrirexRecyclerView pageRecyclerView = pageView.findViewById(R.id.home_limit_time_recycler_view);
                // The list fills its page; its bottom-right sibling container holds the
                // back-to-top arrow.
                pageRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getContext());
                pageRecyclerView.setLayoutManager(gridLayoutManager);
                RelativeLayout layout = pageView.findViewById(R.id.home_limit_time_relative_layout);
                // The arrow container starts hidden and is slid in by the page's scroll listener
                // only after the list has been scrolled far enough.
                layout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The bottom margin is 32 dp in compact mode and 10 dp otherwise, with the side
                // margin from the shared dimension resource.
                params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(compactMode ? 32.0f : 10.0f));
                // RelativeLayout.ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM put the button container
                // in the lower right corner.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.setLayoutParams(params);
                // Each page gets its own listener bound to its own arrow container, so scroll
                // distance is tracked per page.
                PageScrollListener pageScrollListener = new PageScrollListener(layout);
                pageRecyclerView.addOnScrollListener(pageScrollListener);
                ZalrirexImageView arrowButton = pageView.findViewById(R.id.home_limit_time_image_view);
                arrowButton.setScaleType(ImageView.ScaleType.FIT_XY);
                arrowButton.setBackgroundResource(R.drawable.ic_top);
                RelativeLayout.LayoutParams arrowButtonParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36.0f), AppUtils.dpToPx(36.0f));
                arrowButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                arrowButton.setLayoutParams(arrowButtonParams);
                // Tapping the arrow jumps the grid to the first row, zeroes the listener's running
                // distance so the next scroll starts counting from the top, and slides the arrow
                // away with the animation matching the mode.
                arrowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridLayoutManager.scrollToPosition(0);
                        pageScrollListener.reset();
                        if (compactMode) {
                            SlideAnimations.slideOutAndHideTall(layout);
                        } else {
                            SlideAnimations.slideOutAndHide(layout);
                        }
                        pageRecyclerView.smoothScrollToPosition(-10);
                    }
                });
                // All three per-page lists are appended in the same order as categories, keeping
                // page index equal to category index.
                gridLayoutManagers.add(gridLayoutManager);
                swipeRefreshHelpers.add(swipeRefreshController);
                pageViews.add(pageView);
            }
            pagerAdapter = new CategoryPagerAdapter(pageViewsCopy);
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the white background, then adds the tab strip and the pager as children in that order.
     */
    private void initViews() {
        initBackground();
        initTabLayout();
        initViewPager();
    }

    /**
     * Returns the position of the category name within the given event, matching
     * case-insensitively; a null or empty name, null list, out-of-range event index or no match
     * gives 0, the first page. Example: categories [Tops, Skirts] and name "skirts" returns 1.
     */
    private int findCategoryIndex(ArrayList<SalesEvent> events, int eventIndex, String category) {
        if (category != null && !category.isEmpty() && events != null && eventIndex < events.size()) {
            SalesEvent event = events.get(eventIndex);
            for (int i = 0; i < event.categories.size(); i++) {
                String categoryName = event.categories.get(i);
                if (categoryName.equalsIgnoreCase(category)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the index of the event whose code matches case-insensitively, or 0 when the code is
     * null or empty, the list is null, or nothing matches, so the first event is shown by default.
     */
    private int findEventIndex(ArrayList<SalesEvent> events, String eventCode) {
        if (eventCode != null && !eventCode.isEmpty() && events != null) {
            for (int i = 0; i < events.size(); i++) {
                SalesEvent event = events.get(i);
                if (event.eventCode.equalsIgnoreCase(eventCode)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Sends the dialog's current selection to the cart: the serial number is taken from the chosen
     * colour's detail and the chosen size within it, together with the chosen count.
     */
    private void addToCart(ProductItem item) {
        try {
            // Any size index other than 999 lets the add go ahead; with 999 the dialog's own
            // validateSelection runs instead.
            if (productDialog.getSizeIndex() != 999) {
                ShoppingProduct cartProduct = new ShoppingProduct();
                cartProduct.count = productDialog.getCount();
                cartProduct.sn = item.details.get(productDialog.getColorIndex()).size.get(productDialog.getSizeIndex()).sn;
                cartProduct.selected = true;
                // The add is reported to both analytics helpers before the cart request is sent,
                // so it is logged even if the request later fails.
                AnalyticsEvents.logAddToCart(getContext(), cartProduct.sn, item.getName(), item.getPrice(), cartProduct.count);
                AnalyticsTracker.logAddToCart(getContext(), cartProduct.sn, item.getName(), item.getPrice(), cartProduct.count);
                AppUtils.addToCart(cartProduct, new ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // On success the local cart copy is updated, the dialog closed, the list's
                        // cart highlights recomputed and an ObjectEvent posted for other
                        // listeners.
                        CartUtils.addProduct(cartProduct, false);
                        productDialog.dismiss();
                        refreshCartState();
                        new ObjectEvent().postEvent();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            } else
                productDialog.validateSelection();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the dialog's button for a size whose status asks for an arrival notice: logged-in
     * users get a confirm dialog, others are sent to the login page; as in addToCart, a size index
     * of 999 runs the dialog's validateSelection instead.
     */
    private void showNotifyDialog(ProductItem item) {
        if (productDialog.getSizeIndex() != 999) {
            if (AppUtils.isLoggedIn()) {
                final MessageDialog notifyDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                notifyDialog.setCancelText(AppUtils.getString(R.string.cancel));
                notifyDialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                notifyDialog.setTitleAndContent(AppUtils.getString(R.string.arrival_notify_me), AppUtils.getString(R.string.product_arrival));
                notifyDialog.showFullScreen(getContext());
                notifyDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            notifyDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                notifyDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Confirming saves the product as a favourite and registers the notice
                            // for the selected colour and size serial number, reporting success or
                            // the returned error as a toast; the dialog closes without waiting for
                            // the request.
                            AppUtils.addFavorite(item.id);
                            new ProductPageLoader().load(item.details.get(productDialog.getColorIndex()).size.get(productDialog.getSizeIndex()).sn, item.id, new ApiCallback() {
                                @Override
                                public void onSuccess(Object object) {
                                    ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                                }

                                @Override
                                public void onFailure(String error) {
                                    ToastHelper.showError(error);
                                }
                            });
                            notifyDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            } else
                new Navigator().openPage(getContext(), PageType.LOGIN);
        } else
            productDialog.validateSelection();
    }

    /**
     * Creates the tab strip with a generated id, which initViewPager needs to place the pager
     * below it.
     */
    private void initTabLayout() {
        tabLayout = new LimitTimeSalesView(getContext());
        tabLayout.setId(View.generateViewId());
        tabLayout.setBorderVisible(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setLayoutParams(params);
        addView(tabLayout);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Builds the tab navigator for the current event's categories and binds it to the pager, so it
     * must run after currentEvent is set and the pager has its pages.
     */
    private void initTabNavigator() {
        CommonNavigator tabNavigator = new CommonNavigator(getContext());
        tabNavigator.setAdapter(new CommonNavigatorAdapter() {
                                    @Override
                                    public int getCount() {
                                        // Read on each call, so the tab count follows currentEvent
                                        // when it changes.
                                        return currentEvent.categories.size();
                                    }

                                    @Override
                                    public IPagerIndicator getIndicator(Context context) {
                                        // The line indicator is given zero height and width, so
                                        // the selected tab is shown only by its title colour.
                                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                                        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                                        indicator.setLineHeight(AppUtils.dpToPx(0.0f));
                                        indicator.setLineWidth(AppUtils.dpToPx(0.0f));
                                        return indicator;
                                    }

                                    @Override
                                    public IPagerTitleView getTitleView(Context context, int index) {
                                        String title = currentEvent.categories.get(index);
                                        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
                                        titleView.setNormalColor(AppUtils.getColor(R.color.deep_gray));
                                        titleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                                        titleView.setText(title);
                                        // The first title has no left padding and every later
                                        // title has 25 dp, spacing tabs from each other but not
                                        // from the strip's edge.
                                        if (index == 0)
                                            titleView.setPadding(0, 0, 0, 0);
                                        else
                                            titleView.setPadding(AppUtils.dpToPx(25.0f), 0, 0, 0);
                                        titleView.setOnClickListener(new View.OnClickListener(){

                                            @Override
                                            public void onClick(View view) {
                                                // A tab tap moves the pager with animation only when
                                                // the click throttle allows it, which also fires the
                                                // page-change listener that loads the page.
                                                if (ClickThrottle.allowSlowClick()) {
                                                    viewPager.setCurrentItem(index, true);
                                                }
                                            }
                                        });
                                        return titleView;
                                    }
                                }
        );
        tabLayout.getMagicTabLayout().setNavigator(tabNavigator);
        // Links the tab strip to the pager's scroll and selection events so the highlighted title
        // follows swipes.
        ViewPagerHelper.bind(tabLayout.getMagicTabLayout(), viewPager);
    }

    /**
     * Creates the pager with a generated id and attaches the listener that loads, tracks and
     * unloads pages as the user swipes.
     */
    private void initViewPager() {
        viewPager = new SpeedViewPager(getContext());
        viewPager.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // RelativeLayout.BELOW puts the pager under the tab layout. The tab layout must
        // therefore exist before this runs.
        params.addRule(RelativeLayout.BELOW, tabLayout.getId());
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        addView(viewPager);
    }

    /**
     * Creates and shows a new cart dialog for the product at the bottom of the screen, replacing
     * any earlier dialog, and wires its dismiss, detail-image and OK handlers.
     */
    private void showProductDialog(ProductItem item, String productCode) {
        productDialog = new ShoppingCartDialog(getContext(), R.style.FullHeightDialog);
        productDialog.showAtBottom(getContext());
        productDialog.setProduct(item, productCode);
        productDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing the dialog clears the guard so product add buttons can open a dialog
                // again.
                detailOpening = false;
            }
        });
        productDialog.setDetailImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ClickThrottle.allowSlowClick()) {
                        // The detail image opens the product's image page only with a network
                        // connection; otherwise a connection error toast is shown.
                        if (NetworkChecker.isConnected(getContext())) {
                            new Navigator().openProductFirstImageSub(getContext(), item, productCode, ActionTypeEnum.EVENT.getValue());
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.connection_error));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        productDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (NetworkChecker.isConnected(getContext())) {
                        if (ClickThrottle.allowSlowClick()) {
                            // The dialog's size status picks the action: 0 opens the
                            // arrival-notice flow, 1 shows a sold-out toast, 2 adds to the cart,
                            // and any other value does nothing.
                            switch (productDialog.getSizeStatus()) {
                                case 0: {
                                    showNotifyDialog(item);
                                    break;
                                }
                                case 1: {
                                    ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                    break;
                                }
                                case 2: {
                                    addToCart(item);
                                    break;
                                }
                            }
                        }
                    } else {
                        ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Rebuilds the products-by-category map; a product listing several categories is added to each
     * of them, so products [P: Tops, Sale] and [Q: Tops] give Tops → [P, Q] and Sale → [P].
     */
    private void groupProductsByCategory(SalesEvent event) {
        // A fresh map is created even for a null event, so a new event never shows products from
        // the previous one.
        productsByCategory = new HashMap<>();
        if (event != null && event.products != null) {
            for (int i = 0; i < event.products.size(); i++) {

                SalesEventProduct product = event.products.get(i);
                for (int k = 0; k < product.categories.size(); k++) {
                    if (productsByCategory.containsKey(product.categories.get(k))) {
                        ArrayList<SalesEventProduct> products = productsByCategory.get(product.categories.get(k));
                        products.add(product);
                    } else {
                        ArrayList<SalesEventProduct> products = new ArrayList<SalesEventProduct>() {
                            {
                                add(product);
                            }
                        };
                        productsByCategory.put(product.categories.get(k), products);
                    }
                }
            }
        }
    }

    /**
     * Makes sure the given page shows its products: builds its adapter on first use, or reattaches
     * the kept adapter after unloadPage detached it; pages outside the range are skipped, so
     * callers may pass position minus one or plus one freely.
     */
    private void setSalesEventProductCategoryData(int page) {
        boolean validPosition = pageViews != null && page >= 0 && page < pageViews.size();
        if (validPosition) {
            ProductPageAdapter oldPageAdapter;
            ZalrirexRecyclerView productRecyclerView = pageViews.get(page).findViewById(R.id.home_limit_time_recycler_view);
            if (productAdapters.get(page) == null) {
                String category = currentEvent.categories.get(page);
                // A category that no product lists gives a null list here, which the adapter turns
                // into an empty grid.
                ProductPageAdapter pageAdapter = new ProductPageAdapter(productsByCategory.get(category), category, currentEvent.maxColorSize, currentEvent);
                // Stable ids let the list keep row identity across notifyDataSetChanged, which
                // refreshCartState calls when the cart changes.
                pageAdapter.setHasStableIds(true);
                productAdapters.set(page, pageAdapter);
                productRecyclerView.setAdapter(pageAdapter);
            } else {
                // An existing adapter is only reattached when the view has none, so a page that is
                // still loaded is not rebound.
                boolean pageAdapterNeedsRestore = productRecyclerView.getAdapter() == null;
                if (pageAdapterNeedsRestore) {
                    oldPageAdapter = productAdapters.get(page);
                    oldPageAdapter.stale = false;
                    productRecyclerView.setAdapter(oldPageAdapter);
                }
            }
        }
    }

    /**
     * Recomputes which style numbers are in the cart and redraws the current page so its add icons
     * light up for those styles; other pages pick up the list the next time their rows bind.
     */
    public void refreshCartState() {
        CartState cartState = CartUtils.getCart();
        if (cartState != null && cartState.products != null) {
            cartStyleNos = new ArrayList<>();
            for (int i = 0; i < cartState.products.size(); i++) {
                // Only the first five characters are kept, matching a row's style number; for a
                // serial number ABCDE123 the stored entry is ABCDE.
                cartStyleNos.add(cartState.products.get(i).sn.substring(0, 5));
            }
        }
        if (productAdapters != null && currentPage < productAdapters.size()) {
            ProductPageAdapter productPageAdapter = productAdapters.get(currentPage);
            if (productPageAdapter != null) {
                productPageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When a refresh is pending, looks up the current event's index, stops the refresh indicator
     * of the controller at that index after a short delay, and clears the flag.
     */
    public void refreshPendingPage() {
        try {
            if (pendingRefresh) {
                int currentSalesEventIndex = findEventIndex(salesEvents, getCurrentEventName());
                final boolean indexWithinLimit = currentSalesEventIndex < pageViews.size();
                if (indexWithinLimit) {
                    SwipeRefreshController swipeRefreshController = swipeRefreshHelpers.get(currentSalesEventIndex);
                    if (swipeRefreshController != null) {
                        postRefresh(swipeRefreshController);
                    }
                }
                pendingRefresh = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the given refresh indicator half a second later, on the view's message queue.
     */
    public void postRefresh(final SwipeRefreshController swipeRefreshController) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshController.stopRefreshing();
            }
        }, 500L);
    }

    /**
     * Entry point for new data: ignores a null or empty event list, otherwise stores the events,
     * date and mode, fills the tab strip, refreshes the cart highlights and shows the requested
     * event and category.
     */
    public void setEventData(ArrayList<SalesEvent> events, Date date, String initialEventCode, String initialCategory, boolean compactMode) {
        try {
            if (events != null && events.size() > 0) {
                // The mode is stored before showEvent because buildPages reads it for the arrow
                // margins and the adapters read it for the last row's margin.
                this.compactMode = compactMode;
                // An unknown or empty event code falls back to the first event, and an unknown
                // category to the first page.
                int currentEventIndex = findEventIndex(events, initialEventCode);
                salesEvents = events;
                eventDate = date;
                tabLayout.setData(events);
                refreshCartState();
                showEvent(currentEventIndex, findCategoryIndex(events, currentEventIndex, initialCategory));
                // The tab strip's event selection is only moved when a code was passed; with no
                // code the first event is shown without calling setCurrentSalesEvent.
                boolean initialIsNotEmpty = initialEventCode != null && !initialEventCode.isEmpty();
                if (initialIsNotEmpty) {
                    tabLayout.setCurrentSalesEvent(currentEventIndex);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tears the layout down: the flag makes recycled rows release their views, every page loses
     * its adapter and is dropped, the pager, tab strip and cart dialog are released and nulled,
     * and all child views are removed.
     */
    public void release() {
        try {
            released = true;
            if (tabLayout != null) {
                tabLayout.release();
                tabLayout = null;
            }
            if (pageViews != null) {
                for (int i = 0; i < pageViews.size(); i++) {
                    ZalrirexRecyclerView recyclerView = pageViews.get(i).findViewById(R.id.home_limit_time_recycler_view);
                    if (recyclerView != null)
                        recyclerView.setAdapter(null);
                    pageViews.set(i, null);
                }
            }
            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager = null;
            }
            pageViews.clear();
            swipeRefreshHelpers.clear();
            if (productDialog != null) {
                productDialog.release();
                productDialog = null;
            }
            removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Switches to an event and page: every step reads state set by the one before it, so the
     * adapter slots and product map exist before pages are built and filled, and the tab navigator
     * is bound only after the pager has its pages.
     */
    public void showEvent(int eventIndex, int categoryPage) {
        try {
            currentPage = categoryPage;
            currentEvent = salesEvents.get(eventIndex);
            currentEventName = currentEvent.eventCode;
            // One null slot per category marks every page as not yet filled; for three categories
            // this is [null, null, null].
            productAdapters = new ArrayList<ProductPageAdapter>(Collections.nCopies(currentEvent.categories.size(), null));
            groupProductsByCategory(currentEvent);
            buildPages(currentEvent.categories);
            setProductCategoryData(true);
            initTabNavigator();
            // Tells the tab strip which title to highlight, since the pager was moved without
            // animation.
            tabLayout.getMagicTabLayout().onPageSelected(categoryPage);
        } catch (Exception e) {
        }
    }

    public String getCurrentEventName() {
        return currentEventName;
    }

    public String getCurrentProductCategory() {
        return currentProductCategory;
    }

    /**
     * Shows another event while keeping the current category name when that event has it; an empty
     * current category, or a name the event lacks, opens its first page.
     */
    public void setData(int eventIndex) {
        int pageIndex = 0;
        boolean updatePage = !(currentProductCategory == null || currentProductCategory.isEmpty());
        if (updatePage)
            pageIndex = findCategoryIndex(salesEvents, eventIndex, currentProductCategory);
        showEvent(eventIndex, pageIndex);
    }

    /**
     * Locks or unlocks the tab strip; the null check covers calls arriving after release.
     */
    public void setLockLimitTimeActivitiesView(boolean isLock) {
        try {
            if (tabLayout != null)
                tabLayout.setLock(isLock);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the pages around currentPage and re-sets the pager adapter so it sees the page list it
     * holds, which is only copied here; passing false skips the current page and fills only its
     * two neighbours.
     */
    public void setProductCategoryData(boolean isCurrent) {
        try {
            int currentPosition = currentPage;
            if (isCurrent)
                setSalesEventProductCategoryData(currentPosition);
            pageViewsCopy.clear();
            for (int i = 0; i < pageViews.size(); i++) {
                pageViewsCopy.add(pageViews.get(i));
            }
            setSalesEventProductCategoryData(currentPosition + 1);
            setSalesEventProductCategoryData(currentPosition - 1);
            // Setting the same adapter again makes the pager recount its pages after the copy list
            // was filled, then it jumps to the page without animation.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition, false);
        } catch (Exception e) {
        }
    }

    /**
     * Turns scrolling on or off for every page's grid of the current event.
     */
    public void setScrollEnabled(boolean enabled) {
        for (int i = 0; i < gridLayoutManagers.size(); i++) {
            gridLayoutManagers.get(i).setScrollEnabled(enabled);
        }
    }

    /**
     * Handles a row's add button: opens the cart dialog for the row's serial number, loading the
     * product first unless the existing dialog already shows that serial number.
     */
    private class ProductClickListener implements View.OnClickListener {
        private final String productCode;

        public ProductClickListener(String productCode) {
            this.productCode = productCode;
        }

        @Override
        public void onClick(View view) {
            try {
                // Both the opening guard and the click throttle must allow the tap, so only one
                // load or dialog can be in progress.
                if (!detailOpening && ClickThrottle.allowSlowClick()) {
                    detailOpening = true;
                    // Reuses the existing dialog, keeping its colour, size and count choices, when
                    // it already has this serial number selected.
                    if (productDialog != null && !productDialog.getSelectedSn().isEmpty() && productDialog.getSelectedSn().equals(productCode)) {
                        productDialog.showAtBottom(getContext());
                    } else {
                        new ItemDetailLoader().loadBySn(productCode, new ProductCallback<ProductItem>() {
                            @Override
                            public void onFailure(String message) {
                                try {
                                    detailOpening = false;
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onSuccess(final ProductItem productItem) {
                                try {
                                    boolean isProductItemNotNull = productItem != null;
                                    if (isProductItemNotNull) {
                                        boolean isValidDetails = productItem.details != null && productItem.details.size() > 0;
                                        if (isValidDetails) {
                                            showProductDialog(productItem, productCode);
                                            return;
                                        }
                                    }
                                    detailOpening = false;
                                    ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                } catch (Exception e) {
                                    detailOpening = false;
                                }
                            }

                            @Override
                            public void onReceived(ProductItem item) {
                                PreferenceStore.Companion.saveProduct(productCode, item);
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Tracks one page's vertical scroll distance and slides its back-to-top button in or out when
     * the distance crosses half the content width.
     */
    public class PageScrollListener extends RecyclerView.OnScrollListener {
        RelativeLayout layout;
        /**
         * Running sum of every dy since the last reset: positive when scrolled down from where
         * counting began.
         */
        int scrollDistance = 0;
        /**
         * Remembers whether the button is shown, so each crossing triggers only one animation.
         */
        boolean thresholdReached = false;

        public PageScrollListener(RelativeLayout layout) {
            this.layout = layout;
        }

        // Shows the back-to-top button once the list is scrolled past the threshold and hides it again below it.
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            try {
                if (dy > 0) {
                    scrollDistance += dy;
                    // The threshold is half the content width rounded up, so for a width of 1080
                    // it is 540 pixels of downward scroll.
                    if (scrollDistance >= AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 50.0) && !thresholdReached) {
                        this.thresholdReached = true;
                        if (compactMode)
                            SlideAnimations.slideInTall(layout);
                        else
                            SlideAnimations.slideIn(layout);
                    }
                } else {
                    // A zero or upward move is added too, so scrolling back above the threshold
                    // hides the button.
                    scrollDistance += dy;
                    if (scrollDistance < AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 50.0)
                            && this.thresholdReached) {
                        this.thresholdReached = false;
                        if (compactMode)
                            SlideAnimations.slideOutAndHideTall(layout);
                        else
                            SlideAnimations.slideOutAndHide(layout);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Zeroes the distance and shown flag after the back-to-top button jumps the list to the
         * top.
         */
        public void reset() {
            scrollDistance = 0;
            thresholdReached = false;
        }
    }

    /**
     * Loads, tracks and unloads pages as the pager settles on a new page; only page selection is
     * handled.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                currentPage = position;
                // With enough memory the selected page and both neighbours are filled; otherwise
                // only the selected page.
                if (AppUtils.hasEnoughMemory()) {
                    setSalesEventProductCategoryData(position);
                    setSalesEventProductCategoryData(position + 1);
                    setSalesEventProductCategoryData(position - 1);
                } else {
                    setSalesEventProductCategoryData(position);
                }

                // The category name is stored so a refresh or an event switch can come back to the
                // same category.
                if (currentEvent != null && currentEvent.categories != null && position < currentEvent.categories.size()) {
                    currentProductCategory = currentEvent.categories.get(position);
                }

                // Posts a token event tagged with the hosting context's class name after every
                // page change.
                new TokenEvent(getContext().getClass().getSimpleName(), false).postEvent();

                // Detach the adapters of the pages just outside the range that is kept loaded.
                int unloadStep = AppUtils.hasEnoughMemory() ? 2 : 1;
                // With enough memory, pages two away are detached, so selecting page 3 of 6 keeps
                // pages 2 to 4 filled and detaches 1 and 5; otherwise page 3 detaches 2 and 4. The
                // first and last pages have no neighbour on one side, so only the other side is
                // detached.
                if (position == 0) {
                    unloadPage(position + unloadStep);
                } else if (position == (pageViews.size() - 1)) {
                    unloadPage(position - unloadStep);
                } else {
                    unloadPage(position + unloadStep);
                    unloadPage(position - unloadStep);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pager adapter over a list of already inflated page views, adding and removing them on
     * demand; the list it holds is read at each call, so filling it later changes the count.
     */
    public class CategoryPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        public CategoryPagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A position no longer in the list is skipped rather than removed.
            boolean validPosition = position < pageViews.size();
            if (validPosition)
                container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key, which isViewFromObject compares by
            // identity.
            boolean validPosition = position < pageViews.size();
            if (validPosition) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Adapter for one category's grid: products are expanded into list items and shown two per
     * row, with the first row carrying the event countdown and the last row an extra bottom
     * margin.
     */
    private class ProductPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<SalesEventProduct> products = new ArrayList<>();
        private ArrayList<ProductListItem> listItems = new ArrayList<>();
        private SalesEvent event;
        private LayoutInflater inflater;
        private String category = "";
        private int colorSize = 0;
        /**
         * Set when the page is detached by unloadPage and cleared on reattach; while set, recycled
         * rows release their views.
         */
        private boolean stale = false;

        public ProductPageAdapter(ArrayList<SalesEventProduct> products, String category, int colorSize, SalesEvent event) {
            this.products = products;
            this.category = category;
            this.colorSize = colorSize;
            this.event = event;
            listItems = buildListItems(this.products);
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * Turns each product into list items: a product with colour outfit pictures gives one item
         * per colour, carrying that colour's product number and single picture; any other product
         * gives one item whose pictures are its outfit pictures for this category, or its main
         * image when none apply, in shuffled order.
         */
        private ArrayList<ProductListItem> buildListItems(ArrayList<SalesEventProduct> list) {
            ArrayList<ProductListItem> productItems = new ArrayList<>();
            boolean listHasItems = list != null && list.size() > 0;
            if (listHasItems) {
                for (int i = 0; i < list.size(); i++) {
                    SalesEventProduct item = list.get(i);
                    boolean doesSalesEventHaveColorOutfits = item.colorOutfitPicInfos != null && !item.colorOutfitPicInfos.isEmpty();
                    if (doesSalesEventHaveColorOutfits) {
                        for (ColorOutfitInfo colorOutfitInfo : item.colorOutfitPicInfos) {
                            ProductListItem productItem = new ProductListItem();
                            ImagePathInfo info = new ImagePathInfo();
                            info.path = colorOutfitInfo.path;
                            info.width = colorOutfitInfo.width;
                            info.height = colorOutfitInfo.height;
                            productItem.outfitPicInfos.add(info);
                            productItem.hasColorOutfit = true;
                            productItem.details = item.details;
                            // For colour items the serial number is the colour's product number
                            // while the style number stays the product's, so cart highlights and
                            // add actions still match per style and per colour.
                            productItem.sn = colorOutfitInfo.productNo;
                            productItem.styleNo = item.sn;
                            productItem.name = item.name;
                            productItem.price = item.price;
                            productItem.originPrice = item.originPrice;
                            productItem.image = item.image;
                            productItem.detailImage = item.detailImage;
                            productItem.colorPics = item.colors;
                            productItem.isAppLimited = item.isAppLimited;
                            productItems.add(productItem);
                        }
                    } else {
                        ProductListItem productItem = new ProductListItem();
                        ArrayList<ImagePathInfo> infos = new ArrayList<>();
                        boolean doesSalesEventHaveOutfitInfos = item.outfitPicInfos != null && !item.outfitPicInfos.isEmpty();
                        if (doesSalesEventHaveOutfitInfos) {
                            for (ImagePathInfo info : item.outfitPicInfos) {
                                boolean doesInfoHaveCategory = info.category != null && !info.category.isEmpty();
                                // Pictures without a category are kept on every page; tagged
                                // pictures are kept only on the page of their category, compared
                                // case-insensitively.
                                if (!doesInfoHaveCategory || info.category.equalsIgnoreCase(category)) {
                                    ImagePathInfo outfitInfo = new ImagePathInfo();
                                    outfitInfo.path = info.path;
                                    outfitInfo.width = info.width;
                                    outfitInfo.height = info.height;
                                    infos.add(outfitInfo);
                                }
                            }
                            // When filtering removes every outfit picture, the main image is used
                            // at the default square size so the item is never left without a
                            // picture.
                            if (infos.size() == 0) {
                                ImagePathInfo mainImageInfo = new ImagePathInfo();
                                mainImageInfo.path = item.image;
                                mainImageInfo.width = DisplayConfig.defaultImageSize;
                                mainImageInfo.height = DisplayConfig.defaultImageSize;
                                infos.add(mainImageInfo);
                            }
                        } else {
                            ImagePathInfo mainImageInfo = new ImagePathInfo();
                            mainImageInfo.path = item.image;
                            mainImageInfo.width = DisplayConfig.defaultImageSize;
                            mainImageInfo.height = DisplayConfig.defaultImageSize;
                            infos.add(mainImageInfo);
                        }
                        productItem.outfitPicInfos.addAll(infos);
                        productItem.details = item.details;
                        productItem.sn = item.productNo;
                        productItem.styleNo = item.sn;
                        productItem.name = item.name;
                        productItem.price = item.price;
                        productItem.originPrice = item.originPrice;
                        productItem.image = item.image;
                        productItem.detailImage = item.detailImage;
                        productItem.colorPics = item.colors;
                        productItem.isAppLimited = item.isAppLimited;
                        // Outfit pictures are shuffled each time the adapter is built, so the
                        // order of a product's pictures can change between loads.
                        Collections.shuffle(productItem.outfitPicInfos);
                        productItems.add(productItem);
                    }
                }
            }
            return productItems;
        }

        /**
         * Binds one row: the two list items for the row, the countdown on the first row, the
         * bottom margin on the last row, and click listeners and cart highlights for each side
         * present.
         */
        private void bindViewHolder(ProductViewHolder holder, int position) {
            ProductListItem left = getListItem(position, true);
            ProductListItem right = getListItem(position, false);
            holder.doubleModelView.hideTimeLayout();
            // The first row shows the event countdown against the stored event date; a single-row
            // list takes this branch, so it does not get the last-row margin.
            if (position == 0) {
                holder.doubleModelView.updateCountdown(event, eventDate);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                holder.doubleModelView.setLayoutParams(params);
            } else {
                // The last row keeps its existing layout parameters and gets a 50 dp bottom margin
                // in compact mode or 30 dp otherwise, leaving room above the back-to-top button.
                boolean reachedBottom = position >= getItemCount() - 1;
                if (reachedBottom) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.doubleModelView.getLayoutParams();
                    params.setMargins(0, 0, 0, AppUtils.dpToPx(compactMode ? 50.0f : 30.0f));
                } else {
                    holder.doubleModelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
            holder.doubleModelView.bindProductListItem(left, right, true, true);
            if (left != null) {
                // Tapping the product opens its page, while tapping its add icon opens the cart
                // dialog via the serial number.
                holder.doubleModelView.setLeftViewOnClickListener(new ProductOpenListener(left, products));
                holder.doubleModelView.setLeftAddImageViewOnClickListener(new ProductClickListener(left.sn));
                holder.doubleModelView.setLeftAddImageViewLight(cartStyleNos.contains(left.styleNo));
            }
            if (right != null) {
                holder.doubleModelView.setRightViewOnClickListener(new ProductOpenListener(right, products));
                holder.doubleModelView.setRightAddImageViewOnClickListener(new ProductClickListener(right.sn));
                holder.doubleModelView.setRightAddImageViewLight(cartStyleNos.contains(right.styleNo));
            }
        }

        /**
         * Maps a row to list items: row n holds items 2n and 2n+1, and a missing item gives null,
         * so with 5 items row 2 has item 4 on the left and nothing on the right.
         */
        private ProductListItem getListItem(int index, boolean isLeftItem) {
            int position = index * 2;
            if (!isLeftItem) {
                position++;
            }
            boolean isListItemPopulatedAndWithinRange = listItems != null && position < listItems.size();
            if (isListItemPopulatedAndWithinRange)
                return listItems.get(position);
            return null;
        }

        @Override
        public int getItemCount() {
            // Rounds up so an odd count still gets its last row; 5 items give 3 rows and 0 items
            // give 0.
            return (int) Math.ceil((listItems.size() / 2.0));
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same view type, which onCreateViewHolder maps to the two-product
            // row layout.
            return ListItemType.MODEL.getValue();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                bindViewHolder((ProductViewHolder) viewHolder, position);
            } catch (Exception e) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItemType.MODEL.getValue()) {
                return new ProductViewHolder(inflater.inflate(R.layout.layout_home_limit_time_list_design, parent, false));
            }
            return null;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                if (holder instanceof ProductViewHolder)
                    ((ProductViewHolder) holder).doubleModelView.pauseAnimation();
            } catch (Exception e) {
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof ProductViewHolder) {
                ((ProductViewHolder) holder).doubleModelView.startAnimation();
            }
        }

        /**
         * Recycled rows always stop their animation; rows from a stale adapter, or any row after
         * release, also release their views.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                if (holder instanceof ProductViewHolder) {
                    ((ProductViewHolder) holder).doubleModelView.stopAnimation();
                    if (stale || released) {
                        ((ProductViewHolder) holder).doubleModelView.recycle();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * The row position serves as its id, which is stable while the list items do not change.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the two-product view of a row, set up with the event's colour count and full width
         * when the row is created.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            private DoubleModelLightView doubleModelView;

            public ProductViewHolder(View itemView) {
                super(itemView);
                doubleModelView = itemView.findViewById(R.id.home_limit_time_double_model_view);
                doubleModelView.setColorSize(colorSize);
                doubleModelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Opens a product's page from the row with the list item and its serial number, when the click
     * throttle allows.
     */
    private class ProductOpenListener implements View.OnClickListener {
        ProductListItem listItem;

        public ProductOpenListener(ProductListItem productListItem, ArrayList<SalesEventProduct> products) {
            new ArrayList<>();
            this.listItem = productListItem;
        }

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new Navigator().openProductByTitleAndSub(getContext(), listItem, listItem.sn, ActionTypeEnum.EVENT.getValue());
            }
        }
    }
}
