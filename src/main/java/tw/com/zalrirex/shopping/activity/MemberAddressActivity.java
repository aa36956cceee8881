/*
 * Shows the member's delivery addresses in MemberAddressLayout and lets the toolbar's right text
 * switch the layout in and out of delete mode. The list is requested through ConsigneeListTask in
 * onCreate and again in onRestart. It arrives as a sticky MemberConsigneesEvent, which fills the
 * layout and rebuilds the delete button. The subscription lasts from onStart to onStop.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.api.consignee.ConsigneeListTask;

import app.event.MemberConsigneesEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberAddressLayout;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;

import org.greenrobot.eventbus.EventBus;

public class MemberAddressActivity extends BaseActivity {

    //#region Field
    private MemberAddressLayout addressLayout;
    /**
     * Holds the mode the next tap will apply: true means the next tap turns delete mode on.
     */
    private boolean deleteMode = true;
    //#endregion Field

    //#region Initial
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_address_group);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.my_address));
        titleText.setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        addressLayout = findViewById(R.id.member_address_layout);
        addressLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The request is sent before onStart registers the screen. The handler is sticky, so a
        // sticky reply posted in the meantime is still delivered on registration.
        loadAddresses();
    }
    //#endregion Initial

    //#region EventBus
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMemberConsigneesEventMessage(MemberConsigneesEvent memberConsigneesEvent) {
        // A null list leaves the current addresses and button in place.
        if (memberConsigneesEvent.data != null) {
            addressLayout.setData(memberConsigneesEvent.data);
            updateDeleteButton();
        }
        // The sticky copy is removed even when it has no data, so a later onStart cannot deliver
        // the same list again.
        MemberConsigneesEvent stickyEvent = EventBus.getDefault().getStickyEvent(MemberConsigneesEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
    //#endregion EventBus

    //#region Methods

    private void loadAddresses() {
        new ConsigneeListTask().getMemberConsignees();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen reloads the list, so additions and edits made there show
        // up.
        loadAddresses();
    }

    private void updateDeleteButton() {
        // Every new list resets the button so that its next tap turns delete mode on.
        deleteMode = true;
        // With no addresses, the button is hidden, its listener is removed and delete mode is
        // turned off.
        if (addressLayout.getItemCount() == 0) {
            rightText.setVisibility(View.GONE);
            rightText.setOnClickListener(null);
            addressLayout.setDeleteMode(false);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(AppUtils.getString(R.string.delete));
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps rejected by ClickThrottle.allowSlowClick do nothing, so one fast double
                    // tap cannot flip the mode twice.
                    if (!ClickThrottle.allowSlowClick()) {
                        return;
                    }
                    // First tap: the label becomes success, delete mode turns on, and the flag
                    // becomes false. Second tap: the label goes back to delete, delete mode turns
                    // off, and the flag is true again.
                    if (deleteMode) {
                        rightText.setText(AppUtils.getString(R.string.success));
                    } else {
                        rightText.setText(AppUtils.getString(R.string.delete));
                    }
                    addressLayout.setDeleteMode(deleteMode);
                    deleteMode = !deleteMode;
                }
            });
        }
    }
    //#endregion Methods

    //#region Lifecycle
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
    //#endregion Lifecycle
}
