/*
 * A full-size overlay that slides a white, horizontal strip of recommended-product thumbnails up
 * from its bottom edge and back down again. Construction builds the views in a fixed order: a
 * bottom-anchored panel, a horizontal recycler view inside it, then the inner adapter and its
 * layout manager. toggle and close drive 300 ms slide animations, and the open and closing flags
 * track state between them. When a hide finishes, the panel becomes INVISIBLE, the whole overlay
 * becomes GONE, and any AnimationEndListener gets onHidden. setRecommendData copies lists into the
 * adapter; a tap on an item opens its product page or shows a discontinued message.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductPageItem;
import tw.com.zalrirex.shopping.api.model.ProductRecommendationItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

public class RecommendPopupView extends RelativeLayout {
    private RelativeLayout rootLayout;
    private RelativeLayout panelLayout;
    private ZalrirexLinearLayoutManager layoutManager;
    private RecommendAdapter adapter;
    private ZalrirexRecyclerView recyclerView;
    /**
     * Single listener told when a hide animation ends; null means nobody is notified.
     */
    private AnimationEndListener result;
    /**
     * Size in dp of both the panel height and each square list cell; it is converted with
     * AppUtils.dpToPx wherever it is used.
     */
    private int itemSize = 80;
    /**
     * Side in dp of each thumbnail view and of the size passed to setDataWithSize, so an 80 dp
     * cell leaves 10 dp around a centred 60 dp image.
     */
    private int imageServerSize = 60;
    /**
     * Set as soon as toggle starts the slide-up, and cleared when either hide path starts, not
     * when its animation ends.
     */
    private boolean open = false;
    /**
     * Blocks close from restarting the hide while one is running; only onAnimationEnd clears it.
     */
    private boolean closing = false;
    /**
     * True until the first opening, so toggle preloads the detail images only once.
     */
    private boolean needInit = true;

    public RecommendPopupView(Context context) {
        super(context);
        init();
    }

    /**
     * The order matters: the panel must exist before the recycler view is added into it, and the
     * recycler view must exist before its layout manager and adapter are attached.
     */
    private void init() {
        initRootView();
        initPanel();
        initRecyclerView();
        setRecyclerViewAdapter();
    }

    private void initRootView() {
        rootLayout = this;
        // A tap on the overlay outside the strip closes it; setRecommendOnClickListener replaces
        // this listener, because a view holds only one click listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Starts hidden, so nothing is drawn until the first toggle.
        rootLayout.setVisibility(INVISIBLE);
    }

    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        panelLayout.addView(recyclerView);
    }

    private void setRecyclerViewAdapter() {
        adapter = new RecommendAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initPanel() {
        panelLayout = new RelativeLayout(getContext());
        panelLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Runs the panel through the same hide path at build time, so its first appearance comes
        // from showPanel.
        hidePanel(panelLayout);
        // Full width and itemSize dp tall, pinned by ALIGN_PARENT_BOTTOM to the overlay's bottom
        // edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(itemSize));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        panelLayout.setLayoutParams(layoutParams);
        addView(panelLayout);
    }

    public void close() {
        // A second tap during the 300 ms slide-down does nothing, so the animation is not
        // restarted from the top.
        if (closing == false) {
            closing = true;
            open = false;
            hidePanel(panelLayout);
        }
    }

    public void toggle() {
        // Opens when closed and hides when open; the hide branch leaves closing untouched.
        if (open == false) {
            closing = false;
            open = true;
            // Has to be made visible before the slide-up, because the previous hide left the
            // overlay GONE.
            this.setVisibility(VISIBLE);
            showPanel(panelLayout);
            // On the first opening only, requests each item's detailImage; the null and empty
            // checks skip the loop when no data has arrived yet.
            if (needInit) {
                if (adapter.getRecommendItems() != null && !adapter.getRecommendItems().isEmpty()) {
                    for (int i = 0; i < adapter.getRecommendItems().size(); i++) {
                        AppUtils.loadImage(adapter.getRecommendItems().get(i).detailImage);
                    }
                }
            }
            // Cleared even when the list was empty, so data set after the first opening gets its
            // detail images only from onBindViewHolder.
            needInit = false;
        } else {
            open = false;
            hidePanel(panelLayout);
        }
    }

    public boolean getIsOpen() {
        return open;
    }

    /**
     * Passes both lists to the adapter, where a null argument leaves that list as it was.
     */
    public void setRecommendData(ArrayList<ProductRecommendationItem> recommendItem, ArrayList<ProductPageItem> productPageItems) {
        if (adapter != null) {
            adapter.updateData(recommendItem, productPageItems);
        }
    }

    public void hidePanel(final View view) {
        // Moves the view from its place down by its own height, so an 80 dp panel ends fully below
        // the overlay's bottom edge. The animation does not keep its end position, so the end
        // callback hides the views.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, clears closing, hides the panel and sets the overlay to
                // GONE so it stops taking space and touches, then calls onHidden.
                if (view != null && rootLayout != null) {
                    closing = false;
                    view.setVisibility(INVISIBLE);
                    rootLayout.setVisibility(GONE);
                    if (result != null) {
                        result.onHidden();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Same 300 ms as showPanel, so open and close look symmetric.
        animate.setDuration(300);
        view.startAnimation(animate);
    }

    public void showPanel(View view) {
        // The reverse slide: it starts one panel height below and moves to the laid-out position.
        // The view is made visible first so the slide is drawn.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(300);
        view.setVisibility(VISIBLE);
        view.startAnimation(animate);
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setAnimationEndResult(AnimationEndListener result) {
        this.result = result;
    }

    public interface AnimationEndListener {
        void onHidden();
    }

    /**
     * Replaces the close-on-tap listener set in initRootView, so after this call a tap on the
     * overlay runs the caller's listener and no longer closes.
     */
    public void setRecommendOnClickListener(OnClickListener listener) {
        this.setOnClickListener(listener);
    }

    /**
     * Inner class, so it reads the outer itemSize, imageServerSize and getContext directly.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder>{
        /**
         * Both lists belong to the adapter: updateData clears and refills them rather than keeping
         * the caller's references.
         */
        private ArrayList<ProductRecommendationItem> recommendItems = new ArrayList<>();
        private ArrayList<ProductPageItem> pageItems = new ArrayList<ProductPageItem>();
        /**
         * A null argument keeps the current contents, and an empty list empties them.
         * notifyDataSetChanged runs in every case, so all rows rebind.
         */
        public void  updateData(ArrayList<ProductRecommendationItem> recommendItems, ArrayList<ProductPageItem> pageItems) {
            if (recommendItems!=null) {
                this.recommendItems.clear();
                this.recommendItems.addAll(recommendItems);
            }
            if (pageItems != null) {
                this.pageItems.clear();
                this.pageItems.addAll(pageItems);
            }
             notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, which toggle reads for preloading.
         */
        public ArrayList<ProductRecommendationItem> getRecommendItems() {
            return recommendItems;
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View listView;
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated without a parent, so the layout's root params are not applied;
            // RecommendViewHolder sets the cell size itself.
            listView = inflater.inflate(R.layout.layout_recommend_list_design,null);
            return new RecommendViewHolder(listView);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder viewHolder, int i) {
            try {
                // Skips binding for a position past the end of the list.
                if (i >= recommendItems.size()) return;
                final ProductRecommendationItem recommendItem = recommendItems.get(i);
                // Requests the larger detail image for each bound row, besides showing the
                // thumbnail at imageServerSize dp square.
                AppUtils.loadImage(recommendItem.detailImage);
                viewHolder.recommendImageView.setDataWithSize(recommendItem.image, AppUtils.dpToPx(imageServerSize), AppUtils.dpToPx(imageServerSize));
                viewHolder.recommendImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ClickThrottle.allowSlowClick drops taps that come too quickly after
                            // an earlier one.
                            if (ClickThrottle.allowSlowClick()) {
                                // When page items exist, only items with isInventoryCount true
                                // open the product, and the rest show the discontinued toast; with
                                // no page items, every tap opens the product.
                                if (pageItems != null && !pageItems.isEmpty()) {
                                    if (recommendItem.isInventoryCount==true) {
                                        Navigator navigation = new Navigator();
                                        navigation.openProductByTitleIndexed(getContext(), recommendItem, recommendItem.sn, recommendItem.getIndex());
                                    } else {
                                        ToastHelper.show(AppUtils.getString(R.string.item_will_be_discontinued));
                                    }
                                } else {
                                    Navigator navigation = new Navigator();
                                    navigation.openProductByTitleIndexed(getContext(), recommendItem, recommendItem.sn, recommendItem.getIndex());
                                }
                            }
                        } catch (Exception e) {
                            Log.w("RecommendPopupView", "Recommendation tap failed", e);
                        }
                    }
                });
            } catch (Exception e) {
                Log.w("RecommendPopupView", "Recommendation bind failed", e);
                // After a failed bind, removes the recycled holder's old listener, so a tap cannot
                // open the item it showed before.
                viewHolder.recommendImageView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from recommendItems only; pageItems affect only the tap rule.
            return recommendItems.size();
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexLoadImageView recommendImageView;
            private RelativeLayout recommendLayout;
            public RecommendViewHolder(View itemView) {
                super(itemView);
                recommendLayout = itemView.findViewById(R.id.recommend_list);
                // Forces each cell to itemSize dp square, for example 80 by 80 dp.
                recommendLayout.setLayoutParams(new AbsListView.LayoutParams(AppUtils.dpToPx(itemSize), AppUtils.dpToPx(itemSize)));
                recommendImageView = itemView.findViewById(R.id.recommend_image_view);
                recommendImageView.disableAnimation();
                recommendImageView.setBackgroundColor(AppUtils.getColor(R.color.white));
                // Thumbnail imageServerSize dp square and centred, so a 60 dp image sits in an 80
                // dp cell.
                LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(imageServerSize),AppUtils.dpToPx(imageServerSize));
                layoutParams.addRule(CENTER_IN_PARENT);
                recommendImageView.setLayoutParams(layoutParams);
            }
        }
    }
}
