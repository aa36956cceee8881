/*
 * Lays out recommendation items as one horizontal row of equal-width CommentItemView children
 * inside a RelativeLayout. setItems clears the previous row, sizes each item from the screen width
 * and the per-page count, and chains each item to the right of the one before it. itemViews
 * mirrors the added children so that clearItems and destroy can release each one before removing
 * them.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.order.view.CommentItemView;

import app.util2.AppUtils;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.RecommendDetail;

/**
 * create an instance of this, than call setItems to render recommend items
 * the number of items displayed at the same time is given by perPageCount
 */
public class RecommendStyleBesideView extends RelativeLayout {
    ArrayList<CommentItemView> itemViews = new ArrayList<>();
    int sideMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);

    public RecommendStyleBesideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        if(itemViews != null){
            for(int i = 0; i < itemViews.size(); i++){
                itemViews.get(i).release();
            }
            itemViews = null;
        }

        removeAllViews();
    }

    public void clearItems(){
        if(itemViews != null) {
            for(int i = 0; i < itemViews.size(); i++){
                itemViews.get(i).release();
            }
            itemViews.clear();
            removeAllViews();
        }
    }

    /**
     * A null list returns before clearItems is reached, so the current row stays on screen. An
     * empty list clears the row and adds nothing.
     */
    public void setItems(ArrayList<RecommendDetail> detailData, int perPageCount){
        // 傳入空直接離開
        if(detailData == null) return;

        clearItems();

        for(int i = 0; i < detailData.size(); i++){
            CommentItemView commentItemView = new CommentItemView(getContext());
            // A generated id lets the next item anchor itself to this one with RIGHT_OF.
            commentItemView.setId(generateViewId());

            // Fits perPageCount items and perPageCount + 1 margins across the screen: a width of
            // 1080, a margin of 30 and a count of 3 give (1080 - 120) / 3 = 320. A count of zero
            // throws ArithmeticException.
            int photoSize = (AppUtils.getScreenSize().width - sideMargin * (perPageCount + 1)) / perPageCount;
            RelativeLayout.LayoutParams photoGalleryParams = new RelativeLayout.LayoutParams(photoSize, LayoutParams.WRAP_CONTENT);
            photoGalleryParams.setMargins(sideMargin, 0, 0, sideMargin);
            if(i > 0) photoGalleryParams.addRule(RelativeLayout.RIGHT_OF, itemViews.get(i - 1).getId());
            commentItemView.setLayoutParams(photoGalleryParams);
            commentItemView.bind(detailData.get(i), photoSize, photoSize);
            addView(commentItemView);
            itemViews.add(commentItemView);
        }
    }
}
