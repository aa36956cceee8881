/*
 * Shows one order's details in OrderDetailLayout. On create it closes any open PaymentActivity. On
 * every resume it fetches the order, using intentModel.textD as the id, and hands the result to
 * the layout. Permission results are routed back to the layout: request code 0 opens the download
 * dialog when file permission is held, and the layout's own request code places a call to its
 * stored number when granted. Stopping the screen dismisses the layout's popup.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.util2.AppUtils;

import callback.ApiCallback;

import api.OrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.UserOrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.OrderDetailLayout;

/**
 * The OrderDetailActivity displays the complete details view of a specific order.
 */
public class OrderDetailActivity extends BaseActivity {

    private OrderDetailLayout orderDetailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.order_detail));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        orderDetailLayout = findViewById(R.id.order_detail_layout);
        orderDetailLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ZalrirexApplication.finishActivitiesOf(PaymentActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fetch sits in onResume, so the order is reloaded every time the screen returns to
        // the front. An empty or missing id skips the request. Exceptions thrown while starting
        // the request are swallowed. Errors reported through onError are also ignored, which
        // leaves the layout showing its previous data.
        try {
            if (intentModel != null && intentModel.textD != null && intentModel.textD.length() > 0) {
                loadOrderDetail(intentModel.textD);
            }
        } catch (Exception e) {
            // Ignore background fetch failures
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orderDetailLayout != null) {
            orderDetailLayout.dismissMorePopup();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 does not inspect grantResults. It asks the layout whether file permission is now
        // held.
        if (requestCode == 0) {
            if (orderDetailLayout != null && orderDetailLayout.hasFilePermission()) {
                orderDetailLayout.showDownloadDialog();
            }
        } else if (requestCode == orderDetailLayout.getPermissionRequest()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                orderDetailLayout.callPhone(orderDetailLayout.getNumber());
            }
        }
    }

    /**
     * Queries the API to retrieve the details of the selected order.
     */
    private void loadOrderDetail(String orderId) {
        // onSuccess passes the whole UserOrderItem to the layout. onError does nothing, so a
        // failed load changes nothing on screen.
        new OrderApi().getOrderDetail(orderId, new ApiCallback<UserOrderItem>() {
            @Override
            public void onSuccess(UserOrderItem order) {
                orderDetailLayout.setData(order);
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
