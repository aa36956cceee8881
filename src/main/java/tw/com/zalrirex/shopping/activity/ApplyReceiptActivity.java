/*
 * Either shows stored invoice details read-only or opens an editable receipt form. In the editable
 * case, addresses are taken from PreferenceStore if it returns a list. Otherwise they are fetched
 * with AddressListTask and saved back to the store. Both paths hand the list to addressHandler,
 * which fills the layout on the thread that created the activity. The confirm button then asks the
 * layout to look up the postal code.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.api.consignee.AddressListTask;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.InvoiceUserInfo;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ApplyReceiptLayout;

import app.util2.PreferenceStore;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import app.navigation.ClickThrottle;

public class ApplyReceiptActivity extends BaseActivity {

    private ApplyReceiptLayout receiptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_receipt);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        //show back
        backLayout.setVisibility(View.VISIBLE);
        //show title
        titleText.setVisibility(View.VISIBLE);

        this.receiptLayout = findViewById(R.id.apply_receipt_layout);

        receiptLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // This dereference requires intentModel to be set when the activity starts.
        InvoiceUserInfo receiptReadOnly = this.intentModel.invoiceUserInfo;

        // Read-only mode is chosen only when invoice info exists and its name is non-empty.
        // Otherwise the form is editable and gets a confirm button.
        if (receiptReadOnly != null && receiptReadOnly.name != null && !receiptReadOnly.name.isEmpty()) {
            this.titleText.setText(AppUtils.getString(R.string.show_invoice_address));
            this.receiptLayout.setReadOnlyData(this.intentModel.invoiceUserInfo);
        } else {
            titleText.setText(AppUtils.getString(R.string.apply_receipt));
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(AppUtils.getString(R.string.confirm));

            PreferenceStore.Companion.fetchAddresses(false, new ApiCallback<ArrayList<Address>>() {
                @Override
                public void onSuccess(ArrayList<Address> addresses) {
                    // A null list from the store means nothing usable is saved, so the network
                    // fetch runs and its result is saved for later calls.
                    if (addresses != null) {
                        Message message = new Message();
                        message.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("addresses", addresses);
                        message.setData(bundle);
                        addressHandler.sendMessage(message);
                    } else {
                        // Network errors are shown as a toast and the layout is never loaded with
                        // addresses.
                        new AddressListTask().getAddresses(new ApiCallback<ArrayList<Address>>() {
                            @Override
                            public void onSuccess(ArrayList<Address> addresses) {
                                PreferenceStore.Companion.saveAddresses(addresses);

                                Message message = new Message();
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("addresses", addresses);
                                message.setData(bundle);
                                addressHandler.sendMessage(message);
                            }

                            @Override
                            public void onError(String message) {
                                ToastHelper.showError(message);
                            }
                        });
                    }
                }

                // Errors from the stored-address lookup are dropped silently, and no network fetch
                // follows.
                @Override
                public void onError(String message) {

                }
            });
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throttled, so rapid taps trigger at most one postal-code query per allowed
                    // click.
                    if (ClickThrottle.allowSlowClick()) {
                        receiptLayout.queryPostalCode();
                    }
                }
            });
        }
    }

    /**
     * Created with no Looper, so it is bound to the thread that constructs the activity. Messages
     * with what 0 carry the address list under the key "addresses" in their data bundle.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ArrayList<Address> addresses = msg.getData().getParcelableArrayList("addresses");
                // Passes the intent's textG and textD along with the addresses.
                receiptLayout.loadApplyInvoice(intentModel.textG, intentModel.textD, addresses);
            }
        }
    };
}
