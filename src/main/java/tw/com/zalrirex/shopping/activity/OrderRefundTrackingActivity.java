/*
 * Loads the refund tracking for one order once, in onCreate, using intentModel.textD as the order
 * id. It passes both the id and the returned tracking to OrderRefundTrackingLayout. Errors from
 * the request are ignored, so a failed load leaves the layout without data.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.util2.AppUtils;

import callback.ApiCallback;

import order.RefundTrackingTask;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderRefundTrackingItem;
import tw.com.zalrirex.shopping.contain_view.custom_layout.OrderRefundTrackingLayout;

/**
 * The OrderRefundTrackingActivity loads and displays the refund tracking of an order.
 */
public class OrderRefundTrackingActivity extends BaseActivity {

    private OrderRefundTrackingLayout refundTrackingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund_tracking);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.order_refund_tracking));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        refundTrackingLayout = findViewById(R.id.order_refund_tracking_layout);
        refundTrackingLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Only a null id is filtered here. An empty string is still sent to the tracking request,
        // unlike the check in OrderDetailActivity.
        if (intentModel != null && intentModel.textD != null) {
            loadRefundTracking(intentModel.textD);
        }
    }

    /**
     * Queries the API to retrieve the refund details of the specified order ID.
     */
    public void loadRefundTracking(String orderId) {
        // The callback captures orderId, so the layout receives the id that was requested together
        // with its tracking result.
        new RefundTrackingTask().fetchRefundTracking(orderId, new ApiCallback<OrderRefundTrackingItem>() {
            @Override
            public void onSuccess(OrderRefundTrackingItem tracking) {
                refundTrackingLayout.setOrder(orderId, tracking);
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
