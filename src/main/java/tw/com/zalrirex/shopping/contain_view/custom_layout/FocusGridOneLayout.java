/*
 * Renders a vertical list of grid rows, each drawn by a SingleImageView, inside a pull-to-refresh
 * container, and reacts to row taps by opening a link or a recommendation panel. init builds the
 * views in a fixed order, and bindGrid then attaches a fresh adapter, layout manager and scroll
 * listener to the recycler view. ScrollListener slides a "back to top" button in once the list has
 * scrolled half a screen and out again when scrolled back. The containerLayout given to bindGrid
 * is shown when the recommendation panel opens and hidden again from the panel's onHidden
 * callback. release tears everything down, after which the public methods must not be called.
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

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FocusGrid;
import tw.com.zalrirex.shopping.api.model.FocusGridItem;
import tw.com.zalrirex.shopping.api.model.FocusGridProductItem;
import tw.com.zalrirex.shopping.api.model.ProductPageItem;
import tw.com.zalrirex.shopping.api.model.ProductRecommendationItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.SingleImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;

import app.presenter.GridPresenter;

import app.ui.view.SwipeRefreshController;

import tracking.CountTracker;

import config.DisplayConfig;

/**
 * Grid區域的Layout
 */
public class FocusGridOneLayout extends ZalrirexLoadingLayout {
    /**
     * Created first in init; the recycler view is added into the view it returns, and its refresh
     * action and stop-refresh state are driven from here.
     */
    private SwipeRefreshController contentLoader;
    private RelativeLayout containerLayout;
    /**
     * Replaced by a new instance on each bindGrid call; detach is called on it in release so later
     * recycled holders free their images.
     */
    private GridAdapter adapter;
    private ZalrirexRecyclerView recyclerView;
    private ScrollListener scrollListener;
    private ZalrirexLinearLayoutManager layoutManager;
    private ZalrirexImageView topImageView;
    /**
     * Starts INVISIBLE and holds only the top button; ScrollListener and the top button's click
     * slide it in and out.
     */
    private RelativeLayout hideableLayout;
    private RecommendPopupView recommendPanel;

    /**
     * Vertical gap applied between rows in onBindViewHolder; changing it affects only rows bound
     * afterwards.
     */
    private int topMargin = 0;

    public FocusGridOneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 將Grid Models 轉換成 ProductPageItems
     *
     * @param list 原始Grid Models
     * @return ProductPageItems
     */
    private ArrayList<ProductPageItem> convertToPageItems(ArrayList<FocusGridItem> list) {
        // Flattens products from every row into one list, in row order then product order; rows
        // with a null products list add nothing, and an empty input gives an empty list.
        ArrayList<ProductPageItem> productPanelItems = new ArrayList<>();
        ProductPageItem panelItem;
        FocusGridItem model;
        FocusGridProductItem product;
        for (int i = 0; i < list.size(); i++) {
            model = list.get(i);
            if (model.products == null) {
                continue;
            }
            for (int j = 0; j < model.products.size(); j++) {
                product = model.products.get(j);
                panelItem = new ProductPageItem();
                panelItem.index = product.getIndex();
                panelItem.image = product.getImage();
                panelItem.sn = product.getSn();
                panelItem.name = product.getName();
                panelItem.productOriginPrice = product.getOriginPrice();
                panelItem.productPrice = product.getPrice();
                productPanelItems.add(panelItem);
            }
        }

        return productPanelItems;
    }

    /**
     * 初始化
     *
     * @param context 主要的View元素的環境
     */
    private void init(Context context) {
        // Order matters: the content loader must exist before the recycler view is added to it,
        // the hidden layout before the top button is added to it, and the panel is added last so
        // it is drawn above the other children.
        setBackgroundColor(AppUtils.getColor(R.color.white));
        setupContentLoader();
        setupRecyclerView();
        setupHiddenLayout();
        setupTopButton();
        setupRecommendPanel();
    }

    /**
     * 先幫全部的product編index, 再將Model轉出ProductPageItems
     *
     * @param coupons Grid Model
     * @return ProductPageItems 推薦專用Model
     */
    private ArrayList<ProductPageItem> assignIndexesAndConvert(ArrayList<FocusGridItem> coupons) {
        // Numbers products consecutively across all grid rows, starting at 0; rows with products
        // [a, b] and [c] give a=0, b=1, c=2. Rows whose products list is null are skipped.
        ArrayList<FocusGridProductItem> products;
        int index = 0;
        for (int i = 0; i < coupons.size(); i++) {
            products = coupons.get(i).products;
            if (products == null) {
                continue;
            }
            for (int j = 0; j < products.size(); j++) {
                products.get(j).index = index;
                index += 1;
            }
        }

        // The indexes are written into the product objects themselves, so they stay set on the
        // adapter's rows after this returns.
        return convertToPageItems(coupons);
    }

