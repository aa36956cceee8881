/*
 * Sends a batch of new comments for one order through a CommentService built on the authClient,
 * and passes the pending call with the caller's ApiCallback to the inherited bindCallbacks.
 */
package app.comment;

import java.util.ArrayList;

import api.error.ApiErrorHandler;
import app.api.CommentService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.CreateComment;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class CommentCreator extends ApiErrorHandler {

    private CommentService api;

    public CommentCreator() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(CommentService.class);
    }

    public void createComments(String orderNo, ArrayList<CreateComment> comments, ApiCallback callback) {
        // orderNo and the list go to the service as given; the outcome reaches the callback only
        // through bindCallbacks.
        bindCallbacks(api.createComments(orderNo, comments), callback);
    }
}
