/*
 * Lays out product categories as a vertical list of rows, each holding up to a fixed number of
 * category items, optionally led by a title image row. The constructor only computes the title
 * image width. showCategories builds the recycler view and adapter and binds the data with three
 * columns, so it must be called before anything appears. The adapter maps each list position to a
 * slice of its items. release detaches the adapter and marks it, so that holders recycled from
 * then on free their child views.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import config.DisplayConfig;
import app.order.view.LoadingImageTitleView;
import app.util2.AppUtils;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListDetailItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.CategoryBesideView;
import tw.com.zalrirex.shopping.contain_view.custom_view.SingleImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class CategoryGridLayout extends RelativeLayout {
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    private CategoryAdapter categoryAdapter;
    private int itemWidth;

    private ArrayList<LoadingImageTitleView> cachedItems = new ArrayList<>();

    public CategoryGridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // 74% of the content width, minus a margin on each side
        int ratioW = DisplayConfig.contentWidths.width / 100;
        itemWidth = AppUtils.ceilToInt(ratioW * 74 - AppUtils.dpToPx(5) * 2);
    }

    private void initViews() {
        addRecyclerView();
        setupAdapter();
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(recyclerView);
    }

    private void setupAdapter() {
        categoryAdapter = new CategoryAdapter();
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(AppUtils.getColor(R.color.white));
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Tears down in order: it clears the cached item views, detaches the adapter from the list,
     * flags the adapter so later onViewRecycled calls release the image and beside views, and then
     * removes all child views.
     */
    public void release() {
        for(int i = 0; i < cachedItems.size(); i++) {
            cachedItems.get(i).clear();
            cachedItems.set(i, null);
        }
        cachedItems.clear();

        if(recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if(categoryAdapter != null) {
            categoryAdapter.markRecycled();
            categoryAdapter = null;
        }
        removeAllViews();
    }

    public void showCategories(String title, boolean selectable, ArrayList<ProductCategoryListDetailItem> items, OnClickListener listener) {
        try {
            initViews();
            // Three columns are fixed here; the title, selectable flag, items and listener pass
            // straight through to the adapter.
            categoryAdapter.bindData(title, selectable, items, 3, listener);
        }catch (Exception e) {
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        ArrayList<ProductCategoryListDetailItem> items = new ArrayList<>();
        String title = "";
        OnClickListener itemListener;
        int columnCount;
        boolean recycled = false;
        boolean selectable = false;

        /**
         * Returns one row's items, starting at row * columnCount and stopping after columnCount
         * items or at the list end; with 7 items and 3 columns, row 2 yields only the item at
         * index 6.
         */
        private ArrayList<ProductCategoryListDetailItem> getRowItems(int row) {
            ArrayList<ProductCategoryListDetailItem> items = new ArrayList<>();

            for(int i = (row * columnCount); i < this.items.size(); i++) {
                if(items.size() == columnCount)
                    break;

                items.add(this.items.get(i));
            }

            return items;
        }

        /**
         * Rows are the item count divided by the columns, rounded up, plus one for a non-empty
         * title; 7 items in 3 columns with a title give 2 + 1 + 1 = 4.
         */
        private int getRowCount() {
            int r_count = items.size() / columnCount;
            if(items.size() % columnCount > 0) r_count += 1;

            if(title != null && !title.isEmpty())
                r_count+=1;

            return r_count;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_style_list_design, null);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull CategoryViewHolder holder) {
            // Child views are released only after markRecycled, so ordinary scrolling keeps them
            // loaded.
            if(recycled) {
                holder.imageView.release();
                holder.besideView.release();
            }
        }

        public void markRecycled() {
            this.recycled = true;
        }

        public void bindData(String title, boolean selectable, ArrayList<ProductCategoryListDetailItem> items, int columnCount, OnClickListener listener) {
            // A null title or item list keeps the previous value; items are copied into the
            // adapter's own list, so later changes to the caller's list don't show until the next
            // bind.
            if(title != null)
                this.title = title;

            this.selectable = selectable;

            if(items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
            this.columnCount = columnCount;
            this.itemListener = listener;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return getRowCount();
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            // Both views are hidden first because holders are reused; each branch then shows only
            // the one its row needs.
            holder.besideView.setVisibility(GONE);
            holder.imageView.setVisibility(GONE);
            if(title != null && !title.isEmpty()) {
                // With a title, position 0 is the title image, loaded at itemWidth from the title
                // string, and each later position is shifted down by one to reach its item row.
                if(position == 0) {
                    holder.imageView.setVisibility(VISIBLE);
                    holder.imageView.hideDivider();
                    holder.besideView.setVisibility(GONE);
                    holder.imageView.setAnimateEnabled(true);
                    holder.imageView.loadFitImage(itemWidth, this.title);
                }else{
                    holder.besideView.clearItems();
                    holder.imageView.setVisibility(GONE);
                    holder.besideView.setVisibility(VISIBLE);
                    holder.besideView.setItems(selectable, getRowItems(position - 1), columnCount, position - 1, itemListener);
                }
            }else{
                holder.besideView.clearItems();
                holder.imageView.setVisibility(GONE);
                holder.besideView.setVisibility(VISIBLE);
                holder.besideView.setItems(selectable, getRowItems(position), columnCount, position, itemListener);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // Only the untitled branch gives the last row a 20dp bottom margin; its layout
                // params are replaced on every bind, so a reused holder loses the margin once it
                // shows another row.
                if(position == getRowCount() - 1) {
                    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(20));
                }

                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.besideView.setLayoutParams(layoutParams);
            }
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private SingleImageView imageView;
            private CategoryBesideView besideView;

            /**
             * The row layout is inflated without a parent, so the holder sets sizes in code: the
             * title image at itemWidth with 5dp left and 15dp top margins, and the item row full
             * width and centred.
             */
            public CategoryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.layout_category_style_list_design_relative_layout);
                container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                imageView = itemView.findViewById(R.id.layout_category_style_list_design_single_image_view);
                LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                lp.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(15), 0, 0);
                imageView.setLayoutParams(lp);

                besideView = itemView.findViewById(R.id.layout_category_style_list_design_category_beside_view);
                LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                besideView.setLayoutParams(lp2);
            }
        }
    }
}
