/*
 * Shows a two-column product list in a RecyclerView inside a swipe-to-refresh layout, with a
 * bottom remind text and a floating scroll-to-top button, all built in code on top of a loading
 * layout. initViews creates the children once. ListAdapter turns every two items into one row. A
 * ScrollTracker scroll listener, replaced on each setData, keeps its own copy of the items, slides
 * the top button in and out by scroll distance and decides when the remind text shows. The refresh
 * callback reads the category, itemCategory and page that setCategory and the tracker store, and
 * the loading flag allows only one reload until cancelLoading clears it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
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
import java.util.List;
import java.util.concurrent.Callable;

import config.DisplayConfig;

import app.loader.ProductListLoader;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import app.ui.view.SwipeRefreshController;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.ProductListItemV2;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ZalrirexLoadingLayout;
import tw.com.zalrirex.shopping.enum_package.ListItemType;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.SlideAnimations;

public class ProductListScrollView extends ZalrirexLoadingLayout {
    /**
     * Page index sent with a refresh reload; set by setCategory and by the tracker's replace
     * methods.
     */
    private int page = 0;
    /**
     * Pixel slack: an upward scroll of this many pixels after the remind appears hides it, and
     * checkRemindVisibility allows the same slack when it is not called from a scroll.
     */
    private int scrollThreshold = 75;
    /**
     * True from construction and after clearList; only ListAdapter.setItems with a non-empty list
     * sets it false.
     */
    private boolean clear = true;
    /**
     * Set by the refresh callback and cleared only by cancelLoading, so a second swipe does
     * nothing while a reload is pending.
     */
    private boolean loading = false;
    private boolean destroyed = false;
    /**
     * Comes from setData and decides whether reaching the list end shows the remind text.
     */
    private boolean hasMore = false;
    private ScrollTracker scrollTracker;
    private SwipeRefreshController loader;
    private RelativeLayout topContainer;
    private ZalrirexRecyclerView recyclerView;
    private CategoryModel category;
    private String itemCategory;
    private ZalrirexTextView remindText;
    private ZalrirexLinearLayoutManager layoutManager;
    private ListAdapter adapter;

    public ProductListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Prepares the inherited empty-state message (color, blank-product icon, no-product text) and
     * hides the loading container and progress bar, so a new view starts on the empty state.
     */
    private void setupEmptyView() {
        updateMessage(R.color.gray_line,
                R.drawable.ic_blank_product,
                R.string.no_product_in_category
        );
        hideLoadingContainer();
        removeProgressBar();
    }

    /**
     * Order matters: the loader must exist before the recycler view, which is added into its swipe
     * layout; the top container must exist before the button placed inside it; and the adapter
     * needs the recycler view. Children added later (remind text, then top container) are drawn
     * above the swipe layout.
     */
    private void initViews() {
        setupEmptyView();
        initBackground();
        createLoader();
        createRecyclerView();
        createRemindText();
        createTopButtonContainer();
        createScrollToTopButton();
        setupRecyclerAdapter();
    }

    /**
     * The remind strip is 50dp tall, pinned to the bottom and starts GONE; only ScrollTracker
     * changes its visibility. Its text is parsed as HTML from a string resource.
     */
    private void createRemindText() {
        remindText = new ZalrirexTextView(getContext());
        remindText.setGravity(Gravity.CENTER);
        remindText.setText(Html.fromHtml(AppUtils.getString(R.string.product_list_remind)));
        remindText.setVisibility(View.GONE);
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        remindText.setLayoutParams(params);
        addView(remindText);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * The list starts GONE and becomes visible only when ListAdapter.setItems gets items. Its 50dp
     * bottom margin equals the remind strip height, so the strip sits below the list instead of
     * over it.
     */
    private void createRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        recyclerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, AppUtils.dpToPx(50));
        recyclerView.setLayoutParams(params);
        loader.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void setupRecyclerAdapter() {
        adapter = new ListAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The refresh action reloads the current category at the stored page with LoadState.RELOAD;
     * setCategory has to run first because the callback reads category's fields.
     */
    private void createLoader() {
        loader = new SwipeRefreshController();
        loader.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                // Skips the request while an earlier reload is still marked loading; the flag
                // stays set until cancelLoading runs.
                if (!loading) {
                    loading = true;
                    new ProductListLoader().load(category.mainCategory, category.subCategory, itemCategory, page, LoadState.RELOAD);
                }
                return null;
            }
        });
        addView(loader.getSwipeRefreshLayout(getContext()));
    }

    /**
     * A 36dp button centered inside topContainer; clicking it calls scrollToTop with that
     * container, so the button hides itself.
     */
    private void createScrollToTopButton() {
        ImageView scrollToTopBtn = new ZalrirexImageView(getContext());
        scrollToTopBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        scrollToTopBtn.setBackgroundResource(R.drawable.ic_top);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollToTopBtn.setLayoutParams(params);
        scrollToTopBtn.setOnClickListener(new ScrollToTopListener());
        topContainer.addView(scrollToTopBtn);
    }

    /**
     * Pinned bottom-right and INVISIBLE at first; ScrollTracker.onScrolled slides it in once the
     * list has scrolled far enough.
     */
    private void createTopButtonContainer() {
        topContainer = new RelativeLayout(getContext());
        topContainer.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topContainer.setLayoutParams(params);
        addView(topContainer);
    }

    /**
     * Detaches the adapter without dropping it, so restoreAdapter can attach the same adapter and
     * its items again later.
     */
    public void clearList() {
        clear = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            scrollTracker.release();
        }
    }

    /**
     * Stops the refresh indicator and clears loading so the next swipe can reload; any exception
     * from the loader is ignored.
     */
    public void cancelLoading() {
        try {
            if (loading) {
                loader.stopRefreshing();
                loading = false;
            }
        } catch (Exception e) {
        }
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * ListAdapter.onViewRecycled checks destroyed to decide on extra holder cleanup, so the flag is set before
     * the views are released.
     */
    public void destroy() {
        destroyed = true;
        // The swipe layout is cleared first; the recycler view inside it is then detached from its
        // adapter, its pool emptied and the reference dropped.
        loader.clearSwipeRefreshLayout();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }
        layoutManager = null;
        if (adapter != null)
            adapter = null;
        scrollTracker = null;
        // After this, recyclerView, layoutManager, adapter and scrollTracker are null;
        // restoreAdapter checks for that, and pending remind checks stop at their recyclerView
        // null check.
        removeAllViews();
    }

    /**
     * Reattaches the adapter kept across clearList; does nothing once destroy has nulled the
     * fields.
     */
    public void restoreAdapter() {
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Jumps to the first row at once and zeroes the tracker's counters and remind flag so the next
     * scroll starts from the top; the given layout is slid out because reset does not touch it.
     */
    public void scrollToTop(RelativeLayout layoutToRemove) {
        layoutManager.scrollToPosition(0);
        scrollTracker.reset();
        SlideAnimations.slideOutAndHide(layoutToRemove);
        recyclerView.smoothScrollToPosition(-10);
    }

    /**
     * Swaps in a new ScrollTracker holding a copy of items, so the old listener stops counting;
     * the items are not handed to the adapter here. The page is stored as the view tag, and any
     * exception, such as a null recyclerView after destroy, is ignored.
     */
    public void setData(ArrayList<ProductListItemV2> items, int page, boolean hasMore) {
        try {
            if (scrollTracker != null) {
                recyclerView.removeOnScrollListener(scrollTracker);
            }
            scrollTracker = new ScrollTracker(items, topContainer);
            recyclerView.addOnScrollListener(scrollTracker);
            this.hasMore = hasMore;
            setTag(page);
            removeProgressBar();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the tracker's item copy and page, then rechecks the remind; needs setData first,
     * since a null tracker throws and the exception is ignored.
     */
    public void updateItems(ArrayList<ProductListItemV2> items, int page) {
        try {
            scrollTracker.replaceItemsWithOffset(items, page);
        } catch (Exception e) {
        }
    }

    /**
     * Stores a new CategoryModel holding main and sub category plus itemCategory, so later changes
     * to the caller's object do not reach refreshes or clicks, which both use this copy.
     */
    public void setCategory(CategoryModel category, String itemCategory, int page) {
        CategoryModel categoryCopy = new CategoryModel();
        categoryCopy.mainCategory = category.mainCategory;
        categoryCopy.subCategory = category.subCategory;
        categoryCopy.itemCategory = itemCategory;
        this.category = categoryCopy;
        this.itemCategory = itemCategory;
        this.page = page;
    }

    /**
     * Same effect as updateItems: the tracker's items are replaced, not added to, and the page is
     * updated.
     */
    public void appendItems(ArrayList<ProductListItemV2> items, int page) {
        try {
            scrollTracker.replaceItems(items, page);
        } catch (Exception e) {

        }
    }

    public boolean getClear() {
        return clear;
    }

    public ListAdapter getRecyclerViewAdapter() {
        return adapter;
    }

    /**
     * Passes topContainer so the scroll-to-top button slides out with its container.
     */
    private class ScrollToTopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            scrollToTop(topContainer);
        }
    }

    /**
     * Row p shows items 2p (left) and 2p+1 (right); for example 5 items give rows (0,1), (2,3) and
     * (4) alone. The view type of every row comes from modelMode.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Cached by getItemCount and used in onBindViewHolder to spot the last row.
         */
        private int itemCount = 0;
        private boolean modelMode = false;
        private List<ProductListItemV2> items;
        private LayoutInflater inflater;

        public ListAdapter() {
            this.items = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * The row's title comes from the left item only, and the first row gets a top title margin
         * of 17. Position 2 binds items 4 and 5.
         */
        private void bindModelItem(final ModelViewHolder h, final int position) {
            final int leftIndex = position * 2;

            if (items.get(leftIndex).cellTitle != null)
                h.modelView.setTitle(items.get(leftIndex).cellTitle);

            h.modelView.setTitleShow(items.get(leftIndex).cellTitle != null);

            // top
            h.modelView.setTitleMargin(position == 0 ? 17 : 0);

            int rightIndex;
            // In a double row an item with a null sn is bound as null, leaving that side empty; a
            // single last row binds its item even when sn is null.
            if ((rightIndex = leftIndex + 1) < items.size()) {
                // double module
                h.modelView.bindProductListItemV2(
                        items.get(leftIndex).sn == null ? null : items.get(leftIndex),
                        items.get(rightIndex).sn == null ? null : items.get(rightIndex),
                        true
                );
                h.modelView.setLeftViewOnClickListener(new ItemClickListener(leftIndex));
                h.modelView.setRightViewOnClickListener(new ItemClickListener(rightIndex));
            } else {
                // single module
                h.modelView.bindProductListItemV2(items.get(leftIndex), null, true);
                h.modelView.setLeftViewOnClickListener(new ItemClickListener(leftIndex));
            }
        }

        /**
         * Same row layout as bindModelItem but for the clothes view: left item's title, 17 top
         * margin on row 0, null-sn items bound as null in a double row.
         */
        private void bindClothesItem(final ClothesViewHolder h, final int position) {
            int leftIndex = position * 2;

            if (items.get(leftIndex).cellTitle != null) {
                h.clothesView.setTitle(items.get(leftIndex).cellTitle);
            }

            h.clothesView.setTitleShow(items.get(leftIndex).cellTitle != null);
            h.clothesView.setTitleMargin(position == 0 ? 17 : 0); // top

            int rightIndex;
            if ((rightIndex = leftIndex + 1) < items.size()) {
                // double module
                h.clothesView.bindV2Data(items.get(leftIndex).sn == null ? null : items.get(leftIndex),
                        items.get(rightIndex).sn == null ? null : items.get(rightIndex));
                h.clothesView.setLeftViewOnClickListener(new ItemClickListener(leftIndex));
                h.clothesView.setRightViewOnClickListener(new ItemClickListener(rightIndex));

            } else {
                // single module
                h.clothesView.bindV2Data(items.get(leftIndex), null);
                h.clothesView.setLeftViewOnClickListener(new ItemClickListener(leftIndex));
            }
        }

        /**
         * Holds the item index chosen at bind time; onClick checks it against the current size
         * because the list may have shrunk since the row was bound.
         */
        private class ItemClickListener implements View.OnClickListener {
            int index = -1;

            public ItemClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                // Opens the product only when the throttle allows the click and the item has a
                // non-empty sn, passing the stored category copy.
                if (ClickThrottle.allowSlowClick() && index < items.size()) {

                    if (items.get(index).sn != null && !items.get(index).sn.isEmpty()) {

                        new Navigator().openProductInCategory(
                                ProductListScrollView.this.getContext(),
                                items.get(index),
                                items.get(index).sn,
                                category
                        );
                    }
                }
            }

        }

        /**
         * A null list is ignored and the old items stay. A non-empty list shows the recycler view
         * and hides the error and loading layouts; an empty one shows the loading container and
         * leaves the recycler view as it was. The adapter is notified either way.
         */
        public void setItems(ArrayList<ProductListItemV2> items) {
            if (items == null) return;
            this.items.clear();
            this.items.addAll(items);
            if (this.items.size() > 0) {
                clear = false;
                recyclerView.setVisibility(View.VISIBLE);
                hideErrorLayout();
                hideLoadingContainer();
            } else {
                showLoadingContainer();
            }
            notifyDataSetChanged();
        }

        /**
         * Rounds up so an odd item is shown alone: 7 items give 3 + 1 = 4 rows.
         */
        @Override
        public int getItemCount() {
            this.itemCount = items.size() / 2;
            if (items.size() % 2 == 1) {
                this.itemCount++;
            }
            return this.itemCount;
        }

        /**
         * Every position gets the same type, so a change of modelMode only shows up in rows bound
         * after the next data change.
         */
        @Override
        public int getItemViewType(int position) {
            return (modelMode ? ListItemType.MODEL : ListItemType.CLOTHES).getValue();
        }

        /**
         * A reused holder is cleared before binding. The last row gets a 50dp bottom margin, and
         * other rows get fresh params with no margin, so a holder moved off the last row loses
         * that margin. Exceptions while binding are ignored.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                if (holder instanceof ClothesViewHolder) {
                    ((ClothesViewHolder) holder).clothesView.clearBackgroundAndListeners();
                    bindClothesItem((ClothesViewHolder) holder, position);
                    // extra bottom space on the last row
                    if (position >= itemCount - 1) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, AppUtils.dpToPx(50));
                        ((ClothesViewHolder) holder).clothesView.setLayoutParams(params);
                    } else {
                        ((ClothesViewHolder) holder).clothesView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else if (holder instanceof ModelViewHolder) {

                    ((ModelViewHolder) holder).modelView.hideTimeLayout();
                    bindModelItem((ModelViewHolder) holder, position);

                    if (position >= itemCount - 1) {
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, AppUtils.dpToPx(50));
                        ((ModelViewHolder) holder).modelView.setLayoutParams(params);
                    } else {
                        ((ModelViewHolder) holder).modelView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Any view type other than the CLOTHES value inflates the model layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItemType.CLOTHES.getValue()) {
                return new ClothesViewHolder(inflater.inflate(R.layout.layout_product_list_list_design, parent, false));
            } else {
                return new ModelViewHolder(inflater.inflate(R.layout.layout_product_list_model_list_design, parent, false));
            }
        }

        /**
         * When a holder is attached, clothes views refresh their views and model views pause their
         * animation; exceptions are ignored.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                if (holder instanceof ClothesViewHolder) {

                    ((ClothesViewHolder) holder).clothesView.refreshViews();
                } else if (holder instanceof ModelViewHolder) {

                    ((ModelViewHolder) holder).modelView.pauseAnimation();
                }
            } catch (Exception e) {
            }
        }

        /**
         * When a holder is detached, clothes views release their views and model views start their
         * animation; unlike attach, nothing here catches exceptions.
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof ClothesViewHolder) {

                ((ClothesViewHolder) holder).clothesView.recycleViews();
            } else if (holder instanceof ModelViewHolder) {

                ((ModelViewHolder) holder).modelView.startAnimation();
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                if (holder instanceof ClothesViewHolder) {
                    // Model holders always run stopAnimation and are also recycled once destroyed.
                    // Clothes holders are torn down only once destroyed.
                    if (destroyed) {
                        ((ClothesViewHolder) holder).clothesView.destroyViews();
                    }
                } else if (holder instanceof ModelViewHolder) {
                    ((ModelViewHolder) holder).modelView.stopAnimation();
                    if (destroyed) {
                        ((ModelViewHolder) holder).modelView.recycle();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Only sets the flag; it does not notify the adapter.
         */
        public void setModelMode(boolean mode) {
            this.modelMode = mode;
        }

        public class ClothesViewHolder extends RecyclerView.ViewHolder {
            private DoubleClothesLightView clothesView;

            public ClothesViewHolder(View v) {
                super(v);
                clothesView = v.findViewById(R.id.product_list_double_image_text_view);
                // Every clothes row shows stock.
                clothesView.setStockShow(true);
            }
        }

        public class ModelViewHolder extends RecyclerView.ViewHolder {
            private DoubleModelLightView modelView;

            public ModelViewHolder(View v) {
                super(v);
                modelView = v.findViewById(R.id.product_list_product_model_view);
                // The color size is taken from the first item when the holder is created; holders
                // created while the list is empty keep the view's default, and later data changes
                // do not update it.
                if (items.size() > 0) {
                    modelView.setColorSize(items.get(0).maxColorSize);
                }
            }
        }
    }

    /**
     * totalScroll is the net vertical scroll since the tracker was created or reset and controls
     * the top button; scrollOffset is the net scroll since the remind was last confirmed and
     * controls hiding it.
     */
    public class ScrollTracker extends RecyclerView.OnScrollListener {
        ArrayList<ProductListItemV2> items;
        int totalScroll = 0,
                scrollOffset = 0;

        boolean remindShown = false;
        RelativeLayout container;

        /**
         * Keeps its own copy of items, used only to test for emptiness, and schedules a remind
         * check without slide animation.
         */
        public ScrollTracker(ArrayList<ProductListItemV2> items, RelativeLayout container) {
            this.items = new ArrayList<>();
            this.items.clear();
            this.items.addAll(items);
            this.container = container;
            checkRemindVisibility(false);
        }

        public void release() {
        }

        /**
         * Updates the outer page before the item copy, then rechecks the remind without animation.
         */
        private void replaceItems(ArrayList<ProductListItemV2> items, int page) {
            ProductListScrollView.this.page = page;
            this.items.clear();
            this.items.addAll(items);
            checkRemindVisibility(false);
        }

        private void replaceItemsWithOffset(ArrayList<ProductListItemV2> items, int page) {
            this.items.clear();
            this.items.addAll(items);
            ProductListScrollView.this.page = page;
            checkRemindVisibility(false);
        }

        /**
         * The top-button threshold is half the content width, rounded up: a width of 1080 gives
         * 540 px. Downward scroll slides the button in once and rechecks the remind with
         * animation. An upward or zero dy slides the button out once totalScroll drops below the
         * threshold, and hides the remind after 75 px of upward scroll since it was last shown.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                if (dy > 0) {
                    totalScroll += dy;
                    scrollOffset += dy;

                    if (totalScroll >= AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 50)) {
                        if (!remindShown) {
                            remindShown = true;
                            SlideAnimations.slideIn(container);
                        }
                    }
                    checkRemindVisibility(true);
                } else {
                    totalScroll += dy;
                    scrollOffset += dy;

                    if (totalScroll < AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 50) && remindShown) {
                        remindShown = false;
                        SlideAnimations.slideOutAndHide(container);
                    }

                    if (scrollOffset <= -scrollThreshold) {
                        remindText.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Called by scrollToTop so a fresh downward scroll has to cross the threshold again before
         * the top button returns; the remind is hidden at once.
         */
        public void reset() {
            totalScroll = 0;
            scrollOffset = 0;
            remindShown = false;
            remindText.setVisibility(View.GONE);
        }

        /**
         * Runs 75 ms later so the layout has settled after a data change or scroll. suffix is the
         * list's inner bottom edge, which the bottom child on screen is compared against.
         */
        public void checkRemindVisibility(final boolean slideDown) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops when there are no items or once destroy has nulled recyclerView.
                        if (items.size() > 0 && recyclerView != null) {
                            ZalrirexLinearLayoutManager manager = ((ZalrirexLinearLayoutManager) recyclerView.getLayoutManager());
                            int last = manager.getChildCount() - 1;
                            View lastChild = manager.getChildAt(last);
                            int suffix = recyclerView.getBottom() - recyclerView.getPaddingBottom();

                            if (lastChild != null) {
                                int position = manager.getPosition(lastChild);

                                // While more pages exist, the remind shows when the bottom child
                                // ends inside the content edge at the position compared with
                                // getItemCount() - 1, or when that child is at position 0. scrollOffset restarts at
                                // 0 here, so onScrolled counts upward scroll from the moment the
                                // remind appeared.
                                if ((hasMore && ((lastChild.getBottom() <= suffix && position == manager.getItemCount() - 1) || position == 0))) {
                                    scrollOffset = 0;
                                    boolean visible = remindText.getVisibility() == View.VISIBLE;
                                    if (!visible) {
                                        // A scroll-driven check slides the remind in over 85 ms; a
                                        // data-driven check only makes it visible.
                                        if (slideDown)
                                            SlideAnimations.slideInWithDuration(remindText, 85);
                                        else
                                            remindText.setVisibility(View.VISIBLE);
                                    }
                                } else if (!slideDown) {
                                    // Without more pages, a data-driven check shows the remind
                                    // when the bottom child is within 75 px of the edge at the
                                    // last position, or is position 0: with suffix 1500 and a
                                    // child bottom of 1560, 1485 ≤ 1500 shows it; otherwise it is
                                    // hidden.
                                    if (((lastChild.getBottom() - scrollThreshold <= suffix && position == manager.getItemCount() - 1) || position == 0)) {
                                        remindText.setVisibility(View.VISIBLE);
                                    } else {
                                        remindText.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // With no child on screen, the remind shows only while more pages
                                // exist and no item is visible.
                                int firstChild = manager.findFirstVisibleItemPosition();
                                if (hasMore && firstChild == -1) {
                                    remindText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, 75);
        }
    }
}
