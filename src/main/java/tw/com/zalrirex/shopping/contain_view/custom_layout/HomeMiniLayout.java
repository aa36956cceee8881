/*
 * Shows a category's products as a list of two-product rows under a sort bar, with
 * pull-to-refresh, a scroll-to-top button and a bottom dialog for adding a chosen size to the cart
 * or asking for an arrival notice. load builds the views once, then applySort runs the data
 * pipeline: filterProducts copies the kept products into filteredItems, a comparator orders them,
 * rebuildDisplayItems expands colour variants into displayItems, and getModelArray clones those
 * into modelItems, which ModelAdapter reads two at a time. Sort tab clicks only post a
 * ToggleCountEvent with the type and direction; applySort is what reorders the list.
 * refreshAdapter keeps the cart sn prefixes that light each cell's add icon, and the loaded,
 * detached and destroyed flags decide what load, detach, destroy and the adapter's recycling do.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.order.view.SortBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import app.dialog.MessageDialog;
import app.dialog.ShoppingCartDialog;

import app.event.ObjectEvent;
import app.event.ToggleCountEvent;

import callback.ApiCallback;
import callback.ProductCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AllProductDetailItem;
import tw.com.zalrirex.shopping.api.model.AllProductItem;
import tw.com.zalrirex.shopping.api.model.ColorOutfitInfo;
import tw.com.zalrirex.shopping.api.model.ImagePathInfo;
import tw.com.zalrirex.shopping.api.model.MiniProduct;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.contain_view.custom_view.DoubleModelLightView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.enum_package.ListItemType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.Preferences;
import app.util2.PreferenceStore;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.navigation.NetworkChecker;

import app.loader.ItemDetailLoader;
import app.loader.ProductItemLoader;
import app.loader.ProductPageLoader;

import app.ui.view.SwipeRefreshController;

import state.CartState;
import config.DisplayConfig;

/**
 * Extends ZalrirexLoadingLayout, whose loading container is hidden at the end of every successful
 * load call.
 */
public class HomeMiniLayout extends ZalrirexLoadingLayout {
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    private ModelAdapter modelAdapter;
    private ScrollListener scrollListener;
    private RelativeLayout topButtonContainer;
    private ZalrirexImageView topButton;
    private SwipeRefreshController refreshController;
    private SortBar sortTabs;
    /**
     * Active sort, matching the cases of applySort: 0 stored ranking, 1 sales rank, 2 new arrivals
     * only, 3 price; the tab listeners compare against it to skip repeated clicks.
     */
    private int sortType = 0;
    /**
     * detailOpening blocks a second product dialog from being started while one is loading or
     * shown; it is cleared on dialog dismiss or when the product load fails or returns no details.
     */
    private boolean loaded = false, detached = false, destroyed = false, ascending = true, detailOpening = false;
    private AllProductItem productData;
    /**
     * Three stages of the same products: filteredItems holds clones kept by filterProducts,
     * displayItems holds one entry per colour variant, and modelItems holds clones of displayItems
     * that the adapter reads, so the adapter sees a new order only after getModelArray runs.
     */
    private ArrayList<AllProductDetailItem> filteredItems = new ArrayList<>(), displayItems = new ArrayList<>(), modelItems = new ArrayList<>();
    /**
     * First five characters of each cart product's sn, rebuilt by refreshAdapter; bindRow lights a
     * cell's add icon when the cell's sn prefix is in this list.
     */
    private ArrayList<String> cartSnPrefixes = new ArrayList<>();
    /**
     * Most recently created product dialog; ProductDetailClickListener shows it again instead of
     * reloading when it already holds the clicked sn.
     */
    private ShoppingCartDialog detailDialog;

