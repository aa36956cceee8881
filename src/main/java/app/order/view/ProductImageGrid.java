/*
 * Builds a grid of thumbnail item views from product details and re-arranges them on demand.
 * createLayout makes one item per detail inside a RelativeLayout wrapped in a vertical
 * LinearLayout, places them three per row, and records them in items. layoutItems re-positions
 * those same items, either back into the three-column grid or, when expanded, flowing them into
 * rows by each item's expanded width, with placeItem setting each item's rules. refreshItems and
 * the listener setters act on whatever items holds, so createLayout must run first.
 */
package app.order.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.ProductDetailItem;

import config.DisplayConfig;
import app.util2.AppUtils;

public class ProductImageGrid

{

    private int columnCount = 3;

    private int itemMarginLeft = AppUtils.dpToPx(15);

    private int itemMarginTop = AppUtils.dpToPx(15);

    private int shortMarginLeft = AppUtils.dpToPx(12);

    private int shortMarginTop = AppUtils.dpToPx(15);

    /**
     * Cleared and refilled only by createLayout; index i matches the tag and zoom tag set on each
     * item.
     */
    public ArrayList<ThumbnailItemView> items = new ArrayList<ThumbnailItemView>();

    /**
     * Sets one item's params for the expanded flow. Column 0 gets a 20dp left margin and other
     * columns 12dp plus RIGHT_OF the previous item. A pivot of -1 means the first row with a 5dp
     * top margin; otherwise the item goes BELOW item pivot with 15dp.
     */
    private void placeItem(int column, int pivot, int index)

    {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(column == 0 ? AppUtils.dpToPx(20) : shortMarginLeft, pivot == -1 ? AppUtils.dpToPx(5) : shortMarginTop, 0, 0);

        if (column != 0)

        {

            params.addRule(RelativeLayout.RIGHT_OF, items.get(index - 1).getId());

        }

        if (pivot > -1)

        {

            params.addRule(RelativeLayout.BELOW, items.get(pivot).getId());

        }

        items.get(index).setLayoutParams(params);

    }

    public void refreshItems()

    {

        for (int i = 0; i < items.size(); i++)

        {

            try
            {

                // Exceptions are ignored per item, so one failing recycle does not stop the rest.
                items.get(i).recycle();

            } catch (Exception ex)

            {

            }

        }

    }

    public void setItemsOnClickListener(View.OnClickListener listener)

    {

        for (int i = 0; i < items.size(); i++)

        {

            items.get(i).setOnClickListener(listener);

        }

    }

    public void layoutItems(boolean expanded)

    {

        for (int i = 0; i < items.size(); i++)

        {

            items.get(i).setExpanded(expanded);

        }

        // Usable row width is the content width minus 40dp.
        int remainWidth = DisplayConfig.contentWidths.width - AppUtils.dpToPx(40);

        int column = 0;

        int pivot = -1;

        int x = remainWidth;

        if (expanded)

        {

            int i;

            for (i = 0; i < items.size(); i++)

            {

                // Each item costs its expanded width plus 12dp, and it stays in the current row
                // while x remains positive. With 900px available and a 324px cost, x goes 576,
                // then 252, then -72, so the third item wraps.
                x = x - (items.get(i).getExpandedWidth() + shortMarginLeft);

                if (x > 0)

                {

                    placeItem(column, pivot, i);

                    column++;

                } else

                {

                    // start a new line with this item
                    pivot = i - column;

                    placeItem(0, pivot, i);

                    column = 1;

                    // x restarts at the full width with this item's cost already taken; column 1
                    // means the next item goes to its right.
                    x = remainWidth - (items.get(i).getExpandedWidth() + shortMarginLeft);

                }

            }

        } else

        {

            // Collapsed mode repeats createLayout's three-column rules on the existing items.
            column = 0;

            int row = 0;

            for (int i = 0; i < items.size(); i++)

            {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(column != 0 ? itemMarginLeft : AppUtils.dpToPx(20), row == 0 ? AppUtils.dpToPx(5) : itemMarginTop, 0, 0);

                if (column != 0)

                {

                    params.addRule(RelativeLayout.RIGHT_OF, items.get(i - 1).getId());

                }

                if (row > 0)

                {

                    // i - columnCount is the item directly above; index 4 sits RIGHT_OF item 3 and
                    // BELOW item 1.
                    params.addRule(RelativeLayout.BELOW, items.get(i - columnCount).getId());

                }

                items.get(i).setLayoutParams(params);

                if (column < columnCount - 1)

                {

                    column++;

                } else

                {

                    row++;

                    column = 0;

                }

            }

        }

    }

    public void setItemsZoomOnClickListener(View.OnClickListener listener)

    {

        for (int i = 0; i < items.size(); i++)

        {

            items.get(i).setZoomOnClickListener(listener);

        }

    }

    public LinearLayout createView(Context context, ArrayList<ProductDetailItem> details)

    {

        return createLayout(context, details);

    }

    public LinearLayout createLayout(Context context, ArrayList<ProductDetailItem> details)

    {

        // Earlier items are dropped from the list, so the listener setters and layoutItems only
        // reach the views made by this call.
        items.clear();

        LinearLayout target = new LinearLayout(context);//佈局：直向容器

        target.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout imageWrap = new RelativeLayout(context);//佈局：相對位置佈局

        imageWrap.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        target.addView(imageWrap);

        int column = 0;

        int row = 0;

        for (int i = 0; i < details.size(); i++)

        {

            ThumbnailItemView itemInstance = new ThumbnailItemView(context);//佈局：商品縮略圖+顏色+放大鏡按鈕

            itemInstance.setId(View.generateViewId());//自帶方法：返回ID 不重複

            itemInstance.setTag(i);//自帶方法：標記，這里傳入當前循環輪序

            itemInstance.setZoomTag(i);

            itemInstance.setImageAndTitle(details.get(i).productImageS, details.get(i).color);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Column 0 gets a 20dp left margin and other columns 15dp; row 0 gets 5dp on top and
            // later rows 15dp.
            params.setMargins(column != 0 ? itemMarginLeft : AppUtils.dpToPx(20), row == 0 ? AppUtils.dpToPx(5) : itemMarginTop, 0, 0);

            if (column != 0)

            {

                params.addRule(RelativeLayout.RIGHT_OF, items.get(i - 1).getId());

            }

            if (row > 0)

            {

                params.addRule(RelativeLayout.BELOW, items.get(i - columnCount).getId());

            }

            itemInstance.setLayoutParams(params);

            imageWrap.addView(itemInstance);

            items.add(itemInstance);

            if (column < columnCount - 1)

            {

                column++;

            } else

            {

                row++;

                column = 0;

            }

        }

        return target;

    }

}
