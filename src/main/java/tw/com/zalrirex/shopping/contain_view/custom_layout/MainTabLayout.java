/*
 * Builds a bottom tab bar of five equal-width slots placed left to right (home, category, focus,
 * cart, member), each holding a CounterUnderTextView centred in its own container, with a 1dp
 * divider line along the top. The constructor runs init, which creates every view. Afterwards,
 * callers attach click listeners per slot, switch icons and colours, and push counter values or an
 * unread marker to the focus and cart tabs. Each listener setter attaches to both the container
 * and the tab, so a tap anywhere in a slot reaches the same handler.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_view.CounterUnderTextView;

/**
 * Positions its slots with RIGHT_OF rules chained through generated view ids, starting from the
 * home container at the left edge.
 */
public class MainTabLayout extends RelativeLayout{
    private RelativeLayout homeContainer;
    private RelativeLayout categoryContainer;
    private RelativeLayout focusContainer;
    private RelativeLayout cartContainer;
    private RelativeLayout memberContainer;
    private RelativeLayout divider; //分割線
    private CounterUnderTextView homeTab;
    private CounterUnderTextView categoryTab;
    private CounterUnderTextView focusTab;
    private CounterUnderTextView cartTab;
    private CounterUnderTextView memberTab;
    /**
     * Percentage of the screen width given to each slot; five slots at 20 together cover the full
     * width.
     */
    private int tabCount = 20;

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Slot widths come from the full screen width, not from this view's measured width, so the
        // bar assumes it spans the whole screen.
        int screenWidth = AppUtils.getScreenSize().width;
        setBackgroundColor(getResources().getColor(R.color.light_gray_line));
        // Read once and used as the height of the bar and of each container after the first.
        int iHeight = getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_bar_height);
        LayoutParams mainTabLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight);
        setLayoutParams(mainTabLayoutParams);

        //首頁container設定
        homeContainer = new RelativeLayout(getContext());
        // Each container gets a generated id so that the next container can be placed RIGHT_OF it.
        homeContainer.setId(View.generateViewId());
        // 20% of the screen width, rounded up: a 1080 px screen gives 216 px, and a 1082 px screen
        // gives 216.4, which rounds to 217.
        int homeTabWidth = AppUtils.ceilToInt((screenWidth / 100.0) * tabCount);
        LayoutParams homeLayoutParams = new LayoutParams(homeTabWidth, AppUtils.getDimenPx(R.dimen.main_tab_bar_height));
        homeContainer.setLayoutParams(homeLayoutParams);
        addView(homeContainer);

        //首頁tab設定
        homeTab = new CounterUnderTextView(getContext());
        homeTab.setDescriptionText(R.string.bottom_home);
        homeTab.setImage(R.drawable.ic_home_black);
        LayoutParams homeTabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        homeTabParams.addRule(CENTER_IN_PARENT);
        homeTab.setLayoutParams(homeTabParams);
        homeContainer.addView(homeTab);

        //類別container設定
        categoryContainer = new RelativeLayout(getContext());
        categoryContainer.setId(View.generateViewId());
        int categoryTabWidth = AppUtils.ceilToInt((screenWidth / 100.0) * tabCount);
        LayoutParams categoryLayoutParams = new LayoutParams(categoryTabWidth, iHeight);
        // Chaining RIGHT_OF needs homeContainer's id, which was generated before this rule was
        // built.
        categoryLayoutParams.addRule(RIGHT_OF, homeContainer.getId());
        categoryContainer.setLayoutParams(categoryLayoutParams);
        addView(categoryContainer);

        //類別tab設定
        categoryTab = new CounterUnderTextView(getContext());
        categoryTab.setDescriptionText(R.string.category);
        categoryTab.setImage(R.drawable.ic_menu_black);
        LayoutParams categoryTabParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryTabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        categoryTab.setLayoutParams(categoryTabParams);
        categoryContainer.addView(categoryTab);

        //焦點container設定
        focusContainer = new RelativeLayout(getContext());
        focusContainer.setId(View.generateViewId());
        int focusTabWidth = AppUtils.ceilToInt((screenWidth / 100.0) * tabCount);
        LayoutParams focusLayoutParams = new LayoutParams(focusTabWidth, iHeight);
        focusLayoutParams.addRule(RIGHT_OF, categoryContainer.getId());
        focusContainer.setLayoutParams(focusLayoutParams);
        addView(focusContainer);

        //焦點tab設定
        focusTab = new CounterUnderTextView(getContext());
        focusTab.setDescriptionText(R.string.focus);
        focusTab.setImage(R.drawable.ic_style_black);
        LayoutParams brandTabParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brandTabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        focusTab.setLayoutParams(brandTabParams);
        focusContainer.addView(focusTab);

        //購物車container設定
        cartContainer = new RelativeLayout(getContext());
        cartContainer.setId(View.generateViewId());
        int cartTabWidth = AppUtils.ceilToInt((screenWidth / 100.0) * tabCount);
        LayoutParams cartLayout = new LayoutParams(cartTabWidth, iHeight);
        cartLayout.addRule(RIGHT_OF, focusContainer.getId());
        cartContainer.setLayoutParams(cartLayout);
        addView(cartContainer);

        //購物車tab設定
        cartTab = new CounterUnderTextView(getContext());
        cartTab.setDescriptionText(R.string.member_shopping_cart);
        cartTab.setImage(R.drawable.ic_shopping_cart_black);
        LayoutParams cartTabParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cartTabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cartTab.setLayoutParams(cartTabParams);
        cartContainer.addView(cartTab);

        //會員設定
        memberContainer = new RelativeLayout(getContext());
        int memberTabWidth = AppUtils.ceilToInt((screenWidth / 100.0) * tabCount);
        LayoutParams memberLayoutParams = new LayoutParams(memberTabWidth, iHeight);
        memberLayoutParams.addRule(RIGHT_OF, cartContainer.getId());
        memberContainer.setLayoutParams(memberLayoutParams);
        addView(memberContainer);

        //會員tab設定
        memberTab = new CounterUnderTextView(getContext());
        memberTab.setDescriptionText(R.string.member);
        memberTab.setImage(R.drawable.ic_person_black);
        LayoutParams memberTabParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        memberTabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        memberTab.setLayoutParams(memberTabParams);
        memberContainer.addView(memberTab);

        //分割線設定
        divider = new RelativeLayout(getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        int dividerHeight = AppUtils.dpToPx(1);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        divider.setLayoutParams(dividerParams);
        addView(divider);
    }

    /**
     * Passes a colour resource and a drawable resource to the tab's counter; the home, member and
     * cart setters follow the same pattern.
     */
    public void setCategoryCounter(int ColorRes, int drawableRes){
        categoryTab.setCounterColors(ColorRes, drawableRes);
    }

    public void setHomeCounter(int ColorRes, int drawableRes){
        homeTab.setCounterColors(ColorRes, drawableRes);
    }

    public void setMemberCounter(int ColorRes, int drawableRes){
        memberTab.setCounterColors(ColorRes, drawableRes);
    }

    public void setCartCounter(int ColorRes, int drawableRes){
        cartTab.setCounterColors(ColorRes, drawableRes);
    }

    /**
     * Attaches the listener to both the container and the tab, so a tap anywhere in the 20% slot
     * or on the tab itself triggers it.
     */
    public void setCategoryCounterImageViewOnClickListener(View.OnClickListener onClickListener){
        categoryContainer.setOnClickListener(onClickListener);
        categoryTab.setOnClickListener(onClickListener);
    }

    /**
     * Puts every tab back to its black outline icon.
     */
    public void setCounterImageViewDefaultColor(Context context){
        homeTab.setDefaultColor(R.drawable.ic_home_black);
        categoryTab.setDefaultColor(R.drawable.ic_menu_black);
        focusTab.setDefaultColor(R.drawable.ic_style_black);
        cartTab.setDefaultColor(R.drawable.ic_shopping_cart_black);
            memberTab.setDefaultColor(R.drawable.ic_person_black);
    }

    /**
     * Only the focus tab has an unread marker.
     */
    public void setFocusUnreadShow(boolean show){
        focusTab.setUnreadShow(show);
    }

    /**
     * true restores the black outline home icon; false switches to the brown filled home icon
     * through setHomeCounter.
     */
    public void setHomeCounterDefault(boolean useDefault) {
        if (useDefault) {
            homeTab.setDefaultColor(R.drawable.ic_home_black);
        }
        else {
            setHomeCounter(R.color.zalrirex_brown, R.drawable.ic_home_fill);
        }
    }

    public void setHomeCounterImageViewOnClickListener(View.OnClickListener onClickListener){
        homeContainer.setOnClickListener(onClickListener);
        homeTab.setOnClickListener(onClickListener);
    }

    public void setMemberCounterImageViewOnClickListener(View.OnClickListener onClickListener){
        memberContainer.setOnClickListener(onClickListener);
        memberTab.setOnClickListener(onClickListener);
    }

    /**
     * The news notification count is shown on the focus tab.
     */
    public void setNewsNotificationValue(int newsNotificationValue){
        focusTab.setValue(newsNotificationValue);
    }

    public void setShoppingCartCounterImageViewOnClickListener(View.OnClickListener onClickListener){
        cartContainer.setOnClickListener(onClickListener);
        cartTab.setOnClickListener(onClickListener);
    }

    /**
     * The cart count is shown on the cart tab.
     */
    public void setShoppingCartValue(int shoppingCartValue){
        cartTab.setValue(shoppingCartValue);
    }

    /**
     * The style listener is attached to the focus slot.
     */
    public void setStyleCounterImageViewOnClickListener(View.OnClickListener onClickListener){
        focusContainer.setOnClickListener(onClickListener);
        focusTab.setOnClickListener(onClickListener);
    }
}
