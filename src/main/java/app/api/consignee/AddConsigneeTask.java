/*
 * Sends one consignee to the server through the authenticated client and hands the outcome to the
 * caller's ApiCallback via the inherited bindCallbacks.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class AddConsigneeTask extends ApiErrorHandler {

    /**
     * The authenticated client makes AuthHeaderInterceptor add the access token and device ID to
     * this request.
     */
    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void addConsignee(ConsigneeItem item, ApiCallback callback) {
        bindCallbacks(api.addConsignee(item), callback);
    }
}
