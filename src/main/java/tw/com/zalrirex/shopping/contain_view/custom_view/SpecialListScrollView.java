/*
 * Shows a special-offer product list inside a loading layout: a swipe-refresh container holds a
 * RecyclerView whose first row is a category banner, followed by rows of two products each.
 * ProductAdapter builds those rows from a SpecialCategoryItem in either model or clothes mode, and
 * ScrollHandler tracks vertical scrolling to slide a back-to-top button in and out and to show a
 * reminder text at the end of the list. Tapping a product's add icon loads its details and opens a
 * ShoppingCartDialog, whose OK button either adds to the cart or registers an arrival notice. The
 * fields clear, released, clicking, hasMore, styleNos and optionDialog are shared between the
 * outer view, the scroll handler and the adapter. Construction order matters, because the recycler
 * view is added to the loader's swipe layout and the scroll handler and click listener need the
 * top button container.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.dialog.MessageDialog;
import app.dialog.ShoppingCartDialog;

import app.event.ObjectEvent;

import app.ui.view.SwipeRefreshController;

import app.loader.ItemDetailLoader;
import app.loader.ProductPageLoader;

import app.navigation.ClickThrottle;
import app.navigation.NetworkChecker;
import app.navigation.Navigator;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.PreferenceStore;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

import special.BannerActions;

import callback.ApiCallback;
import callback.ProductCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ColorOutfitInfo;
import tw.com.zalrirex.shopping.api.model.ImagePathInfo;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductListItem;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.api.model.SpecialCategoryItem;
import tw.com.zalrirex.shopping.api.model.SpecialProductItem;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ZalrirexLoadingLayout;
import tw.com.zalrirex.shopping.enum_package.ListItemType;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import state.CartState;
import config.DisplayConfig;

/**
 * A RelativeLayout-based loading layout, since children here are placed with RelativeLayout rules
 * such as ALIGN_PARENT_BOTTOM.
 */
public class SpecialListScrollView extends ZalrirexLoadingLayout {
    private ZalrirexRecyclerView recyclerView;
    private ProductAdapter adapter;
    private ZalrirexLinearLayoutManager layoutManager;
    private SwipeRefreshController loader;
    /**
     * True before any category is bound and again after clearAdapter, and false once
     * updateCategory or setCategory runs; onViewRecycled destroys holder views only while this or
     * released is true.
     */
    private boolean clear = true;
    /**
     * Set only by release, so that recycled holders are torn down rather than kept for reuse.
     */
    private boolean released = false;
    /**
     * Holds the most recently opened option dialog; purchase and notifyArrival read the chosen
     * color, size and count from it, and OpenOptionListener reuses it when the same sn is tapped
     * again.
     */
    private ShoppingCartDialog optionDialog;

    private ZalrirexTextView bottomText;
    /**
     * Guards the add icons: set by OpenOptionListener when a tap starts, and cleared on a failed
     * or empty detail load or when the option dialog is dismissed.
     */
    private boolean clicking = false;
    private RelativeLayout topButtonContainer;
    private ZalrirexImageView topButton;
    private ScrollHandler scrollHandler;
    /**
     * Passed in with each setCategory call; the bottom text slides in at the list end only while
     * this is true.
     */
    private boolean hasMore = true;
    /**
     * Pixel slack used twice: an upward scroll of this much since the last reset hides the bottom
     * text, and a last row ending within this many pixels of the bottom still counts as the end
     * when updateBottomText runs without a scroll.
     */
    private int scrollThreshold = 75;
    /**
     * Style numbers of the products in the cart, taken from the first five characters of each cart
     * sn; a product's add icon is lit when its styleNo appears here.
     */
    private ArrayList<String> styleNos = new ArrayList<>();

    public SpecialListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initDefaults() {
        updateMessage(R.color.gray_line, R.drawable.ic_blank_product, R.string.no_product_in_category);

        hideLoadingContainer();
        removeProgressBar();
    }

    /**
     * Order matters: initLoader must run before initRecyclerView, which adds the list to the
     * loader's swipe layout, and initTopButtonContainer must run before initTopButton and
     * initAdapterListeners, which use the container.
     */
    private void init() {
        initDefaults();
        initBackground();
        initLoader();
        initRecyclerView();
        initBottomText();
        initTopButtonContainer();
        initTopButton();
        initAdapterListeners();
    }

    /**
     * The reminder text is pinned to the bottom of the layout at 50dp high and starts GONE;
     * ScrollHandler decides when it appears.
     */
    private void initBottomText() {
        bottomText = new ZalrirexTextView(getContext());
        bottomText.setGravity(Gravity.CENTER);
        // The string resource is parsed as HTML, so markup inside it is rendered rather than shown
        // as text.
        bottomText.setText(Html.fromHtml(AppUtils.getString(R.string.product_list_remind)));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        bottomText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        bottomText.setVisibility(GONE);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomText.setLayoutParams(textParams);

        addView(bottomText);
    }

