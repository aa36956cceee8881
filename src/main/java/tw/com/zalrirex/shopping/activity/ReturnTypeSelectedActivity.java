/*
 * Shows the return-method screen for the return order passed in through intentModel. Depending on
 * returnOrder.returnType, it shows either the self-send panel or the pickup address form. For the
 * form, a change listener writes name, phone, address and region straight into the shared
 * returnOrder. For the 宅配取件 type, saved addresses are read from PreferenceStore and handed to the
 * layout through addressHandler. If nothing is cached, they are first fetched with AddressListTask
 * and stored. The toolbar confirm text runs submitReturn, which checks those fields and then opens
 * ReturnActivity's confirm dialog.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.base2.BaseActivity;

import callback.ApiCallback;

import java.util.ArrayList;

import app.api.consignee.AddressListTask;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.contain_view.custom_layout.DeliveryAddressLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReturnMyselfLayout;
import tw.com.zalrirex.shopping.enum_package.ReturnType;

import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

public class ReturnTypeSelectedActivity extends BaseActivity {

    private DeliveryAddressLayout deliveryAddressLayout;
    private ReturnMyselfLayout returnMyselfLayout;
    private CreateReturnOrder returnOrder;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * setAddressData therefore runs there, whichever thread the PreferenceStore callback uses.
     * Only message code 0 is handled, and it carries the list under the "addresses" key.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                ArrayList<Address> addresses = bundle.getParcelableArrayList("addresses");
                deliveryAddressLayout.setAddressData(addresses);
            }
        }
    };

    private void loadAddresses() {
        // A non-null cached list is posted to addressHandler. On a failure, no message is shown
        // and the layout keeps whatever setData gave it.
        PreferenceStore.Companion.getAddressList(true, new ApiCallback<ArrayList<Address>>() {
            @Override
            public void onSuccess(ArrayList<Address> response) {
                if (response != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("addresses", response);
                    msg.setData(bundle);
                    addressHandler.sendMessage(msg);
                } else {
                    // nothing cached yet: fetch, store and load again
                    new AddressListTask().getAddresses(new ApiCallback<ArrayList<Address>>() {
                        @Override
                        public void onSuccess(ArrayList<Address> response) {
                            // After saving, the method calls itself so the new list is read back
                            // through the same cached path and posted like any other hit.
                            PreferenceStore.Companion.saveAddressList(response);
                            loadAddresses();
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Fields are only checked for the 宅配取件 type; every other type goes straight to the dialog. The
     * checks run in a fixed order: name, phone present, phone format, city and country, then
     * address. The first failing check shows its toast and stops, so only one message appears per
     * tap.
     */
    private void submitReturn() {
        if (returnOrder.returnType == ReturnType.宅配取件.getValue()) {
            if (TextUtils.isEmpty(returnOrder.returnName)) {
                ToastHelper.show(AppUtils.getString(R.string.return_validation_name_empty));
                return;
            }
            if (TextUtils.isEmpty(returnOrder.returnPhone)) {
                ToastHelper.show(AppUtils.getString(R.string.return_validation_phone_empty));
                return;
            }
            if (!PhoneValidator.isValidPhone(returnOrder.returnPhone)) {
                ToastHelper.show(AppUtils.getString(R.string.input_phone_error));
                return;
            }
            // City and country are set together by onRegionSelected, so either one blank means no
            // region has been picked yet.
            if (TextUtils.isEmpty(returnOrder.returnCity) || TextUtils.isEmpty(returnOrder.returnCountry)) {
                ToastHelper.show(AppUtils.getString(R.string.return_validation_city_empty));
                return;
            }
            if (TextUtils.isEmpty(returnOrder.returnAddress)) {
                ToastHelper.show(AppUtils.getString(R.string.return_validation_address_empty));
                return;
            }
        }
        ReturnActivity.showConfirmDialog(context, returnOrder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_type_selected);

        returnMyselfLayout = findViewById(R.id.return_myself_layout);
        deliveryAddressLayout = findViewById(R.id.return_delivery_address_layout);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);

        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.confirm));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReturn();
            }
        });

        // Without an order in intentModel, neither panel is made visible and returnOrder stays
        // null.
        if (intentModel != null && intentModel.returnOrder != null) {
            returnOrder = intentModel.returnOrder;
            // setData runs for both return types, before the branch that decides which panel is
            // shown.
            deliveryAddressLayout.setData(returnOrder);

            if (returnOrder.returnType == ReturnType.自行寄回.getValue()) {
                titleText.setText(AppUtils.getString(R.string.return_myself));
                returnMyselfLayout.setVisibility(View.VISIBLE);
            } else {
                titleText.setText(AppUtils.getString(R.string.return_delivery_title));
                deliveryAddressLayout.setVisibility(View.VISIBLE);
                // This listener is the only place the pickup fields enter returnOrder.
                // submitReturn reads exactly these five values.
                deliveryAddressLayout.setOnDeliverAddressTextChangeListener(new DeliveryAddressLayout.DeliverAddressTextChangeListener() {
                    @Override
                    public void onNameChanged(String name) {
                        returnOrder.returnName = name;
                    }

                    @Override
                    public void onPhoneChanged(String phone) {
                        returnOrder.returnPhone = phone;
                    }

                    @Override
                    public void onAddressChanged(String address) {
                        returnOrder.returnAddress = address;
                    }

                    @Override
                    public void onRegionSelected(String region, String city, String country) {
                        returnOrder.returnCity = city;
                        returnOrder.returnCountry = country;
                    }
                });
                // Types other than 自行寄回 and 宅配取件 still get the form, but no saved addresses are
                // loaded for them.
                if (returnOrder.returnType == ReturnType.宅配取件.getValue()) {
                    loadAddresses();
                }
            }
        }
    }
}
