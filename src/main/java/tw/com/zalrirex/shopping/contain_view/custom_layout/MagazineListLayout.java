/*
 * Shows a pull-to-refresh list of magazine entries laid out two per row, with a back-to-top button
 * that slides in once the list has been scrolled far enough. The constructor builds the refresh
 * wrapper, the bottom container, the top button and the RecyclerView, in that order. The scroll
 * listener and the top button share the bottom container and the listener's shown flag. Callers
 * push rows through setData, which creates the adapter on first use and replaces its items
 * afterwards, and call release to detach the adapter and drop every child view. Pulling to refresh
 * clears DisplayConfig.magazineCache and asks MagazinePresenter to load the list again.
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

import config.DisplayConfig;
import app.event.TitleEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.presenter.MagazinePresenter;
import tracking.CountTracker;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.util2.Preferences;
import app.util2.SlideAnimations;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineItemChange;
import tw.com.zalrirex.shopping.api.model.MagazineListModel;
import tw.com.zalrirex.shopping.contain_view.custom_view.DoubleMagazineItemImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * 類 別 : 圖鑑清單
 * 功 能 : 顯示圖鑑清單
 */
public class MagazineListLayout extends ZalrirexLoadingLayout {
    /**
     * Created in init and placed inside the swipe-refresh layout rather than directly in this
     * view; release sets it to null.
     */
    private ZalrirexRecyclerView mRecyclerView;
    /**
     * Created by the first non-empty setData call and reused after that; release sets it back to
     * null.
     */
    private MagazineAdapter mAdapter;
    /**
     * Wraps the list in a pull-to-refresh layout; setData stops its spinner after every update,
     * including empty ones.
     */
    private SwipeRefreshController contentView;
    private ZalrirexImageView topButton;
    private RelativeLayout bottomContainer;
    /**
     * Shared by the list and the top button, which resets it after jumping back to the first row.
     */
    private ScrollListener scrollListener;