    private void initTopButtonContainer() {
        topButtonContainer = new RelativeLayout(getContext());
        // INVISIBLE rather than GONE, so the container keeps its place in the layout before its
        // first slide-in animation.
        topButtonContainer.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right margin matches the side margin of the content and bottom margin is 32dp, which
        // keeps the button above the bottom text area.
        containerParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(32.0F));

        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(containerParams);
        addView(topButtonContainer);
    }

    private void initTopButton() {
        topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);

        // A fixed 36dp square centred in its container; the container, not the image, carries the
        // click listener.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36.0F), AppUtils.dpToPx(36.0F));
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(buttonParams);
        topButtonContainer.addView(topButton);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        // Hidden until a category with at least one product is bound by setCategory or
        // updateCategory.
        recyclerView.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        recyclerView.setLayoutParams(layoutParams);
        // The list lives inside the swipe layout that initLoader already added to this view, so
        // pull-to-refresh wraps the list.
        loader.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void initAdapterListeners() {
        adapter = new ProductAdapter();
        // With stable ids on, getItemId returns the adapter position, so a row's id is simply its
        // index.
        adapter.setHasStableIds(true);
        layoutManager = new ZalrirexLinearLayoutManager(getContext());

        // The scroll handler animates the top button container and also reads bottomText, hasMore
        // and recyclerView from the outer view.
        scrollHandler = new ScrollHandler(topButtonContainer);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollHandler);

        topButtonContainer.setOnClickListener(new TopButtonClickListener());
    }

    private void initLoader() {
        loader = new SwipeRefreshController();
        addView(loader.getSwipeRefreshLayout(getContext()));
    }

    /**
     * Detaches the adapter but keeps it, so resume can attach it again; setting clear makes any
     * holders recycled meanwhile destroy their views.
     */
    public void clearAdapter() {
        clear = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Exceptions are swallowed, which also covers calls made after release has set loader to null.
     */
    public void stopLoading() {
        try {
            loader.stopRefreshing();
        } catch (Exception ignored) {
        }
    }

    /**
     * The adapter rebuilds both item lists from its current category, so a category must already
     * be bound.
     */
    public void setModelMode(boolean modelMode) {
        adapter.setModelMode(modelMode);
    }

    /**
     * Tears the view down for good: holders recycled from here on are destroyed, references are
     * dropped, the dialog is dismissed and released, and all children are removed. Methods that
     * use loader, adapter or layoutManager without a null check will fail after this.
     */
    public void release() {
        released = true;
        loader = null;

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            // Clearing the recycled pool after detaching the adapter lets onViewRecycled run for
            // the pooled holders while released is true.
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }

        if (topButton != null) {
            topButton.release();
            topButton = null;
        }

        if (topButtonContainer != null) {
            topButtonContainer.setBackgroundResource(0);
            topButtonContainer.removeAllViews();
            topButtonContainer = null;
        }

        layoutManager = null;

        if (adapter != null) {
            adapter = null;
        }

        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog.release();
            optionDialog = null;
        }

        if (scrollHandler != null) {
            scrollHandler = null;
        }

        removeAllViews();
    }

    /**
     * Reattaches the adapter removed by clearAdapter, then re-evaluates the bottom text without
     * animation because no scroll is involved.
     */
    public void resume() {
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (scrollHandler != null) {
            scrollHandler.updateBottomText(false);
        }
    }

    /**
     * Jumps straight to the first row, resets the scroll counters (which also hides the bottom
     * text) and slides the given container out.
     */
    public void scrollToTop(RelativeLayout containerView) {
        layoutManager.scrollToPosition(0);
        scrollHandler.reset();
        SlideAnimations.slideOutAndHide(containerView);
        recyclerView.smoothScrollToPosition(-10);
    }

    /**
     * Exceptions are swallowed, for example when the adapter is null after release or the category
     * is null.
     */
    public void setCategory(SpecialCategoryItem category, boolean hasMore) {
        try {
            this.hasMore = hasMore;
            adapter.setCategory(category);
            adapter.notifyDataSetChanged();
            removeProgressBar();
            // Re-reading the cart lights the add icons for products already in it; this notifies
            // the adapter a second time.
            adapter.refreshStyleNos();
        } catch (Exception ignored) {
        }
    }

    public boolean getClear() {
        return clear;
    }

    public ProductAdapter getRecyclerViewAdapter() {
        return adapter;
    }

    private class TopButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            scrollToTop(topButtonContainer);
        }
    }

    public void setBottomTextVisible(boolean visible) {
        if (bottomText != null) {
            if (visible) {
                bottomText.setVisibility(VISIBLE);
            } else {
                bottomText.setVisibility(GONE);
            }
        }
    }

    /**
     * Pull-to-refresh reloads banner data for the given target with LoadState.RELOAD; the target
     * is captured when this is called.
     */
    public void setRefresh(String target) {
        loader.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                new BannerActions().load(target, LoadState.RELOAD);
                return null;
            }
        });
    }

    /**
     * Tracks vertical scroll in two counters: totalDy follows the distance from the top and drives
     * the back-to-top button, while accumulatedDy is zeroed whenever the bottom text is shown and
     * drives hiding it after an upward scroll.
     */
    public class ScrollHandler extends RecyclerView.OnScrollListener {
        private int totalDy = 0;
        private int accumulatedDy = 0;
        /**
         * Stops the slide animations from replaying on every scroll event once the button is
         * already in or out.
         */
        private boolean buttonShown = false;
        private RelativeLayout container;

        public ScrollHandler(RelativeLayout container) {
            this.container = container;

            // The first check runs 75 ms after construction, so an initially short list can show
            // the bottom text without any scroll.
            updateBottomText(false);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            try {
                // Downward scroll (dy > 0) can only show the button; the other branch, where dy is
                // zero or negative, can only hide it.
                if (dy > 0) {
                    totalDy += dy;
                    accumulatedDy += dy;

                    // The threshold is half of DisplayConfig.contentWidths.height passed through
                    // AppUtils.ceilToInt; with a height of 1600 it is 800, so the button slides in
                    // once the list has moved 800 px down from the top.
                    if (totalDy >= AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0)) {
                        if (!buttonShown) {
                            buttonShown = true;
                            SlideAnimations.slideInTall(container);
                        }
                    }

                    // Evaluated on every downward scroll, so the bottom text animates in as soon
                    // as the end of the list comes into view.
                    updateBottomText(true);
                } else {
                    totalDy += dy;
                    accumulatedDy += dy;

                    // Uses the same half-height threshold, so with a height of 1600 the button
                    // slides out once totalDy drops below 800 again.
                    if (totalDy < AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0)) {
                        if (buttonShown) {
                            buttonShown = false;
                            SlideAnimations.slideOutAndHideTall(container);
                        }
                    }

                    // With scrollThreshold at 75, scrolling up 75 px in total since the bottom
                    // text was last shown hides it without animation.
                    if (accumulatedDy <= -scrollThreshold) {
                        bottomText.setVisibility(GONE);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Called by scrollToTop; setting buttonShown to false lets the next scroll past the
         * threshold slide the button in again.
         */
        public void reset() {
            totalDy = 0;
            buttonShown = false;
            accumulatedDy = 0;
            bottomText.setVisibility(GONE);
        }

        /**
         * Runs 75 ms later on the view's handler, so the checks read the children as they are laid
         * out after the current scroll or data change. Scroll-driven calls only ever show the
         * text, while other calls set it to VISIBLE or GONE directly.
         */
        public void updateBottomText(boolean basedOnScroll) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZalrirexLinearLayoutManager layoutManager = (ZalrirexLinearLayoutManager) recyclerView.getLayoutManager();
                        // getChildAt with the last child index returns the lowest attached row,
                        // and getPosition turns it into an adapter position.
                        int lastItemPosition = layoutManager.getChildCount() - 1;
                        View lastVisibleView = layoutManager.getChildAt(lastItemPosition);
                        // The usable bottom edge of the list, excluding bottom padding, that the
                        // last row is compared against.
                        int containerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();

                        if (lastVisibleView != null) {
                            int viewPosition = layoutManager.getPosition(lastVisibleView);

                            // Counts as the end of the list when the last adapter row is attached
                            // and fully above the bottom edge, or when the lowest attached row is
                            // position 0, which means only the banner is shown.
                            if (hasMore && ((lastVisibleView.getBottom() <= containerBottom && viewPosition == layoutManager.getItemCount() - 1) || viewPosition == 0)) {
                                // Restarts the upward-scroll counter, so the text hides only after
                                // another scrollThreshold pixels of upward scroll from here.
                                accumulatedDy = 0;
                                boolean visible = bottomText.getVisibility() == View.VISIBLE;

                                if (!visible) {
                                    // A scroll-driven show slides the text in over 85 ms; a show
                                    // from setup, resume or a mode change appears at once.
                                    if (basedOnScroll) {
                                        SlideAnimations.slideInWithDuration(bottomText, 85);
                                    } else {
                                        bottomText.setVisibility(VISIBLE);
                                    }
                                }
                            } else {
                                // Reached when hasMore is false or the end test failed; without a
                                // scroll, the text still shows if the last row ends within
                                // scrollThreshold px of the bottom edge, otherwise it is hidden.
                                // Scroll-driven calls change nothing here.
                                if (!basedOnScroll && ((lastVisibleView.getBottom() - scrollThreshold <= containerBottom && viewPosition == layoutManager.getItemCount() - 1) || viewPosition == 0)) {
                                    bottomText.setVisibility(VISIBLE);
                                } else if (!basedOnScroll) {
                                    bottomText.setVisibility(GONE);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 75);
        }
    }

    /**
     * Builds two row sources from one category: clothesItems with one item per product, and
     * modelItems with one item per color outfit entry. modelMode chooses which source fills the
     * rows, and viewTypes lists one type per adapter position.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The starting mode comes from AppUtils.isFunctionByModel; setModelMode switches it later.
         */
        private boolean modelMode = AppUtils.isFunctionByModel();

        private SpecialCategoryItem category;
        private ArrayList<ProductListItem> modelItems = new ArrayList<>();
        private ArrayList<ProductListItem> clothesItems = new ArrayList<>();
        /**
         * Index 0 always holds the banner type once a category is built; each later index is one
         * row showing two products.
         */
        private ArrayList<Integer> viewTypes = new ArrayList<>();

        /**
         * Produces one item per product; item.sn takes the product's productNo and item.styleNo
         * takes the product's sn, and styleNo is what the add icon compares against the cart.
         */
        private ArrayList<ProductListItem> buildClothesItems(SpecialCategoryItem category, boolean shuffle) {
            ArrayList<ProductListItem> items = new ArrayList<>();
            ProductListItem item;
            for (int i = 0; i < category.products.size(); i++) {
                item = new ProductListItem();
                item.outfitPicInfos.addAll(category.products.get(i).outfitPicInfos);
                item.sn = category.products.get(i).productNo;
                item.styleNo = category.products.get(i).sn;
                item.name = category.products.get(i).name;
                item.price = category.products.get(i).price;
                item.originPrice = category.products.get(i).originPrice;
                item.image = category.products.get(i).image;
                item.detailImage = category.products.get(i).detailImage;
                item.colorPics = category.products.get(i).colors;
                item.isAppLimited = category.products.get(i).isAppLimited;

                // Shuffling randomises which outfit pictures appear first for each item;
                // updateCategory passes false after the first build, which keeps the order as
                // supplied.
                if (shuffle) {
                    Collections.shuffle(item.outfitPicInfos);
                }

                items.add(item);
            }
            return items;
        }

        /**
         * A product with color outfit entries becomes one item per entry, each with that entry's
         * picture and productNo as its sn; a product with three entries gives three items. Other
         * products become one item with all their outfit pictures, so modelItems can be longer
         * than clothesItems.
         */
        private ArrayList<ProductListItem> buildModelItems(SpecialCategoryItem category, boolean shuffle) {
            ArrayList<ProductListItem> items = new ArrayList<>();
            ProductListItem item;
            SpecialProductItem product;
            for (int i = 0; i < category.products.size(); i++) {
                product = category.products.get(i);

                if (product.colorOutfitPicInfos != null && product.colorOutfitPicInfos.size() > 0) {
                    for (ColorOutfitInfo info : product.colorOutfitPicInfos) {
                        item = new ProductListItem();

                        ImagePathInfo imagePathInfo = new ImagePathInfo();
                        imagePathInfo.path = info.path;
                        imagePathInfo.width = info.width;
                        imagePathInfo.height = info.height;

                        item.outfitPicInfos.add(imagePathInfo);
                        // Each color item gets its own sn from the entry, while styleNo stays the
                        // product's sn, so every color of a product lights up together when that
                        // style is in the cart.
                        item.sn = info.productNo;
                        item.styleNo = product.sn;
                        item.name = product.name;
                        item.price = product.price;
                        item.originPrice = product.originPrice;
                        item.image = product.image;
                        item.detailImage = product.detailImage;
                        item.colorPics = product.colors;
                        item.isAppLimited = product.isAppLimited;

                        if (shuffle) {
                            Collections.shuffle(item.outfitPicInfos);
                        }

                        items.add(item);
                    }
                } else {
                    item = new ProductListItem();
                    item.outfitPicInfos.addAll(product.outfitPicInfos);
                    item.sn = product.productNo;
                    item.styleNo = product.sn;
                    item.name = product.name;
                    item.price = product.price;
                    item.originPrice = product.originPrice;
                    item.image = product.image;
                    item.detailImage = product.detailImage;
                    item.colorPics = product.colors;
                    item.isAppLimited = product.isAppLimited;

                    if (shuffle) {
                        Collections.shuffle(item.outfitPicInfos);
                    }

                    items.add(item);
                }
            }

            return items;
        }

        // One banner row, then one row for every pair of products
        private void buildViewTypes() {
            // Without a category the existing types are left as they are, so the row count does
            // not change.
            if (category != null) {
                viewTypes.clear();
                viewTypes.add(ListItemType.BANNER.getValue());

                int itemCount = modelMode ? modelItems.size() : clothesItems.size();
                // Rounds up to whole rows: five items give 5 / 2 = 2, plus one for the odd item,
                // so 3 product rows and 4 adapter positions in all with the banner.
                int nestedItemsCount = itemCount / 2;

                if (itemCount % 2 == 1) {
                    nestedItemsCount++;
                }

                for (int i = 0; i < nestedItemsCount; i++) {
                    viewTypes.add(modelMode ? ListItemType.MODEL.getValue() : ListItemType.CLOTHES.getValue());
                }
            }
        }

        /**
         * Rebuilds styleNos only when the cart and its product list exist; otherwise the previous
         * style numbers stay in place. Either way every row is rebound so the add icons reflect
         * the list.
         */
        public void refreshStyleNos() {
            CartState cartState = CartUtils.getCart();

            if (cartState != null) {
                if (cartState.products != null) {
                    styleNos = new ArrayList<>();
                    for (int i = 0; i < cartState.products.size(); i++) {
                        // The style number is the first five characters of the cart item's sn
                        styleNos.add(cartState.products.get(i).sn.substring(0, 5));
                    }
                }
            }

            // Goes through the outer adapter field, which points to this adapter until release
            // sets it to null.
            adapter.notifyDataSetChanged();
        }

        /**
         * Rebuilds both lists with shuffling on, so each mode change also reorders outfit
         * pictures, and re-evaluates the bottom text because the row count can change between
         * modes. Requires a bound category.
         */
        public void setModelMode(boolean modelMode) {
            this.modelMode = modelMode;
            clothesItems = buildClothesItems(category, true);
            modelItems = buildModelItems(category, true);
            buildViewTypes();
            notifyDataSetChanged();
            scrollHandler.updateBottomText(false);
        }

        /**
         * Unlike setCategory, shuffles only when a list is empty, hides the loading container,
         * stops the refresh spinner and can re-read the cart.
         */
        public void updateCategory(SpecialCategoryItem category, boolean refresh) {
            clear = false;
            this.category = category;

            if (clothesItems.size() == 0) {
                clothesItems = buildClothesItems(category, true);
            } else {
                clothesItems = buildClothesItems(category, false);
            }

            if (modelItems.size() == 0) {
                modelItems = buildModelItems(category, true);
            } else {
                modelItems = buildModelItems(category, false);
            }

            buildViewTypes();

            // With an empty product list the list stays hidden and the error or loading views are
            // not hidden, so whatever state is showing remains.
            if (category.products.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
                hideErrorLayout();
                hideLoadingContainer();
            }

            stopLoading();

            // refreshStyleNos already notifies the adapter, so a refresh leads to two full
            // rebinds.
            if (refresh) {
                refreshStyleNos();
            }

            notifyDataSetChanged();
        }

        /**
         * Always reshuffles both lists, and leaves the loading container and the refresh spinner
         * as they are; the outer setCategory removes the progress bar afterwards.
         */
        public void setCategory(SpecialCategoryItem category) {
            clear = false;
            this.category = category;
            modelItems = buildModelItems(category, true);
            clothesItems = buildClothesItems(category, true);
            buildViewTypes();

            if (category.products.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
                hideErrorLayout();
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the rows but keeps the category, so the list shows nothing until the next
         * updateCategory or setCategory, which then builds its lists as for the first time.
         */
        public void clearItems() {
            modelItems.clear();
            clothesItems.clear();
            viewTypes.clear();
            notifyDataSetChanged();
        }

        /**
         * Runs from the dialog's OK button when the size status is 2. When getSizeIndex is not
         * 999, it builds a cart entry from the chosen color and size and count; otherwise it calls
         * validateSelection instead.
         */
        private void purchase(ProductItem productItem) {
            if (optionDialog.getSizeIndex() != 999) {
                try {
                    final ShoppingProduct shoppingProduct = new ShoppingProduct();
                    shoppingProduct.count = optionDialog.getCount();
                    // The sn sent to the cart comes from the product details at the dialog's color
                    // index, then that color's size list at its size index.
                    shoppingProduct.sn = productItem.details.get(optionDialog.getColorIndex()).size.get(optionDialog.getSizeIndex()).sn;
                    shoppingProduct.selected = true;

                    // The add-to-cart event is logged through two analytics helpers before the
                    // cart request is sent, so it is recorded even if the request then fails.
                    AnalyticsEvents.logAddToCart(getContext(), shoppingProduct.sn, productItem.getName(), productItem.getPrice(), shoppingProduct.count);
                    AnalyticsTracker.logAddToCart(getContext(), shoppingProduct.sn, productItem.getName(), productItem.getPrice(), shoppingProduct.count);

                    AppUtils.addToCart(shoppingProduct, new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // Only after the server accepts the item is it added to the local
                            // cart; dismissing the dialog also clears clicking through its dismiss
                            // listener.
                            CartUtils.addProduct(shoppingProduct, false);
                            optionDialog.dismiss();

                            // Lights this product's add icon, and the posted event notifies other
                            // listeners of the cart change.
                            refreshStyleNos();
                            new ObjectEvent().postEvent();
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                } catch (Exception ignored) {
                }
            } else {
                optionDialog.validateSelection();
            }
        }

        /**
         * Runs from the OK button when the size status is 0. A logged-in user confirms in a
         * message dialog; anyone else is sent to the login page; when getSizeIndex is 999,
         * validateSelection is called instead.
         */
        private void notifyArrival(ProductItem productItem) {
            if (optionDialog.getSizeIndex() != 999) {
                if (AppUtils.isLoggedIn()) {
                    MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                    dialog.setCancelText(AppUtils.getString(R.string.cancel));
                    dialog.setConfirmText(AppUtils.getString(R.string.join_notify));
                    dialog.setTitleAndContent(AppUtils.getString(R.string.arrival_notify_me), AppUtils.getString(R.string.product_arrival));
                    dialog.showFullScreen(getContext());

                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The product is added to favorites and the notice is requested for
                            // the size chosen in the option dialog, with a toast for the outcome.
                            AppUtils.addFavorite(productItem.id);

                            new ProductPageLoader().load(productItem.details.get(optionDialog.getColorIndex()).size.get(optionDialog.getSizeIndex()).sn, productItem.id, new ApiCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    ToastHelper.show(AppUtils.getString(R.string.add_notice_success));
                                }

                                @Override
                                public void onFailure(String error) {
                                    ToastHelper.showError(error);
                                }
                            });

                            // The confirm dialog closes straight away, without waiting for the
                            // notice request to finish.
                            dialog.dismiss();
                        }
                    });
                } else {
                    new Navigator().openPage(getContext(), PageType.LOGIN);
                }
            } else {
                optionDialog.validateSelection();
            }
        }

        /**
         * Adapter row n (after the banner is removed) shows items 2n and 2n + 1; with five items,
         * row 2 asks for items 4 and 5, and since 5 is not below 5 only item 4 is shown on the
         * left.
         */
        private void bindClothes(DoubleClothesHolder viewHolder, int position) {
            int nestedPosition = (position * 2);
            int rightPosition = nestedPosition + 1;

            if (rightPosition < clothesItems.size()) {
                final ProductListItem clothesLeft = clothesItems.get(nestedPosition);
                final ProductListItem clothesRight = clothesItems.get(rightPosition);

                viewHolder.clothesView.bindData(clothesLeft, clothesRight, true);
                viewHolder.clothesView.setLeftImageViewOnClickListener(new ProductClickListener(clothesLeft));
                viewHolder.clothesView.setLeftAddImageViewOnClickListener(new OpenOptionListener(clothesLeft.sn));
                // Each add icon is lit when its item's styleNo appears in the cart style numbers.
                viewHolder.clothesView.setLeftAddImageViewLight(styleNos.contains(clothesLeft.styleNo));
                viewHolder.clothesView.setRightImageViewOnClickListener(new ProductClickListener(clothesRight));
                viewHolder.clothesView.setRightAddImageViewLight(styleNos.contains(clothesRight.styleNo));
                viewHolder.clothesView.setRightAddImageViewOnClickListener(new OpenOptionListener(clothesRight.sn));
            } else {
                final ProductListItem clothesLeft = clothesItems.get(nestedPosition);
                viewHolder.clothesView.bindData(clothesLeft, null, true);
                viewHolder.clothesView.setLeftImageViewOnClickListener(new ProductClickListener(clothesLeft));
                viewHolder.clothesView.setLeftAddImageViewOnClickListener(new OpenOptionListener(clothesLeft.sn));
                viewHolder.clothesView.setLeftAddImageViewLight(styleNos.contains(clothesLeft.styleNo));
            }
        }

        /**
         * Same pairing as bindClothes, applied to modelItems and the model row view.
         */
        private void bindModel(DoubleModelHolder viewHolder, int position) {
            int nestedPosition = (position * 2);
            int rightPosition = nestedPosition + 1;

            if (rightPosition < modelItems.size()) {
                final ProductListItem modelLeft = modelItems.get(nestedPosition);
                final ProductListItem modelRight = modelItems.get(rightPosition);

                viewHolder.modelView.bindProductListItem(modelLeft, modelRight, true, false);
                viewHolder.modelView.setLeftViewOnClickListener(new ProductClickListener(modelLeft));
                viewHolder.modelView.setLeftAddImageViewOnClickListener(new OpenOptionListener(modelLeft.sn));
                viewHolder.modelView.setLeftAddImageViewLight(styleNos.contains(modelLeft.styleNo));
                viewHolder.modelView.setRightAddImageViewLight(styleNos.contains(modelRight.styleNo));
                viewHolder.modelView.setRightViewOnClickListener(new ProductClickListener(modelRight));
                viewHolder.modelView.setRightAddImageViewOnClickListener(new OpenOptionListener(modelRight.sn));
            } else {
                final ProductListItem modelLeft = modelItems.get(nestedPosition);

                viewHolder.modelView.bindProductListItem(modelLeft, null, true, false);
                viewHolder.modelView.setLeftViewOnClickListener(new ProductClickListener(modelLeft));
                viewHolder.modelView.setLeftAddImageViewLight(styleNos.contains(modelLeft.styleNo));
                viewHolder.modelView.setLeftAddImageViewOnClickListener(new OpenOptionListener(modelLeft.sn));
            }
        }

        /**
         * Each call creates and shows a new dialog and stores it in optionDialog, replacing the
         * previous reference.
         */
        private void openOptionDialog(ProductItem item, String sn) {
            optionDialog = new ShoppingCartDialog(SpecialListScrollView.this.getContext(), R.style.FullHeightDialog);
            optionDialog.showAtBottom(SpecialListScrollView.this.getContext());
            optionDialog.setProduct(item, sn);
            // Clearing clicking on dismiss is what lets another add icon open a dialog afterwards.
            optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clicking = false;
                }
            });
            optionDialog.setDetailImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opening the detail image is throttled and needs a network connection;
                        // without one a toast asks the user to check it.
                        if (ClickThrottle.allowSlowClick()) {
                            if (NetworkChecker.isConnected(SpecialListScrollView.this.getContext())) {
                                new Navigator().openProductFirstImage(SpecialListScrollView.this.getContext(), item, sn);
                            } else {
                                ToastHelper.show(AppUtils.getString(R.string.check_your_internet_please));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Network is checked before the throttle here, the reverse of the detail image
            // listener. Status 0 leads to notifyArrival, 1 to a sold-out toast and 2 to purchase;
            // any other value does nothing.
            optionDialog.setOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (NetworkChecker.isConnected(SpecialListScrollView.this.getContext())) {
                            if (ClickThrottle.allowSlowClick()) {
                                switch (optionDialog.getSizeStatus()) {
                                    case 0:
                                        notifyArrival(item);
                                        break;
                                    case 1:
                                        ToastHelper.show(AppUtils.getString(R.string.sold_out));
                                        break;
                                    case 2:
                                        purchase(item);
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
         * Opens the product page for the tapped item using its sn, which holds the product or
         * color productNo.
         */
        private class ProductClickListener implements View.OnClickListener {
            ProductListItem item;

            public ProductClickListener(ProductListItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    new Navigator().openProductByTitle(getContext(), item, item.sn);
                }
            }
        }

        /**
         * Opens the option dialog for one sn, either by showing the stored dialog again or by
         * loading the product details first.
         */
        private class OpenOptionListener implements View.OnClickListener {
            private final String sn;

            public OpenOptionListener(String sn) {
                this.sn = sn;
            }

            @Override
            public void onClick(View v) {
                // Only one option request runs at a time; clicking stays true until the dialog is
                // dismissed or the load fails or comes back empty.
                if (!clicking) {
                    if (ClickThrottle.allowSlowClick()) {
                        clicking = true;

                        // If the stored dialog already holds this sn as its selection, it is shown
                        // again without a new detail request.
                        if (optionDialog != null
                                && !optionDialog.getSelectedSn().isEmpty()
                                && optionDialog.getSelectedSn().equals(sn)) {
                            optionDialog.showAtBottom(SpecialListScrollView.this.getContext());
                        } else {
                            new ItemDetailLoader().loadBySn(sn, new ProductCallback<ProductItem>() {
                                @Override
                                public void onFailure(String error) {
                                    try {
                                        clicking = false;
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onReceived(ProductItem result) {
                                    // The received product is saved under this sn in
                                    // PreferenceStore before onSuccess runs.
                                    PreferenceStore.Companion.saveProduct(sn, result);
                                }

                                @Override
                                public void onSuccess(ProductItem result) {
                                    try {
                                        // A null result or one with no details shows the
                                        // discontinued toast and releases the click guard instead
                                        // of opening the dialog.
                                        if (result == null || (result.details == null || result.details.size() <= 0)) {
                                            clicking = false;
                                            ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                        } else {
                                            openOptionDialog(result, sn);
                                        }
                                    } catch (Exception ignored) {
                                        clicking = false;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * One row per entry in viewTypes, so nothing shows until a category is built and
         * clearItems empties the list.
         */
        @Override
        public int getItemCount() {
            return viewTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = viewTypes.get(position);

            return viewType;
        }

        /**
         * Position 0 is the banner, so product rows are bound with position - 1. Spacing is set
         * for every bind because holders are reused: row 1 gets an 18dp top gap, the last row a
         * 5dp gap and a 50dp bottom margin, and other rows get fresh parameters that remove a
         * margin left over from an earlier bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof BannerHolder) {
                    BannerHolder viewHolder = (BannerHolder) holder;
                    // The banner view is hidden when the category has no banner string, yet the
                    // image load is still called with the content width.
                    viewHolder.bannerView.setVisibility(category.banner == null || category.banner.isEmpty() ? GONE : VISIBLE);
                    viewHolder.bannerView.loadCroppedImage(DisplayConfig.contentWidths.width, category.banner);
                } else if (holder instanceof DoubleClothesHolder) {
                    ((DoubleClothesHolder) holder).clothesView.clearBackgroundAndListeners();
                    bindClothes((DoubleClothesHolder) holder, position - 1);
                    if (position == 1) {
                        ((DoubleClothesHolder) holder).clothesView.setTopHeight(AppUtils.dpToPx(18.0F));
                    } else if (position == viewTypes.size() - 1) {
                        ((DoubleClothesHolder) holder).clothesView.setTopHeight(AppUtils.dpToPx(5.0F));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, AppUtils.dpToPx(50.0F));
                        ((DoubleClothesHolder) holder).clothesView.setLayoutParams(lp);
                    } else {
                        ((DoubleClothesHolder) holder).clothesView.setTopHeight(AppUtils.dpToPx(5.0F));
                        ((DoubleClothesHolder) holder).clothesView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                } else if (holder instanceof DoubleModelHolder) {
                    ((DoubleModelHolder) holder).modelView.hideTimeLayout();
                    bindModel((DoubleModelHolder) holder, position - 1);
                    if (position == 1) {
                        ((DoubleModelHolder) holder).modelView.setTopHeight(AppUtils.dpToPx(18.0F));
                    } else if (position == viewTypes.size() - 1) {
                        ((DoubleModelHolder) holder).modelView.setTopHeight(AppUtils.dpToPx(5.0F));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, AppUtils.dpToPx(50.0F));
                        ((DoubleModelHolder) holder).modelView.setLayoutParams(lp);
                    } else {
                        ((DoubleModelHolder) holder).modelView.setTopHeight(AppUtils.dpToPx(5.0F));
                        ((DoubleModelHolder) holder).modelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Any view type other than CLOTHES or MODEL, including the banner type, inflates the
         * banner layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(SpecialListScrollView.this.getContext());

            if (viewType == ListItemType.CLOTHES.getValue()) {
                return new DoubleClothesHolder(inflater.inflate(R.layout.layout_specials_list_design, parent, false));
            } else if (viewType == ListItemType.MODEL.getValue()) {
                return new DoubleModelHolder(inflater.inflate(R.layout.layout_specials_model_list_design, parent, false));
            } else {
                return new BannerHolder(inflater.inflate(R.layout.layout_specials_banner_list_design, parent, false));
            }
        }

        /**
         * Clothes rows refresh their views when attached and recycle them when detached, so the
         * image work is tied to being on screen.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            try {
                if (holder instanceof DoubleClothesHolder) {
                    ((DoubleClothesHolder) holder).clothesView.refreshViews();
                } else if (holder instanceof DoubleModelHolder) {
                    ((DoubleModelHolder) holder).modelView.pauseAnimation();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof DoubleClothesHolder) {
                ((DoubleClothesHolder) holder).clothesView.recycleViews();
            } else if (holder instanceof DoubleModelHolder) {
                ((DoubleModelHolder) holder).modelView.startAnimation();
            }
        }

        /**
         * Model rows always stop their animation when recycled, but holder views are destroyed
         * only while clear or released is set, so holders recycled during normal scrolling stay
         * intact for reuse.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                if (holder instanceof DoubleClothesHolder) {
                    if (clear || released) {
                        ((DoubleClothesHolder) holder).clothesView.destroyViews();
                    }
                } else if (holder instanceof DoubleModelHolder) {
                    ((DoubleModelHolder) holder).modelView.stopAnimation();

                    if (clear || released) {
                        ((DoubleModelHolder) holder).modelView.recycle();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Holds the banner image view, whose default height is 0.47 of the content width as passed
         * through AppUtils.ceilToInt; a width of 1080 gives 507.6 before that call.
         */
        public class BannerHolder extends RecyclerView.ViewHolder {
            private SingleImageView bannerView;

            public BannerHolder(View view) {
                super(view);
                bannerView = view.findViewById(R.id.specials_single_image_view);
                bannerView.hideDivider();
                bannerView.setDefaultHeight(AppUtils.ceilToInt(DisplayConfig.contentWidths.width * 0.47));
            }
        }

        /**
         * Holds the two-product clothes row view found in the inflated layout.
         */
        public class DoubleClothesHolder extends RecyclerView.ViewHolder {
            private DoubleClothesLightView clothesView;

            public DoubleClothesHolder(View view) {
                super(view);
                clothesView = view.findViewById(R.id.specials_double_image_text_view);
            }
        }

        /**
         * Holds the two-product model row view found in the inflated layout.
         */
        public class DoubleModelHolder extends RecyclerView.ViewHolder {
            private DoubleModelLightView modelView;

            public DoubleModelHolder(View view) {
                super(view);
                modelView = view.findViewById(R.id.specials_double_model_view);
            }
        }

        /**
         * Ids equal positions, so they stay stable only while rows keep their order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
