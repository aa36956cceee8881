/*
 * Shows product comments in a pull-to-refresh list that loads more pages as the user nears the
 * end, with a back-to-top button. The constructor builds the views and starts the first load.
 * loadComments() resets the paging state and increments loadGeneration. The scroll listener then
 * asks CommentLoader for the next page after lastCommentId and drops any reply that started before
 * a later refresh. Tapping a comment opens its product, and the top button slides in once the list
 * has scrolled half the content width.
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
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.CommentListView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.util2.SlideAnimations;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.comment.CommentLoader;
import config.DisplayConfig;
import app.ui.view.SwipeRefreshController;
import callback.ApiCallback;

public class FastCommentLayout extends ZalrirexLoadingLayout {
    private FastCommentLayout.CommentAdapter adapter;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    private FastCommentLayout.CommentScrollListener scrollListener;
    private RelativeLayout topButtonContainer;
    private ZalrirexImageView topButton;
    private SwipeRefreshController loadingHelper;

    /**
     * Paging state shared by loadComments(), setData() and the scroll listener. lastCommentId is
     * the cursor for the next page, noMoreData stops paging, loadingMore prevents overlapping page
     * requests, and loadGeneration tags requests so stale replies are ignored.
     */
    private int lastCommentId = 0;//最後一筆評論的id
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    private int loadGeneration = 0;
    private ArrayList<ProductCommentItem> comments = new ArrayList<>();

    public FastCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Starts over from cursor 0, replaces the whole list through setData(), and then stores the
     * last item's id as the next page cursor.
     */
    private void loadComments(){
        lastCommentId = 0;
        noMoreData = false;
        loadingMore = false;
        // Any page request still running from before this refresh now carries an older generation,
        // so its reply is discarded.
        loadGeneration++;
        CommentLoader commentLoader = new CommentLoader();
        commentLoader.loadComment(lastCommentId, new ApiCallback<ArrayList<ProductCommentItem>>() {
            @Override
            public void onSuccess(ArrayList<ProductCommentItem> response){
                try {
                    setData(response);
                    loadingHelper.stopRefreshing();
                    lastCommentId = comments.get(comments.size() - 1).commentId;
                }catch (Exception ignored){
                }
            }
            @Override
            public void onFailure(String errorMessage){
                loadingHelper.stopRefreshing();
                ToastHelper.showError(errorMessage);
            }
        });
    }

    /**
     * Order matters: the swipe layout must exist before the recycler is added into it. The
     * top-button container must exist before the scroll listener and the button that use it.
     * Because the container is added after the swipe layout, it is drawn above the list.
     */
    private void initViews(){
        initBackground();
        createLoadingView();
        createTopButtonContainer();
        createRecyclerView();
        createTopButton();

        loadComments();
    }

    private void initBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * 回頂部按鈕
     */
    private void createTopButton(){
        topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        RelativeLayout.LayoutParams  topButtonLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(36) ,AppUtils.dpToPx(36));
        topButtonLayoutParams.addRule(CENTER_IN_PARENT);
        topButton.setLayoutParams(topButtonLayoutParams);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Jumping to the top does not feed a negative dy back into scrollDistance, so
                    // the distance is zeroed and the button hidden here directly.
                    layoutManager.scrollToPosition(0);
                    scrollListener.resetScrollDistance();
                    SlideAnimations.slideOutAndHide(topButtonContainer);
                    recyclerView.scrollToPosition(0);
                }
                catch (Exception ignored){
                }
            }
        });
        topButtonContainer.addView(topButton);
    }

    private void createRecyclerView(){
        recyclerView = new ZalrirexRecyclerView(getContext());
        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);

        scrollListener = new FastCommentLayout.CommentScrollListener(topButtonContainer);

        recyclerView.addOnScrollListener(scrollListener);

        // The recycler sits inside the swipe-refresh layout, so a pull gesture on the list
        // triggers the refresh action.
        loadingHelper.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void createTopButtonContainer(){
        topButtonContainer = new RelativeLayout(getContext());
        // Starts invisible; the scroll listener slides it in past the distance threshold.
        topButtonContainer.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams topButtonContainerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topButtonContainerLayoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        topButtonContainerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        topButtonContainerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(topButtonContainerLayoutParams);
        addView(topButtonContainer);
    }

    /**
     * 建立並取得下拉更新加載中物件
     *
     */
    private void createLoadingView() {
        loadingHelper = new SwipeRefreshController();
        // A pull-to-refresh calls loadComments(), which resets paging and the generation.
        loadingHelper.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                loadComments();
                return null;
            }
        });
        addView(loadingHelper.getSwipeRefreshLayout(getContext()));
    }

    /**
     * @param comments ArrayList<ProductCommentItem>
     */
    public void setData(ArrayList<ProductCommentItem> comments){
        try {
            this.comments.clear();
            this.comments = comments;
            if(adapter == null){
                adapter = new FastCommentLayout.CommentAdapter();
                layoutManager = new ZalrirexLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                removeProgressBar();
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }catch (Exception ignored){
        }
    }


    /**
     * Reads the outer comments field on every call, so it follows the list replaced by setData().
     */
    private class CommentAdapter extends RecyclerView.Adapter<FastCommentLayout.CommentAdapter.CommentViewHolder> {

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            private CommentListView commentView;

            public CommentViewHolder(View itemView) {
                super(itemView);

                commentView = itemView.findViewById(R.id.fast_comment_comment_list_view);
                commentView.showImage();
                commentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(FastCommentLayout.CommentAdapter.CommentViewHolder holder, int position) {
            try {
                holder.commentView.setData((comments.get(position)));
                // A new listener per bind captures the current list and position.
                holder.commentView.setOnClickListener(new CommentClickListener(comments, position));
            }
            catch (Exception ignored){
            }
        }

        @Override
        public FastCommentLayout.CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder then sets explicit match-width LayoutParams on
            // the comment view.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fast_comment_list_design, null);
            return new FastCommentLayout.CommentAdapter.CommentViewHolder(v);
        }
    }

    class CommentClickListener implements OnClickListener{
        int position;
        ArrayList<ProductCommentItem> comments;

        public CommentClickListener(ArrayList<ProductCommentItem> comments, int position){
            this.position = position;
            this.comments = comments;
        }

        @Override
        public void onClick(View v) {
            try {
                if (ClickThrottle.allowSlowClick()){
                    // A comment whose product sn is empty shows a toast instead of opening the
                    // product.
                    if (!comments.get(position).sn.isEmpty()) {
                        Navigator navigator = new Navigator();
                        navigator.openProductByTitleAndFlag(
                                getContext(),
                                comments.get(position),
                                comments.get(position).sn,
                                ActionTypeEnum.COMMENT.getValue(),
                                false
                        );
                    }
                    else{
                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                    }
                }
            }
            catch (Exception ignored){
            }
        }
    }

    /**
     * Tracks the total vertical scroll to show or hide the top button, and the last visible
     * position that decides when to load the next page.
     */
    private class CommentScrollListener extends RecyclerView.OnScrollListener{
        int scrollDistance = 0;
        int lastVisiblePosition = 0;
        boolean topButtonVisible = false;
        RelativeLayout topButtonContainer = null;

        public void resetScrollDistance(){
            scrollDistance = 0;
            topButtonVisible = false;
        }

        public CommentScrollListener(RelativeLayout topButtonContainer){
            this.topButtonContainer = topButtonContainer;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                // The threshold is parsed from a string resource. With 30 items and a value of 10,
                // a load starts once position 20 or later was visible when scrolling changed
                // state.
                int dataCount = Integer.parseInt(AppUtils.getString(R.string.data_count));
                if(lastVisiblePosition >= recyclerView.getAdapter().getItemCount() - dataCount && !noMoreData && !loadingMore){
                    loadingMore = true;
                    // Captured so a reply is applied only if no refresh happened after this
                    // request began.
                    final int generation = loadGeneration;
                    CommentLoader commentLoader = new CommentLoader();
                    commentLoader.loadComment(lastCommentId, new ApiCallback<ArrayList<ProductCommentItem>>() {
                        @Override
                        public void onFailure(String errorMessage){
                            if (generation != loadGeneration) return;
                            loadingMore = false;
                        }
                        @Override
                        public void onSuccess(ArrayList<ProductCommentItem> response){
                            try {
                                if (generation != loadGeneration) return;
                                // An empty page marks the end, so no further page requests are
                                // made.
                                if(response == null || response.size() == 0){
                                    noMoreData = true;
                                }
                                comments.addAll(response);
                                // New rows start at the old size; e.g. 20 old + 10 new inserts 10
                                // rows at position 20.
                                adapter.notifyItemRangeInserted(comments.size() - response.size(), response.size());
                                lastCommentId = comments.get(comments.size() -1).commentId;
                                loadingMore = false;
                            }
                            catch (Exception ignored){
                            }
                        }
                    });
                }
            }catch (Exception ignored){
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if(dy > 0) {
                scrollDistance += dy;

                // The threshold is half the content width, rounded up; e.g. 1080 → 540 px of
                // downward scrolling shows the button.
                if (scrollDistance >= AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 50.0) && !topButtonVisible){
                    topButtonVisible = true;
                    SlideAnimations.slideIn(topButtonContainer);
                }
            }
            else{
                scrollDistance += dy;

                if (scrollDistance < AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 50.0) && topButtonVisible){
                    topButtonVisible = false;
                    SlideAnimations.slideOutAndHide(topButtonContainer);
                }
            }

            // Stored here and read by the next onScrollStateChanged() to decide whether to load
            // more.
            lastVisiblePosition =  ((ZalrirexLinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
    }


}
