/*
 * Requests product comments keyed by a lastId through a CommentService built on the guestClient,
 * and lets the inherited bindCallbacks deliver the outcome to the caller's ApiCallback.
 */
package app.comment;

import api.error.ApiErrorHandler;
import app.api.CommentService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class CommentLoader extends ApiErrorHandler {

    private CommentService api;

    public CommentLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(CommentService.class);
    }

    public void loadComment(int lastId, ApiCallback callback) {
        bindCallbacks(api.getProductComments(lastId), callback);
    }
}
