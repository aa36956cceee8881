/*
 * Builds an icon with a small red count circle in its top-right corner, entirely in code. The
 * constructor fills one fixed-size inner RelativeLayout. The icon goes in first, centred and 4 dp
 * smaller than the box, then the count text, which is added last so it draws over the icon.
 * Callers then use setSizeAndIcon to pick the drawable and box size, and setValue to show or hide
 * the count.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * 圖示加上數量的小圓圈
 */
public class CartBadgeView extends RelativeLayout {
    private RelativeLayout container;
    private ZalrirexImageView icon;
    private ZalrirexTextView countText;
    /**
     * Box edge in dp; the icon is drawn at this minus 4, so the default 25 gives a 21 dp icon.
     */
    private int containerSize = 25;
    private int countSize = 14;

    public CartBadgeView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Order matters: the icon and the count text are both added into container, so it must
        // exist first.
        createContainer();
        createIcon();
        createCountText();
    }

    private void createCountText() {
        countText = new ZalrirexTextView(getContext());
        countText.setId(View.generateViewId());
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xxxx_small));
        countText.setTextColor(AppUtils.getColor(R.color.white));
        countText.setMaxLines(1);
        countText.setGravity(Gravity.CENTER);
        countText.setBackgroundResource(R.drawable.design_circle_red);
        countText.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(countSize), AppUtils.dpToPx(countSize));
        params.addRule(ALIGN_PARENT_RIGHT);

        countText.setLayoutParams(params);
        container.addView(countText);
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(AppUtils.dpToPx(containerSize),
                AppUtils.dpToPx(containerSize));
        container.setLayoutParams(params);
        addView(container);
    }

    private void createIcon() {
        icon = new ZalrirexImageView(getContext());
        icon.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(containerSize - 4),
                AppUtils.dpToPx(containerSize - 4));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon.setLayoutParams(params);
        container.addView(icon);
    }

    /**
     * Replaces the box and icon sizes with fresh params, while the count circle keeps its 14 dp
     * size and right alignment. For size 40 the icon becomes 36 dp and the badge sits on the box's
     * right edge.
     */
    public void setSizeAndIcon(int size, int resId) {
        this.containerSize = size;
        this.icon.setBackgroundResource(resId);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(containerSize),
                AppUtils.dpToPx(containerSize));

        container.setLayoutParams(params);


        params = new LayoutParams(AppUtils.dpToPx(containerSize - 4),
                AppUtils.dpToPx(containerSize - 4));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon.setLayoutParams(params);
    }

    public void setValue(int count) {
        try {
            // Zero or negative counts hide the circle but still write their text, and 100 and
            // above are shown as "99": 250 displays 99 while 42 displays 42.
            countText.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
            if (count >= 100) {
                countText.setText("99");
            } else {
                countText.setText(String.valueOf(count));
            }
        } catch (Exception ex) {

        }
    }

}
