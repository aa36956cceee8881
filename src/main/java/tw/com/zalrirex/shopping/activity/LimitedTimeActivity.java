/*
 * Shows the limited-time sales screen with a floating home/cart button at the bottom left, and
 * fills its layout from EventBus events. While started, the activity is registered on EventBus and
 * asks for sales data until a matching non-silent result has been handled. Results for this screen
 * are matched on className, and the stored sticky copy is then removed. A reload result unlocks
 * the layout 1.5 s later through unlockHandler. onDestroy clears that handler's queue and releases
 * the layout. Cart changes and onResume both refresh the cart count shown on the button.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.dialog.FirstTimeGuideDialog;

import app.order.view.FloatingCartButton;

import app.event.CodeEvent;
import app.event.LimitSaleResultEvent;
import app.event.ObjectEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LimitTimeHomeLayout;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.CartUtils;

import config.DisplayConfig;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import org.greenrobot.eventbus.EventBus;

import api.MiniHomeApi;

/**
 * Limited-time sales page with a floating home/cart button. Sales data is not passed in; it
 * arrives as a sticky LimitSaleResultEvent after onStart asks MiniHomeApi to load it.
 */
public class LimitedTimeActivity extends BaseActivity {

    private LimitTimeHomeLayout limitTimeLayout;
    private FloatingCartButton floatingMenu;
    /**
     * Set only by a non-silent result whose code matches className. Once it is true, onStart stops
     * requesting data, so coming back from another page does not refetch.
     */
    private boolean salesLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_time);
        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.limit_time));

        limitTimeLayout = findViewById(R.id.limit_time_layout);
        limitTimeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        floatingMenu = new FloatingCartButton();
        View floatingView = floatingMenu.createView(context);
        // Gives a 100 x 38 dp button, 10 dp from the left edge and 32 dp above the bottom of the
        // parent.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(100f), AppUtils.dpToPx(38f));
        buttonParams.setMargins(AppUtils.dpToPx(10f), 0, 0, AppUtils.dpToPx(32f));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        floatingView.setLayoutParams(buttonParams);


        floatingMenu.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.allowSlowClick()) {
                    // Marks home as the current page before this screen is finished and home is
                    // opened.
                    DisplayConfig.currentPage = PageType.HOME.getValue();
                    ZalrirexApplication.finishActivity(context);
                    navigator.openPage(context, PageType.HOME);
                }
            }
        });

        floatingMenu.setCartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.allowSlowClick()) {
                    // Uses the same slow-click throttle as the home button, but leaves this
                    // activity open under the cart page.
                    new Navigator().openPage(context, PageType.SHOPPING_CART);
                }
            }
        });

        limitTimeLayout.addView(floatingView);

        showTipDialog();
    }

    private void showTipDialog() {
        // The guide appears only while isFirstTime holds for the LimitTimeCategory flag. The
        // dialog is passed a 127 dp value.
        if (AppUtils.isFirstTime(FeatureFlag.LimitTimeCategory)) {
            FirstTimeGuideDialog dialog = new FirstTimeGuideDialog(this, R.style.FullHeightDialog);
            dialog.showLimitTimeGuide(this, AppUtils.dpToPx(127f));
        }
    }

    private void refreshCartCount() {
        if (floatingMenu != null) {
            // Reads the current count from CartUtils and pushes it into the floating button.
            floatingMenu.setCartCount(CartUtils.getCartCount());
        }
    }

    /**
     * Hands event.data to the layout 100 ms later through a Handler bound to the main looper. Any
     * exception from setData is swallowed, so bad data leaves the layout as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeSalesEventMessageEvent(final CodeEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    limitTimeLayout.setData(event.data);
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed unlock, so it cannot run against the layout released below.
        unlockHandler.removeCallbacksAndMessages(null);
        if (limitTimeLayout != null) {
            limitTimeLayout.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (limitTimeLayout != null) {
            // Runs on each return to the screen, so changes made on the cart page show here.
            limitTimeLayout.refreshCartState();
        }
        refreshCartCount();
    }

    /**
     * Because it is sticky, a result posted before register() in onStart is still delivered at
     * registration. Events whose code differs from className are ignored. INIT uses
     * intentModel.textD and textE as subject and body. RELOAD uses the event's own subject and
     * body and schedules an unlock. A silent RELOAD only unlocks.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSalesEventMessageEvent(LimitSaleResultEvent event) {
        try {
            if (event.code.equals(className)) {
                if (!event.silent) {
                    salesLoaded = true;
                    if (event.mode == LoadState.INIT) {
                        limitTimeLayout.setEventData(event.data.specialOfferEvent, event.date, intentModel.textD, intentModel.textE, true);
                    } else if (event.mode == LoadState.RELOAD) {
                        limitTimeLayout.setEventData(event.data.specialOfferEvent, event.date, event.subject, event.body, true);
                        setLockState(false);
                    }
                } else {
                    if (event.mode == LoadState.RELOAD) {
                        setLockState(false);
                    }
                }

                // Runs for every matching event, silent or not.
                limitTimeLayout.setProductCategoryData(true);
                // Removes the stored sticky event so the next register() in onStart does not
                // deliver the same result again.
                LimitSaleResultEvent savedRegisterEvent = EventBus.getDefault().getStickyEvent(LimitSaleResultEvent.class);
                if (savedRegisterEvent == null) return;
                EventBus.getDefault().removeStickyEvent(savedRegisterEvent);

            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartChangeEvent(ObjectEvent event) {
        refreshCartCount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Skips the request once a non-silent result has been handled.
        if (!salesLoaded) {
            new MiniHomeApi(context).loadSalesEvents();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with register() in onStart. Non-sticky events posted while the activity is stopped
        // are not received.
        EventBus.getDefault().unregister(this);
    }

    /**
     * true locks the layout at once. false posts a runnable that, 1500 ms later, sends what = 0 to
     * unlockHandler, which unlocks the layout. Exceptions are swallowed.
     */
    public void setLockState(boolean lock) {
        try {
            if (lock)
                limitTimeLayout.setLockLimitTimeActivitiesView(true);
            else {
                unlockHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 0;
                        unlockHandler.sendMessage(message);
                    }
                }, 1500);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so its
     * messages run on the main looper. Only what = 0 has an effect.
     */
    private Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        limitTimeLayout.setLockLimitTimeActivitiesView(false);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
