/*
 * Lists the user's orders and opens the tab whose index arrives as a number in intentModel.textD.
 * loadOrders parses that index and asks OrderApi to reload; the result comes back as an
 * OrdersEvent on the EventBus, which this screen listens to only between onStart and onStop. A
 * sticky BadgeEvent can replace the index; the change is marked as pending and applied the next
 * time orders arrive after the first load. Every back route sets DisplayConfig.currentPage to the
 * member center before the screen finishes.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.OrdersEvent;
import app.event.BadgeEvent;

import app.util2.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.OrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MyOrderLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import org.greenrobot.eventbus.EventBus;

import config.DisplayConfig;

public class MyOrderActivity extends BaseActivity {
    private MyOrderLayout myOrderLayout;
    /**
     * Tab index given to the layout; it stays 0 unless textD parses as a number or a BadgeEvent
     * sets it.
     */
    private int selectedIndex = 0;
    /**
     * Set by a BadgeEvent and cleared after each OrdersEvent that carries data, so setIndex runs
     * once for each badge.
     */
    private boolean indexPending = false;

    private void loadOrders(boolean silent) {
        if (intentModel != null) {
            if (intentModel.textD != null && !intentModel.textD.isEmpty()) {
                // Parsing is repeated on every load, onRestart included. A non-numeric value such
                // as "abc" throws and is swallowed, so selectedIndex keeps its previous value.
                try {
                    selectedIndex = Integer.parseInt(intentModel.textD);
                } catch (Exception ignored) {
                }
            }
        }
        // onRestart passes true; onCreate and the retry button pass false.
        new OrderApi().reload(silent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        backLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new BackClickListener());
        backLayout.setOnClickListener(new BackClickListener());
        titleText.setText(AppUtils.getString(R.string.my_order));
        titleText.setVisibility(View.VISIBLE);
        myOrderLayout = findViewById(R.id.my_order_layout);
        myOrderLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        loadOrders(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myOrderLayout.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyOrderEventMessage(OrdersEvent event) {
        // A silent event hides the order list, shows the no-connection view, stops the spinners
        // and sets a retry that reloads non-silently.
        if (event.silent) {
            myOrderLayout.setContainViewVisible(false);
            myOrderLayout.setInternetVisible(true);
            myOrderLayout.stopRefreshing();
            myOrderLayout.removeProgressBar();
            myOrderLayout.setRefreshListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myOrderLayout.setInternetVisible(false);
                    myOrderLayout.showProgressBar();
                    loadOrders(false);
                }
            });
        }

        // This check is separate from the silent one, so an event that is silent and also has data
        // ends with the list shown and the no-connection view hidden again.
        if (event.data != null) {
            myOrderLayout.setContainViewVisible(true);
            myOrderLayout.removeProgressBar();
            myOrderLayout.setInternetVisible(false);
            // The first data goes through loadOrders with the index; later data reuses the layout
            // and moves the tab only when a badge is pending.
            if (!myOrderLayout.isDataLoaded()) {
                myOrderLayout.loadOrders(event.data, selectedIndex);
            } else {
                if (indexPending) {
                    myOrderLayout.setIndex(selectedIndex);
                }
                myOrderLayout.showOrders(event.data);
            }
            indexPending = false;
        }
    }

    /**
     * Sticky delivery means a BadgeEvent posted before register in onStart still reaches this
     * method. For data 2, textD becomes "2", so a later loadOrders parses the same index back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOrderCancelEventMessage(BadgeEvent event) {
        if (event.data != null) {
            Integer index = event.data;
            intentModel.textD = index.toString();
            selectedIndex = index;
            indexPending = true;
        }
        // The sticky copy is removed so the next registration in onStart does not deliver the same
        // badge again.
        BadgeEvent badgeEvent = EventBus.getDefault().getStickyEvent(BadgeEvent.class);
        if (badgeEvent != null) {
            EventBus.getDefault().removeStickyEvent(badgeEvent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // After the permission answer, the download dialog opens only if the layout now
            // reports file access.
            case 0:
                if (myOrderLayout != null) {
                    if (myOrderLayout.canAccessFiles()) {
                        myOrderLayout.showDownloadDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (myOrderLayout != null) {
            myOrderLayout.dismissPopup();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadOrders(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myOrderLayout != null) {
            myOrderLayout.updateDisplayFlag();
        }
        // Each resume closes any open PaymentActivity instances via
        // ZalrirexApplication.finishActivitiesOf.
        ZalrirexApplication.finishActivitiesOf(PaymentActivity.class);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goToMemberCenter();
        }
    }

    private void goToMemberCenter() {
        // The page is set before ZalrirexApplication.finishActivity runs. The back image, the back
        // layout and the system back key all take this path.
        DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
        ZalrirexApplication.finishActivity(context);
    }

    @Override
    public void onBackPressed() {
        goToMemberCenter();
    }
}