    public HomeMiniLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends to displayItems. An item with colour outfit infos is replaced by one clone per
     * colour, each with that colour's productNo as sn and that colour's picture as its only image,
     * so three colours give three entries and the item itself is not added. Otherwise the item
     * itself, not a copy, is added after making sure it has at least one image.
     */
    private void expandColorVariants(AllProductDetailItem item) {
        if (item.colorOutfitPicInfos != null && item.colorOutfitPicInfos.size() > 0) {
            for (ColorOutfitInfo colorInfo : item.colorOutfitPicInfos) {
                AllProductDetailItem clone = item.clone();
                clone.sn = colorInfo.productNo;
                ImagePathInfo variantImage = new ImagePathInfo();
                variantImage.path = colorInfo.path;
                variantImage.width = colorInfo.width;
                variantImage.height = colorInfo.height;
                clone.outfitPicInfos.clear();
                clone.outfitPicInfos.add(variantImage);
                clone.hasColorOutfit = true;
                // Clones carry the shared maxColorSize that filterProducts stamped on the source
                // item.
                clone.maxColorSize = item.maxColorSize;
                displayItems.add(clone);
            }
            return;
        }

        ImagePathInfo defaultImage = new ImagePathInfo();

        // Falls back to the item's single image at the configured default square size so the cell
        // always has a picture to show.
        if (item.outfitPicInfos.size() == 0) {
            defaultImage.path = item.image;
            defaultImage.height = defaultImage.width = DisplayConfig.defaultImageSize;

            item.outfitPicInfos.add(defaultImage);
        }

        // Shuffled on every rebuild, so the order of an item's outfit pictures changes each time
        // the list is re-sorted.
        Collections.shuffle(item.outfitPicInfos);
        displayItems.add(item);
    }

    /**
     * Order matters: the refresh layout is placed below sortTabs by id, the scroll listener
     * captures topButtonContainer when the recycler is built, the recycler is added into the
     * refresh layout, and the button is added into the container. Children added later in this
     * RelativeLayout draw on top, so the top button floats over the list.
     */
    private void initLayout() {
        setWhiteBackground();
        initSortTabs();
        initRefreshLayout();
        initTopContainer();
        initRecyclerView();
        initTopButton();
    }

    /**
     * Rebuilds displayItems from scratch from the current filteredItems order; each product may
     * contribute several entries through expandColorVariants.
     */
    private void rebuildDisplayItems() {
        displayItems.clear();

        for (AllProductDetailItem item : filteredItems) {
            expandColorVariants(item);
        }
    }

    /**
     * Fills filteredItems with clones of productData.products. Category checks ignore case: in a
     * "Sports" category every product is kept, while in any other category a product whose
     * categoryOne is "sports" is dropped. With exNewItemsOnly only products flagged isNewArrival
     * survive.
     */
    private void filterProducts(boolean exNewItemsOnly) {
        filteredItems.clear();

        for (AllProductDetailItem subItem : productData.products) {
            // Stamped on the source item before cloning so every copy, and every colour clone made
            // later, carries the category-wide colour size.
            subItem.maxColorSize = productData.maxColorSize;

            // Outside the sports category, sports items are left out
            if (productData.category.toUpperCase().equals("SPORTS")) {
                if (exNewItemsOnly) {
                    if (subItem.isNewArrival)
                        filteredItems.add(subItem.clone());
                } else {
                    filteredItems.add(subItem.clone());
                }
            } else if (!subItem.categoryOne.toUpperCase().equals("SPORTS")) {
                if (exNewItemsOnly) {
                    if (subItem.isNewArrival)
                        filteredItems.add(subItem.clone());
                } else {
                    filteredItems.add(subItem.clone());
                }
            }
        }
    }

    /**
     * Jumps the list to the first row and, if the top button is showing, resets the scroll offset
     * and slides the button out. The catch also absorbs calls made before layoutManager exists, as
     * happens in the first applySort inside load, and calls after destroy has nulled the views.
     */
    private void scrollToTop() {
        try {
            layoutManager.scrollToPosition(0);

            if (scrollListener.topButtonShown) {
                scrollListener.resetScroll();
                SlideAnimations.slideOutAndHide(topButtonContainer);
            }

            recyclerView.smoothScrollToPosition(-10);
        } catch (Exception ignored) {}
    }

