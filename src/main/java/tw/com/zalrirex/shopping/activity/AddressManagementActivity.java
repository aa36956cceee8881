/*
 * Lists the member's delivery addresses, or their 7-Eleven or CVS store addresses, depending on
 * the payment type in DisplayConfig. loadConsignees fetches every consignee in one call, sorts all
 * three lists, then fills the home-address layout or the store layout. On leaving through the back
 * button, the toolbar back views or the system back key, the item marked selected in whichever
 * layout is in edit-select mode is posted as a sticky event before the activity finishes. The list
 * is fetched again on each onRestart.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.api.consignee.ConsigneeListTask;

import app.event.ConsigneeEvent;
import app.event.StoreConsigneeEvent;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ManageAddressLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ManageStoreAddressLayout;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import config.DisplayConfig;

import app.navigation.ClickThrottle;

public class AddressManagementActivity extends BaseActivity {

    private ManageAddressLayout addressLayout;
    private ManageStoreAddressLayout storeAddressLayout;
    /**
     * Filter text handed to both layouts; it stays empty unless the intent supplies textD.
     */
    private String keyword = "";
    /**
     * Set to the inverse of the intent's flagS, so editing is allowed only when flagS is false.
     * With no intent model it stays false.
     */
    private boolean editable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(confirmListener);
        backImage.setOnClickListener(confirmListener);

        addressLayout = findViewById(R.id.member_address_management_layout);
        storeAddressLayout = findViewById(R.id.member_store_address_management_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addressLayout.setLayoutParams(params);
        storeAddressLayout.setLayoutParams(params);

        if (this.intentModel != null) {
            if (this.intentModel.textD != null) {
                keyword = this.intentModel.textD;
            }

            editable = !this.intentModel.flagS;
        }
        loadConsignees();
    }

    private void loadConsignees() {
        new ConsigneeListTask().getConsigneesByType(ConsigneeScope.ALL, new ApiCallback<MemberConsignees>() {
            @Override
            public void onSuccess(MemberConsignees consignees) {
                // Sorting runs before the branch, so the list that is shown is already ordered.
                sortConsignees(consignees);
                // Only the list matching the current payment type is shown. Other payment types
                // leave the title and both layouts untouched, and errors are shown as a toast.
                if (DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.COD || DisplayConfig.paymentType == PaymentType.LINEPay) {
                    titleText.setText(AppUtils.getString(R.string.select_address));
                    addressLayout.setAddressList(consignees.consignees, keyword, editable);
                } else if (DisplayConfig.paymentType == PaymentType.SEVEN) {
                    titleText.setText(AppUtils.getString(R.string.choose_store_type));
                    storeAddressLayout.showAddresses(consignees.sevenStores, keyword);

                } else if (DisplayConfig.paymentType == PaymentType.CVS) {
                    titleText.setText(AppUtils.getString(R.string.choose_store_type));
                    storeAddressLayout.showAddresses(consignees.cvsStore, keyword);
                }
            }

            @Override
            public void onError(String message) {
                ToastHelper.showError(message);
            }
        });
    }

    /**
     * Finds the first home address flagged isSelect and posts it as a sticky ConsigneeEvent. An
     * empty or null list, or one with nothing selected, posts nothing. Later selected items are
     * ignored because of the break.
     */
    private void deleteSelectedAddress() {
        ArrayList<ConsigneeItem> addresses = this.addressLayout.getAddressRecyclerViewAdapter().getItems();
        if (addresses == null || addresses.size() <= 0) return;

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).isSelect) {
                new ConsigneeEvent(addresses.get(i)).postStickyEvent();
                break;
            }
        }
    }

    /**
     * Same as deleteSelectedAddress, but for the store list, posting a sticky StoreConsigneeEvent.
     */
    private void deleteSelectedStoreAddress() {
        ArrayList<StoreConsigneeItem> addresses = this.storeAddressLayout.getAddressRecyclerViewAdapter().getItems();
        if (addresses == null || addresses.size() <= 0) return;

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).isSelect) {
                new StoreConsigneeEvent(addresses.get(i)).postStickyEvent();
                break;
            }
        }
    }

    
    /**
     * Orders selected items first, then default ones, and treats all others as equal.
     * Collections.sort is stable, so ties keep the server order. Example: [plain, default,
     * selected] becomes [selected, default, plain]. Two selected items are then ordered by
     * Default.
     */
    private class ConsigneeComparator implements Comparator<ConsigneeItem> {

        @Override
        public int compare(ConsigneeItem a, ConsigneeItem b) {
            if (a.isSelect && !b.isSelect) {
                return -1;
            }
            if (!a.isSelect && b.isSelect) {
                return 1;
            }
            if (a.Default && !b.Default) {
                return -1;
            }
            if (!a.Default && b.Default) {
                return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }

    /**
     * Same ordering as ConsigneeComparator, applied to store addresses.
     */
    private class StoreConsigneeComparator implements Comparator<StoreConsigneeItem> {

        @Override
        public int compare(StoreConsigneeItem a, StoreConsigneeItem b) {
            if (a.isSelect && !b.isSelect) {
                return -1;
            }
            if (!a.isSelect && b.isSelect) {
                return 1;
            }
            if (a.Default && !b.Default) {
                return -1;
            }
            if (!a.Default && b.Default) {
                return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }
    
    /**
     * All three lists are sorted in place whatever the payment type, so each must be present in
     * the response.
     */
    private void sortConsignees(MemberConsignees consignees) {
        Collections.sort(consignees.consignees, new ConsigneeComparator());
        Collections.sort(consignees.cvsStore, new StoreConsigneeComparator());
        Collections.sort(consignees.sevenStores, new StoreConsigneeComparator());
    }

    /**
     * Click handler for the toolbar back views. If the home-address layout is in edit-select mode
     * its selection is posted; otherwise the store layout is checked. The activity is then
     * finished through the application.
     */
    protected View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that allowSlowClick rejects do nothing at all, not even finishing the
            // activity.
            if (ClickThrottle.allowSlowClick()) {
                if (addressLayout != null && addressLayout.getEditSelectAddress()) {
                    deleteSelectedAddress();
                } else if (storeAddressLayout != null && storeAddressLayout.getEditSelectAddress()) {
                    deleteSelectedStoreAddress();
                }
                ZalrirexApplication.finishActivity(context);
            }
        }
    };

    /**
     * Same posting as confirmListener, but without the click throttle, and it closes the screen
     * through the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (this.addressLayout != null && this.addressLayout.getEditSelectAddress()) {
            deleteSelectedAddress();
        } else if (this.storeAddressLayout != null && this.storeAddressLayout.getEditSelectAddress()) {
            deleteSelectedStoreAddress();
        }

        super.onBackPressed();
    }

    /**
     * Fetching again on return rebuilds and re-sorts the lists from a fresh response.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadConsignees();
    }
}
