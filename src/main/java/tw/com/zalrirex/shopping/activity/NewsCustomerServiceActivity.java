/*
 * Shows the customer-service notification list. onCreate sets up the toolbar and the
 * NewsCustomerServiceLayout, then one CouponListLoader request fills the layout with
 * NotificationMessageDto items. The request is made once per creation, so returning to the screen
 * does not refresh it.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.listing.CouponListLoader;

import app.util2.AppUtils;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.NewsCustomerServiceLayout;

public class NewsCustomerServiceActivity extends BaseActivity {
    private NewsCustomerServiceLayout customerServiceLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private CouponListLoader customerServiceRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_customer_service);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.news_customer_message));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        customerServiceLayout = findViewById(R.id.news_customer_service_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        customerServiceLayout.setLayoutParams(layoutParams);
        // The loader is kept in a field, but it is used only for this single request.
        customerServiceRequester = new CouponListLoader();
        customerServiceRequester.load(new ApiCallback<ArrayList<NotificationMessageDto>>() {
            @Override
            public void onSuccess(ArrayList<NotificationMessageDto> result) {
                // The result is handed to the layout as received, with no null check in this
                // screen.
                customerServiceLayout.setData(result);
            }

            // Errors are dropped; the layout stays unfilled and no message is shown.
            @Override
            public void onError(String error) {

            }
        });
    }
}