    /**
     * Only runs with a size index other than 999; otherwise the dialog's validateSelection is
     * called. The sn comes from the dialog's chosen colour and size within data.details, the count
     * from the dialog. The product is logged to both analytics helpers, then sent with
     * AppUtils.addToCart; the local cart, dialog, cell icons and ObjectEvent are updated only in
     * onSuccess, and a failure leaves everything unchanged.
     */
    private void addToCart(final ProductItem data) {
        try {
            if (detailDialog.getSizeIndex() != 999) {
                final ShoppingProduct selectedProduct = new ShoppingProduct();
                selectedProduct.count = detailDialog.getCount();
                selectedProduct.sn = data.details.get(detailDialog.getColorIndex()).size.get(detailDialog.getSizeIndex()).sn;
                selectedProduct.selected = true;

                AnalyticsEvents.logAddToCart(getContext(), selectedProduct.sn, data.getName(), data.getPrice(), selectedProduct.count);
                AnalyticsTracker.logAddToCart(getContext(), selectedProduct.sn, data.getName(), data.getPrice(), selectedProduct.count);
                AppUtils.addToCart(selectedProduct, new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        CartUtils.addProduct(selectedProduct, false);

                        detailDialog.dismiss();
                        // Rebuilds the cart sn prefixes so the just-added product's cell lights
                        // its add icon.
                        refreshAdapter();
                        new ObjectEvent().postEvent();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            } else {
                detailDialog.validateSelection();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same 999 size gate as addToCart. A user who is not logged in is sent to the login
     * page; a logged-in user gets a confirm dialog whose confirm button marks the product as a
     * favourite and registers the chosen colour and size sn with ProductPageLoader.
     */
    private void requestArrivalNotice(final ProductItem data) {
        if (detailDialog.getSizeIndex() != 999) {
            if (AppUtils.isLoggedIn()) {
                final MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                dialog.setCancelText(AppUtils.getString(R.string.cancel));
                dialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                dialog.setTitleAndContent(AppUtils.getString(R.string.arrival_notify_me), AppUtils.getString(R.string.product_arrival));
                dialog.showFullScreen(getContext());
                dialog.setCancelListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {}
                    }
                });
                dialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppUtils.addFavorite(data.id);

                            new ProductPageLoader().load(data.details.get(detailDialog.getColorIndex()).size.get(detailDialog.getSizeIndex()).sn, data.id, new ApiCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    ToastHelper.showError(errorMessage);
                                }
                            });

                            // Dismisses right away without waiting for the request; the outcome is
                            // reported later only by toast.
                            dialog.dismiss();
                        } catch (Exception ignored) {}
                    }
                });
            } else {
                new Navigator().openPage(getContext(), PageType.LOGIN);
            }
        } else {
            detailDialog.validateSelection();
        }
    }

    private void setWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * A 36dp square image centred in topButtonContainer; tapping it runs scrollToTop.
     */
    private void initTopButton() {
        topButton = new ZalrirexImageView(getContext());
        topButton.setId(View.generateViewId());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36f), AppUtils.dpToPx(36f));
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(p);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        topButtonContainer.addView(topButton);
    }

    private void initTopContainer() {
        topButtonContainer = new RelativeLayout(getContext());
        topButtonContainer.setId(View.generateViewId());
        // Starts invisible; ScrollListener slides it in once the list has been scrolled far
        // enough.
        topButtonContainer.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits in the bottom-right corner, inset by the shared side margin and 10dp from the
        // bottom.
        p.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10f));
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(p);

        addView(topButtonContainer);
    }

    /**
     * Builds the 46dp sort bar across the full width. Every tab is throttled by
     * ClickThrottle.allowSlowClick. The first three tabs do nothing when their sort is already
     * active, while the price tab always fires so it can toggle direction.
     */
    private void initSortTabs() {
        sortTabs = new SortBar(getContext());
        sortTabs.setId(generateViewId());

        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(46f));
        sortTabs.setLayoutParams(slp);

        sortTabs.setAllOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick() && sortTabs != null && sortType != 0) {
                    new ToggleCountEvent(0, ascending, false).postEvent();
                }
            }
        });

        sortTabs.setSalesOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick() && sortTabs != null && sortType != 1) {
                    new ToggleCountEvent(1, ascending, false).postEvent();
                }
            }
        });

        sortTabs.setNewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick() && sortType != 2) {
                    new ToggleCountEvent(2, ascending, false).postEvent();
                }
            }
        });

        sortTabs.setPriceOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    // Direction flips only when price is already the active sort: from sortType 3
                    // with ascending true the click posts (3, false); from sortType 1 with
                    // ascending true it posts (3, true), keeping the current direction.
                    ascending = sortType != 3 ? ascending : !ascending;
                    new ToggleCountEvent(3, ascending, false).postEvent();
                }
            }
        });

        addView(sortTabs);
    }

    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(rp);
        // Uses topButtonContainer, which initTopContainer must already have created.
        scrollListener = new ScrollListener(topButtonContainer);
        recyclerView.addOnScrollListener(scrollListener);

        refreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    /**
     * Wraps the list in a pull-to-refresh layout placed below the sort bar, so sortTabs must
     * already have an id. A pull asks ProductItemLoader to reload productData.category when loaded
     * or destroyed is set; otherwise the spinner is stopped at once. Errors are swallowed, which
     * can leave the spinner running.
     */
    private void initRefreshLayout() {
        refreshController = new SwipeRefreshController();

        RelativeLayout.LayoutParams swipeRefreshParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        swipeRefreshParams.addRule(RelativeLayout.BELOW, sortTabs.getId());
        refreshController.getSwipeRefreshLayout(getContext()).setLayoutParams(swipeRefreshParams);
        refreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    if (loaded || destroyed) {
                        new ProductItemLoader().loadItemOrRetry(true, productData.category, true);
                    } else {
                        refreshController.stopRefreshing();
                    }
                } catch (Exception ignored) {}

                return null;
            }
        });

        addView(refreshController.getSwipeRefreshLayout(getContext()));
    }

    /**
     * Creates a fresh dialog for each loaded product and shows it at the bottom. Its dismiss
     * listener clears detailOpening so another cell can open a dialog. Tapping the detail image
     * opens the product image page only when the network is connected.
     */
    private void showProductDialog(final ProductItem data, final String productSn) {
        detailDialog = new ShoppingCartDialog(getContext(), R.style.FullHeightDialog);
        detailDialog.showAtBottom(getContext());
        detailDialog.setProduct(data, productSn);
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                detailOpening = false;
            }
        });
        detailDialog.setDetailImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.allowSlowClick()) {
                        if (NetworkChecker.isConnected(getContext())) {
                            new Navigator().openProductFirstImageSub(getContext(), data, productSn, ActionTypeEnum.EVENT.getValue());
                        } else {
                            ToastHelper.show(AppUtils.getString(R.string.connection_error));
                        }
                    }
                } catch (Exception ignored) {}
            }
        });
        detailDialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkChecker.isConnected(getContext())) {
                        if (ClickThrottle.allowSlowClick()) {
                            // Size status 0 leads to an arrival-notice request, 1 shows a sold-out
                            // toast, and 2 adds to the cart; any other value does nothing.
                            // Connectivity is checked before the throttle here, the reverse of the
                            // image listener.
                            switch (detailDialog.getSizeStatus()) {
                                case 0:
                                    requestArrivalNotice(data);
                                    break;
                                case 1:
                                    ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                    break;
                                case 2:
                                    addToCart(data);
                                    break;
                            }
                        }
                    } else {
                        ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                    }
                } catch (Exception ignored) {}
            }
        });
    }

    /**
     * Copies displayItems into modelItems as clones, so the list the adapter reads does not share
     * objects with displayItems.
     */
    private void getModelArray() {
        modelItems.clear();
        for (AllProductDetailItem item : displayItems) {
            modelItems.add(item.clone());
        }
    }

    /**
     * Public so other screens can re-sync cell icons with the cart. The prefix list is replaced
     * only when a cart with a product list exists; otherwise the previous prefixes stay. Every
     * cart sn must be at least five characters long. Rows are rebound only when there are items
     * and an adapter.
     */
    public void refreshAdapter() {
        CartState cartState = CartUtils.getCart();

        if (cartState != null) {
            if (cartState.products != null) {
                cartSnPrefixes = new ArrayList<>();

                for (int i = 0; i < cartState.products.size(); i++) {
                    cartSnPrefixes.add(cartState.products.get(i).sn.substring(0, 5));
                }
            }
        }

        if (modelItems.size() != 0 && modelAdapter != null) {
            modelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only once per attach: it needs loaded and not detached. Clearing loaded makes the next
     * load rebuild the whole layout, and detached is set before the adapter is removed. Removing
     * the adapter recycles the holders, and onViewRecycled then sees detached and fully recycles
     * each double view.
     */
    public void detach() {
        try {
            if (loaded && !detached) {
                loaded = false;
                detached = true;

                if (modelAdapter != null) {
                    recyclerView.setAdapter(null);
                    recyclerView.getRecycledViewPool().clear();
                }

                removeAllViews();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sets destroyed first, so holders recycled by setAdapter(null) are fully recycled in
     * onViewRecycled. It then drops the view and listener references and clears the top button's
     * background. Later load or applySort calls fail inside their catch blocks once these
     * references are null.
     */
    public void destroy() {
        destroyed = true;
        refreshController = null;

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }

        layoutManager = null;
        modelAdapter = null;
        scrollListener = null;
        topButtonContainer = null;

        if (topButton != null) {
            topButton.setBackgroundResource(0);
            topButton = null;
        }

        removeAllViews();
    }

    /**
     * Does nothing for null data. The first call, or the first call after detach, builds the
     * layout, and detached is set to true so the second applySort below runs once the adapter
     * exists. The earlier applySort has no adapter or layout manager yet and only fills the lists.
     * Later calls while attached only hide the loading container.
     */
    public void load(AllProductItem data, final int exSortType, final boolean exAsc) {
        try {
            if (data != null) {
                if (!loaded) {
                    loaded = true;
                    detached = true;

                    initLayout();

                    productData = data;
                    applySort(exSortType, exAsc, false);

                    modelAdapter = new ModelAdapter();
                    modelAdapter.setHasStableIds(true);
                    layoutManager = new ZalrirexLinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                }

                if (detached) {
                    applySort(exSortType, exAsc, false);
                    refreshAdapter();
                }

                detached = false;
                hideLoadingContainer();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Records the type and direction, updates the tab highlight, then runs that sort. With
     * exSilent the filter, sort and rebuild are skipped, and modelItems is only re-copied from the
     * existing displayItems. Setting the adapter again forces every row to rebind. A type outside
     * 0..3 changes only the stored fields and the scroll position.
     */
    public void applySort(final int exType, final boolean exAsc, final boolean exSilent) {
        sortType = exType;
        ascending = exAsc;

        sortTabs.updateSelection(exType, exAsc);

        switch (exType) {
            case 0:
                if (!exSilent) {
                    filterProducts(false);
                    ArrayList<MiniProduct> sortedData = Preferences.getMiniProducts();
                    // Each product's rank is the index in the stored mini product list whose sn
                    // equals its five-character sn prefix; when several entries match, the last
                    // match wins. Unmatched products get filteredItems.size() - 1. For four
                    // products and a stored list [A, B], a product prefixed B gets 1 and an
                    // unmatched one gets 3.
                    for (int i = 0; i < filteredItems.size(); i++) {
                        int index = filteredItems.size() - 1;

                        for (int ii = 0; ii < sortedData.size(); ii++) {
                            if (filteredItems.get(i).sn.substring(0, 5).equals(sortedData.get(ii).sn)) {
                                index = ii;
                            }
                        }

                        filteredItems.get(i).allSort = index;
                    }
                    // Collections.sort is stable, so products with equal rank keep their order
                    // from productData.
                    Collections.sort(filteredItems, new Comparator<AllProductDetailItem>() {
                        @Override
                        public int compare(AllProductDetailItem o1, AllProductDetailItem o2) {
                            return Integer.valueOf(o1.allSort).compareTo(o2.allSort);
                        }
                    });

                    rebuildDisplayItems();
                }
                getModelArray();

                if (modelAdapter != null)
                    recyclerView.setAdapter(modelAdapter);

                break;
            case 1:
                if (!exSilent) {
                    filterProducts(false);
                    Collections.sort(filteredItems, new Comparator<AllProductDetailItem>() {
                        @Override
                        public int compare(AllProductDetailItem o1, AllProductDetailItem o2) {
                            // Descending by sellSort: the highest sales rank value comes first.
                            return Integer.valueOf(o2.sellSort).compareTo(o1.sellSort);
                        }
                    });
                    rebuildDisplayItems();
                }
                getModelArray();
                if (modelAdapter != null)
                    recyclerView.setAdapter(modelAdapter);

                break;
            case 2:
                if (!exSilent) {
                    filterProducts(true);
                    // Shuffling before a stable sort on isNewArrivalTop puts flagged-top items
                    // first and gives a random order within each group on every call.
                    Collections.shuffle(filteredItems);

                    Collections.sort(filteredItems, new Comparator<AllProductDetailItem>() {
                        @Override
                        public int compare(AllProductDetailItem o1, AllProductDetailItem o2) {
                            return Boolean.valueOf(o2.isNewArrivalTop).compareTo(o1.isNewArrivalTop);
                        }
                    });

                    rebuildDisplayItems();
                }
                getModelArray();
                if (modelAdapter != null)
                    recyclerView.setAdapter(modelAdapter);

                break;
            case 3:
                if (!exSilent) {
                    filterProducts(false);
                    Collections.sort(filteredItems, new Comparator<AllProductDetailItem>() {
                        @Override
                        public int compare(AllProductDetailItem o1, AllProductDetailItem o2) {
                            // Equal prices fall back to sn order in either direction so the result
                            // is deterministic. Direction is read from the ascending field, which
                            // this call has just set from exAsc.
                            if (o1.price == o2.price) {
                                return o1.sn.compareTo(o2.sn);
                            }

                            if (ascending) {
                                return Integer.valueOf(o1.price).compareTo(o2.price);
                            } else {
                                return Integer.valueOf(o2.price).compareTo(o1.price);
                            }
                        }
                    });
                    rebuildDisplayItems();
                }
                getModelArray();
                if (modelAdapter != null)
                    recyclerView.setAdapter(modelAdapter);

                break;
        }

        scrollToTop();
    }

    /**
     * Before the first load it simply loads. Afterwards it swaps in the new data, re-sorts with
     * the given settings when an adapter exists, and always stops the pull-to-refresh spinner,
     * which ends the refresh started in initRefreshLayout.
     */
    public void reload(AllProductItem data, int exSortType, boolean exAsc) {
        try {
            if (!loaded) {
                load(data, exSortType, exAsc);
            } else {
                productData = data;

                if (modelAdapter != null) {
                    applySort(exSortType, exAsc, false);
                    modelAdapter.notifyDataSetChanged();
                }

                refreshController.stopRefreshing();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Each adapter row shows two consecutive products from modelItems, the top one at index 2 ×
     * row and the bottom one after it.
     */
    private class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public ModelAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            // Rounds up, so 5 products give 3 rows and the last row has only a top product.
            int count = modelItems.size() / 2;

            if (modelItems.size() % 2 > 0) {
                count++;
            }

            return count;
        }

        @Override
        public long getItemId(int i) {
            // Row positions serve as the stable ids enabled in load.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return ListItemType.MODEL.getValue();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItemType.MODEL.getValue()) {
                return new ModelViewHolder(inflater.inflate(R.layout.layout_home_mini_list_design, parent, false));
            }

            // Only the MODEL type is ever returned by getItemViewType, so this null is not reached
            // through this adapter.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ModelViewHolder)
                {
                    ModelViewHolder mHolder = (ModelViewHolder) holder;
                    mHolder.doubleModelView.hideTimeLayout();
                    bindRow(mHolder, position);
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            try {
                if (holder instanceof ModelViewHolder)
                {
                    ModelViewHolder mHolder = (ModelViewHolder) holder;
                    mHolder.doubleModelView.pauseAnimation();
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
            super.onViewDetachedFromWindow(viewHolder);

            if (viewHolder instanceof HomeMiniLayout.ModelAdapter.ModelViewHolder)
            {
                ModelViewHolder mHolder = (ModelViewHolder) viewHolder;
                mHolder.doubleModelView.startAnimation();
            }
        }

        /**
         * Always stops the holder's animation. The double view's own recycle runs only during
         * teardown, when detach or destroy has set its flag before removing the adapter.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                if (holder instanceof ModelViewHolder)
                {
                    ModelViewHolder mHolder = (ModelViewHolder) holder;
                    mHolder.doubleModelView.stopAnimation();

                    if (detached || destroyed)
                        mHolder.doubleModelView.recycle();
                }
            } catch (Exception ignored) {}
        }

        /**
         * With an odd count the last row passes a null bottom item and sets no right-side
         * listeners. Each add icon is lit when the first five characters of its sn appear among
         * the cart prefixes.
         */
        private void bindRow(ModelViewHolder holder, int position) {
            int topIndex = position * 2;
            int bottomIndex = topIndex + 1;

            boolean dualProductVisible = bottomIndex < modelItems.size();

            AllProductDetailItem topItem = modelItems.get(topIndex);
            AllProductDetailItem bottomItem = null;

            if (dualProductVisible) {
                bottomItem = modelItems.get(bottomIndex);
            }

            holder.doubleModelView.bindProductDetailItem(topItem, bottomItem, true, true);
            holder.doubleModelView.setLeftImageViewOnClickListener(new ItemClickListener(topItem));
            holder.doubleModelView.setLeftAddImageViewOnClickListener(new ProductDetailClickListener(topItem.sn));
            holder.doubleModelView.setLeftAddImageViewLight(cartSnPrefixes.contains(topItem.sn.substring(0, 5)));

            if (bottomItem != null) {
                holder.doubleModelView.setRightImageViewOnClickListener(new ItemClickListener(bottomItem));
                holder.doubleModelView.setRightAddImageViewOnClickListener(new ProductDetailClickListener(bottomItem.sn));
                holder.doubleModelView.setRightAddImageViewLight(cartSnPrefixes.contains(bottomItem.sn.substring(0, 5)));
            }

            // position counts rows while modelItems.size() counts products, so this matches only
            // when the list holds a single product; that lone row gets a 50dp bottom margin.
            if (position == modelItems.size() - 1) {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 0, 0, AppUtils.dpToPx(50f));
                holder.doubleModelView.setLayoutParams(p);
            } else if (position >= getItemCount() - 1) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.doubleModelView.getLayoutParams();
                p.setMargins(0, 0, 0, AppUtils.dpToPx(30f));
                holder.doubleModelView.setLayoutParams(p);
            } else {
                holder.doubleModelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        public class ModelViewHolder extends RecyclerView.ViewHolder {
            private DoubleModelLightView doubleModelView;

            public ModelViewHolder(View itemView) {
                super(itemView);

                doubleModelView = itemView.findViewById(R.id.home_mini_double_model_view);

                // Colour size is taken from the first product at creation time; holders that are
                // reused later keep that value.
                if (modelItems.size() > 0) {
                    doubleModelView.setColorSize(modelItems.get(0).maxColorSize);
                }

                doubleModelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Opens the product's first-image page with the item and its sn, which for a colour clone
         * is that colour's productNo.
         */
        private class ItemClickListener implements OnClickListener {
            private AllProductDetailItem item;

            public ItemClickListener(AllProductDetailItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if (item != null && item.sn != null && ClickThrottle.allowSlowClick()) {
                    new Navigator().openProductFirstImage(getContext(), item, item.sn);
                }
            }
        }
    }

    /* ========== Helper Classes ========== */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        int scrollOffset = 0;
        boolean topButtonShown = false;
        RelativeLayout container;

        public ScrollListener(RelativeLayout container) {
            this.container = container;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int exDx, int exDy) {
            super.onScrolled(recyclerView, exDx, exDy);

            if (exDy > 0) {
                scrollOffset += exDy;

                if (scrollOffset >= AppUtils.ceilToInt((double) DisplayConfig.contentWidths.height / 100.0D * 50.0D) && !topButtonShown) {
                    topButtonShown = true;
                    SlideAnimations.slideIn(container);
                }
            } else {
                scrollOffset += exDy;

                if (scrollOffset < AppUtils.ceilToInt((double) DisplayConfig.contentWidths.height / 100.0D * 50.0D) && topButtonShown) {
                    topButtonShown = false;
                    SlideAnimations.slideOutAndHide(container);
                }
            }
        }

        /**
         * Called by scrollToTop because the list jumps to the top without reporting the full
         * upward distance here.
         */
        public void resetScroll() {
            scrollOffset = 0;
            topButtonShown = false;
        }
    }

    /**
     * Opens the size dialog for one sn. detailOpening and the throttle stop overlapping opens.
     * When the last dialog already holds this sn it is simply shown again; otherwise the product
     * is loaded by sn first.
     */
    private class ProductDetailClickListener implements OnClickListener {
        private final String productSn;

        public ProductDetailClickListener(String productSn) {
            this.productSn = productSn;
        }

        @Override
        public void onClick(View v) {
            try {
                if (!detailOpening && ClickThrottle.allowSlowClick()) {
                    detailOpening = true;

                    if (detailDialog == null || detailDialog.getSelectedSn().isEmpty() || !detailDialog.getSelectedSn().equals(productSn)) {
                        new ItemDetailLoader().loadBySn(productSn, new ProductCallback<ProductItem>() {
                            @Override
                            public void onSuccess(ProductItem response) {
                                try {
                                    // A product with no details cannot offer sizes, so the user
                                    // gets a discontinued toast instead and the guard is released.
                                    if (response != null && response.details != null && response.details.size() > 0) {
                                        showProductDialog(response, productSn);
                                    } else {
                                        detailOpening = false;
                                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                    }
                                } catch (Exception ex) {
                                    detailOpening = false;
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                try {
                                    detailOpening = false;
                                } catch (Exception ignored) {}
                            }

                            @Override
                            public void onReceived(ProductItem item) {
                                // Stores each received product under its sn in PreferenceStore,
                                // separately from showing the dialog.
                                PreferenceStore.Companion.saveProduct(productSn, item);
                            }
                        });
                    } else {
                        // The reused dialog still has its dismiss listener, so detailOpening is
                        // cleared when it closes.
                        detailDialog.showAtBottom(getContext());
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
