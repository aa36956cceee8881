/*
 * Draws a thin vertical bar that marks the selected tab and slides it between tabs. The bar's
 * layout position never changes; setSelect moves it only with a translate animation that keeps its
 * end position, and it tracks the current tab in selectedIndex.
 */
package app.order.view;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;

public class TabIndicatorView extends RelativeLayout
{
    private RelativeLayout indicatorView;
    private RelativeLayout.LayoutParams indicatorParams;
    private int selectedIndex = 0;

    public TabIndicatorView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        initIndicator();
    }

    private void initIndicator()
    {
        indicatorView = new RelativeLayout(this.getContext());
        indicatorView.setId(View.generateViewId());
        indicatorView.setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));
        // A 3dp by 30dp bar with a 10dp top margin, at the top of this view until animated.
        indicatorParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(3), AppUtils.dpToPx(30));
        indicatorParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        indicatorView.setLayoutParams(indicatorParams);
        this.addView(indicatorView);
    }

    public void clear()
    {
        // After clear, setSelect must not be called, because indicatorView is then null.
        indicatorView = null;
        removeAllViews();
    }

    public void setSelect(int index)
    {
        // slide the indicator vertically from the previous tab to the new one
        TranslateAnimation animation = new TranslateAnimation(0, 0, selectedIndex * AppUtils.dpToPx(40), AppUtils.dpToPx(40) * index);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        // fillAfter keeps the bar at the end offset; the next animation starts from
        // selectedIndex's offset, so selectedIndex must stay in step with it.
        animation.setFillAfter(true);
        indicatorView.startAnimation(animation);
        selectedIndex = index;
    }
}
