/*
 * Shows a grid of focus items in staggered columns inside a pull-to-refresh layout, with a
 * floating back-to-top button and a full-size recommendation popup drawn over it. The constructor
 * builds the child views in a fixed order. bind() then sizes the columns, arranges the items with
 * ImageSorter, numbers every product and hands both lists to the adapter. bind() also attaches a
 * scroll listener that slides the back-to-top button in and out. Taps on a row go through
 * ItemClickListener, which opens a link, shows a toast, or fills and opens the popup. itemWidth is
 * set in bind() and read by the adapter for every row, so bind() must run before rows are drawn.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FocusGrid;
import tw.com.zalrirex.shopping.api.model.FocusGridItem;
import tw.com.zalrirex.shopping.api.model.FocusGridProductItem;
import tw.com.zalrirex.shopping.api.model.ProductPageItem;
import tw.com.zalrirex.shopping.api.model.ProductRecommendationItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductModelView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;

import config.DisplayConfig;
import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.presenter.GridPresenter;
import app.ui.view.SwipeRefreshController;
import tracking.CountTracker;
import app.util2.AppUtils;
import app.util2.ImageSorter;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

/**
 * A loading layout whose own children are the refresh layout, the back-to-top container and the
 * popup; removeProgressBar() from the parent class is called once binding finishes.
 */
public class FocusGridLayout extends ZalrirexLoadingLayout {
    private SwipeRefreshController refreshHelper;
    private ZalrirexRecyclerView recyclerView;
    private FocusGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ScrollListener scrollListener;
    private ZalrirexImageView backToTopButton;
    private RecommendPopupView recommendView;
    private RelativeLayout backToTopContainer;
    private RelativeLayout recommendContainer;

    /**
     * Column width in pixels: content width divided by the column count, minus the side margin. It
     * is computed in bind() and used by the sorter and by every onBindViewHolder call.
     */
    private double itemWidth;

    /**
     * Both spacings are in dp and go through AppUtils.dpToPx wherever they are used.
     */
    private int titleSpacing = 28;
    private int itemSpacing = 23;

