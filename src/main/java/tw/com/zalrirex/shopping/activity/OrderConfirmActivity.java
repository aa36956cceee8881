/*
 * Shows the checkout confirmation screen and fills its layout with the member's default consignee
 * or store for the payment type held in DisplayConfig.paymentType. While the activity is started,
 * it is registered on the default EventBus. Picker selections arrive as sticky consignee events,
 * and a ConfirmEvent restores the layout's scroll position. onStop sets wasStopped. If the next
 * onResume finds the layout reporting a started payment, the screen closes itself and opens the
 * order list with "0". onStart and onStop pair the register and unregister calls, so events are
 * only handled between them.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.ConfirmEvent;
import app.event.ConsigneeEvent;
import app.event.StoreConsigneeEvent;

import app.navigation.Navigator;

import app.util2.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ConfirmOrderLayout;

import org.greenrobot.eventbus.EventBus;

import config.DisplayConfig;

/**
 * The OrderConfirmActivity displays the checkout confirmation screen, fills in the default consignees
 * and opens the order list when the screen is resumed after the payment was started.
 */
public class OrderConfirmActivity extends BaseActivity {

    private ConfirmOrderLayout confirmOrderLayout;
    /**
     * Set in onStop and cleared by onResume unless the payment-started branch runs. This lets
     * onResume tell a return from another screen apart from the first resume after onCreate.
     */
    private boolean wasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        // Resets shared checkout state at the start of this flow. PaymentActivity later reads
        // DisplayConfig.orderId for its purchase logging, so an id left over from an earlier
        // checkout is dropped here.
        DisplayConfig.orderId = "";
        DisplayConfig.fromCart = true;

        backLayout.setVisibility(View.VISIBLE);
        setLeftClickListener(new ConfirmHomeClickListener());
        titleText.setText(AppUtils.getString(R.string.confirm_order));
        titleText.setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        confirmOrderLayout = findViewById(R.id.confirm_order_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        confirmOrderLayout.setLayoutParams(params);

        // Default consignees are applied only when the intent model carries MemberConsignees.
        // Otherwise the layout keeps whatever it shows by itself.
        if (intentModel != null) {
            MemberConsignees consignees = intentModel.memberConsignees;
            if (consignees != null) {
                applyDefaultConsignees(consignees);
            }
        }
    }

    /**
     * Pre-fills the correct consignee/store section based on the currently selected payment type.
     */
    private void applyDefaultConsignees(MemberConsignees consignees) {
        // SEVEN and CVS read their store lists, while CREDIT, LINEPay and COD share the
        // home-delivery list. Any other type leaves the layout unchanged. The loops do not stop at
        // the first match: every item with Default set is passed to the layout in turn. For
        // example, with items A (default), B, C (default), setStoreConsigneeData is called for A
        // and then C, so C is shown.
        switch (DisplayConfig.paymentType) {
            case SEVEN:
                if (consignees != null && consignees.sevenStores != null && consignees.sevenStores.size() != 0) {
                    for (StoreConsigneeItem item : consignees.sevenStores) {
                        if (item.Default) {
                            confirmOrderLayout.setStoreConsigneeData(item);
                        }
                    }
                }
                break;
            case CVS:
                if (consignees != null && consignees.cvsStore != null && consignees.cvsStore.size() != 0) {
                    for (StoreConsigneeItem item : consignees.cvsStore) {
                        if (item.Default) {
                            confirmOrderLayout.setStoreConsigneeData(item);
                        }
                    }
                }
                break;
            case CREDIT:
            case LINEPay:
            case COD:
                if (consignees != null && consignees.consignees != null && consignees.consignees.size() != 0) {
                    for (ConsigneeItem item : consignees.consignees) {
                        if (item.Default) {
                            confirmOrderLayout.setConsigneeData(item);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the credit card event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreditCardEventMessage(ConfirmEvent event) {
        try {
            // event.data is a boolean here; only true triggers the scroll. Any exception thrown by
            // the scroll is caught and dropped, so the event cannot crash the screen.
            if (event.data) {
                confirmOrderLayout.scrollToSavedPosition();
            }
        } catch (Exception e) {
            // Ignore failures
        }
    }

    /**
     * Applies the selected store consignee and removes the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMemberAddressSelectEventMessage(StoreConsigneeEvent event) {
        // Because the subscription is sticky, an event posted while this activity was not
        // registered is delivered when onStart registers it. Removing the sticky copy afterwards
        // keeps the same selection from being applied again on the next onStart.
        if (event.data != null) {
            confirmOrderLayout.setStoreConsigneeData(event.data);
        }
        StoreConsigneeEvent lastEvent = EventBus.getDefault().getStickyEvent(StoreConsigneeEvent.class);
        if (lastEvent != null) {
            EventBus.getDefault().removeStickyEvent(lastEvent);
        }
    }

    /**
     * Applies the selected home consignee and removes the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMemberAddressSelectEventMessage(ConsigneeEvent event) {
        // Home-delivery counterpart of the store handler above. It keeps the same rule: apply the
        // selection when it is present, then clear the sticky event either way.
        if (event.data != null) {
            confirmOrderLayout.setConsigneeData(event.data);
        }
        ConsigneeEvent lastEvent = EventBus.getDefault().getStickyEvent(ConsigneeEvent.class);
        if (lastEvent != null) {
            EventBus.getDefault().removeStickyEvent(lastEvent);
        }
    }

    /**
     * The toolbar's left action closes only this activity through the application helper. It does
     * not go to any specific page.
     */
    private class ConfirmHomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ZalrirexApplication.finishActivity(context);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before updateInvoiceInfo means pending sticky consignee events are handled
        // during register() on the main thread. They are handled before the invoice info is
        // refreshed.
        EventBus.getDefault().register(this);
        confirmOrderLayout.updateInvoiceInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Trace: onCreate, onStart, onResume has wasStopped false, so the else branch runs. The
        // user leaves and onStop sets it true. On return, if the layout reports the payment as
        // started, this screen closes and the order list opens. Otherwise the flag is cleared and
        // the screen stays.
        if (confirmOrderLayout.isPaymentStarted() && wasStopped) {
            ZalrirexApplication.finishActivity(context);
            new Navigator().openMyOrder(context, "0");
        } else {
            wasStopped = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
        EventBus.getDefault().unregister(this);
    }
}
