/*
 * Passes integer ids to two authenticated ConsigneeService calls and forwards each result to the
 * caller's ApiCallback through the inherited bindCallbacks.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class StoreListTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void getStoreCities(int consigneeId, ApiCallback callback) {
        bindCallbacks(api.deleteConsignee(consigneeId), callback);
    }

    public void getStores(int storeTypeId, int storeId, ApiCallback callback) {
        // Both ids go to the service in this order: the store type first, then the store.
        bindCallbacks(api.deleteStore(storeTypeId, storeId), callback);
    }
}