    public FocusGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews adds the views in order, so the popup, added last, draws above the grid and
        // the button.
        initViews();
    }
    //將FocusGridItem轉成ProductPageItem讓推薦牆可以使用
    private ArrayList<ProductPageItem> transFerToProductPage(ArrayList<FocusGridItem> items) {
        // Flattens the products of all items, in item order, into one list and skips items whose
        // products are null. For example, items holding 2 and 3 products give 5 entries, and each
        // copies the index that assginProductIndex already set.
        ArrayList<ProductPageItem> products = new ArrayList<ProductPageItem>();
        for (int i = 0; i < items.size(); ++i) {
            FocusGridItem item = items.get(i);
            for (int j = 0; item.products != null && j < item.products.size(); ++j) {
                FocusGridProductItem productItem = item.products.get(j);
                ProductPageItem mutableProductPageItem = new ProductPageItem();
                mutableProductPageItem.index = productItem.getIndex();
                mutableProductPageItem.image = productItem.getImage();
                mutableProductPageItem.sn = productItem.getSn();
                mutableProductPageItem.name = productItem.getName();
                mutableProductPageItem.productOriginPrice = productItem.getOriginPrice();
                mutableProductPageItem.productPrice = productItem.getPrice();
                products.add(mutableProductPageItem);
            }
        }
        return products;
    }

    private void initViews() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
        initRefreshHelper();
        initRecyclerView();
        initBackToTopContainer();
        initBackToTopButton();
        initRecommendView();
    }

    /**
     * The margin is a share of the content width that shrinks as columns are added. With a width
     * of 1080, rowCount 2 gives 64.8, 3 gives 43.2, 4 gives 32.4 and 5 or more gives 21.6. Any
     * rowCount of 2 or less, including 1, uses the 6% share.
     */
    private double getSideMargin(int rowCount) {
        double result = DisplayConfig.contentWidths.width;
        if (rowCount <= 2) {
            return result * 0.06;
        } else if (rowCount == 3) {
            return result * 0.04;
        } else if (rowCount == 4) {
            return result * 0.03;
        } else {
            return result * 0.02;
        }
    }

    /**
     * Writes a running index into each product across all items, changing the items in place. Each
     * product's index then equals its position in the flattened list: items with 2 and 3 products
     * get 0–1 and 2–4.
     */
    private ArrayList<ProductPageItem> assginProductIndex(ArrayList<FocusGridItem> items) {
        int index = 0;
        for (int i = 0; i < items.size(); ++i) {
            FocusGridItem item = items.get(i);
            for (int j = 0; item.products != null && j < item.products.size(); ++j) {
                FocusGridProductItem productItem = item.products.get(j);
                productItem.index = (index++);
            }
        }
        return transFerToProductPage(items);
    }

    private void initBackToTopButton() {
        backToTopButton = new ZalrirexImageView(getContext());
        backToTopButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backToTopButton.setBackgroundResource(R.drawable.ic_top);

        // A fixed 36dp square, centred in the wrap-content container that initBackToTopContainer
        // created earlier.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(36),
                AppUtils.dpToPx(36));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        backToTopButton.setLayoutParams(lp);
        backToTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Jumps to the top at once and resets the listener, so the button stays hidden
                    // until the list is again scrolled down past the threshold.
                    layoutManager.scrollToPosition(0);
                    scrollListener.reset();

                    // Hide back to top button
                    SlideAnimations.slideOutAndHide(backToTopContainer);
                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception e) {
                }
            }
        });
        backToTopContainer.addView(backToTopButton);
    }

    private void initRecommendView() {
        // The popup fills the whole layout with a translucent dark backdrop.
        recommendView = new RecommendPopupView(getContext());
        recommendView.setBackgroundColor(AppUtils.getColor(R.color.translucent_dark_black));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        recommendView.setLayoutParams(lp);

        recommendView.setRecommendOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the popup closes it; the outer container is hidden later, in onHidden.
                closeRecommend();
            }
        });
        recommendView.setAnimationEndResult(new RecommendPopupView.AnimationEndListener() {
            @Override
            public void onHidden() {
                // recommendContainer is null until bind() supplies it and again after release();
                // the try block absorbs that case. The container is made visible only in
                // ItemClickListener, when the popup opens.
                try {
                    recommendContainer.setVisibility(GONE);
                } catch (Exception e) {

                }
            }
        });

        addView(recommendView);
    }

    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        // Puts the list inside the refresh helper's swipe layout, so initRefreshHelper must run
        // before this.
        refreshHelper.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void initBackToTopContainer() {
        // Starts INVISIBLE and is only shown by the scroll listener's slide-in. It must exist
        // before initBackToTopButton, which adds the button into it.
        backToTopContainer = new RelativeLayout(getContext());
        backToTopContainer.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(
                0,
                0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(10));
        // Pinned to the bottom-right corner, inset by the side-margin dimension and 10dp from the
        // bottom.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backToTopContainer.setLayoutParams(lp);
        addView(backToTopContainer);
    }

    private void initRefreshHelper() {
        refreshHelper = new SwipeRefreshController();
        addView(refreshHelper.getSwipeRefreshLayout(getContext()));
    }

    private void setRefreshListener(final String address) {
        // A pull-to-refresh asks GridPresenter to show the grid again for the address captured at
        // bind time.
        refreshHelper.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                new GridPresenter().showGrid(true, address);
                return null;
            }
        });
    }

    public void closeRecommend() {
        recommendView.close();
    }

    /**
     * Drops references and child views. The adapter's release flag makes later recycled rows
     * release their product views. Afterwards recommendView is null, so getRecommendIsOpen and
     * closeRecommend rely on being called before this.
     */
    public void release() {
        if (recommendContainer != null) {
            recommendContainer.removeAllViews();
            recommendContainer = null;
        }

        recyclerView = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        scrollListener = null;

        if (backToTopButton != null) {
            backToTopButton.setOnClickListener(null);
            backToTopButton.release();
            backToTopButton = null;
        }

        if (recommendView != null) {
            recommendView.removeAllViews();
            recommendView = null;
        }

        if (backToTopContainer != null) {
            backToTopContainer.removeAllViews();
            backToTopContainer = null;
        }

        layoutManager = null;

        removeAllViews();
    }

    /**
     * recommendContainer is an outer view this layout only toggles between VISIBLE and GONE;
     * address is kept for pull-to-refresh.
     */
    public void bind(final FocusGrid grid, RelativeLayout recommendContainer, String address) {
        try {
            //設定callback
            setRefreshListener(address);
            this.recommendContainer = recommendContainer;
            double sideMargin = getSideMargin(grid.rowCount);
            // With a content width of 1080 and rowCount 2, the side margin is 64.8 and itemWidth
            // is 540 − 64.8 = 475.2.
            itemWidth = (double) DisplayConfig.contentWidths.width / grid.rowCount - sideMargin;

            adapter = new FocusGridAdapter();
            // 排列顯示的位置
            ImageSorter sorter = new ImageSorter(itemWidth, AppUtils.dpToPx(titleSpacing), true);
            // The sorted list, not grid.details, drives both the adapter rows and the product
            // numbering.
            final ArrayList<FocusGridItem> items = sorter.sort(grid.details);

            final ArrayList<ProductPageItem> products = assginProductIndex(items);

            adapter.setData(items, products, grid.rowCount, grid.hideDetailTitle);
            // Continuing the example, half the margin is 32.4, and removing a third leaves 21.6,
            // cast to 21px of padding on each side.
            sideMargin /= 2;
            recyclerView.setPadding((int) (sideMargin - sideMargin / 3), 0, (int) (sideMargin - sideMargin / 3), 0);

            // One staggered column per rowCount, so the first rowCount adapter positions form the
            // top row.
            layoutManager = new StaggeredGridLayoutManager(grid.rowCount,
                    StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Create scroll listener
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new ScrollListener(backToTopContainer);
            recyclerView.addOnScrollListener(scrollListener);

            // Refresh product list
            refreshList();

            removeProgressBar();
        } catch (Exception e) {
        }
    }

    /**
     * Only stops the refresh spinner; the data is not reloaded here.
     */
    public void refreshList() {
        refreshHelper.stopRefreshing();
    }

    public boolean getRecommendIsOpen() {
        return recommendView.getIsOpen();
    }

    /**
     * Tracks a running sum of dy as an estimate of the offset from the top. The button shows once
     * the sum reaches half the content height and hides when it drops below. With a height of 1920
     * the threshold is 960. backToTopShown keeps each animation from repeating on every scroll
     * event.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        int scrollDistance = 0;
        boolean backToTopShown = false;
        RelativeLayout container;

        public ScrollListener(RelativeLayout container) {
            this.container = container;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scroll down
            if(dy > 0) {
                scrollDistance += dy;

                int threshold = AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0);

                // Start sliding up
                if(scrollDistance >= threshold
                        && !backToTopShown) {
                    backToTopShown = true;
                    SlideAnimations.slideIn(container);
                }
            }
            // Scroll up
            else {
                // dy is zero or negative here, so the sum shrinks or stays the same.
                scrollDistance += dy;

                int threshold = AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0);

                // Start sliding down
                if(scrollDistance < threshold
                        && backToTopShown) {
                    backToTopShown = false;
                    SlideAnimations.slideOutAndHide(container);
                }
            }
        }

        /**
         * Called after the jump to the top, so the stored distance matches the new position.
         */
        public void reset() {
            scrollDistance = 0;
            backToTopShown = false;
        }
    }

    /**
     * One listener per bound row. It holds the adapter's shared item and product lists plus the
     * row's position, and resolves the item only when tapped.
     */
    private class ItemClickListener implements View.OnClickListener {
        ArrayList<FocusGridItem> items = new ArrayList<FocusGridItem>();
        int position;
        private ArrayList<ProductPageItem> products = new ArrayList<ProductPageItem>();

        private ItemClickListener(ArrayList<FocusGridItem> items, ArrayList<ProductPageItem> products, int position) {
            this.items = items;
            this.products = products;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // To prevent multiple and fast clicks
            if(!ClickThrottle.allowSlowClick()) {
                return;
            }

            // The position may be stale if the list has changed since this row was bound.
            if(items == null || items.isEmpty() || position >= items.size()) {
                return;
            }

            FocusGridItem item = items.get(position);

            // Check if this item is enabled
            if(item == null || !item.isEnabled) {
                ToastHelper.show(AppUtils.getString(R.string.look_forward_to));
                return;
            }

            /////////// Count //////////

            if(item.countId != 0) {
                new CountTracker().track(String.valueOf(item.countId));
            }

            /////////// Link //////////

            boolean isGotoDetail = item.url != null && item.url.toLowerCase().contains("/detail/");
            boolean isGotoSearch = item.url != null && item.url.toLowerCase().contains("/search/");

            if(isGotoDetail) {
                new LinkOpener().open(getContext(), item.url);
            } else if(isGotoSearch) {
                // no products, show a notice
                if(item.products == null || item.products.isEmpty()) {
                    ToastHelper.show(AppUtils.getString(R.string.look_forward_to));
                }
                // one product, go to the single one
                else if(item.products.size() <= 1) {
                    if(item.url != null && !item.url.isEmpty()) {
                        new LinkOpener().open(getContext(), item.url);
                    }
                }
                // multiple products, do recommend
                else {
                    ArrayList<FocusGridProductItem> focusProducts = item.products;
                    ArrayList<ProductRecommendationItem> products = new ArrayList<ProductRecommendationItem>();
                    // Create data
                    for(int i = 0; i < focusProducts.size(); ++i) {
                        FocusGridProductItem focus = focusProducts.get(i);
                        ProductRecommendationItem recommendation = new ProductRecommendationItem();
                        recommendation.index = focus.index;
                        // The serial number comes from the first detail, so each product here
                        // needs at least one detail. The shown price is the original price.
                        recommendation.sn = focus.details.get(0).sn;
                        recommendation.detailImage = focus.detailImage;
                        recommendation.name = focus.name;
                        recommendation.image = focus.image;
                        recommendation.price = focus.originPrice;

                        // A product counts as in stock as soon as any detail has an inventory
                        // count above zero; otherwise the field keeps its default.
                        for(int j = 0; j < focus.details.size(); ++j) {
                            if (focus.details.get(j).inventoryCount > 0) {
                                recommendation.isInventoryCount = true;
                                break;
                            }
                        }

                        products.add(recommendation);
                    }

                    // Move to recommend view
                    recommendView.setRecommendData(products, this.products);

                    // Show recommendation layout
                    recommendView.toggle();
                    // toggle() may have closed an open popup; the container is shown only when it
                    // ended up open, and onHidden hides it otherwise.
                    if(recommendView.getIsOpen())
                        recommendContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if(item.url != null && !item.url.isEmpty()) {
                    new LinkOpener().open(getContext(), item.url);
                }
            }
        }
    }

    /**
     * Holds its own copies of the item and product lists, so the caller's lists can change without
     * touching the rows.
     */
    private class FocusGridAdapter extends RecyclerView.Adapter<FocusGridAdapter.ProductViewHolder> {
        private ArrayList<FocusGridItem> items = new ArrayList<FocusGridItem>();
        private ArrayList<ProductPageItem> pageItems = new ArrayList<>();
        private int rowCount;
        private boolean hideDetailTitle;
        /**
         * Set by release(); until then onViewRecycled leaves recycled views untouched.
         */
        private boolean released = false;

        public FocusGridAdapter() {
        }

        public void release() {
            released = true;
        }

        public void setData(ArrayList<FocusGridItem> items, ArrayList<ProductPageItem> products, int rowCount, boolean hideDetailTitle) {
            // A null list leaves the previous data and leaves the list without a refresh.
            if(items == null || products == null) {
                return;
            }

            this.items.clear();
            this.items.addAll(items);
            this.pageItems.clear();
            this.pageItems.addAll(products);
            this.rowCount = rowCount;
            this.hideDetailTitle = hideDetailTitle;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, final int position) {
            try {
                if(items == null || items.isEmpty() || position >= items.size()) {
                    return;
                }
                ArrayList<FocusGridProductItem> mProducts = items.get(position).products;

                // For a single-product item, passes its detail image to AppUtils.loadImage while
                // the row is bound, before any tap.
                if(mProducts != null && items.get(position).products.size() == 1) {
                    if(items.get(position).products.get(0).detailImage != null && !items.get(position).products.get(0).detailImage.isEmpty()) {
                        AppUtils.loadImage(items.get(position).products.get(0).detailImage);
                    }
                }

                // Holders are reused, so leftover state from an earlier row is cleared before
                // binding.
                holder.productView.reset();

                // Set size
                double height = itemWidth / items.get(position).width * items.get(position).height;

                // Titles are hidden in single-column grids, when the grid asks for it, or when the
                // item has no title.
                boolean hideTitle = rowCount == 1
                        || hideDetailTitle
                        || items.get(position).title == null
                        || items.get(position).title.isEmpty();

                // Add space if necessary for titles
                if(!hideTitle) {
                    height += AppUtils.dpToPx(titleSpacing);
                }

                // Bind views
                holder.productView.bind(items.get(position), rowCount, itemWidth, hideTitle);

                // Set on click listener
                holder.productView.setViewOnClickListener(new ItemClickListener(items, pageItems, position));

                // Set height for other views
                RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int)height);

                int topMargin = 0;
                // Add top margin for first row
                if(position < rowCount) {
                    topMargin = AppUtils.dpToPx(15);
                }

                // Add margin in the end
                boolean added = position < items.size() - 1;
                if(added) {
                    mp.setMargins(
                            0,
                            topMargin,
                            0,
                            hideTitle
                                    ? AppUtils.dpToPx(8 + itemSpacing)
                                    : AppUtils.dpToPx(itemSpacing));
                } else {
                    mp.setMargins(
                            0,
                            topMargin,
                            0,
                            hideTitle
                                    ? AppUtils.dpToPx(55)
                                    : AppUtils.dpToPx(40));
                }
                holder.productView.setLayoutParams(mp);
            } catch (Exception e) {
            }
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout params are set later in
            // onBindViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_focus_grid_list_design,
                    null);
            return new ProductViewHolder(view);
        }

        @Override
        public void onViewRecycled(ProductViewHolder holder) {
            // Before release(), recycled holders keep their listener and view so they can be bound
            // again.
            if(released) {
                holder.productView.setOnClickListener(null);
                holder.productView.release();
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            private ProductModelView productView;
            public ProductViewHolder(View v) {
                super(v);
                // The inflated layout must contain a ProductModelView with this id; initView runs
                // once per holder, and reset or bind run per row.
                productView = v.findViewById(R.id.focus_grid_product_model_view);
                productView.initView();
            }
        }
    }
}
