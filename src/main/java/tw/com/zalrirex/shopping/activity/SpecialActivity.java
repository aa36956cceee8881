/*
 * Shows a special page built from a sticky SpecialItemEvent. The event's silent flag splits
 * success from failure, and its mode splits the first load (INIT) from a refresh (RELOAD). A first
 * load that succeeds fills SpecialsLayout, sets the title bar and adds a floating home and cart
 * button. A first load without a specialNo closes the listed activities and then this one. A first
 * load that fails shows an error view with a retry. After handling, the sticky event is removed so
 * that the next registration in onStart does not deliver it again. Cart changes and each resume
 * refresh the tab bar count and the floating button's cart count.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.order.view.FloatingCartButton;

import app.event.ObjectEvent;
import app.event.SpecialItemEvent;

import special.BannerActions;

import callback.FinishCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.SpecialsLayout;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.CartUtils;
import app.util2.ToastHelper;

import config.DisplayConfig;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import org.greenrobot.eventbus.EventBus;

public class SpecialActivity extends BaseActivity {

    private SpecialsLayout specialsLayout;

    // 保留的Activities
    private Class<?>[] targetActivities = {NewsSaleEventActivity.class, NewsCenterActivity.class};

    // 購物車
    private FloatingCartButton floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);

        specialsLayout = findViewById(R.id.specials_layout);
        specialsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        AppUtils.showFirstTimeDialog(this);
    }

    // 回首頁購物車
    private void addFloatingButton() {

        // The button is 100 by 38 dp and sits at the bottom of the layout, with a 10 dp left
        // margin and a 32 dp bottom margin.
        if (specialsLayout != null) {

            floatingButton = new FloatingCartButton();
            View view = floatingButton.createView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(100.0F), AppUtils.dpToPx(38.0F));
            params.setMargins(AppUtils.dpToPx(10.0F), 0, 0, AppUtils.dpToPx(32.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(params);

            floatingButton.setHomeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home click records HOME as DisplayConfig.currentPage, finishes this
                    // activity and then opens the home page; ClickThrottle.allowSlowClick gates
                    // each click.
                    if (ClickThrottle.allowSlowClick()) {
                        PageType pageType = PageType.HOME;
                        DisplayConfig.currentPage = pageType.getValue();
                        ZalrirexApplication.finishActivity(SpecialActivity.this);
                        new Navigator().openPage(SpecialActivity.this, pageType);
                    }
                }
            });

            floatingButton.setCartClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.allowSlowClick()) {
                        new Navigator().openPage(SpecialActivity.this, PageType.SHOPPING_CART);
                    }
                }
            });

            specialsLayout.addView(view);
            // Sets the initial cart count right after the button is attached.
            updateFloatingButton();
        }
    }

    private void setupTitleBar(String title) {

        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);

        rightLayout.setVisibility(View.VISIBLE);
        // The right icon starts from the stored function-by-model flag. Each click flips the flag,
        // saves it, updates the icon and asks the layout to refresh its pages for the new value.
        setCategoryIcon(AppUtils.isFunctionByModel());

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialsLayout != null && ClickThrottle.allowSlowClick()) {
                    boolean isFunctionByModel = !AppUtils.isFunctionByModel();
                    AppUtils.setFunctionByModel(isFunctionByModel);
                    setCategoryIcon(isFunctionByModel);
                    specialsLayout.setPagesRefreshing(isFunctionByModel);
                }
            }
        });
    }

    /**
     * Being sticky, the last posted event is delivered as soon as the activity registers in
     * onStart, even if it was posted before this screen existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEventV2(SpecialItemEvent e) {

        if (!e.silent) { // load success
            switch (e.mode) {

                case INIT: // new open page
                    // With no specialNo the page cannot be shown, so the listed activities are
                    // finished first and the toast and this activity's finish run in the callback.
                    if (e.data.specialNo == null) {
                        ZalrirexApplication.finishActivitiesOf(targetActivities, new FinishCallback() {
                            @Override
                            public void onFinished() {
                                ToastHelper.show(AppUtils.getString(R.string.page_is_not_available));
                                ZalrirexApplication.finishActivity(context);
                            }
                        });
                    } else {
                        // Starting page index taken from countZ when an intent model exists,
                        // otherwise 0.
                        int index = (intentModel != null) ? intentModel.countZ : 0;
                        specialsLayout.setSpecialData(e.data, index);
                        setupTitleBar(e.data.title);
                        addFloatingButton();
                    }
                    break;

                case RELOAD:
                    setupTitleBar(e.data.title);
                    specialsLayout.updateItem(e.data);
                    break;
            }

        } else { // load failed
            switch (e.mode) {

                case INIT: // new open page
                    specialsLayout.removeProgressBar();
                    specialsLayout.showErrorLayout();

                    specialsLayout.setRefreshTextViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowSlowClick()) {
                                // The retry reloads with the failed event's code in INIT mode, so
                                // a successful retry goes through the INIT success branch above.
                                new BannerActions().load(e.code, LoadState.INIT);
                            }
                        }
                    });
                    break;

                case RELOAD:
                    // A failed refresh only stops the loading indicators and leaves the current
                    // content in place.
                    specialsLayout.stopAllLoading();
                    break;
            }
        }

        // 執行完後移除
        SpecialItemEvent event = EventBus.getDefault().getStickyEvent(SpecialItemEvent.class);

        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartChangeEvent(ObjectEvent event) {
        refreshTabBarCount();
        updateFloatingButton();
    }

    private void updateFloatingButton() {
        // Checked for null because the button exists only after a successful first load, while
        // this method is also called from onResume and from the cart event.
        if (floatingButton != null) {
            floatingButton.setCartCount(CartUtils.getCartCount());
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        refreshTabBarCount();

        // Resets the layout's scroll views on each resume.
        specialsLayout.resetScrollViews();

        updateFloatingButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the layout's views when the activity is destroyed.
        specialsLayout.releaseViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
