/*
 * Shows the order success result after checkout. onCreate marks the shared current page as the
 * shopping cart, hides the layout and closes every other activity. When the intent carries an
 * order, it switches the layout to success mode, logs the purchase to both analytics helpers,
 * resets the cart and sets the title. If the screen is restarted after being stopped, it closes
 * itself and opens the order list page with "4".
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.navigation.Navigator;

import app.util2.AnalyticsEvents;
import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.CartUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PaymentLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import config.DisplayConfig;

public class PaymentActivity extends BaseActivity {

    private PaymentLayout paymentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        DisplayConfig.currentPage = PageType.SHOPPING_CART.getValue();

        backLayout.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setVisibility(View.VISIBLE);

        paymentLayout = findViewById(R.id.payment_layout);
        // The layout stays hidden until showPaymentSuccess finds an order. Without an order the
        // screen stays blank and the title text is never set.
        paymentLayout.setVisibility(View.GONE);
        paymentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ZalrirexApplication.finishOtherActivities(context);

        showPaymentSuccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown; the VM may ignore the request.
        System.gc();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only on a return from the stopped state, never on first launch. Any
        // return to this screen therefore replaces it with the order list.
        super.onRestart();
        ZalrirexApplication.finishActivity(context);
        new Navigator().openPageWithText(context, PageType.MY_ORDER, "4");
    }

    private void showPaymentSuccess() {
        if (intentModel != null && intentModel.order != null) {
            paymentLayout.setSuccessMode(intentModel.order);
            paymentLayout.setVisibility(View.VISIBLE);

            // Both trackers receive the shared DisplayConfig.cart and DisplayConfig.orderId as
            // they stand at this point, before resetCart runs. OrderConfirmActivity clears orderId
            // at the start of checkout.
            AnalyticsEvents.logPurchase(context, DisplayConfig.cart, DisplayConfig.orderId);
            AnalyticsTracker.logPurchase(context, DisplayConfig.cart, DisplayConfig.orderId);
            CartUtils.resetCart(CartUtils.getCart());
            titleText.setText(AppUtils.getString(R.string.order_success));
        }
    }
}
