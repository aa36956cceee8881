/*
 * Lays out a single row of category tiles, each an image with a title, across 74 percent of the
 * content width less 5dp on each side. setItems() replaces the whole row. Each tile carries its
 * overall list position as its tag, pageIndex * itemSize + i, so one shared click listener can
 * tell tiles on different pages apart.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.LoadingImageTitleView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListDetailItem;

import app.util2.AppUtils;

import config.DisplayConfig;

public class CategoryBesideView extends RelativeLayout {

    ArrayList<LoadingImageTitleView> itemViews = new ArrayList<>();
    int totalWidth;

    public CategoryBesideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100 * 74 - AppUtils.dpToPx(5) * 2);
    }

    private void addItems(boolean submenu, ArrayList<ProductCategoryListDetailItem> items, int itemSize, int pageIndex,
                          View.OnClickListener listener) {
        int spaceWidth = AppUtils.dpToPx(10);
        // Example: totalWidth 700, a 30px space and itemSize 4 give itemWidth (700 - 90) / 4 = 152
        // and sideWidth (700 - 608) / 5 = 18. sideWidth becomes each tile's left margin. itemSize
        // must be positive, because 0 divides by zero in integer arithmetic.
        int itemWidth = AppUtils.ceilToInt((totalWidth - spaceWidth * (itemSize - 1)) / itemSize);
        int sideWidth = (totalWidth - itemWidth * itemSize) / (itemSize + 1);
        clearItems();
        // Every item in the list gets a tile, whatever itemSize is; the first has no RIGHT_OF rule
        // and starts at the left edge after its margin.
        for (int i = 0; i < items.size(); i++) {
            LoadingImageTitleView itemView = new LoadingImageTitleView(getContext());
            itemView.setId(View.generateViewId());
            itemView.setTitleTextSize(R.dimen.font_small);
            itemView.loadWithTitle(
                    items.get(i).image,
                    items.get(i).name,
                    itemWidth,
                    AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 21)
            );
            itemView.setTag(pageIndex * itemSize + i);
            if (submenu) {
                itemView.updateImageSize();
            }
            itemView.setOnClickListener(listener);
            LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.addRule(RIGHT_OF, itemViews.get(i - 1).getId());
            }
            layoutParams.setMargins(sideWidth, AppUtils.dpToPx(20), 0, 0);
            itemView.setLayoutParams(layoutParams);
            addView(itemView);
            itemViews.add(itemView);
        }
    }

    /**
     * itemViews becomes null, so afterwards clearItems() does nothing and setItems() with a list
     * throws inside addItems().
     */
    public void release() {
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).clear();
            }
            itemViews = null;
        }
        removeAllViews();
    }

    public void clearItems() {
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).clear();
            }
            itemViews.clear();
            removeAllViews();
        }
    }

    public void setItems(boolean submenu, ArrayList<ProductCategoryListDetailItem> items, int itemSize, int pageIndex,
                         View.OnClickListener listener) {
        if (items == null) {
            return;
        }
        clearItems();
        addItems(submenu, items, itemSize, pageIndex, listener);
    }
}
