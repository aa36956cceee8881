package app.order.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

/**
 * The floating home/cart pill shown over list pages: a rounded bar with a home button on the left
 * and a cart button with a count badge on the right. createView builds it; the caller places it.
 */
public class FloatingCartButton {
    private LinearLayout rootView;
    private View homeButton;
    private View cartButton;
    private CartBadgeView cartBadge;

    /**
     * Builds the view once; later calls return the same view.
     */
    public View createView(Context context) {
        if (rootView != null) return rootView;

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootView.setBackground(AppUtils.createStrokedDrawable(R.color.white, R.color.gray_line, AppUtils.dpToPx(19f)));
        rootView.setElevation(AppUtils.dpToPx(3f));

        ZalrirexImageView homeIcon = new ZalrirexImageView(context);
        homeIcon.setBackgroundResource(R.drawable.ic_home_black);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(21f), AppUtils.dpToPx(21f));
        LinearLayout homeCell = new LinearLayout(context);
        homeCell.setGravity(Gravity.CENTER);
        homeCell.addView(homeIcon, iconParams);
        homeButton = homeCell;
        rootView.addView(homeCell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        View divider = new View(context);
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(1f), AppUtils.dpToPx(20f));
        rootView.addView(divider, dividerParams);

        cartBadge = new CartBadgeView(context);
        cartBadge.setSizeAndIcon(25, R.drawable.ic_shopping_cart_black);
        LinearLayout cartCell = new LinearLayout(context);
        cartCell.setGravity(Gravity.CENTER);
        cartCell.addView(cartBadge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cartButton = cartCell;
        rootView.addView(cartCell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return rootView;
    }

    /**
     * Shows the count on the cart badge; zero or less hides the badge.
     */
    public void setCartCount(int count) {
        if (cartBadge != null) cartBadge.setValue(count);
    }

    public void setHomeClickListener(View.OnClickListener listener) {
        if (homeButton != null) homeButton.setOnClickListener(listener);
    }

    public void setCartClickListener(View.OnClickListener listener) {
        if (cartButton != null) cartButton.setOnClickListener(listener);
    }
}
