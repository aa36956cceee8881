/*
 * Receives the postcode lookup result for one consignee on behalf of a ConfirmOrderLayout. A null
 * postcode fetches the address list through AddressListCallback, which retries the lookup; a
 * non-null one is posted to layout.messageHandler as what 1. On error nothing is sent, so no order
 * is built.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.os.Bundle;
import android.os.Message;

import app.api.consignee.AddressListTask;

import tw.com.zalrirex.shopping.api.model.ConsigneeItem;

class PostalCodeCallback implements callback.ApiCallback<String> {
    final ConfirmOrderLayout layout;
    final ConsigneeItem item;

    PostalCodeCallback(ConfirmOrderLayout confirmOrderLayout, ConsigneeItem consigneeItem) {
        this.layout = confirmOrderLayout;
        this.item = consigneeItem;
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onSuccess(String postalCode) {
        // A null result leads to a refetch of the addresses rather than an order without a
        // postcode.
        if (postalCode == null) {
            new AddressListTask().getAddresses(new AddressListCallback(this));
            return;
        }
        final Message message = new Message();
        message.what = 1;
        final Bundle bundle = new Bundle();
        bundle.putParcelable("consigneeItem", item);
        bundle.putString("postalCode", postalCode);
        message.setData(bundle);
        layout.messageHandler.sendMessage(message);
    }
}
