/*
 * RecyclerView with overscroll effects off, change animations disabled, and an optional cap on
 * measured height set through setMaxHeight.
 */
package tw.com.zalrirex.shopping.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ZalrirexRecyclerView extends RecyclerView {
    public ZalrirexRecyclerView(Context context) {
        super(context);
        init();
    }

    public ZalrirexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        ((androidx.recyclerview.widget.SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        getItemAnimator().setChangeDuration(0L);
    }

    /// 公開方法
    public int getVerticalScrollOffset() {
        // Exposes the protected offset, in pixels, that the layout manager computes.
        return super.computeVerticalScrollOffset();
    }

    /// 限制recycler的最大高度
    private int maxHeight = 0;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int limitedHeightSpec = heightSpec;
        if (maxHeight > 0) {
            // A positive cap replaces the parent's height spec entirely with AT_MOST the cap; 0 or
            // less keeps the parent's spec.
            limitedHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, limitedHeightSpec);
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
        requestLayout();
    }
}
