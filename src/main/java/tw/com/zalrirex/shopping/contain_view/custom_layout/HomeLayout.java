/*
 * Builds the shopping home screen as a pull-to-refresh list with two staggered columns. buildRows
 * turns a Home model into two parallel lists, viewTypes and rowItems, in a fixed order: banner,
 * post blocks, waterfall rows, single images, then light post blocks. The inner adapter reads both
 * lists by position. Each waterfall row's column and height are worked out again from image sizes,
 * so margins can be placed before the next full-width row. A scroll listener shows a back-to-top
 * button past half a screen and paces image preloading, and an optional snowfall overlay is drawn
 * over the list.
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

import app.order.view.SnowfallView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tracking.CountTracker;
import home.HomeCacheCleaner;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Home;
import tw.com.zalrirex.shopping.api.model.ImageLinkBase;
import tw.com.zalrirex.shopping.api.model.Snowfall;
import tw.com.zalrirex.shopping.api.model.SnowfallSetting;
import tw.com.zalrirex.shopping.api.model.WaterfallImage;
import tw.com.zalrirex.shopping.contain_view.custom_view.BannerPagerView;
import tw.com.zalrirex.shopping.contain_view.custom_view.HomeImageView;
import tw.com.zalrirex.shopping.contain_view.custom_view.PostBorderLightView;
import tw.com.zalrirex.shopping.contain_view.custom_view.PostBorderView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.navigation.Navigator;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.util2.ImageSorter;
import app.util2.SlideAnimations;

import config.DisplayConfig;

/**
 * initialize sets the child order of this RelativeLayout: first the swipe-refresh layout that
 * holds the list, then the top-button container. buildRows adds the snowfall view last, so it
 * draws over both.
 */
public class HomeLayout extends ZalrirexLoadingLayout {
    /**
     * Gap in dp added below every waterfall image height and also passed to ImageSorter, so the
     * sort and the height calculations use the same spacing.
     */
    private int spacingDp = 10;
    /**
     * clearAdapter sets this and refreshIfPending consumes it, so each clear leads to exactly one
     * rebuild of rows and adapter.
     */
    private boolean needsRebind = false;
    /**
     * Set when buildRows reuses an existing adapter. The next banner bind clears the banner
     * pager's adapter, hands it the new images and resets the flag, so later binds keep the pager
     * as it is.
     */
    private boolean needsReset = false;

    /**
     * Owns the swipe-refresh layout that wraps the list; its refresh gesture reloads through
     * loadHomeData(true).
     */
    private SwipeRefreshController refreshController;
    /**
     * buildRows replaces this each time with one built on the sorted waterfall list.
     * ScrollListener reads it, so it must exist before scroll events arrive.
     */
    private ImagePreloader preloader;

    private StaggeredGridLayoutManager layoutManager;
    private HomeAdapter adapter;
    private ScrollListener scrollListener;

    private ZalrirexRecyclerView recyclerView;
    private HomeCacheCleaner dataLoader;
    private Home home;
    private RelativeLayout topButtonLayout;
    private ZalrirexImageView topButton;
    private SnowfallView snowView;

    /**
     * Screen height in px.
     */
    private int screenHeight;
    /**
     * Width of one of the two columns in px. Waterfall image heights are scaled against it.
     */
    private double imageWidth;

    //產生item的viewType
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    //儲存生成的資訊
    private ArrayList<ArrayList<ImageLinkBase>> rowItems = new ArrayList<>();
    //儲存post_home_layouts
    private ArrayList<ArrayList<ImageLinkBase>> postBlocks = new ArrayList<>();
    //儲存post_light_home_layouts
    private ArrayList<ArrayList<ImageLinkBase>> lightPostBlocks = new ArrayList<>();

