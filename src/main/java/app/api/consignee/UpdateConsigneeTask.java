/*
 * Sends an edited consignee to the authenticated API and passes the server's answer to the
 * caller's ApiCallback via bindCallbacks.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class UpdateConsigneeTask extends ApiErrorHandler {

    /**
     * Because this is the authenticated client, a 401 here triggers the token refresh in
     * AuthHeaderInterceptor.
     */
    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void updateConsignee(ConsigneeItem item, ApiCallback callback) {
        bindCallbacks(api.updateConsignee(item), callback);
    }
}
