/*
 * Shows customer service content in MemberCustomerServiceLayout under a titled toolbar with a back
 * button. Nothing is requested here. The data comes only from a sticky CustomerServiceEvent, which
 * is delivered once the screen registers with EventBus in onStart and is then removed.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.CustomerServiceEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberCustomerServiceLayout;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class MemberCustomerServiceActivity extends BaseActivity {

    //#region Field
    private MemberCustomerServiceLayout customerServiceLayout;
    //#endregion Field

    //#region Initial
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_customer_service);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        titleText.setText(AppUtils.getString(R.string.member_customer_service));
        titleText.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);

        customerServiceLayout = findViewById(R.id.member_customer_service_layout);
        customerServiceLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    //#endregion Initial

    //#region EventBus
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMemberCustomerServiceMessageEvent(CustomerServiceEvent customerServiceEvent) {
        // A silent event leaves the layout as it is.
        if (!customerServiceEvent.silent) {
            customerServiceLayout.setData(customerServiceEvent.data);
        }
        // The sticky copy is removed after handling, so the next onStart does not deliver it
        // again.
        CustomerServiceEvent stickyEvent = EventBus.getDefault().getStickyEvent(CustomerServiceEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
    //#endregion EventBus

    //#region Lifecycle
    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart is what delivers any sticky event that was waiting.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    //#endregion Lifecycle

}