    public HomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // The screen height, rounded up. ScrollListener divides it into 40% steps to pace
        // preloading.
        screenHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height);
        // Half the content width less 15dp. For example, 1080 px wide with 15dp = 45 px gives 540
        // - 45 = 495 px per column.
        imageWidth = (DisplayConfig.contentWidths.width / 100D) * 50 - AppUtils.dpToPx(15);
        // The order of these calls matters. addRecyclerView puts the list into the swipe layout
        // that addLoadingView creates, and addTopButton puts the button into the container that
        // addTopButtonLayout creates.
        applyBackground();
        addLoadingView();
        addRecyclerView();
        addTopButtonLayout();
        addTopButton();
    }

    /**
     * Rebuilds viewTypes and rowItems from home, then attaches or refreshes the adapter, scroll
     * listener and snowfall overlay. When home is null it shows the error layout and hides the
     * list instead. Any exception during the build is dropped, leaving the lists in whatever state
     * they had reached.
     */
    private void buildRows() {
        try {
            if (home == null) {
                showErrorLayout();
                refreshController.getSwipeRefreshLayout(getContext()).setVisibility(GONE);
                return;
            }
            // Undoes the hiding done by the null branch above or by getHomeDataFail.
            refreshController.getSwipeRefreshLayout(getContext()).setVisibility(VISIBLE);
            hideErrorLayout();

            // All four lists are cleared first, so a refresh replaces the previous layout rather
            // than appending to it.
            viewTypes.clear();
            postBlocks.clear();
            lightPostBlocks.clear();
            rowItems.clear();
            // Dynamic blocks of type 1 become post blocks and blocks of type 2 become light post
            // blocks. Blocks of any other type are not shown.
            for (int i = 0; i < home.dynamicBlocks.size(); i++) {
                if (home.dynamicBlocks.get(i).type == 1) {
                    postBlocks.add(home.dynamicBlocks.get(i).details);
                } else if (home.dynamicBlocks.get(i).type == 2) {
                    lightPostBlocks.add(home.dynamicBlocks.get(i).details);
                }
            }

            //slide banner
            if (home.slideImages.size() > 0) {
                // Code 0 is the banner. It is added only when there is at least one slide image,
                // so position 0 is not always a banner.
                viewTypes.add(0);
            }

            //post_home_layouts size
            for (int i = 0; i < postBlocks.size(); i++) {
                // One code-3 row per post block, placed after the banner.
                viewTypes.add(3);
            }

            //other
            int rowSize = home.waterfallInfo.details.size() / home.waterfallInfo.rowCount;
            // Rounds up. With 7 images and rowCount 3 this gives 2 full rows plus 1 partial row,
            // so 3 code-1 rows. setHomeData sets rowCount to 1, which gives one row per image.
            if (home.waterfallInfo.details.size() % home.waterfallInfo.rowCount != 0) {
                ++rowSize;
            }
            for (int i = 0; i < rowSize; i++) {
                viewTypes.add(1);
            }

            //single
            if (home.singleWaterfallInfo != null) {
                // One code-2 row for each single waterfall image.
                for (int i = 0; i < home.singleWaterfallInfo.details.size(); i++) {
                    viewTypes.add(2);
                }
            }

            //post_light_home_layouts
            for (int i = 0; i < lightPostBlocks.size(); i++) {
                // Light post blocks come last, so the list's final row is a light post row
                // whenever one exists.
                viewTypes.add(4);
            }

            // 按 rule 的圖片大小去排列
            ImageSorter<ImageLinkBase> imageSorter = new ImageSorter<>(imageWidth,
                    AppUtils.dpToPx(spacingDp), false);
            // The sorted list replaces the model's own list, so the rows built below and the
            // preloader both follow the sorted order.
            home.waterfallInfo.details = imageSorter.sort(home.waterfallInfo.details);

            // Built after the sort so that preload indexes match the row order.
            preloader = new ImagePreloader(home.waterfallInfo);
            preloader.preloadInitial();

            // Each source list has its own cursor. The switch walks viewTypes in order, so each
            // cursor moves forward once for every code of its kind that was added above.
            int dataIndex = 0;
            int singleDataIndex = 0;
            int postDataIndex = 0;
            int lightPostDataIndex = 0;

            for (int i = 0; i < viewTypes.size(); i++) {
                ArrayList<ImageLinkBase> itemInfos = new ArrayList<>();
                switch (viewTypes.get(i)) {
                    case 0:
                        //Top banner
                        for (int j = 0; j < home.slideImages.size(); j++) {
                            itemInfos.add(home.slideImages.get(j));
                        }
                        break;
                    case 1:
                        //other
                        if (home.waterfallInfo.rowCount - 1 + dataIndex < home.waterfallInfo.details.size()) {
                            for (int j = 0; j < home.waterfallInfo.rowCount; j++) {
                                // Each image takes the waterfall-wide showRadius flag so that its
                                // own view can read it.
                                home.waterfallInfo.details.get(dataIndex).showRadius = home.waterfallInfo.showRadius;
                                itemInfos.add(home.waterfallInfo.details.get(dataIndex++));
                            }
                        } else {
                            // A partial last row is padded with null so that every waterfall row
                            // holds rowCount entries. For example, 7 images in rows of 3 give a
                            // last row of image 6, null, null.
                            for (int j = 0; j < home.waterfallInfo.rowCount; j++) {
                                if (dataIndex < home.waterfallInfo.details.size()) {
                                    home.waterfallInfo.details.get(dataIndex).showRadius = home.waterfallInfo.showRadius;
                                    itemInfos.add(home.waterfallInfo.details.get(dataIndex++));
                                } else {
                                    itemInfos.add(null);
                                    ++dataIndex;
                                }
                            }
                        }
                        break;
                    case 2:
                        //single
                        if (home.singleWaterfallInfo != null) {
                            // Guarded so that an empty row is stored rather than reading past the
                            // list.
                            if (singleDataIndex < home.singleWaterfallInfo.details.size()) {
                                itemInfos.add(home.singleWaterfallInfo.details.get(singleDataIndex++));
                            }
                        }
                        break;
                    case 3:
                        //post_home_layouts
                        for (int j = 0; j < postBlocks.get(postDataIndex).size(); j++) {
                            itemInfos.add(postBlocks.get(postDataIndex).get(j));
                        }
                        // Each post row copies one whole block, so the cursor moves forward once
                        // per row. The light post cursor below works the same way.
                        ++postDataIndex;
                        break;
                    case 4:
                        //post_light_home_layouts
                        for (int j = 0; j < lightPostBlocks.get(lightPostDataIndex).size(); j++) {
                            itemInfos.add(lightPostBlocks.get(lightPostDataIndex).get(j));
                        }
                        ++lightPostDataIndex;
                        break;
                }
                // Every viewTypes entry gets an entry here, even an empty one, so the two lists
                // always share the same indexes.
                rowItems.add(itemInfos);
            }

            if (adapter == null) {
                // First build: stable ids and a vertical staggered grid with two columns.
                // Full-width rows are marked as spanning in onBindViewHolder.
                adapter = new HomeAdapter();
                adapter.setHasStableIds(true);
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                // The adapter is reused, so the banner is flagged for a reset and every row is
                // rebound.
                needsReset = true;
                adapter.notifyDataSetChanged();
            }
            if (scrollListener != null) {
                // The old listener is removed so that scroll events are not counted twice and only
                // the listener tied to the new preloader stays active.
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new ScrollListener(topButtonLayout);
            recyclerView.addOnScrollListener(scrollListener);

            //下雪
            if (snowView != null) {
                // The previous overlay is removed on every build so at most one snowfall view
                // exists. A new one is added only when the setting is present and enabled.
                this.removeView(snowView);
            }
            SnowfallSetting snowfallSetting = home.builtin.snowfallSetting;
            if ((snowfallSetting != null) && (snowfallSetting.isEnabled)) {
                // Added after the list and the button container, so it is the topmost child.
                setSnowView(snowfallSetting.snowfall);
            }
        } catch (Exception e) {
        }
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addTopButton() {
        // A 36dp back-to-top button, centred inside its container.
        topButton = new ZalrirexImageView(getContext());
        topButton.setId(View.generateViewId());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        RelativeLayout.LayoutParams topButtonParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        topButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(topButtonParams);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Jumps straight to the top, then resets the listener. A jump does not report
                    // its distance to onScrolled as dy, so without the reset the sum would stay
                    // high and the button would not wait for another half screen before
                    // reappearing.
                    layoutManager.scrollToPosition(0);
                    scrollListener.reset();
                    SlideAnimations.slideOutAndHide(topButtonLayout);
                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception e) {
                }
            }
        });
        topButtonLayout.addView(topButton);
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        // The list lives inside the swipe-refresh layout, not directly in this view, so
        // pull-to-refresh wraps it. This needs addLoadingView to have run first.
        refreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void addTopButtonLayout() {
        topButtonLayout = new RelativeLayout(getContext());
        topButtonLayout.setId(View.generateViewId());
        // Starts hidden. ScrollListener slides it in after half a screen of downward scrolling.
        topButtonLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits at the bottom right, inset by the side margin and 10dp from the bottom.
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonLayout.setLayoutParams(layoutParams);
        addView(topButtonLayout);
    }

    private void addLoadingView() {
        refreshController =  new SwipeRefreshController();
        // The pull gesture reloads with needsNavBar true, the same call the retry button in
        // getHomeDataFail makes.
        refreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                loadHomeData(true);
                return null;
            }
        });
        this.addView(refreshController.getSwipeRefreshLayout(getContext()));
    }

    private void setSnowView(Snowfall snowfall) {
        // Covers the whole layout; buildRows removes it before every rebuild.
        snowView = new SnowfallView(getContext(), snowfall);
        snowView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        snowView.setLayoutParams(params);
        addView(snowView);
    }

    /**
     * Stops auto-scrolling of the banner at position 0 when that row is currently laid out.
     * findViewHolderForAdapterPosition returns null when the row is off screen, and the instanceof
     * check then fails, so nothing happens. Any exception is dropped.
     */
    public void pauseBanners() {
        try {
            if (recyclerView != null && adapter.getItemCount() != 0) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                if (holder instanceof HomeAdapter.BannerViewHolder) {
                    if (((HomeAdapter.BannerViewHolder) holder).bannerView.getPagerAdapter() != null) {
                        ((HomeAdapter.BannerViewHolder) holder).bannerView.getPagerAdapter().stopAutoScroll();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //Public
    public void loadHomeData(boolean needsNavBar) {
        // Each call starts a fresh load through a new HomeCacheCleaner. Nothing here reads a
        // result: content reaches the list only through setHomeData or showHome.
        try {
            dataLoader = new HomeCacheCleaner();
            dataLoader.load(needsNavBar, false, true);
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of pauseBanners: restarts auto-scrolling of the banner at position 0 when that row is
     * laid out.
     */
    public void resumeBanners() {
        try {
            if (recyclerView != null && adapter.getItemCount() != 0) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                if (holder instanceof HomeAdapter.BannerViewHolder) {
                    if (((HomeAdapter.BannerViewHolder) holder).bannerView.getPagerAdapter() != null) {
                        ((HomeAdapter.BannerViewHolder) holder).bannerView.getPagerAdapter().startAutoScroll();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the adapter, layout manager and cached view holders but keeps rowItems and viewTypes.
     * refreshIfPending later rebuilds the rows, and because adapter is then null, buildRows
     * creates a new adapter and layout manager.
     */
    public void clearAdapter() {
        if (recyclerView != null) {
            needsRebind = true;
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            adapter = null;
            layoutManager = null;
        }
    }

    /**
     * Success path: fills the list, then stops the refresh spinner and removes the progress bar.
     */
    public void showHome(Home home) {
        try {
            setHomeData(home);
            refreshController.stopRefreshing();
            removeProgressBar();
        } catch (Exception e) {
        }
    }

    public void setHomeData(Home home) {
        try {
            this.home = home;
            recyclerView.setVisibility(VISIBLE);
            // Forces one image per waterfall row by changing the passed model. isLeftColumn,
            // calculateItemHeight and the waterfall bind all read only the first item of a row.
            this.home.waterfallInfo.rowCount = 1;
            buildRows();
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the adapter, clears the view pool, drops references to the list, adapter, layout
     * manager and button, then removes every child view.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }
        layoutManager = null;
        adapter = null;
        topButtonLayout = null;
        if (topButton != null) {
            // Resource 0 removes the button's background drawable before the reference is dropped.
            topButton.setBackgroundResource(0);
            topButton = null;
        }
        removeAllViews();
    }

    /**
     * Rebuilds only after clearAdapter has set the flag, and clears the flag first so the rebuild
     * runs once.
     */
    public void refreshIfPending() {
        if (needsRebind) {
            needsRebind = false;
            buildRows();
        }
    }

    /**
     * Failure path: shows the error layout, hides the list, stops both progress indicators, and
     * wires the retry text to load again.
     */
    public void getHomeDataFail() {
        try {
            showErrorLayout();
            removeProgressBar();
            refreshController.getSwipeRefreshLayout(getContext()).setVisibility(GONE);
            refreshController.stopRefreshing();
            setRefreshTextViewListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reloads, then shows the progress bar again; showHome and this method
                        // both remove it.
                        loadHomeData(true);
                        showProgressBar();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    // 圖片預加載
    private class ImagePreloader {
        /**
         * Count of waterfall images, or 0 when the model or its list is null, which disables all
         * preloading.
         */
        private int total = 0;
        /**
         * Index of the next waterfall image to fetch. It starts at 1, so index 0 is never fetched
         * by this class.
         */
        private int preloadIndex = 1;
        private ArrayList<ImageLinkBase> images = new ArrayList<>();

        private ImagePreloader(WaterfallImage waterfallImage) {
            if (waterfallImage != null && waterfallImage.details != null) {
                // Keeps a reference to the model's sorted list itself, so indexes here match the
                // rows built from it.
                this.images = waterfallImage.details;
                this.total = waterfallImage.details.size();
            }
        }

        /**
         * Fetches up to three images at high priority. With 10 images it fetches indexes 1, 2 and
         * 3, leaving preloadIndex at 4; with 2 images it fetches only index 1, leaving 2.
         */
        private void preloadInitial() {
            int start = preloadIndex;
            for (int i = 0; i < 3; i++) {
                int index = start + i;
                if (index < total) {
                    preloadIndex++;
                    AppUtils.loadImageWithPriority(images.get(index).path, com.bumptech.glide.Priority.HIGH);
                }
            }
        }

        /**
         * Fetches at most one image per call, and only while preloadIndex is no more than four
         * steps past worldPosition. For example, preloadIndex 6 with worldPosition 1 gives 6 <= 5,
         * false, so nothing loads until worldPosition reaches 2.
         */
        public void preloadNext(int worldPosition) {
            //Cache
            if (total > preloadIndex && preloadIndex <= worldPosition + 4) {
                if (preloadIndex < total) {
                    AppUtils.loadImage(images.get(preloadIndex++).path);
                }
            }
        }
    }

    /**
     * scrolledDistance is a running sum of dy since creation or reset, which stands for how far
     * the list is from the top. topButtonVisible keeps the slide animations from replaying on
     * every scroll event.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        int scrolledDistance = 0;
        boolean topButtonVisible = false;
        RelativeLayout container;

        public ScrollListener(RelativeLayout container) {
            this.container = container;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //top Button
            if (dy > 0) {
                scrolledDistance += dy;
                // The threshold is half the screen height, so on a 2000 px screen the button
                // appears after 1000 px. Preloading also starts only past this point and only on
                // downward scrolls. worldPosition divides the distance by 40% of screenHeight, so
                // screenHeight 2000 and 2400 px scrolled give 2400 / 800 = 3.
                if (scrolledDistance >= AppUtils.ceilToInt((DisplayConfig.contentWidths.height / 100D) * 50)) {
                    if (!topButtonVisible) {
                        topButtonVisible = true;
                        SlideAnimations.slideIn(container);
                    }

                    //Cache
                    preloader.preloadNext(scrolledDistance / (screenHeight / 100 * 40));
                }
            } else {
                // An upward or zero scroll subtracts from the sum. The button hides only once the
                // sum drops below half a screen, and preloading never runs on this branch.
                scrolledDistance += dy;
                if (scrolledDistance < AppUtils.ceilToInt((DisplayConfig.contentWidths.height / 100D) * 50)) {
                    if (topButtonVisible) {
                        topButtonVisible = false;
                        SlideAnimations.slideOutAndHide(container);
                    }
                }
            }
        }

        /**
         * Clears the sum and the flag without animating; the caller hides the button itself.
         */
        public void reset() {
            scrolledDistance = 0;
            topButtonVisible = false;
        }
    }

    /**
     * Holds no data of its own. It reads viewTypes and rowItems from the outer class by position,
     * so it must be notified after buildRows replaces them.
     */
    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
            // Uses the position as the id. With stable ids on, a rebuild that keeps the row count
            // keeps the same id for each slot.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // A fresh params object for each bind, so the span setting never carries over from
                // a recycled view of another kind.
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        new StaggeredGridLayoutManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                if (holder instanceof BannerViewHolder) {
                    // Banner, single and light post rows span both columns; only waterfall rows
                    // take a single column.
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                    if (needsReset) {
                        needsReset = false;
                        ((BannerViewHolder) holder).bannerView.clearAdapter();
                    }
                    ((BannerViewHolder) holder).bannerView.setImageData(
                            rowItems.get(position), ActionTypeEnum.HOME.getValue());
                } else if (holder instanceof PostBorderViewHolder) {
                    layoutParams.setFullSpan(false);
                    holder.itemView.setLayoutParams(layoutParams);
                    // Only single-image rows are bound, matching rowCount 1. The height is set
                    // from the image size, so the measured height equals the value that
                    // isLeftColumn and adjustItemMargins compute.
                    if (rowItems.get(position).size() == 1) {
                        ((PostBorderViewHolder) holder).borderView.setItem(rowItems.get(position).get(0),
                                isLeftColumn(position));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                calculateItemHeight(position));
                        ((PostBorderViewHolder) holder).borderView.setLayoutParams(adjustItemMargins(position, params));
                    }
                } else if (holder instanceof HomeImageViewHolder) {
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                    if (position < rowItems.size() && rowItems.get(position).size() != 0) {
                        ((HomeImageViewHolder) holder).imageView.setData(rowItems.get(position).get(0));
                        RelativeLayout.LayoutParams imageHolderParams;
                        imageHolderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The last row of the whole list gets 56dp of bottom room.
                        if (position == viewTypes.size() - 1) {
                            imageHolderParams.setMargins(0, 0, 0, AppUtils.dpToPx(56));
                        }
                        ((HomeImageViewHolder) holder).imageView.setLayoutParams(imageHolderParams);
                        ((HomeImageViewHolder) holder).imageView.setOnClickListener(new ItemClickListener(position));
                    }
                } else if (holder instanceof PostBorderLightViewHolder) {
                    layoutParams.setFullSpan(true);
                    holder.itemView.setLayoutParams(layoutParams);
                    ((PostBorderLightViewHolder) holder).lightBorderView.setData(rowItems.get(position));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ((PostBorderLightViewHolder) holder).lightBorderView.setLayoutParams(adjustLastMargin(position, params));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Codes 3 and 4 both use the light border holder, so post blocks and light post blocks
            // bind through the same view. Any unknown code returns null.
            switch (viewType) {
                case 0:
                    // Top Banners
                    return new BannerViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.layout_home_banner_list_design, null));
                case 1:
                    // Waterfall view
                    return new PostBorderViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.layout_home_image_list_design, null));
                case 2:
                    // Single image
                    return new HomeImageViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.layout_home_single_image_list_design, null));
                case 3:
                case 4:
                    // Border
                    return new PostBorderLightViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.layout_home_border_list_design, null));
                default:
                    return null;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // Auto-scroll follows window attachment: it stops when the banner scrolls off screen
            // and restarts when it comes back, apart from pauseBanners and resumeBanners.
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof BannerViewHolder) {
                if (((BannerViewHolder) holder).bannerView.getPagerAdapter() != null) {
                    ((BannerViewHolder) holder).bannerView.getPagerAdapter().stopAutoScroll();
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof BannerViewHolder) {
                if (((BannerViewHolder) holder).bannerView.getPagerAdapter() != null) {
                    ((BannerViewHolder) holder).bannerView.getPagerAdapter().startAutoScroll();
                }
            }
        }

        /**
         * Binds the slide images to one pager. The pager's own adapter is reached through
         * getPagerAdapter and can be null until images are set.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            private BannerPagerView bannerView;

            public BannerViewHolder(View itemView) {
                super(itemView);
                bannerView = itemView.findViewById(R.id.home_banner_pager_view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerView.setLayoutParams(params);
            }
        }

        public class PostBorderViewHolder extends RecyclerView.ViewHolder {
            private PostBorderView borderView;

            public PostBorderViewHolder(View itemView) {
                super(itemView);
                borderView = itemView.findViewById(R.id.home_post_border_image_view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                borderView.setLayoutParams(params);
            }
        }

        public class PostBorderLightViewHolder extends RecyclerView.ViewHolder {
            private PostBorderLightView lightBorderView;

            public PostBorderLightViewHolder(View itemView) {
                super(itemView);
                lightBorderView = itemView.findViewById(R.id.home_post_border_view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lightBorderView.setLayoutParams(params);
            }
        }

        public class HomeImageViewHolder extends RecyclerView.ViewHolder {
            private HomeImageView imageView;

            public HomeImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.home_home_image_view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
            }
        }

        /**
         * Replays the two-column placement of the waterfall rows before this position. Each
         * earlier row's scaled height goes to the shorter column, or the left one on a tie. The
         * result says whether the row at this position lands on the left. The scan starts after
         * the banner row, when there is one, and the post blocks, which is the first waterfall row.
         */
        private boolean isLeftColumn(int position) {
            int left = 0, right = 0;

            for (int i = postBlocks.size() + (viewTypes.get(0) == 0 ? 1 : 0); i <= position - 1; i++) {
                // Worked example: with imageWidth 495 and an image 990 wide and 1320 high, the
                // ratio is 0.5, giving 660 px plus the spacing. With both columns at 0 this height
                // goes to the left column.
                double printRatio = imageWidth / rowItems.get(i).get(0).width;
                int printHeight = (int) (rowItems.get(i).get(0).height * printRatio)
                        + AppUtils.dpToPx(spacingDp);
                if (left <= right) {
                    left += printHeight;
                } else {
                    right += printHeight;
                }
            }
            // Returns true on a tie, matching the tie rule in the loop.
            return !(left > right);
        }

        /**
         * Same formula as isLeftColumn. For example, 990 by 1320 at 495 px gives 660 px plus 10dp
         * in px.
         */
        private int calculateItemHeight(int position) {
            double printRatio = imageWidth / rowItems.get(position).get(0).width;
            return (int) (rowItems.get(position).get(0).height * printRatio)
                    + AppUtils.dpToPx(spacingDp);
        }

        /**
         * Gives the light post rows end-of-list room; the last row always gets 56dp at the bottom.
         */
        private RelativeLayout.LayoutParams adjustLastMargin(int position, RelativeLayout.LayoutParams params) {
            if (position == viewTypes.size() - 1) {
                params.setMargins(0, 0, 0, AppUtils.dpToPx(56));
            }
            return params;
        }

        /**
         * Adds bottom space above a full-width single image or at the end of the list. When
         * isLeftColumn(p) differs from isLeftColumn(p + 1), row p has made its column the taller
         * one, so it is the lowest item above the next full-width row. For example, with both
         * columns at 0, row p goes left and tips left above right, so the next slot would go right
         * and the margin applies. The first matching branch wins.
         */
        private RelativeLayout.LayoutParams adjustItemMargins(int position, RelativeLayout.LayoutParams params) {
            if (position + 1 < viewTypes.size() && viewTypes.get(position + 1) == 2) {
                if (isLeftColumn(position) != isLeftColumn(position + 1)) {
                    params.setMargins(0, 0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
                }
            } else if (position + 2 < viewTypes.size() && viewTypes.get(position + 2) == 2) {
                // The single image is two rows ahead, so the test looks at row p + 1. If p + 1 and
                // the slot after it fall in the same column, p + 1 did not make its column taller,
                // so the other column ends lower.
                if (isLeftColumn(position + 1) == isLeftColumn(position + 2)) {
                    params.setMargins(0, 0, 0,
                            AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
                }
            } else if (position == viewTypes.size() - 1) {
                // At the end of the list the same taller-column test gives 56dp instead of the
                // side margin.
                if (isLeftColumn(position) != isLeftColumn(position + 1)) {
                    params.setMargins(0, 0, 0, AppUtils.dpToPx(56));
                }
            } else if (position == viewTypes.size() - 2) {
                // The second-to-last row gets 56dp when the last row leaves its own column no
                // taller than the other.
                if (isLeftColumn(position + 1) == isLeftColumn(position + 2)) {
                    params.setMargins(0, 0, 0,
                            AppUtils.dpToPx(56));
                }
            }
            return params;
        }

        /**
         * Keeps the position from bind time. onClick checks the bounds again because rowItems may
         * have been rebuilt since then.
         */
        private class ItemClickListener implements OnClickListener {
            private int position;

            public ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Clicks go through only when ClickThrottle.allowSlowClick returns true.
                if (ClickThrottle.allowSlowClick()) {
                    if (position < rowItems.size() && rowItems.get(position).size() != 0) {
                        // Only rows with a non-empty href respond, and the click is counted before
                        // navigation.
                        if (rowItems.get(position).get(0).href != null
                                && !rowItems.get(position).get(0).href.isEmpty()) {
                            new CountTracker().track(rowItems.get(position).get(0).countId);
                            // A product with both a non-empty number and a non-empty image opens
                            // the product page; anything else opens the href as a link.
                            if (rowItems.get(position).get(0).productInfo != null
                                    && rowItems.get(position).get(0).productInfo.productNo != null
                                    && !rowItems.get(position).get(0).productInfo.productNo.isEmpty()
                                    && rowItems.get(position).get(0).productInfo.image != null
                                    && !rowItems.get(position).get(0).productInfo.image.isEmpty()) {
                                new Navigator().openProductFirstImage(getContext(),
                                        rowItems.get(position).get(0).productInfo,
                                        rowItems.get(position).get(0).productInfo.productNo);
                            } else {
                                new LinkOpener().open(getContext(), rowItems.get(position).get(0).href);
                            }
                        }
                    }
                }
            }
        }
    }
}
