/*
 * Handles the address list fetched when a postcode lookup comes back null. On success it stores
 * the list through PreferenceStore and then reruns resolvePostalCode with the layout and consignee
 * held by its PostalCodeCallback. On error it only shows the message.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.Address;

import app.util2.PreferenceStore;
import app.util2.ToastHelper;

class AddressListCallback implements callback.ApiCallback<ArrayList<Address>> {
    final PostalCodeCallback callback;

    AddressListCallback(PostalCodeCallback postalCodeCallback) {
        this.callback = postalCodeCallback;
    }

    @Override
    public void onError(String message) {
        ToastHelper.show(message);
    }

    @Override
    public void onSuccess(ArrayList<Address> addresses) {
        try {
            PreferenceStore.Companion.saveAddresses(addresses);
            callback.layout.resolvePostalCode(callback.item);
        } catch (Exception e) {
        }
    }
}