    /**
     * 設定Top Button
     */
    private void setupTopButton() {
        topImageView = new ZalrirexImageView(getContext());
        topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        topImageView.setBackgroundResource(R.drawable.ic_top);
        // The button is a fixed 36dp square, centred inside the hideable container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36.0F), AppUtils.dpToPx(36.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        topImageView.setLayoutParams(params);
        topImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Jumps straight to the first row and resets the scroll listener so its
                    // accumulated offset matches the new position; otherwise the button would stay
                    // marked shown and not slide in again at the right point.
                    layoutManager.scrollToPosition(0);
                    scrollListener.reset();
                    SlideAnimations.slideOutAndHide(hideableLayout);
                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception e) {
                }
            }
        });
        hideableLayout.addView(topImageView);
    }

    /**
     * Setup 推薦商品Panel
     */
    private void setupRecommendPanel() {
        Context context = getContext();
        recommendPanel = new RecommendPopupView(context);
        recommendPanel.setBackgroundColor(AppUtils.getColor(R.color.translucent_dark_black));
        // The panel fills the content height minus the toolbar; for example 1800px minus a 168px
        // toolbar gives 1632px, rounded up to an int.
        double contentHeight = DisplayConfig.contentWidths.height;
        double toolBarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height);
        int bottomHeight = AppUtils.ceilToInt(contentHeight - toolBarHeight);
        recommendPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight));
        recommendPanel.setRecommendOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeRecommend();
            }
        });
        recommendPanel.setAnimationEndResult(new RecommendPopupView.AnimationEndListener() {
            @Override
            public void onHidden() {
                try {
                    // containerLayout is only set by bindGrid; if the panel hides before that, the
                    // resulting exception is caught and ignored.
                    containerLayout.setVisibility(GONE);
                } catch (Exception e) {
                }
            }
        });
        addView(recommendPanel);
    }

    /**
     * Setup Content View
     */
    private void setupRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The recycler view goes into the swipe-refresh view from the content loader, so
        // setupContentLoader must run before this.
        contentLoader.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    /**
     * Setup TopButton 的Container
     */
    private void setupHiddenLayout() {
        hideableLayout = new RelativeLayout(getContext());
        hideableLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the container at the bottom-right corner, inset by the side margin on the right
        // and 10dp from the bottom.
        int rightMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        int bottomMargin = AppUtils.dpToPx(10.0F);
        params.setMargins(0, 0, rightMargin, bottomMargin);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hideableLayout.setLayoutParams(params);
        addView(hideableLayout);
    }

    /**
     * Setup Content Loader
     */
    private void setupContentLoader() {
        contentLoader = new SwipeRefreshController();
        View root = contentLoader.getSwipeRefreshLayout(getContext());
        addView(root);
    }

    /**
     * Setup下拉更新指令
     *
     * @param sceneId 這個Layout用來畫出哪個頁面
     */
    private void setOnRefreshListener(final String sceneId) {
        contentLoader.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                // A pull-to-refresh asks the presenter to reload the grid for the scene passed to
                // bindGrid, keyed by the context's hash code.
                new GridPresenter().showGridWithOptions(true, sceneId, getContext().hashCode());
                return null;
            }
        });
    }

    /**
     * 關閉Recommend View
     */
    public void closeRecommend() {
        recommendPanel.close();
    }

    /**
     * 釋放記憶體
     */
    public void release() {
        // Every reference is dropped so the views can be collected; after this, calls such as
        // closeRecommend or loadContent would hit null fields.
        if (contentLoader != null) {
            contentLoader = null;

        }

        if (containerLayout != null) {
            containerLayout.removeAllViews();
            containerLayout = null;

        }

        recyclerView = null;

        if (adapter != null) {
            // Setting detached makes later onViewRecycled calls clear each holder's listener and
            // release its image.
            adapter.detach();
            adapter = null;
        }

        scrollListener = null;
        layoutManager = null;

        if (topImageView != null) {
            topImageView.setOnClickListener(null);
            topImageView.releaseImage();
            topImageView = null;
        }

        if (recommendPanel != null) {
            recommendPanel.setOnClickListener(null);
            recommendPanel.removeAllViews();
            recommendPanel = null;
        }

        if (hideableLayout != null) {
            hideableLayout.removeAllViews();
            hideableLayout = null;
        }

        removeAllViews();
    }

    /**
     * 將資料綁定下來
     *
     * @param grid               Grid的Model
     * @param parentLayout       Grid的RootLayout
     * @param currentContentName GridName
     */
    public void bindGrid(FocusGrid grid, RelativeLayout parentLayout, String currentContentName) {
        try {
            // The refresh action captures currentContentName, so each bind re-registers it for the
            // new grid name.
            setOnRefreshListener(currentContentName);
            containerLayout = parentLayout;

            adapter = new GridAdapter();
            layoutManager = new ZalrirexLinearLayoutManager(getContext());

            // The layout manager and adapter are attached before items are set, so
            // notifyDataSetChanged reaches a fully wired recycler view.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            adapter.setItems(grid.details);

            // Removing the previous listener keeps repeated binds from stacking several listeners
            // that would each animate the top button.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new ScrollListener(hideableLayout);
            recyclerView.addOnScrollListener(scrollListener);

            // Ends any pull-to-refresh in progress, then removes the inherited loading indicator;
            // any exception during binding is caught and ignored.
            loadContent();
            removeProgressBar();
        } catch (Exception e) {
        }
    }

    /**
     * 結束下拉更新狀態
     */
    public void loadContent() {
        contentLoader.stopRefreshing();
    }

    /**
     * 回傳RecommendPanel狀態<br />
     * false -> 表示關閉<br />
     * true -> 表示開啟
     *
     * @return RecommendPanel狀態
     */
    public boolean getRecommendIsOpen() {
        // Reflects the panel's current open state, which toggle in the row click handler flips.
        return recommendPanel.getIsOpen();
    }

    /**
     * 設定Top Margin
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Class定義 - 監聽Scroll事件
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Running sum of vertical scroll deltas since creation or the last reset; positive means
         * scrolled down.
         */
        int totalScrollY = 0;
        /**
         * Makes sure the slide animations run once per threshold crossing rather than on every
         * scroll event.
         */
        boolean topShown = false;
        RelativeLayout hideableLayout;

        public ScrollListener(RelativeLayout hideableLayout) {
            this.hideableLayout = hideableLayout;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 下滑
            if (dy > 0) {
                totalScrollY += dy;
                // Threshold is half the content height, rounded up; with a 1920px height the
                // button slides in once the total reaches 960.
                if (totalScrollY >= AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0)) {
                    if (!topShown) {
                        topShown = true;
                        SlideAnimations.slideIn(hideableLayout);
                    }
                }
            } else {
                // Upward scrolls give negative dy, and dy of 0 also lands here; the button slides
                // out only when the total drops below the same threshold while it is shown.
                totalScrollY += dy;
                if (totalScrollY < AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 50.0)) {
                    if (topShown) {
                        topShown = false;
                        SlideAnimations.slideOutAndHide(hideableLayout);
                    }
                }
            }
        }

        /**
         * 重設捲動狀態
         */
        public void reset() {
            totalScrollY = 0;
            topShown = false;
        }
    }

    /**
     * Class定義 - Grid Adapter
     */
    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.ItemViewHolder> {
        ArrayList<FocusGridItem> items;
        /**
         * Stays false until release calls detach; it controls whether recycled holders are torn
         * down.
         */
        private boolean detached = false;

        public GridAdapter() {
            items = new ArrayList<>();
        }

        public void detach() {
            detached = true;
        }

        public void setItems(ArrayList<FocusGridItem> itemList) {
            // A null list is ignored, leaving the previous rows in place; otherwise the contents
            // are copied in, so later changes to the caller's list are not seen.
            if (itemList != null) {
                items.clear();
                items.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, final int position) {
            try {
                // The bounds checks guard against a position that no longer matches the item list.
                if (items == null || items.isEmpty()) {
                    return;
                }

                if (position >= items.size()) {
                    return;
                }

                // Start to download image
                ArrayList<FocusGridProductItem> itemProducts = items.get(position).products;
                // When a row has exactly one product with a non-empty detail image, that image is
                // loaded ahead of time.
                if (itemProducts != null && items.get(position).products.size() == 1) {
                    if (items.get(position).products.get(0).detailImage != null && !items.get(position).products.get(0).detailImage.isEmpty()) {
                        AppUtils.loadImage(items.get(position).products.get(0).detailImage);
                    }
                }

                // Set Content
                itemViewHolder.imageView.setFocusGrid(DisplayConfig.contentWidths.width, items.get(position));
                itemViewHolder.imageView.setImageViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Taps are throttled; the bounds are re-checked because the row list may
                        // have changed since this listener captured its position.
                        if (ClickThrottle.allowSlowClick()) {
                            if (items == null || items.isEmpty()) {
                                return;
                            }

                            if (position >= items.size()) {
                                return;
                            }

                            // 取出單點的Grid
                            FocusGridItem item = items.get(position);
                            // A null or disabled row shows a "look forward to" toast instead of
                            // acting.
                            if (item == null || !item.isEnabled) {
                                ToastHelper.show(AppUtils.getString(R.string.look_forward_to));
                                return;
                            }

                            // A count id of 0 means the tap is not tracked.
                            if (item.countId != 0) {
                                new CountTracker().track(String.valueOf(item.countId));
                            }

                            // Both checks ignore case, and the detail case wins: a URL containing
                            // both "/detail/" and "/search/" is opened as a detail link.
                            boolean clickOpenDetail = item.url != null && item.url.toLowerCase().contains("/detail/");
                            boolean clickToRecommend = item.url != null && item.url.toLowerCase().contains("/search/");

                            if (clickOpenDetail) {
                                new LinkOpener().open(getContext(), item.url);
                            } else if (clickToRecommend) {
                                if (item.products == null || item.products.isEmpty()) {
                                    ToastHelper.show(AppUtils.getString(R.string.look_forward_to));
                                    return;
                                }

                                // 有兩個以上 -> 展開推薦頁
                                if (item.products.size() <= 1) {
                                    if (item.url == null || item.url.isEmpty()) {
                                        return;
                                    }
                                    new LinkOpener().open(getContext(), item.url);
                                    return;
                                }

                                // 轉檔成ProductRecommendation
                                ArrayList<ProductRecommendationItem> recommendItems = new ArrayList<>();
                                FocusGridProductItem product;
                                ProductRecommendationItem recommendationItem;
                                for (int i = 0; i < item.products.size(); i++) {
                                    product = item.products.get(i);
                                    recommendationItem = new ProductRecommendationItem();
                                    recommendationItem.index = product.index;
                                    // The serial number comes from the first detail entry;
                                    // isInventoryCount is set true as soon as any detail has a
                                    // positive inventory count.
                                    recommendationItem.sn = product.details.get(0).sn;
                                    recommendationItem.detailImage = product.detailImage;
                                    recommendationItem.name = product.name;
                                    recommendationItem.image = product.image;
                                    recommendationItem.price = product.originPrice;
                                    for (int j = 0; j < product.details.size(); j++) {
                                        if (product.details.get(j).inventoryCount > 0) {
                                            recommendationItem.isInventoryCount = true;
                                            break;
                                        }
                                    }

                                    recommendItems.add(recommendationItem);
                                }

                                // Renumbers every product across all rows before building the
                                // panel's page items, so indexes run consecutively through the
                                // whole grid.
                                ArrayList<ProductPageItem> panelItems = assignIndexesAndConvert(items);
                                recommendPanel.setRecommendData(recommendItems, panelItems);
                                recommendPanel.toggle();
                                // toggle may close an open panel; containerLayout is made visible
                                // only when the panel ends up open, and hiding is left to
                                // onHidden.
                                if (recommendPanel.getIsOpen()) {
                                    containerLayout.setVisibility(VISIBLE);
                                }
                            } else {
                                // Any other URL is opened directly as long as it is not null or
                                // empty.
                                if (item.url == null || item.url.isEmpty()) {
                                    return;
                                }
                                new LinkOpener().open(getContext(), item.url);
                            }
                        }
                    }
                });
                // 依位置計算Margin
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The last row gets topMargin above and 55dp below; other rows get topMargin
                // above, except the first, which gets 0. With three rows and topMargin 8: row 0
                // (0, 0), row 1 (8, 0), row 2 (8, 55dp). A single-row list takes the last-row
                // branch, so its top is topMargin.
                boolean isNotTheLast = (position >= (items.size() - 1)) ? false : true;
                if (!isNotTheLast) {
                    params.setMargins(0, topMargin, 0, AppUtils.dpToPx(55.0F));
                    itemViewHolder.imageView.setLayoutParams(params);
                } else {
                    int topPadding = (position == 0) ? 0 : topMargin;
                    params.setMargins(0, topPadding, 0, 0);
                    itemViewHolder.imageView.setLayoutParams(params);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder sets the layout params itself, and
            // onBindViewHolder replaces them.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_focus_grid_one_design, null);
            return new ItemViewHolder(v);

        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            // Before detach, holders are reused as-is; after it, each recycled holder drops its
            // click listener and releases its image.
            if (detached) {
                holder.imageView.setOnClickListener(null);
                holder.imageView.release();
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private SingleImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.focus_single_image_view);
                // The divider is hidden and the view made full width before any data is bound.
                imageView.hideDivider();
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
