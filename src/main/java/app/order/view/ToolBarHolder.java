package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_view.ToolbarSearchEditTextView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Holds the home screen's tool bar but is not itself a View: a search bar that opens the search
 * page when tapped, and at the right the notice icon that opens the news centre, with the number of
 * unread notices on it. Call createView first; until then setNotificationCount does nothing.
 */
public class ToolBarHolder {
    private ZalrirexTextView countView;

    public View createView(Context context) {
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(AppUtils.getColor(R.color.white));

        // Notice icon: a 22dp icon in a 45dp tap area at the right edge.
        RelativeLayout noticeLayout = new RelativeLayout(context);
        noticeLayout.setId(View.generateViewId());
        noticeLayout.setClickable(true);
        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(45), RelativeLayout.LayoutParams.MATCH_PARENT);
        noticeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        noticeLayout.setLayoutParams(noticeParams);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.allowSlowClick()) {
                    new Navigator().openPage(view.getContext(), PageType.NEWS_CENTER);
                }
            }
        });
        root.addView(noticeLayout);

        ZalrirexImageView noticeIcon = new ZalrirexImageView(context);
        noticeIcon.setId(View.generateViewId());
        noticeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        noticeIcon.setImageResource(R.drawable.ic_notice);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        iconParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        noticeIcon.setLayoutParams(iconParams);
        noticeLayout.addView(noticeIcon);

        // Unread count: a small round badge on the icon's top right corner, hidden at zero.
        countView = new ZalrirexTextView(context);
        countView.setId(View.generateViewId());
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        countView.setTextColor(AppUtils.getColor(R.color.white));
        countView.setGravity(Gravity.CENTER);
        countView.setIncludeFontPadding(false);
        countView.setMinWidth(AppUtils.dpToPx(14));
        countView.setPadding(AppUtils.dpToPx(3), 0, AppUtils.dpToPx(3), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.RECTANGLE);
        badge.setCornerRadius(AppUtils.dpToPx(7));
        badge.setColor(AppUtils.getColor(R.color.zalrirex_brown));
        countView.setBackground(badge);
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(14));
        countParams.addRule(RelativeLayout.ALIGN_TOP, noticeIcon.getId());
        countParams.addRule(RelativeLayout.ALIGN_RIGHT, noticeIcon.getId());
        countParams.setMargins(0, -AppUtils.dpToPx(6), -AppUtils.dpToPx(6), 0);
        countView.setLayoutParams(countParams);
        countView.setVisibility(View.GONE);
        noticeLayout.addView(countView);

        // Search bar: fills the rest of the row; a tap opens the search page.
        ToolbarSearchEditTextView searchView = new ToolbarSearchEditTextView(context);
        searchView.setId(View.generateViewId());
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        searchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchParams.addRule(RelativeLayout.LEFT_OF, noticeLayout.getId());
        searchView.setLayoutParams(searchParams);
        searchView.enableSearchClick();
        root.addView(searchView);

        return root;
    }

    /**
     * Shows the unread count on the notice icon; 0 or less hides it, above 99 shows "99+".
     */
    public void setNotificationCount(int count) {
        if (countView == null) {
            return;
        }
        if (count <= 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setText(count > 99 ? "99+" : String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        }
    }
}
