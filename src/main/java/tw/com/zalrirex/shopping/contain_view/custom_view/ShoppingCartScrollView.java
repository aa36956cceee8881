package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ShoppingCartScrollView extends ScrollView {

    // --- Configuration ---
    private int maxHeight = 0;

    public ShoppingCartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView();
    }

    private void initScrollView() {
        // Disable the default over-scroll glow effect
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Hide the vertical scrollbar indicator
        this.setVerticalScrollBarEnabled(false);
        // Compute maximum allowed height (65% of contentHeight)
        computeMaxHeight();
    }

    private void computeMaxHeight() {
        // 65% of contentHeight, rounded up, e.g. 1600 → 1040px.
        maxHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100.0 * 65.0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Cap height to maxHeight if necessary
            if (maxHeight != -1 && measuredHeight > maxHeight) {
                measuredHeight = maxHeight;
            }

            // Force a new measure spec with the capped height
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
        } finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Sets the max height to contentHeight minus the given height */
    public void setOtherHeight(int heightToSubtract) {
        // Replaces the 65% cap, e.g. 1600 − 400 = 1200px. It takes effect at the next measure.
        maxHeight = DisplayConfig.contentWidths.height - heightToSubtract;
    }
}
