/*
 * Shows the settlement application form and fills it with bank accounts, first from the intent
 * model and then from any BankAccountsEvent. The activity is subscribed to the EventBus only
 * between onStart and onStop, so events posted while it is stopped arrive as a sticky event when
 * it starts again.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.BankAccountsEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ApplyForSettleLayout;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ApplyForSettleActivity extends BaseActivity {

    private ApplyForSettleLayout settleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_settle);

        //show back
        backLayout.setVisibility(View.VISIBLE);
        //show title
        titleText.setText(AppUtils.getString(R.string.apply_for_settlement));
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        this.settleLayout = findViewById(R.id.apply_for_settle_layout);
        settleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (intentModel != null && intentModel.bankAccounts != null) {
            settleLayout.setData(intentModel.bankAccounts);
        }
    }

    /**
     * Because the subscriber is sticky, registering delivers the last posted BankAccountsEvent
     * straight away.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so settleLayout can be updated directly. An event with null data
     * leaves the form unchanged but is still consumed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBankAccountSelectEventMessage(BankAccountsEvent event) {
        if (event.data != null) {
            settleLayout.setData(event.data);
        }

        // Removing the sticky event after use stops it from being delivered again on the next
        // onStart and overwriting newer data.
        BankAccountsEvent stickyEvent = EventBus.getDefault().getStickyEvent(BankAccountsEvent.class);
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
}
