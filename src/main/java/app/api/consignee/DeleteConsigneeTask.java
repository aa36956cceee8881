/*
 * Asks the authenticated API to delete a batch of consignees in one request and passes the outcome
 * to the caller's ApiCallback.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.DeleteConsignee;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class DeleteConsigneeTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void deleteConsignees(ArrayList<DeleteConsignee> deleteConsignees, ApiCallback callback) {
        // The whole list is sent in a single service call rather than as one call per item.
        bindCallbacks(api.deleteConsignees(deleteConsignees),
                callback);
    }
}
