/*
 * Shows a magazine's images in a three-column RecyclerView inside a pull-to-refresh layout, built
 * on ZalrirexLoadingLayout so its progress bar can be removed once data arrives. The constructor
 * builds the refresh layout, the recycler view, and a hidden bottom-right indicator holding a
 * scroll-to-top button. setData then installs a scroll listener, a fresh layout manager and an
 * adapter. A pull only posts a ToggleEvent, and the refresh spinner is stopped only by setData.
 * The scroll listener slides the indicator in after half a screen of downward scrolling, and
 * tapping a cell opens the magazine at that image.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import config.DisplayConfig;
import app.event.ToggleEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.ui.view.SwipeRefreshController;
import app.ui.widget.GridSpacingDecoration;
import app.util2.AppUtils;
import app.util2.SlideAnimations;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineImageInfo;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.contain_view.custom_view.MagazineGridImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;

public class PhotoGridLayout extends ZalrirexLoadingLayout {
    /**
     * Owns the SwipeRefreshLayout that wraps the recycler view; setData stops its spinner.
     */
    private SwipeRefreshController loader;
    private PhotoAdapter adapter;
    private GridLayoutManager layoutManager;
    private ZalrirexRecyclerView recyclerView;

    private RelativeLayout indicatorLayout;
    private ZalrirexImageView scrollTopButton;
    /**
     * Kept for item clicks, which pass the whole model to the navigator; it is null until setData
     * assigns it.
     */
    private MagazineModel magazine;

    /**
     * The current listener; setData removes it before adding a new one, so only one listener
     * updates the indicator.
     */
    private PagingScrollListener scrollListener;

    public PhotoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Jumps at once to the first item, zeroes the listener's offset and flag, hides the indicator,
     * then runs a smooth scroll to the same position. The reset is needed because the offset is a
     * running total of dy; left stale, it would not match the top position, and the indicator
     * would be out of step with the next scroll.
     */
    private void scrollToTop(RelativeLayout indicatorLayout) {
        layoutManager.scrollToPosition(0);
        scrollListener.resetLoading();
        SlideAnimations.slideOutAndHide(indicatorLayout);
        recyclerView.smoothScrollToPosition(0);
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        // 2dp spacing for three columns, matching the span count that setData gives the layout
        // manager.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(2), AppUtils.dpToPx(2)));
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Requires addLoader to run first, since the recycler view goes inside the loader's
        // refresh layout.
        loader.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void addLoader() {
        loader = new SwipeRefreshController();
        // A pull only posts ToggleEvent(true) and returns; the spinner keeps running until setData
        // calls stopRefreshing.
        loader.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                new ToggleEvent(true).postEvent();
                return null;
            }
        });

        addView(loader.getSwipeRefreshLayout(getContext()));
    }

    private void addTopButton() {
        scrollTopButton = new ZalrirexImageView(getContext());
        scrollTopButton.setId(View.generateViewId());
        scrollTopButton.setScaleType(ImageView.ScaleType.FIT_XY);
        scrollTopButton.setBackgroundResource(R.drawable.ic_top);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollTopButton.setLayoutParams(params);

        scrollTopButton.setOnClickListener(new TopButtonClickListener());

        indicatorLayout.addView(scrollTopButton);
    }

    private void addIndicatorLayout() {
        indicatorLayout = new RelativeLayout(getContext());
        indicatorLayout.setId(View.generateViewId());
        // Hidden until the scroll listener slides it in; it is added after the refresh layout, so
        // it draws on top of the grid.
        indicatorLayout.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorLayout.setLayoutParams(params);

        addView(indicatorLayout);
    }

    private void initViews() {
        // The order matters: addRecyclerView needs the loader's layout, and addTopButton needs the
        // indicator.
        addLoader();
        addRecyclerView();
        addIndicatorLayout();
        addTopButton();
    }

    /**
     * 清空recycler view
     */
    public void clearGrid() {
        // Drops the recycler view, adapter and layout manager, and removes every child, including
        // the refresh layout and the indicator. Nothing here rebuilds them, so setData is meant to
        // run only before this.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        layoutManager = null;

        removeAllViews();
    }

    /**
     * Any exception is swallowed. With a null model, magazine becomes null before the loop fails
     * and the grid keeps its old adapter, whose taps then do nothing.
     */
    public void setData(MagazineModel model) {
        try {
            this.magazine = model;

            ArrayList<MagazineImageInfo> images = new ArrayList<>();
            // Takes imageInfo from each detail entry in order, so grid position i shows detail i.
            for (int i=0; i<model.detailList.size(); i++) {
                images.add(model.detailList.get(i).imageInfo);
            }

            // Removing the old listener first keeps two listeners from animating the same
            // indicator.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new PagingScrollListener(indicatorLayout);
            recyclerView.addOnScrollListener(scrollListener);
            // A new layout manager each time shows the list from the first item, matching the new
            // listener's zero offset.
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(images);
            recyclerView.setAdapter(adapter);
            // Data is in, so any pull-to-refresh spinner stops and the base layout's progress bar
            // is removed.
            loader.stopRefreshing();
            removeProgressBar();
        } catch (Exception e) {

        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<MagazineImageInfo> images = new ArrayList<>();
        /**
         * Holds one view type per image, and every entry is 0; its size is the item count, equal
         * to the number of images at construction.
         */
        private ArrayList<Integer> positions = new ArrayList<>();

        public PhotoAdapter (ArrayList<MagazineImageInfo> images) {
            this.images = images;
            for (int i=0; i<images.size(); i++) {
                positions.add(0);
            }
        }

        @Override
        public int getItemCount() {
            return positions.size();
        }

        @Override
        public int getItemViewType(int position) {
            return positions.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // Only type 0 gets a view holder, and positions never holds any other value.
            if (viewType == 0) {
                View v = layoutInflater.inflate(R.layout.layout_photo_grid_grid_design, parent, false);
                return new GridViewHolder(v);

            } else {
                return null;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            if (holder instanceof GridViewHolder) {
                ((GridViewHolder)holder).imageView.loadImage();
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            if (holder instanceof GridViewHolder) {
                ((GridViewHolder)holder).imageView.clearImage();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                if (viewHolder instanceof GridViewHolder) {
                    // A new click listener on each bind captures this position, so a recycled cell
                    // opens the image it currently shows.
                    bindImage(((GridViewHolder)viewHolder).imageView, position);
                    ((GridViewHolder)viewHolder).imageView.setOnClickListener(new ItemClickListener(position));
                }
            } catch (Exception e) {

            }
        }

        /**
         * Sizes the cell to 33.34% of the content width, with height from the image's aspect
         * ratio, then hands the path and size to the image view. Example: with a 1080 content
         * width, a 1000 x 500 image gives 360.072 wide and 180.036 high before AppUtils.ceilToInt.
         */
        private void bindImage(final MagazineGridImageView imageView, final int position) {
            double height = images.get(position).height;
            double width = images.get(position).width;
            double contentWidth = DisplayConfig.contentWidths.width / 100.0 * 33.34;
            int imageHeight = AppUtils.ceilToInt(contentWidth * (height / width));
            // New params on every bind, so the last item's bottom margin does not stay on a view
            // that is later reused for another position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(contentWidth), imageHeight);
            // 最後一個要底部留空白
            if (position == (images.size() - 1)) {
                params.setMargins(0, 0, 0, AppUtils.dpToPx(56));
            }
            imageView.setLayoutParams(params);
            imageView.setImageInfo(images.get(position).path, AppUtils.ceilToInt(contentWidth), imageHeight);
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            MagazineGridImageView imageView;

            public GridViewHolder(View v) {

                super(v);

                imageView = v.findViewById(R.id.photo_grid_magazine_grid_image_view);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Initial height is 40% of the content width; bindImage replaces these params
                // before the cell is shown.
                RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(((DisplayConfig.contentWidths.width / 100.0) * 40)));
                imageView.setLayoutParams(gridLayoutParams);
            }
        }

        private class ItemClickListener implements View.OnClickListener {
            private int position;

            public ItemClickListener (int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    // Requires a model and a position inside the list. The navigator receives
                    // position + 1, so the first cell passes 1.
                    if (magazine != null && position <positions.size()) {
                        new Navigator().openMagazineGrid(getContext(), magazine, position + 1);
                    }
                }
            }
        }
    }

    /**
     * Shows the indicator when the running vertical offset reaches half of
     * DisplayConfig.contentWidths.height and hides it when the offset falls back below that;
     * loading only records whether the indicator is currently shown.
     */
    public class PagingScrollListener extends RecyclerView.OnScrollListener {
        private int scrollOffset = 0;
        private boolean loading = false;
        private RelativeLayout indicatorLayout;

        public static final int UP_SCROLL_VALUE = -10;

        public PagingScrollListener(RelativeLayout indicatorLayout) {
            this.indicatorLayout = indicatorLayout;
        }

        private int getScreenheight() {
            return DisplayConfig.contentWidths.height;
        }

        public void resetLoading() {
            loading = false;
            scrollOffset = 0;
        }

        @Override
        public void onScrolled(RecyclerView v, int dx, int dy) {
            super.onScrolled(v, dx, dy);
            try {
                if (dy > 0) {
                    // down scroll
                    scrollOffset += dy;
                    // Example: with a height of 1920 the threshold is 960, so the indicator slides
                    // in once the dy total reaches 960.
                    if (scrollOffset >= AppUtils.ceilToInt((getScreenheight() / 100.0) * 50.0d)) {
                        if (!loading) {
                            loading = true;
                            SlideAnimations.slideIn(indicatorLayout);
                        }
                    }
                } else {
                    // Zero and negative dy land here. The offset is updated either way, and the
                    // indicator slides out once an upward scroll brings the total below the
                    // threshold, 959 or less in the example above.
                    scrollOffset += dy;
                    if (scrollOffset < AppUtils.ceilToInt((getScreenheight() / 100.0) * 50.0d)) {
                        // up scroll
                        if (loading) {
                            loading = false;
                            SlideAnimations.slideOutAndHide(indicatorLayout);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private class TopButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            scrollToTop(indicatorLayout);
        }
    }
}
