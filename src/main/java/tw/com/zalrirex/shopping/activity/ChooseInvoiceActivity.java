/*
 * Shows the invoice-choice screen for the current cart. onCreate fills a ChooseInvoiceLayout from
 * the invoice info in the shared static DisplayConfig.cart. If the cart or its invoice info is
 * null, it shows a system-error toast and closes the screen instead. While started, the activity
 * listens on the default EventBus for EditTextsEvent messages and hides the soft keyboard from
 * each view they carry. Registering in onStart and unregistering in onStop limit that delivery to
 * the time the screen is visible.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.EditTextsEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ChooseInvoiceLayout;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import config.DisplayConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * 選擇發票
 */
public class ChooseInvoiceActivity extends BaseActivity {
    private ChooseInvoiceLayout invoiceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_invoice);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.choose_invoice));
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // MATCH_PARENT in both directions stretches the custom layout over its whole
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        invoiceLayout = findViewById(R.id.choose_invoice_layout);
        invoiceLayout.setLayoutParams(layoutParams);

        // The data comes from static shared state, not from the launching intent, so
        // DisplayConfig.cart must already be filled before this screen opens.
        if (DisplayConfig.cart != null && DisplayConfig.cart.invoiceInfo != null)
            invoiceLayout.setData(DisplayConfig.cart.invoiceInfo);
        else {
            ToastHelper.show(AppUtils.getString(R.string.system_error));

            ZalrirexApplication.finishActivity(context);
        }
    }

    /**
     * Delivered on the main thread because hiding the keyboard works on views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardHideEventMessage(EditTextsEvent event) {
        try {
            // A null or empty list does nothing. The try wraps the whole loop, so an exception on
            // one view stops the loop and the rest of the list is not handled.
            if (event.data != null && event.data.size() > 0) {
                for (int i = 0; i < event.data.size(); i++) {
                    AppUtils.hideKeyboardFromView(this, event.data.get(i));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each start registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
