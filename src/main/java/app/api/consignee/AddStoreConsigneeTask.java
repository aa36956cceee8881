/*
 * Sends a store consignee under a given ConsigneeScope through the authenticated client, reporting
 * the result to the caller's ApiCallback via bindCallbacks.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;

public class AddStoreConsigneeTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void addStoreConsignee(ConsigneeScope scope, StoreConsigneeItem item, ApiCallback callback) {
        // The scope reaches the service as scope.getValue(), so a null scope throws here before
        // any request is made.
        bindCallbacks(api.addStore(scope.getValue(), item), callback);
    }
}
