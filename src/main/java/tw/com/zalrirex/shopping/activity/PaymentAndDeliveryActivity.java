/*
 * Lets the user choose payment and delivery options for the cart held in DisplayConfig.cart. If
 * that cart is null or has no details, onCreate closes the screen instead of setting it up. Each
 * onStart registers on EventBus and refreshes the address and store-type lists. While registered,
 * a KindEvent makes the layout recompute the shipping fee for the chosen kind against the shared
 * cart.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.api.consignee.AddressListTask;
import app.api.consignee.StoreTypeTask;

import app.base2.BaseActivity;

import app.event.KindEvent;

import app.util2.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PaymentAndDeliveryLayout;

import org.greenrobot.eventbus.EventBus;

import config.DisplayConfig;

/**
 * The PaymentAndDeliveryActivity lets the user choose the payment and delivery options.
 */
public class PaymentAndDeliveryActivity extends BaseActivity {

    private PaymentAndDeliveryLayout paymentAndDeliveryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_and_delivery);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.payment_and_delivery));
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paymentAndDeliveryLayout = findViewById(R.id.payment_and_delivery_layout);
        paymentAndDeliveryLayout.setLayoutParams(params);

        ShoppingCartListItem cart = DisplayConfig.cart;
        // When the cart is non-null, cart.details is dereferenced without a null check. An empty
        // details list takes the close branch.
        if (cart != null && cart.details.size() != 0) {
            paymentAndDeliveryLayout.setNextStepListener();
            paymentAndDeliveryLayout.refresh();
        } else {
            ZalrirexApplication.finishActivity(context);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The refresh runs on every onStart, including returns from other screens, not only after
        // onCreate.
        refreshData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes the address and store lists.
     */
    private void refreshData() {
        new AddressListTask().refreshAddresses(true);

        new StoreTypeTask().refreshStoreTypes(true);
    }

    /**
     * Updates the layout for the selected payment type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentTypeSelectEventMessage(KindEvent event) {
        try {
            if (paymentAndDeliveryLayout != null) {
                // The layout reads the current DisplayConfig.cart at event time rather than a copy
                // taken at create time. Any exception is caught and dropped, so a failed update
                // leaves the previous fee shown.
                paymentAndDeliveryLayout.updateShippingFee(DisplayConfig.cart, event.kind);
            }
        } catch (Exception ignored) {
            // Ignore failures
        }
    }
}
