/*
 * Handles a LINE Pay payment that came back cancelled, using the order number in the intent
 * model's textG. The order status is loaded behind a loading dialog. A repayable order shows
 * LINEPayFailureLayout with the order data; any other order opens its detail page, and errors or a
 * missing order number open the order list with "4". The back button and back key open the order
 * list with "0". Every restart also leaves for the "4" list, and every stop halts the failure
 * view's countdown.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.navigation.Navigator;

import callback.ApiCallback;

import app.dialog.LoadingDialog;

import api.LinePayApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LINEPayFailureLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;

public class LINEPayCancelActivity extends BaseActivity {

    private RelativeLayout.LayoutParams layoutParams;
    private LINEPayFailureLayout failureLayout;

    private LoadingDialog loadingDialog;

    /*
        ACTION
    */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                openOrderList();
            }
        }
    };

    /**
     * Finishes this page before opening MY_ORDER, so it is not left behind the order list. It
     * passes "4", where openOrderList passes "0".
     */
    private void openOrderFailed() {
        ZalrirexApplication.finishActivity(context);
        new Navigator().openPageWithText(context, PageType.MY_ORDER, "4");
    }

    private void openOrderList() {
        ZalrirexApplication.finishActivity(context);
        new Navigator().openPageWithText(context, PageType.MY_ORDER, "0");
    }

    private void loadOrderStatus(String orderNo) {
        // The dialog is shown only while the activity is still alive.
        loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(this);

        new LinePayApi().getOrderStatus(orderNo, new ApiCallback<OrderItem>() {
            @Override
            public void onSuccess(OrderItem orderItem) {
                try {
                    // If the order can be repaid, the dialog is dismissed and replaced by a fresh,
                    // unshown one, and the failure view is filled and shown. Otherwise this page
                    // closes and the order's detail page opens.
                    if (orderItem.canRePay) {
                        loadingDialog.dismiss();
                        loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
                        failureLayout.setData(orderItem);
                        failureLayout.setVisibility(View.VISIBLE);
                    } else {
                        ZalrirexApplication.finishActivity(context);
                        new Navigator().openOrderDetail(context, orderItem.orderNo);
                    }
                } catch (Exception e) {
                    openOrderFailed();
                }
            }

            @Override
            public void onError(String message) {
                // An API error sends the user to the "4" order list. If that navigation throws,
                // the dialog is dismissed instead, and the user stays here.
                try {
                    openOrderFailed();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linepay_failed);

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(retryClickListener);
        backImage.setOnClickListener(retryClickListener);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.payment_fail));
        titleText.setVisibility(View.VISIBLE);

        failureLayout = findViewById(R.id.linepay_failed_layout);
        failureLayout.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        failureLayout.setLayoutParams(layoutParams);

        // Without an order number, the page closes at once and no request is made.
        if (intentModel != null && intentModel.textG != null) {
            loadOrderStatus(intentModel.textG);
        } else {
            openOrderFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed, even when the throttle blocks the navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ClickThrottle.allowSlowClick()) {
                openOrderList();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs each time the activity comes back after being stopped, so returning to it always leaves
     * for the "4" order list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        openOrderFailed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the failure view's countdown whenever the activity leaves the foreground.
        failureLayout.stopCountdown();
    }
}