    public MagazineListLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.init();
    }

    /**
     * Builds the list with a 50dp bottom margin and binds the scroll listener to bottomContainer,
     * so createBottomContainer must already have run or the listener would hold null.
     */
    private ZalrirexRecyclerView createRecyclerView() {
        ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());

        ZalrirexRecyclerView recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(VISIBLE);

        this.scrollListener = new ScrollListener(bottomContainer);
        recyclerView.addOnScrollListener(scrollListener);

        RelativeLayout.LayoutParams recyclerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerLayoutParams.setMargins(0, 0 , 0 , AppUtils.dpToPx(50));
        recyclerView.setLayoutParams(recyclerLayoutParams);

        return recyclerView;
    }

    private void createLoadingView() {
        contentView = new SwipeRefreshController();
        contentView.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                DisplayConfig.magazineCache.clear();
                // Identifies the caller by the simple class name of whatever Context hosts this
                // view, so the value changes with the hosting screen.
                new MagazinePresenter().openMagazineList(getContext().getClass().getSimpleName());
                return null;
            }
        });
        addView(contentView.getSwipeRefreshLayout(getContext()));
    }

    /**
     * Adds a 36dp square button centred inside bottomContainer, so the container has to exist
     * before this runs.
     */
    private void createTopButton() {
        topButton = new ZalrirexImageView(this.getContext());
        topButton.setId(View.generateViewId());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);

        RelativeLayout.LayoutParams topButtonLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        topButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(topButtonLayoutParams);

        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A jump does not add its negative distance to the listener's running total, so
                // the total is reset and the container hidden here directly instead of waiting for
                // scroll callbacks.
                mRecyclerView.scrollToPosition(0);
                if (scrollListener.buttonShown){
                    scrollListener.reset();
                    SlideAnimations.slideOutAndHide(bottomContainer);
                }

                mRecyclerView.smoothScrollToPosition(-10);
            }
        });

        bottomContainer.addView(topButton);
    }

    /**
     * Holds the top button at the bottom-right and starts INVISIBLE; SlideAnimations shows and
     * hides it as the scroll listener crosses its threshold.
     */
    private void createBottomContainer(){
        bottomContainer = new RelativeLayout(this.getContext());
        bottomContainer.setId(View.generateViewId());
        bottomContainer.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams bottomContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomContainerParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        bottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer.setLayoutParams(bottomContainerParams);

        addView(bottomContainer);
    }

    /**
     * Order matters: the bottom container must exist before the top button is added to it and
     * before the recycler view's scroll listener captures it.
     */
    private void init(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
        this.createLoadingView();
        this.createBottomContainer();
        this.createTopButton();

        mRecyclerView = createRecyclerView();
        contentView.getSwipeRefreshLayout(getContext()).addView(mRecyclerView);
    }

    /**
     * The adapter is flagged as released before it is detached.
     */
    public void release(){
        // Flagging first matters because setAdapter(null) recycles the attached holders, and
        // onViewRecycled only strips their listeners and views when the flag is already set.
        if (mAdapter != null){
            mAdapter.release();
        }

        if (mRecyclerView != null){
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        mAdapter = null;

        // This also removes the refresh layout and the bottom container, and init only runs from
        // the constructor, so nothing in this class rebuilds them.
        removeAllViews();
    }

    /**
     * Stops the refresh spinner and removes the progress bar on both the empty path and the
     * populated path, so the loading state ends even when no rows arrive.
     */
    public void setData(ArrayList<MagazineListModel> imagelist){
        try {
            // A null or empty list leaves the current rows as they are.
            if (imagelist == null || imagelist.isEmpty()) { //如果沒資料的話
                contentView.stopRefreshing();
                removeProgressBar();
                return;
            }

            // The first data creates and attaches the adapter; later data goes through setItems,
            // which recounts the rows and notifies a full change.
            if (mAdapter == null){
                mAdapter = new MagazineAdapter(imagelist);
                mRecyclerView.setAdapter(mAdapter);
            }
            else{
                mAdapter.setItems(imagelist);
            }

            contentView.stopRefreshing();
            removeProgressBar();
        }
        catch (Exception e){

        }
    }

    /**
     * Pairs the flat item list into rows of two, so the row count is half the item count rounded
     * up.
     */
    public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {
        ArrayList<MagazineViewHolder> holders = new ArrayList<>();
        ArrayList<MagazineListModel> items = new ArrayList<>();
        /**
         * Number of two-item rows; getItemCount reports this value rather than the item count.
         */
        int pageCount = 0;
        /**
         * Set by release; it switches onViewRecycled from keeping holders intact to clearing them.
         */
        private boolean released = false;

        public MagazineAdapter(ArrayList<MagazineListModel> datas) {
            setItems(datas);
        }

        public void release(){
            released = true;
        }

        /**
         * A null list is ignored and the old items stay; any other list replaces the items instead
         * of being merged with them.
         */
        public void setItems(ArrayList<MagazineListModel> datas){
            if (datas == null){
                return;
            }
            else{
                items.clear();
            }

            items.addAll(datas);
            // Rounds up: 5 items give 5 / 2 = 2 rows plus 1 for the remainder, so 3 rows holding
            // items [0,1], [2,3] and [4, none].
            pageCount = items.size() / 2;
            if (items.size() % 2 > 0){
                pageCount = pageCount + 1;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.pageCount;
        }

        @Override
        public void onBindViewHolder(MagazineViewHolder holder, int position) {
            try {
                // refresh runs on every bind, before either early return, so even a hidden row is
                // refreshed first.
                holder.imageView.refresh();

                // Row n shows items 2n and 2n+1; a row whose first index falls past the end of the
                // list is hidden.
                int firstIndex = position * 2;
                if (items.size() <= firstIndex) {
                    holder.imageView.setVisibility(View.GONE);
                    return;
                }

                int secondIndex = firstIndex + 1;
                // hasData is false only for the last row of an odd-sized list; that row gets a
                // null second model, and its click listener then does nothing.
                boolean hasData = secondIndex < items.size();
                if (position != pageCount) { //如果列數還沒到最後行顯示
                    holder.imageView.setVisibility(View.GONE);

                    MagazineListModel firstModel = items.get(firstIndex);
                    MagazineListModel secondModel = hasData ? items.get(secondIndex) : null;

                    // Only the first row gets the extra content margin from setContentMargin.
                    if (position == 0) {
                        holder.imageView.setContentMargin();
                    }

                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.bindData(firstModel, secondModel);
                    holder.imageView.setLeftViewOnClickListener(new ItemClickListener(firstModel));
                    holder.imageView.setRightViewOnClickListener(new ItemClickListener(secondModel));
                }

                // New layout params on every bind clear any 56dp bottom margin that a recycled
                // holder kept from an earlier time as the last row.
                RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (position == (pageCount - 1)) { //如果最後行
                    viewLayoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(56)); //外距設為0,0,0,56
                }

                holder.imageView.setLayoutParams(viewLayoutParams);
            }
            catch (Exception e){

            }
        }

        @Override
        public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null root, so the holder sets its own width and height params
            // afterwards.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_magazine_list_design, null);

            MagazineViewHolder holder = new MagazineViewHolder(itemView);
            holders.add(holder);
            return holder;
        }

        @Override
        public void onViewRecycled(MagazineViewHolder holder) {
            // Before release, recycled holders keep their listeners and views for reuse; after
            // release they are cleared.
            if (released) {
                holder.imageView.setOnClickListener(null);
                holder.imageView.clearViews();
            }
        }

        /**
         * Finds the two-item image view in the inflated row and gives it full width with wrapped
         * height.
         */
        public class MagazineViewHolder extends RecyclerView.ViewHolder {
            private DoubleMagazineItemImageView imageView;

            public MagazineViewHolder(View itemView) {
                super(itemView);

                RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = itemView.findViewById(R.id.double_magazine_item_image_view);
                imageView.setLayoutParams(itemLayoutParams);
            }
        }

        /**
         * Bound to one model per side; the model is null for the empty right side of an odd last
         * row.
         */
        private class ItemClickListener implements View.OnClickListener {
            private MagazineListModel model;

            public ItemClickListener(MagazineListModel model){
                this.model = model;
            }

            @Override
            public void onClick(View view){
                // The throttle is checked last, so it is consulted only for a model that has a
                // non-empty number.
                if (model != null && model.number != null && !model.number.isEmpty() && ClickThrottle.allowSlowClick()) {
                    // Records the entry's number and lastChangeTime in Preferences before anything
                    // else happens on the click.
                    MagazineItemChange change = new MagazineItemChange();
                    change.number = model.number;
                    change.lastChangeTime = model.lastChangeTime;
                    Preferences.saveMagazineChange(change);

                    // A countId of 0 skips the tracking call.
                    if (model.countId != 0){
                        new CountTracker().track(String.valueOf(model.countId));
                    }

                    // The sticky title event carries the entry number, and the photo grid then
                    // opens with the same number.
                    TitleEvent postTitleEvent = new TitleEvent(model.number);
                    postTitleEvent.postStickyEvent();

                    Navigator navigator = new Navigator();
                    navigator.openPhotoGrid(getContext(), null, model.number);
                }
            }
        }
    }

    /**
     * Adds up the dy values to estimate how far the list has moved down, and toggles the bottom
     * container when that total crosses half the content width.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Running sum of vertical deltas in pixels since the last reset; it follows the real
         * offset only as long as every movement is reported through onScrolled.
         */
        int scrollDistance = 0;
        /**
         * Guards the animations so that each crossing of the threshold slides the container in or
         * out once, not on every callback.
         */
        boolean buttonShown = false;
        RelativeLayout target;

        public ScrollListener(RelativeLayout target) {
            this.target = target;
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            if (dy > 0) {
                scrollDistance += dy;
                // The threshold is half of DisplayConfig.contentWidths.width, rounded up: a width
                // of 1081 px gives 540.5, which rounds to 541.
                if (scrollDistance >= AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 50.0)) {
                    if (!buttonShown) {
                        buttonShown = true;
                        SlideAnimations.slideIn(target);
                    }
                }
            } else {
                // Zero and upward deltas land here; the container hides once the sum drops below
                // the same threshold that was used to show it.
                scrollDistance += dy;
                if (scrollDistance < AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 50.0)) {
                    if (buttonShown) {
                        buttonShown = false;
                        SlideAnimations.slideOutAndHide(target);
                    }
                }
            }
        }

        /**
         * Called by the top button after its jump to the first row, so the counter matches the new
         * position.
         */
        public void reset() {
            scrollDistance = 0;
            buttonShown = false;
        }
    }
}
