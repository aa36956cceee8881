/*
 * Builds a comment list screen for one sale: a list of comments with an optional banner row, a
 * bottom price bar with a buy button, and a back-to-top button that slides in after scrolling.
 * setupViews stacks the price bar at the bottom, then a wrapper above it holding the swipe-refresh
 * layout and the list, with the floating button layer added last. Pages are requested through
 * CommentSubmitter, either from pull-to-refresh (restarting at comment id 0) or from the scroll
 * listener near the list end (continuing from lastCommentId). Data is pushed back in through
 * bindSale for the first or refreshed page and setUpdateData for each further page, and
 * stopLoading clears the shared isLoading flag so another page can be requested.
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

import app.comment.CommentSubmitter;
import config.DisplayConfig;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CommentSale;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.CommentListView;
import tw.com.zalrirex.shopping.contain_view.custom_view.SingleImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.util2.SlideAnimations;
import app.util2.ToastHelper;

public class CommentSaleLayout extends ZalrirexLoadingLayout {
  private SwipeRefreshController loadingController;
  private ZalrirexRecyclerView recyclerView;
  private ZalrirexLinearLayoutManager layoutManager;
  private CommentAdapter adapter;
  private CommentScrollListener scrollListener;
  private OrderPriceBar priceBar;
  private RelativeLayout listWrapper;
  /**
   * Sale serial number sent with every page request; set by bindSale.
   */
  private String saleSn = "";
  /**
   * Id of the last comment received, used as the cursor for the next page; 0 means start from the
   * first page.
   */
  private int lastCommentId = 0;
  private boolean isLastPage = false;
  /**
   * Set when a request is sent and cleared only by stopLoading, so at most one page request is in
   * flight from this layout.
   */
  private boolean isLoading = false;
  private RelativeLayout contentLayout;
  private ZalrirexImageView topButton;

  public CommentSaleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  /**
   * The order matters: the wrapper's ABOVE rule needs the price bar's id, setupLoading adds into
   * listWrapper, and the scroll listener is built with contentLayout. Adding contentLayout to the
   * wrapper after the swipe layout draws it above the list, and the button is created last because
   * it is placed inside contentLayout.
   */
  private void setupViews() {
    applyBackground();
    setupPriceBar();
    setupWrapper();
    setupLoading();
    setupContentLayout();
    setupRecyclerView();
    listWrapper.addView(contentLayout);
    setupTopButton();
  }

  private void applyBackground() {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  private void setupWrapper() {
    listWrapper = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Keeps the list from running under the bottom price bar.
    params.addRule(RelativeLayout.ABOVE, priceBar.getId());
    listWrapper.setLayoutParams(params);

    addView(listWrapper);
  }

  private void setupTopButton() {
    topButton = new ZalrirexImageView(getContext());
    topButton.setScaleType(ImageView.ScaleType.FIT_XY);

    topButton.setBackgroundResource(R.drawable.ic_top);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        AppUtils.dpToPx(36.0F), AppUtils.dpToPx(36.0F));
    // Centred inside contentLayout, which wraps the button and sits at the bottom right of the
    // list.
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    topButton.setLayoutParams(params);
    // Jumps the list back to the top, clears the listener's scroll offset and hides the button
    // layer, which keeps isTopButtonShown false in step with the hidden view.
    topButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              layoutManager.scrollToPosition(0);
              scrollListener.reset();
              SlideAnimations.slideOutAndHide(contentLayout);
              recyclerView.smoothScrollToPosition(-10);
            } catch (Exception e) {
            }
          }
        }
    );
    contentLayout.addView(topButton);
  }

  private void setupRecyclerView() {
    recyclerView = new ZalrirexRecyclerView(getContext());
    recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // The listener both loads more pages and shows or hides contentLayout.
    scrollListener = new CommentScrollListener(contentLayout);
    recyclerView.addOnScrollListener(scrollListener);

    // The recycler view lives inside the swipe-refresh layout so a pull-down gesture triggers
    // refresh.
    loadingController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
  }

  private void setupContentLayout() {
    contentLayout = new RelativeLayout(getContext());
    // Stays hidden until the scroll listener slides it in.
    contentLayout.setVisibility(INVISIBLE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(
        0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10.0F));
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    contentLayout.setLayoutParams(params);
  }

  private void setupPriceBar() {
    priceBar = new OrderPriceBar(getContext());
    // A generated id is needed so setupWrapper can place the list above this bar.
    priceBar.setId(View.generateViewId());
    priceBar.setPriceTitle("");
    priceBar.setAddText(AppUtils.getString(R.string.buy_now));

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        AppUtils.getDimenPx(R.dimen.main_tab_bar_height));
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    priceBar.setLayoutParams(params);

    addView(priceBar);
  }

  private void setupLoading() {
    loadingController = new SwipeRefreshController();
    loadingController.setRefreshAction(getContext(), new Callable<Void>() {
      @Override
      public Void call() {
        refresh();
        return null;
      }
    });
    listWrapper.addView(loadingController.getSwipeRefreshLayout(getContext()));
  }

  /**
   * Resets paging so the request starts again from the first comment; isLoading blocks the scroll
   * listener from sending another request until stopLoading runs.
   */
  private void refresh() {
    lastCommentId = 0;
    isLastPage = false;
    isLoading = true;

    CommentSubmitter submitter = new CommentSubmitter();
    submitter.submitComment(saleSn, lastCommentId, false);
  }

  /**
   * Stores the serial and moves the cursor to the last comment's id. The adapter, layout manager
   * and price bar are set up only on the first call; later calls just replace the list contents.
   */
  public void bindSale(CommentSale sale, String s) {
    try {
      saleSn = s;

      if (sale.comments != null && sale.comments.size() > 0) {
        lastCommentId = sale.comments.get(sale.comments.size() - 1).commentId;
      }

      if (adapter == null) {
        adapter = new CommentAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        priceBar.setPriceTitle(sale.productName);

        priceBar.setAddTextOnClickListener(new SnClickListener(sale.sn));

        // Example: price 800 and origin price 1000 shows both prices; price 1000 and origin 800,
        // or any origin price of 0, shows only the price; price 0 with origin 1000 matches neither
        // branch and sets no price.
        if (sale.price >= sale.originPrice || sale.originPrice == 0) {
          priceBar.setPrice(sale.price);
        } else if (sale.price > 0 && sale.price < sale.originPrice) {
          priceBar.setPrice(sale.price);

          priceBar.setOriginalPrice(sale.originPrice);
        }

        // Called only once, when the first data arrives.
        removeProgressBar();
      }
      adapter.setData(sale.banner, sale.comments);
    } catch (Exception ex) {
    }
  }

  /**
   * Ends the refresh spinner and allows the next page request.
   */
  public void stopLoading() {
    loadingController.stopRefreshing();
    isLoading = false;
  }

  /**
   * A null or empty page marks the end of paging without touching the list; a non-empty page is
   * appended and moves the cursor to its last comment.
   */
  public void setUpdateData(CommentSale sale) {
    try {
      if (sale == null || sale.comments == null || sale.comments.size() == 0) {
        isLastPage = true;
        return;
      }
      if (sale.isLastPage) {
        isLastPage = true;
      }
      adapter.appendData(sale.banner, sale.comments);
      lastCommentId = sale.comments.get(sale.comments.size() - 1).commentId;
    } catch (Exception e) {
    }
  }

  private class CommentAdapter extends
      RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private ArrayList<ProductCommentItem> comments = new ArrayList<>();
    private String bannerUrl;
    /**
     * Comment count plus one when a non-empty banner URL is set, e.g. 3 comments with a banner
     * give 4 rows.
     */
    private int itemCount;

    /**
     * A null list keeps the current comments, while the banner is always replaced.
     */
    public void setData(String url, ArrayList<ProductCommentItem> commentList) {
      if (commentList != null) {
        comments.clear();
        comments.addAll(commentList);
      }
      bannerUrl = url;

      itemCount = bannerUrl != null && !bannerUrl.isEmpty()
          ? comments.size() + 1 : comments.size();
      notifyDataSetChanged();
    }

    /**
     * Same as setData but adds to the existing comments, so rows accumulate across pages until
     * setData runs again.
     */
    public void appendData(String url, ArrayList<ProductCommentItem> commentList) {
      if (commentList != null) {
        comments.addAll(commentList);
      }
      bannerUrl = url;

      itemCount = bannerUrl != null && !bannerUrl.isEmpty()
          ? comments.size() + 1 : comments.size();
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
      try {
        if (position >= itemCount) {
          return;
        }

        // With a banner, position 0 shows the banner and comments are shifted by one.
        if (bannerUrl != null && !bannerUrl.isEmpty()) {
          if (position == 0) {
            holder.singleImageView.setVisibility(SingleImageView.VISIBLE);
            holder.singleImageView.loadFitImage(
                DisplayConfig.contentWidths.width, bannerUrl);
            holder.commentListView.setVisibility(CommentListView.GONE);

          } else {
            holder.singleImageView.setVisibility(SingleImageView.GONE);

            holder.commentListView.setVisibility(CommentListView.VISIBLE);
            holder.commentListView.setData(comments.get(position - 1));
            holder.commentListView.setOnClickListener(new CommentItemClickListener(position - 1));
          }
        } else {
          holder.singleImageView.setVisibility(SingleImageView.GONE);

          holder.commentListView.setVisibility(CommentListView.VISIBLE);
          holder.commentListView.setData(comments.get(position));
          holder.commentListView.setOnClickListener(new CommentItemClickListener(position));
        }
      } catch (Exception ex) {
      }
    }

    private class CommentItemClickListener implements View.OnClickListener {
      int position;

      public CommentItemClickListener(int position) {
        this.position = position;
      }

      @Override
      public void onClick(View view) {
        try {
          if (ClickThrottle.allowSlowClick()) {
            // The position is checked against the current list because the listener was created
            // when the row was bound.
            if (comments != null && !comments.isEmpty() && position < comments.size()) {
              Navigator navigator = new Navigator();
              String sn = comments.get(position).sn;
              navigator.openProductWithFlag(getContext(), sn, true);
            } else {
              ToastHelper.show(
                  AppUtils.getString(R.string.item_will_be_discontinued));
            }
          }
        } catch (Exception ex) {
        }
      }

    }

    @Override
    public int getItemCount() {
      return itemCount;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_comment_sale_list_design, null);

      return new CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
      private SingleImageView singleImageView;
      private CommentListView commentListView;

      public CommentViewHolder(View view) {
        super(view);

        singleImageView = view.findViewById(R.id.comment_sale_single_image_view);
        // Gives the banner a 1180:557 aspect ratio; a content width of 1080 gives ceil(509.8) =
        // 510.
        singleImageView.setDefaultHeight(AppUtils.ceilToInt(
            (double) DisplayConfig.contentWidths.width / 1180d * 557d));
        singleImageView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        commentListView = view.findViewById(R.id.comment_sale_comment_list_view);
        commentListView.showImage();
        commentListView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
      }
    }
  }

  /**
   * Opens the product page for the sale serial captured when the price bar was first set up.
   */
  private class SnClickListener implements View.OnClickListener {
    String sn;

    public SnClickListener(String sn) {
      this.sn = sn;
    }

    @Override
    public void onClick(View view) {
      Navigator navigator = new Navigator();
      navigator.openProductFlag(getContext(), sn);
    }
  }

  /**
   * Tracks how far the list has been scrolled to show or hide the back-to-top layer, and remembers
   * the last visible row for the paging check.
   */
  private class CommentScrollListener extends RecyclerView.OnScrollListener {
    int scrollOffset = 0;
    int lastVisiblePosition = 0;
    boolean isTopButtonShown = false;
    RelativeLayout target;

    public CommentScrollListener(RelativeLayout target) {
      this.target = target;
    }

    /**
     * Example: with 21 rows and a data_count string resource of "10", a page is requested once the
     * last visible row is 11 or more, provided paging has not ended and no request is pending.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      try {
        // Load the next page once the list nears its end.
        boolean isLoadPosition =
            lastVisiblePosition >= recyclerView.getAdapter().getItemCount()
                - Integer.parseInt(AppUtils.getString(R.string.data_count));
        if (isLoadPosition && !isLastPage && !isLoading) {
          isLoading = true;
          CommentSubmitter submitter = new CommentSubmitter();
          submitter.submitComment(saleSn, lastCommentId, true);
        }
      } catch (Exception ex) {
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      // scrollOffset is a running sum of dy, so it approximates distance from the top. The
      // threshold is half the content width, e.g. 540 for a width of 1080; the layer slides in
      // once when crossing it downward and slides out once when falling below it.
      if (dy > 0) {
        scrollOffset += dy;
        if (scrollOffset >= AppUtils.ceilToInt(
            (double) DisplayConfig.contentWidths.width / 100d * 50d)
            && !isTopButtonShown) {
          isTopButtonShown = true;

          SlideAnimations.slideIn(target);
        }

      } else {
        scrollOffset += dy;
        if (scrollOffset < AppUtils.ceilToInt(
            (double) DisplayConfig.contentWidths.width / 100d * 50d)
            && isTopButtonShown) {
          isTopButtonShown = false;

          SlideAnimations.slideOutAndHide(target);
        }
      }

      // Stored here because onScrollStateChanged reads it to decide on loading the next page.
      lastVisiblePosition = ((ZalrirexLinearLayoutManager) recyclerView.getLayoutManager())
          .findLastVisibleItemPosition();
    }

    /**
     * Called after a jump to the top so offset counting restarts from zero.
     */
    public void reset() {
      scrollOffset = 0;
      isTopButtonShown = false;
    }
  }
}
