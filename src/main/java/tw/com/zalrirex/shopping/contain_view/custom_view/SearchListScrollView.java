/*
 * Shows search results two products per row inside a pull-to-refresh layout, with a slide-in
 * back-to-top button and a reminder strip pinned to the bottom edge. init builds the view tree in
 * a fixed order: the refresh controller's layout is added first, the recycler view goes inside it,
 * and the reminder and button container are added afterwards so they draw above the list. A pull
 * runs one filtered fetch with the fields stored by setSearchParams, and the requesting flag
 * blocks further fetches until cancelLoading clears it. setData and refreshList put rows on screen
 * and remove the spinner. The scroll listener exists only after attachScrollListener; it slides
 * the top button in and out, and it toggles the reminder only once setIsBottom(true) has been
 * called and a row has been bound.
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
import java.util.concurrent.Callable;

import config.DisplayConfig;
import state.ScreenInfo;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.ui.view.SwipeRefreshController;
import app.search.ProductListPresenter;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductListItemAll;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ZalrirexLoadingLayout;
import tw.com.zalrirex.shopping.enum_package.ListItemType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.SlideAnimations;

public class SearchListScrollView extends ZalrirexLoadingLayout {
    /**
     * Search parameters sent on each refresh; categoryId and extraFilter start empty, while
     * keyword stays null until setSearchParams runs.
     */
    private String keyword, categoryId = "", extraFilter = "";
    private int sortType = 0, pageIndex = 0, filterType = 0;
    private boolean isDescending;
    /**
     * True until setItems accepts a non-empty list, and set true again by resetAdapter; callers
     * read it through getClear.
     */
    private boolean cleared = true;
    /**
     * Lets the refresh action run one fetch at a time; in the code shown only cancelLoading sets
     * it back to false.
     */
    private boolean requesting = false;
    /**
     * Set by release; after that, onViewRecycled also tears down the row views it recycles.
     */
    private boolean released = false;
    /**
     * Set only through setIsBottom; the delayed reminder check does nothing while it is false.
     */
    private boolean isBottom = false;
    /**
     * Becomes true on the first onBindViewHolder and is never reset, so the reminder check waits
     * until at least one row exists.
     */
    private boolean hasBound = false;

    private ZalrirexLinearLayoutManager layoutManager;
    private RemindScrollListener scrollListener;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexTextView remindView;
    private RelativeLayout topButtonContainer;

    /**
     * A distance in pixels, compared with summed scroll dy: scrolling up this far hides the
     * reminder, and non-user checks allow the last row to end this far below the list edge.
     */
    private int remindThreshold = 75;

    private ListAdapter listAdapter;
    private SwipeRefreshController loadingHelper;

    private ScreenInfo screenInfo;

    public SearchListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must be set before any scroll event, because onScrolled reads screenInfo.height for the
        // half-screen threshold.
        screenInfo = AppUtils.getScreenSize();
        initBackground();
        // Has to come before initRecyclerView, which adds the recycler view into the refresh
        // controller's layout.
        initLoadingHelper();

        initRecyclerView();
        initList();

        initRemindView();
        // The container must exist before initTopButton, which adds the button into it.
        initTopButtonContainer();
        initTopButton();
    }

    private void initRemindView() {
        remindView = new ZalrirexTextView(this.getContext());
        remindView.setGravity(Gravity.CENTER);
        remindView.setText(Html.fromHtml(AppUtils.getString(R.string.product_list_remind)));
        remindView.setVisibility(View.GONE);
        remindView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindView.setTextColor(AppUtils.getColor(R.color.deep_gray));

        // The strip is 50dp tall, and the bind methods give the last row a 50dp bottom margin of
        // the same height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        remindView.setLayoutParams(layoutParams);


        this.addView(remindView);
    }


    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        final ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        // The list lives inside the refresh controller's layout rather than directly in this view.
        loadingHelper.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void initList() {
        listAdapter = new ListAdapter();
        // Stable ids come from getItemId, which returns the row position.
        listAdapter.setHasStableIds(true);
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

    }

    private void initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initLoadingHelper() {
        loadingHelper = new SwipeRefreshController();
        // Runs on each refresh; while a fetch is in flight it returns null without doing anything.
        loadingHelper.setRefreshAction(getContext(), new Callable<Void>() {

            public Void call() {
                if (!requesting) {
                    requesting = true;
                    // Reads the fields as they are at this moment, so setSearchParams has to run
                    // first for a new query; pageIndex is not changed here.
                    new ProductListPresenter().fetchFiltered(keyword, categoryId, sortType, isDescending, pageIndex, filterType, extraFilter);
                }

                return null;
            }
        });

        this.addView(loadingHelper.getSwipeRefreshLayout(getContext()));
    }


    private void initTopButton() {
        ImageView topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(layoutParams);
        topButton.setOnClickListener(new ScrollToTopListener());
        topButtonContainer.addView(topButton);
    }

    private void initTopButtonContainer() {
        topButtonContainer = new RelativeLayout(getContext());
        // INVISIBLE keeps the container's space in the layout; the scroll listener slides it in
        // after half a screen.
        topButtonContainer.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right margin from the side-margin dimension and 32dp from the bottom, anchored
        // bottom-right by the two rules below.
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(32));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(params);

        this.addView(topButtonContainer);
    }

    /**
     * Detaches the adapter but keeps listAdapter and its items, so restoreAdapter can attach the
     * same adapter again.
     */
    public void resetAdapter() {
        cleared = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Stops the spinner and clears requesting so the next pull can fetch again; it does nothing
     * when no fetch is flagged, and any exception is swallowed.
     */
    public void cancelLoading() {
        try {
            if (requesting) {
                loadingHelper.stopRefreshing();
                requesting = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets released before detaching the adapter, so rows recycled as the adapter is removed
     * already see released as true. After this call the list, layout manager, adapter and listener
     * fields are null, and scrollToTop and attachScrollListener dereference them.
     */
    public void release() {
        released = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.getRecycledViewPool().clear();
            recyclerView = null;
        }
        layoutManager = null;
        listAdapter = null;
        scrollListener = null;

        this.removeAllViews();

    }

    /**
     * Reattaches the retained adapter, then runs the reminder check in non-user mode, which sets
     * visibility at once without animating.
     */
    public void restoreAdapter() {
        if (recyclerView != null && listAdapter != null) {
            recyclerView.setAdapter(listAdapter);
        }
        if (scrollListener != null) {
            scrollListener.updateRemindVisibility(false);
        }

    }


    /**
     * Needs attachScrollListener to have run, since it calls scrollListener.reset. The reset
     * clears remindShown, so the button slides in again the next time the list is scrolled down
     * half a screen.
     */
    public void scrollToTop(RelativeLayout topButton) {
        layoutManager.scrollToPosition(0);
        scrollListener.reset();
        SlideAnimations.slideOutAndHideTall(topButton);
        recyclerView.smoothScrollToPosition(-10);
    }

    /**
     * Each call creates and adds a new listener; the field keeps only the newest one.
     */
    public void attachScrollListener() {
        scrollListener = new RemindScrollListener(topButtonContainer);
        recyclerView.addOnScrollListener(scrollListener);
    }


    private class ScrollToTopListener implements OnClickListener {

        public void onClick(View view) {
            scrollToTop(topButtonContainer);
        }
    }

    /**
     * Tracks signed vertical scroll to slide the top button in and out, and schedules checks of
     * whether the bottom reminder should show.
     */
    public class RemindScrollListener extends RecyclerView.OnScrollListener {
        /**
         * totalScroll is the net scroll since the last reset; pendingScroll is the net scroll
         * since the reminder was last found due, which is when it is set back to 0.
         */
        private int totalScroll = 0;
        private int pendingScroll = 0;
        private boolean remindShown = false;

        private RelativeLayout remindTarget;

        public RemindScrollListener(RelativeLayout remindTarget) {
            this.remindTarget = remindTarget;
            // Runs a non-user reminder check as soon as the listener is created.
            updateRemindVisibility(false);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With a screen height of 1920 the threshold is ceil(960.0) = 960; scrolling down 400
            // and then 600 gives 1000 and slides the button in once. Scrolling up 100 then leaves
            // 900, which is below 960, so the button slides out.
            if (dy > 0) {
                totalScroll += dy;
                pendingScroll += dy;
                // Show the top button once half a screen has been scrolled
                if (totalScroll >= AppUtils.ceilToInt(screenInfo.height / 100d * 50) && !remindShown) {
                    remindShown = true;
                    SlideAnimations.slideInTall(remindTarget);
                }
                // Each downward scroll schedules another delayed check in user mode, so the
                // reminder animates in.
                updateRemindVisibility(true);
            } else {
                totalScroll += dy;
                pendingScroll += dy;
                if (totalScroll < AppUtils.ceilToInt(screenInfo.height / 100d * 50) && remindShown) {
                    remindShown = false;
                    SlideAnimations.slideOutAndHideTall(remindTarget);
                }
                // Starting from pendingScroll 0, scrolls of -30 and -50 sum to -80, which is at or
                // below -75, so the reminder hides; upward scrolls schedule no check.
                if (pendingScroll <= -remindThreshold) {
                    remindView.setVisibility(View.GONE);
                }
            }
            // The cast needs the custom layout manager that initList installs.
            ZalrirexLinearLayoutManager manager = (ZalrirexLinearLayoutManager) recyclerView.getLayoutManager();
            // Counters start over whenever manager.findFirstCompletelyVisibleItemPosition() returns 0, which also hides the reminder.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                this.reset();
            }
        }

        /**
         * Also hides the reminder at once; it does not slide the top button out, which scrollToTop
         * does on its own.
         */
        public void reset() {
            totalScroll = 0;
            pendingScroll = 0;
            remindShown = false;
            remindView.setVisibility(View.GONE);
        }

        /**
         * Runs 75 ms later on this view's handler and reads the attached children as they are
         * then; any exception is swallowed.
         */
        public void updateRemindVisibility(final boolean isUserScroll) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isBottom && hasBound) {
                            ZalrirexLinearLayoutManager manager = (ZalrirexLinearLayoutManager) recyclerView.getLayoutManager();

                            // The last attached child is the bottom-most row on screen; when
                            // lastView is null the else branch below decides.
                            int lastCompletePosition = manager.getChildCount() - 1;
                            View lastView = manager.getChildAt(lastCompletePosition);
                            // The list's bottom edge less its bottom padding is the line the last
                            // row has to reach.
                            int parentBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                            boolean shouldShow = false;
                            if (lastView != null) {
                                int lastPosition = manager.getPosition(lastView);
                                // Show if bottom is visible or the top of viewing page
                                if ((lastView.getBottom() <= parentBottom && lastPosition == manager.getItemCount() - 1)
                                        || lastPosition == 0) {
                                    // Measuring upward scroll restarts here. A user scroll slides
                                    // the reminder in over 85 ms, while other checks just make it
                                    // visible.
                                    pendingScroll = 0;
                                    shouldShow = !(remindView.getVisibility() == View.VISIBLE);
                                    if (shouldShow) {
                                        if (isUserScroll) {
                                            SlideAnimations.slideInTallWithDuration(remindView, 85);
                                        } else {
                                            remindView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (!isUserScroll && ((lastView.getBottom() - remindThreshold <= parentBottom && lastPosition == manager.getItemCount() - 1)
                                        || lastPosition == 0)) {
                                    remindView.setVisibility(View.VISIBLE);

                                } else if (!isUserScroll) {
                                    remindView.setVisibility(View.GONE);
                                }

                            } else {
                                // With no attached children the layout manager reports -1 (no
                                // position), so an empty list shows the reminder.
                                if (manager.findFirstVisibleItemPosition() == -1) {
                                    remindView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception exException) {
                    }
                }
            }, 75);

        }
    }

    public boolean getClear() {
        return cleared;
    }

    /**
     * Null after release.
     */
    public ListAdapter getRecyclerViewAdapter() {
        return listAdapter;
    }

    /**
     * Items, then notifyDataSetChanged(), then the progress bar, so the spinner goes only after the new rows are
     * handed over.
     */
    public void setData(ArrayList<ProductListItemAll> data) {
        // setItems ignores a null or empty list, yet the redraw and spinner removal still run.
        // After release listAdapter is null, so the call ends in the empty catch.
        try {
            listAdapter.setItems(data);
            listAdapter.notifyDataSetChanged();
            removeProgressBar();

        } catch (Exception ex) {

        }

    }

    /**
     * Shows what the adapter holds now, for items set straight on the adapter: the rows are
     * redrawn, the spinner goes, and the bottom reminder is checked again.
     */
    public void refreshList() {
        // Exceptions are swallowed, as in setData, so after release this has no effect.
        try {
            listAdapter.notifyDataSetChanged();
            removeProgressBar();
            if (scrollListener != null) {
                scrollListener.updateRemindVisibility(false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each adapter position is a row that holds items row*2 on the left and row*2+1 on the right.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Opens the left item of its row; each tap must pass the slow-click throttle.
         */
        private class LeftItemClickListener implements OnClickListener {
            int position;

            public LeftItemClickListener(int position) {
                super();
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                int dataIndex = position * 2;
                if (ClickThrottle.allowSlowClick()) {
                    // The index is checked again when the tap happens, because items may have been
                    // replaced after the row was bound.
                    if (!items.isEmpty() && dataIndex < items.size()) {
                        openProduct(items.get(dataIndex));
                    }
                }
            }
        }

        private class RightItemClickListener implements OnClickListener {

            int position;

            public RightItemClickListener(int position) {
                super();
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Row 3 maps to index 7; with only 7 items the check fails and the tap does
                // nothing.
                int dataIndex = position * 2 + 1;
                if (ClickThrottle.allowSlowClick()) {
                    if (!items.isEmpty() && dataIndex < items.size()) {
                        openProduct(items.get(dataIndex));
                    }
                }
            }
        }

        /**
         * Adds the image base URL unless the path already contains it, and writes the result back
         * into the item, so later taps on the same item do not add it twice.
         */
        private void openProduct(ProductListItemAll data) {
            data.image = data.image.contains(DisplayConfig.imageBaseUrl)
                    ? data.image
                    : DisplayConfig.imageBaseUrl + data.image;
            Navigator navigator = new Navigator();
            navigator.openProductByTitle(getContext(), data, data.sn);
        }

        /**
         * colorSize is read when the holder is created, so holders made before the first non-empty
         * setItems get 0.
         */
        public class ModelViewHolder extends RecyclerView.ViewHolder {
            private DoubleModelLightView modelView;

            public ModelViewHolder(View v) {
                super(v);
                modelView = v.findViewById(R.id.search_list_double_model_view);
                modelView.setColorSize(colorSize);
            }
        }

        public class ClothesViewHolder extends RecyclerView.ViewHolder {
            private DoubleClothesLightView clothesView;

            public ClothesViewHolder(View v) {
                super(v);
                clothesView = v.findViewById(R.id.search_list_double_image_text_view);
                clothesView.setStockShow(true);
            }
        }

        /**
         * With 5 items there are 3 rows; row 2 maps to index 4, and 5 < 5 fails, so only a left
         * item and left listener are bound. The first call clears listeners left on a recycled
         * row. The top row gets the margin in dp above it, the last row 50dp below it, and other
         * rows a raw 5 pixels on top.
         */
        private void bindClothesRow(DoubleClothesLightView clothesView, int position, int margin) {
            clothesView.clearBackgroundAndListeners();


            int dataIndex = position * 2;
            if (dataIndex + 1 < items.size()) {
                clothesView.bindAllData(items.get(dataIndex), items.get(dataIndex + 1));
                clothesView.setLeftViewOnClickListener(new LeftItemClickListener(position));
                clothesView.setRightViewOnClickListener(new RightItemClickListener(position));
            } else {
                clothesView.bindAllData(items.get(dataIndex), null);
                clothesView.setLeftViewOnClickListener(new LeftItemClickListener(position));
            }
            clothesView.setTopHeight(AppUtils.dpToPx(position == 0 ? margin : 0));
            if (position == rowCount - 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, AppUtils.dpToPx(50));
                clothesView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 0);
                clothesView.setLayoutParams(params);
            }
        }

        /**
         * Lays out a row the same way as bindClothesRow, using the model view with its time layout
         * hidden.
         */
        private void bindModelRow(DoubleModelLightView modelView, int position, int margin) {

            modelView.hideTimeLayout();

            int dataIndex = position * 2;
            if (dataIndex + 1 < items.size()) {

                modelView.bindProductListItemAll(items.get(dataIndex), items.get(dataIndex + 1), true);
                modelView.setLeftViewOnClickListener(new LeftItemClickListener(position));
                modelView.setRightViewOnClickListener(new RightItemClickListener(position));
            } else {

                modelView.bindProductListItemAll(items.get(dataIndex), null, true);
                modelView.setLeftViewOnClickListener(new LeftItemClickListener(position));
            }
            modelView.setTopHeight(AppUtils.dpToPx(position == 0 ? margin : 0));
            if (position == rowCount - 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, AppUtils.dpToPx(50));
                modelView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 0);
                modelView.setLayoutParams(params);
            }

        }

        private LayoutInflater inflater;
        /**
         * Cached by getItemCount and read by the bind methods to find the last row.
         */
        private int rowCount = 0;
        /**
         * Picks one view type for every row; setModelMode does not trigger a redraw.
         */
        private boolean isModelMode = false;
        /**
         * Taken from the first item's maxColorSize on each accepted setItems.
         */
        private int colorSize = 0;

        /**
         * The adapter keeps its own list; getItems returns this live list, not a copy.
         */
        private ArrayList<ProductListItemAll> items = new ArrayList<>();

        public ArrayList<ProductListItemAll> getItems() {
            return items;
        }

        public void setModelMode(boolean isModelMode) {
            this.isModelMode = isModelMode;
        }

        public ListAdapter() {
            inflater = LayoutInflater.from(SearchListScrollView.this.getContext());

        }

        /**
         * A null or empty list leaves both items and cleared unchanged; otherwise the contents are
         * replaced.
         */
        public void setItems(ArrayList<ProductListItemAll> items) {
            if (items != null && !items.isEmpty()) {

                cleared = false;
                this.items.clear();
                this.items.addAll(items);
                this.colorSize = this.items.get(0).maxColorSize;
            }
        }

        /**
         * 5 items give 5/2 = 2 rows, plus 1 for the odd item, so 3; 0 items give 0 rows.
         */
        @Override
        public int getItemCount() {
            // Two products per row
            rowCount = (items.size() / 2);
            if (items.size() % 2 == 1) {
                rowCount = rowCount + 1;
            }
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            return isModelMode
                    ? ListItemType.MODEL.getValue()
                    : ListItemType.CLOTHES.getValue();

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
            try {
                // Set before binding, so even a bind that throws into the empty catch counts as
                // bound.
                hasBound = true;
                if (vHolder instanceof ModelViewHolder) {
                    // 18 is the dp gap passed for the top of the first row.
                    bindModelRow(((ModelViewHolder) vHolder).modelView, i, 18);

                } else if (vHolder instanceof ClothesViewHolder) {
                    bindClothesRow(((ClothesViewHolder) vHolder).clothesView, i, 18);

                }
            } catch (Exception ex) {

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Any view type other than CLOTHES gets the model layout.
            if (i == ListItemType.CLOTHES.getValue()) {
                return new ClothesViewHolder(inflater.inflate(R.layout.layout_search_list_scroll_image_list_design, viewGroup, false));
            } else {
                return new ModelViewHolder(inflater.inflate(R.layout.layout_search_list_scroll_model_list_design, viewGroup, false));
            }
        }

        /**
         * On attach, clothes rows refresh their views and model rows call pauseAnimation; detach
         * mirrors this with recycleViews and startAnimation.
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
            } catch (Exception ex) {

            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof ClothesViewHolder) {
                ((ClothesViewHolder) holder).clothesView.recycleViews();

            } else if (holder instanceof ModelViewHolder) {
                ((ModelViewHolder) holder).modelView.startAnimation();
            }
        }

        /**
         * Model rows always stop their animation; the heavier teardown runs only after release.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                if (holder instanceof ClothesViewHolder) {

                    if (released) {
                        ((ClothesViewHolder) holder).clothesView.destroyViews();
                    }

                } else if (holder instanceof ModelViewHolder) {
                    ((ModelViewHolder) holder).modelView.stopAnimation();
                    if (released) {
                        ((ModelViewHolder) holder).modelView.recycle();
                    }
                }
            } catch (Exception ex) {

            }
        }

        /**
         * The row index doubles as the stable id, so ids follow positions, not products.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Only stores the values; the next refresh action sends them.
     */
    public void setSearchParams(String categoryId, int sortType, String keyword, boolean isDescending, int pageIndex, int filterType, String extraFilter) {
        this.keyword = keyword;
        this.isDescending = isDescending;
        this.sortType = sortType;
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.filterType = filterType;
        this.extraFilter = extraFilter;
    }

    /**
     * Turns the delayed reminder check on or off.
     */
    public void setIsBottom(boolean isBottom) {
        this.isBottom = isBottom;
    }
}
