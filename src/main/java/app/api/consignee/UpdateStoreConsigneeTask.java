/*
 * Sends an edited store consignee for a given ConsigneeScope to the authenticated API, forwarding
 * the outcome to the caller's ApiCallback via bindCallbacks.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;

public class UpdateStoreConsigneeTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void updateStoreConsignee(ConsigneeScope scope, StoreConsigneeItem item, ApiCallback callback) {
        // The scope is sent as scope.getValue(), so a null scope throws here before any request is
        // built.
        bindCallbacks(api.updateStore(scope.getValue(), item), callback);
    }
}
