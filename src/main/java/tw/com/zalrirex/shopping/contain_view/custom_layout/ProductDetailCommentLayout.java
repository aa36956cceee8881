/*
 * Shows a product's comments as a scrolling list under a toolbar with a back button and a title,
 * plus a floating button in the bottom-right corner. Calling setStyleNo stores the style number
 * and loads the first page through BrandPageLoader, and setData creates the adapter and layout
 * manager on first use and replaces the list. CommentScrollListener loads further pages with
 * lastCommentId as a cursor when the user nears the end, guarded by the shared loadingMore and
 * noMoreData flags. It also shows or hides the floating button from the total scroll distance, and
 * tapping that button jumps back to the first item and resets that tracking.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.CommentListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import callback.ApiCallback;
import config.DisplayConfig;
import app.loader.BrandPageLoader;
import app.util2.AppUtils;
import app.util2.SlideAnimations;

public class ProductDetailCommentLayout extends RelativeLayout {
    private RelativeLayout backContainer;
    private ZalrirexImageView backImage;
    private ZalrirexRecyclerView recyclerView;
    private RelativeLayout toolBar;
    private ZalrirexTextView titleText;
    /**
     * Kept as a field so the top button's click handler can reset its scroll tracking.
     */
    private CommentScrollListener scrollListener;
    private RelativeLayout topButtonContainer;
    private ZalrirexImageView topButton;

    public ProductDetailCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The order matters: the toolbar must exist before the back button and title are added to it,
     * and topButtonContainer must exist before initRecyclerView hands it to the scroll listener.
     */
    private void initViews() {
        applyBackground();
        initToolBar();
        addBackButton();
        initTitle();
        initTopButtonContainer();
        initRecyclerView();
        initTopButton();
        // Added after the recycler view so it is drawn above the list.
        addView(topButtonContainer);
        topButtonContainer.addView(topButton);
    }

    private void addBackButton() {
        // container
        backContainer = new RelativeLayout(getContext());
        backContainer.setId(View.generateViewId());
        // A 45dp strip the full height of the toolbar, giving a wider tap area than the 22dp icon
        // inside it.
        RelativeLayout.LayoutParams backContainerLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        backContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backContainer.setLayoutParams(backContainerLayoutParams);
        toolBar.addView(backContainer);

        // image
        backImage = new ZalrirexImageView(getContext());
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setImageResource(R.drawable.ic_left);
        RelativeLayout.LayoutParams backImgParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(22.0f),
                AppUtils.dpToPx(22.0f));
        backImgParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        backImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backImage.setLayoutParams(backImgParams);
        backContainer.addView(backImage);
    }

    /**
     * Set on both the icon and its container, so a tap on the icon or anywhere in the 45dp strip
     * runs the same listener.
     */
    public void setBackLayoutOnClick(OnClickListener onClickListener) {
        backImage.setOnClickListener(onClickListener);
        backContainer.setOnClickListener(onClickListener);
    }

    private void initTitle() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        titleText.setTextSize(AppUtils.getDimenPx(R.dimen.font_title));
        titleText.setMaxLines(1);
        // Caps the title at 72% of the screen width. For example, 500 gives 360, and longer text is
        // ellipsized at the end.
        titleText.setMaxWidth(AppUtils.ceilToInt(((double) DisplayConfig.contentWidths.width / 100) * 72));
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(AppUtils.getString(R.string.comment_sale));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(layoutParams);
        toolBar.addView(titleText);
    }


    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        LayoutParams recyclerViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Relies on the id generated in initToolBar, which runs earlier in initViews.
        recyclerViewParams.addRule(RelativeLayout.BELOW, toolBar.getId());
        recyclerView.setLayoutParams(recyclerViewParams);
        scrollListener = new CommentScrollListener(topButtonContainer);
        recyclerView.addOnScrollListener(scrollListener);
        addView(recyclerView);
    }

    /**
     * The adapter and layout manager are created only on the first call; later calls reuse them
     * and only replace the list contents.
     */
    public void setData(final ArrayList<ProductCommentItem> comments) {
        try {
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter();
                layoutManager = new ZalrirexLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(commentAdapter);
            }
            // A null list returns early in replaceComments and leaves the current comments shown.
            commentAdapter.replaceComments(comments);
        } catch (Exception e) {
        }
    }

    /**
     * Paging cursor passed to the loader: 0 asks for the first page, and after each successful
     * load it holds the commentId of the last comment received.
     */
    private int lastCommentId = 0;
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    private String styleNo;
    private CommentAdapter commentAdapter;
    private ZalrirexLinearLayoutManager layoutManager;

    /**
     * Resets all paging state, then fetches the first page and replaces whatever the list showed
     * before.
     */
    public void loadComments() {
        this.lastCommentId = 0;
        this.noMoreData = false;
        this.loadingMore = false;

        new BrandPageLoader().load(this.styleNo, this.lastCommentId, new ApiCallback<ArrayList<ProductCommentItem>>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(final ArrayList<ProductCommentItem> comments) {
                try {
                    setData(comments);
                    // An empty or null result throws here and is caught, so lastCommentId stays 0.
                    lastCommentId = comments.get(comments.size() - 1).commentId;
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Loads immediately, so the style number must be set before any paging can use it.
     */
    public void setStyleNo(String styleNo) {
        this.styleNo = styleNo;
        loadComments();
    }

    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
        private ArrayList<ProductCommentItem> comments = new ArrayList<>();

        @NonNull
        @Override
        public CommentAdapter.CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the XML root's layout params are not applied; the view
            // holder sets the comment view's params itself.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fast_comment_list_design, null);
            return new CommentAdapter.CommentViewHolder(convertView);
        }

        /**
         * Does not notify the adapter; the scroll listener issues notifyItemRangeInserted after
         * calling it.
         */
        public void addComments(ArrayList<ProductCommentItem> comments) {
            if (comments == null) return;
            this.comments.addAll(comments);
        }

        public void replaceComments(ArrayList<ProductCommentItem> comments) {
            if (comments == null) return;
            this.comments.clear();
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            try {
                if (position >= this.comments.size()) {
                    return;
                }
                holder.commentListView.setData(this.comments.get(position));
                // A fresh params object on each bind clears the bottom margin a recycled view may
                // carry from being the last item earlier.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // extra bottom space under the last item once everything is loaded
                if (position == this.comments.size() - 1 && noMoreData) {
                    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(56.0f));
                }
                holder.commentListView.setLayoutParams(layoutParams);
            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return this.comments.size();
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            private CommentListView commentListView;

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);
                this.commentListView = itemView.findViewById(R.id.fast_comment_comment_list_view);
                // Each newly created comment view has showImage called on it once here, not on
                // every bind.
                this.commentListView.showImage();
                this.commentListView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }


    private void initToolBar() {
        toolBar = new RelativeLayout(getContext());
        toolBar.setId(View.generateViewId());
        toolBar.setBackgroundResource(R.drawable.design_toolbar_border);
        LayoutParams paramLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.tool_bar_height));
        toolBar.setLayoutParams(paramLayout);
        addView(toolBar);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private class CommentScrollListener extends RecyclerView.OnScrollListener {
        /**
         * totalDy is the signed sum of all vertical scroll deltas since the last reset;
         * toolBarHidden records whether the top-button container has been shown, so each animation
         * runs once per threshold crossing.
         */
        int totalDy = 0;
        int lastVisibleItem = 0;
        boolean toolBarHidden = false;
        RelativeLayout topContainer;

        public CommentScrollListener(RelativeLayout topContainer) {
            this.topContainer = topContainer;
        }

        @Override
        public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                // load the next page when the last visible item gets close to the end
                if (lastVisibleItem >= recyclerView.getAdapter().getItemCount() - Integer.parseInt(AppUtils.getString(R.string.data_count))) {
                    if (noMoreData) {
                        return;
                    }

                    if (loadingMore) {
                        return;
                    }
                    // Set before the request so scroll-state changes during the request return
                    // early instead of starting a second load.
                    loadingMore = true;
                    new BrandPageLoader().load(styleNo, lastCommentId, new ApiCallback<ArrayList<ProductCommentItem>>() {
                        @Override
                        public void onError(String message) {
                            loadingMore = false;
                        }

                        @Override
                        public void onSuccess(final ArrayList<ProductCommentItem> comments) {
                            try {
                                if (comments == null || comments.size() == 0) {
                                    noMoreData = true;
                                }
                                // Example: with 20 items and 10 new comments, insertStart is 20
                                // and positions 20 to 29 are announced. With an empty page the
                                // range is 0 and the last item is rebound so its 56dp bottom
                                // margin appears now that noMoreData is true.
                                int insertStart = commentAdapter.getItemCount();
                                commentAdapter.addComments(comments);
                                commentAdapter.notifyItemRangeInserted(insertStart, commentAdapter.getItemCount() - insertStart);
                                commentAdapter.notifyItemChanged(recyclerView.getAdapter().getItemCount() - 1);
                                lastCommentId = comments.get(comments.size() - 1).commentId;
                                loadingMore = false;
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both branches add dy, so scrolling down then back up brings totalDy toward 0 again.
            if (dy > 0) {
                totalDy += dy;

                // Threshold is half the content height, rounded up: for a height of 1600 the
                // container is passed to slideIn once totalDy reaches 800.
                if (totalDy >= AppUtils.ceilToInt(((double) DisplayConfig.contentWidths.height / 100) * 50)) {
                    if (!toolBarHidden) {
                        toolBarHidden = true;
                        SlideAnimations.slideIn(this.topContainer);
                    }
                }
            } else {
                totalDy += dy;

                if (totalDy < AppUtils.ceilToInt(((double) DisplayConfig.contentWidths.height / 100) * 50)) {
                    if (toolBarHidden) {
                        toolBarHidden = false;
                        SlideAnimations.slideOutAndHide(this.topContainer);
                    }
                }
            }
            // The cast requires the layout manager set in setData; the last visible position is
            // stored for the next onScrollStateChanged check.
            ZalrirexLinearLayoutManager layoutManager = (ZalrirexLinearLayoutManager) recyclerView.getLayoutManager();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        }

        /**
         * Called after the list jumps to the top, so the distance matches position 0 and the next
         * crossing of the threshold animates again.
         */
        public void resetScrollState() {
            this.totalDy = 0;
            this.toolBarHidden = false;
        }
    }


    private void initTopButtonContainer() {
        topButtonContainer = new RelativeLayout(this.getContext());
        // Starts invisible; only the scroll listener's slideIn call brings it into view.
        topButtonContainer.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topButtonContainer.setLayoutParams(layoutParams);
    }

    private void initTopButton() {
        topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        LayoutParams imageLayoutParams = new LayoutParams(
                AppUtils.dpToPx(36.0f),
                AppUtils.dpToPx(36.0f));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(imageLayoutParams);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Jumps straight to the first item, then zeroes the listener's distance and
                    // hides the container to match.
                    layoutManager.scrollToPosition(0);
                    scrollListener.resetScrollState();
                    SlideAnimations.slideOutAndHide(topButtonContainer);
                    recyclerView.smoothScrollToPosition(-10);
                } catch (Exception e) {
                }
            }
        });
    }
}
