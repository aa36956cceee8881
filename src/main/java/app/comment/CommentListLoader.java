/*
 * Requests the comments of one order through a CommentService built on the authClient, and passes
 * the call with the caller's ApiCallback to the inherited bindCallbacks.
 */
package app.comment;

import api.error.ApiErrorHandler;
import app.api.CommentService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class CommentListLoader extends ApiErrorHandler {

    private CommentService api;

    public CommentListLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(CommentService.class);
    }

    public void loadSaleComments(String orderNo, ApiCallback callback) {
        bindCallbacks(api.getOrderComments(orderNo), callback);
    }
}
