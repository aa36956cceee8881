/*
 * Builds a recommendation screen: a swipe-refresh layout holding a RecyclerView, with a "top"
 * button container floating at the bottom right. The adapter turns a flat detail list into rows: a
 * title row first, then rows of spanCount details, then a final row that opens the fast-comment
 * page. A scroll listener adds up vertical scroll and slides the button container in past half a
 * screen height and out below it. Tapping the button jumps to the first row and resets that
 * listener. Fields are wired in init's order. After release, most fields are null, so setData and
 * refreshBanner expect release not to have run.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.Navigator;

import app.ui.view.SwipeRefreshController;

import app.util2.AppUtils;
import app.util2.SlideAnimations;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.RecommendDetail;
import tw.com.zalrirex.shopping.api.model.RecommendStyle;
import tw.com.zalrirex.shopping.contain_view.custom_view.MatchTextView;
import tw.com.zalrirex.shopping.contain_view.custom_view.RecommendStyleBesideView;
import tw.com.zalrirex.shopping.contain_view.custom_view.RecommendStyleTitleView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import recommend.RecommendStyleApi;

public class RecommendStyleLayout extends ZalrirexLoadingLayout {
    private SwipeRefreshController refreshController;
    private ZalrirexRecyclerView recyclerView;
    private RecommendDetailAdapter adapter;
    private ZalrirexImageView topButton;
    private ScrollVisibilityListener scrollListener;
    private ZalrirexLinearLayoutManager layoutManager;
    private RelativeLayout topButtonContainer;

    public RecommendStyleLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        setupBackground();
        // Creates refreshController and adds its swipe layout. setupRecyclerView adds the list
        // into that layout, so this must come first.
        setupBanner();
        // Must precede setupRecyclerView, whose scroll listener stores this container, and
        // setupTopButton, which adds into it. It is added after the swipe layout, so it draws on
        // top of the list.
        setupTopContainer();
        setupRecyclerView();
        setupTopButton();
        setupAdapter();
    }

    private void setupBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void setupTopButton(){
        topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        // A 36dp square, centered in its wrap-content container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(layoutParams);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The jump to position 0 is immediate. The listener's summed offset is then
                    // zeroed to match the top, and the container is hidden directly instead of
                    // waiting for scroll events.
                    layoutManager.scrollToPosition(0);
                    scrollListener.reset();
                    SlideAnimations.slideOutAndHide(topButtonContainer);
                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception ignore){}
            }
        });
        topButtonContainer.addView(topButton);
    }

    private void setupRecyclerView(){
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // topButtonContainer must already exist here, since the listener keeps this reference for
        // its slide animations.
        scrollListener = new ScrollVisibilityListener(topButtonContainer);
        recyclerView.addOnScrollListener(scrollListener);
        // The list goes into the layout returned by getSwipeRefreshLayout, the same call
        // setupBanner used to add that layout to this view.
        refreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void setupAdapter(){
        adapter = new RecommendDetailAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        recyclerView.setAdapter(adapter);
    }

    private void setupTopContainer(){
        topButtonContainer = new RelativeLayout(getContext());
        // Starts invisible. ScrollVisibilityListener slides it in once the scroll threshold is
        // crossed.
        topButtonContainer.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins keep the button off the screen edges while it is pinned to the
        // bottom-right corner.
        layoutParams.setMargins(0,0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(layoutParams);
        addView(topButtonContainer);
    }

    private void setupBanner(){
        refreshController = new SwipeRefreshController();
        // A pull triggers RecommendStyleApi; refreshBanner stops the spinner afterwards.
        refreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                new RecommendStyleApi(getContext()).load();
                return null;
            }
        });
        addView(refreshController.getSwipeRefreshLayout(getContext()));
    }

    public void release(){
        if (topButton != null){
            topButton.setOnClickListener(null);
            topButton.recycle();
            topButton = null;
        }
        if (adapter != null){
            // The adapter is marked released before setAdapter(null). Removing the adapter
            // recycles the attached holders through onViewRecycled, which does its full cleanup
            // only when released is true.
            adapter.release();
            adapter = null;
        }
        if (recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        refreshController = null;
        scrollListener = null;
        layoutManager = null;
        topButtonContainer = null;
        // Detaches the swipe layout and the button container from this view.
        removeAllViews();
    }

    public void refreshBanner(){
        refreshController.stopRefreshing();
    }

    public void setData(RecommendStyle data){
        // Null or empty data is ignored by setData2, so the rows already shown stay as they are.
        adapter.setData2(data);
    }

    /**
     * Maps details to rows: position 0 is the title, the last position is the "more reviews" row,
     * and each middle position holds up to spanCount details.
     */
    public class RecommendDetailAdapter extends RecyclerView.Adapter<RecommendDetailAdapter.StyleViewHolder>{
        private ArrayList<RecommendDetail> details;
        String banner, desc;
        /**
         * The number of details per middle row. It stays 0 until setData2 first accepts data.
         */
        int spanCount;
        boolean released = false;
        public RecommendDetailAdapter(){
            details = new ArrayList<>();
        }

        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_style_list_design,null);
            return new StyleViewHolder(view);
        }

        /**
         * Every row inflates the same layout with all three child views. onBindViewHolder chooses
         * which one is visible by position.
         */
        public class StyleViewHolder extends RecyclerView.ViewHolder{
            private RecommendStyleTitleView titleView;
            private RecommendStyleBesideView besideView;
            private MatchTextView matchView;

            public StyleViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.layout_recommend_list_design_recommend_style_tile_view);
                this.besideView = itemView.findViewById(R.id.layout_recommend_list_design_recommend_style_beside_view);
                this.matchView = itemView.findViewById(R.id.layout_recommend_list_design_match_text_view);
                // The text and click listener are set once per holder at creation, not on each
                // bind.
                matchView.setData(AppUtils.getString(R.string.more_reviews));
                matchView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Navigator().openPage(getContext(), PageType.FAST_COMMENT);
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(@NonNull StyleViewHolder holder) {
            // The title view is cleared on every recycle. The other views are torn down only after
            // release, because before that the holder may be bound again.
            holder.titleView.clearViews();
            if (released){
                holder.besideView.destroy();
                holder.matchView.setOnClickListener(null);
                holder.matchView.clear();
            }
        }

        public void release(){
            released = true;
        }

        public void setData2(RecommendStyle df){
            // The guard also keeps spanCount from being set until valid data arrives.
            if (df == null || df.details == null || df.details.isEmpty()){
                return;
            }
            this.banner = df.banner;
            this.desc = df.desc;
            details.clear();
            details.addAll(df.details);
            // Three details per row on tablets, two otherwise.
            spanCount = (AppUtils.isTablet() ? 3 : 2);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returning 0 while details is empty also keeps rowCount from dividing by a spanCount
            // that may still be 0.
            if (details.size() == 0){
                return 0;
            } else {
                return rowCount();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            // Example with 5 details and spanCount 2: rowCount is 5. Position 0 is the title,
            // positions 1 to 3 take pageItems(0) to pageItems(2), and position 4 is the "more"
            // row.
            if (position == 0){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.besideView.setVisibility(View.GONE);
                holder.matchView.setVisibility(View.GONE);
                holder.titleView.bind(banner, desc);
            } else if (position == rowCount() -1 ){
                // Holders are reused across positions, so items from an earlier binding are
                // cleared before the new layout is chosen.
                holder.besideView.clearItems();
                holder.titleView.setVisibility(View.GONE);
                holder.besideView.setVisibility(View.GONE);
                holder.matchView.setVisibility(View.VISIBLE);
            } else {
                holder.besideView.clearItems();
                holder.titleView.setVisibility(View.GONE);
                holder.besideView.setVisibility(View.VISIBLE);
                holder.matchView.setVisibility(View.GONE);
                // position - 1 skips the title row, so the first detail row is page 0.
                holder.besideView.setItems(pageItems(position - 1), spanCount);
            }
        }

        private ArrayList<RecommendDetail> pageItems(int position){
            ArrayList<RecommendDetail> items = new ArrayList<>();
            // Starts at page × spanCount and stops after spanCount items or at the end of the
            // list. Page 2 with spanCount 2 and 5 details returns only details[4].
            for (int i = position * spanCount; i < details.size(); i++){
                if (items.size() == spanCount){
                    break;
                }
                items.add(details.get(i));
            }
            return items;
        }

        // title row + detail rows + "more" row
        private int rowCount() {
            // Rounds up so a partial last page gets its own row: 5 / 2 = 2, the remainder 1 adds
            // one, and the two fixed rows give 5.
            int rows = details.size() / spanCount;
            if (details.size() % spanCount > 0){
                rows += 1;
            }
            rows += 2;
            return rows;
        }
    }

    private class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
        /**
         * A running sum of every dy seen, used as an estimate of how far the list is from the top.
         */
        int scrollOffset = 0;
        /**
         * Ensures each threshold crossing triggers only one slide animation.
         */
        boolean topVisible = false;
        RelativeLayout target;
        public ScrollVisibilityListener(RelativeLayout target) {
            this.target = target;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // shows the target once scrolled past half the screen height, hides it again below that
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0){
                scrollOffset += dy;
                // The threshold is half the screen height: a height of 1920 gives 960. Crossing it
                // downward with topVisible false slides the target in once.
                if (scrollOffset >= AppUtils.ceilToInt(AppUtils.getScreenSize().height / 100.0 * 50.0) && !topVisible){
                    topVisible = true;
                    SlideAnimations.slideIn(target);
                }
            } else {
                // Covers upward scrolls and dy of 0. A 0 leaves the sum unchanged, so nothing
                // toggles.
                scrollOffset += dy;
                if (scrollOffset < AppUtils.ceilToInt(AppUtils.getScreenSize().height / 100.0 * 50.0) && topVisible){
                    topVisible = false;
                    SlideAnimations.slideOutAndHide(target);
                }
            }
            // The cast relies on setupAdapter having installed a ZalrirexLinearLayoutManager.
            ZalrirexLinearLayoutManager layoutManager = (ZalrirexLinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.findLastVisibleItemPosition();

        }

        public void reset() {
            // Called after the top button's jump so the sum and flag again match a list at its
            // top.
            scrollOffset = 0;
            topVisible = false;
        }
    }
}
