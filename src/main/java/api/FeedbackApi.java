/*
 * Sends one feedback item through a FeedbackService on the auth client, created when each
 * FeedbackApi is built. bindCallbacks passes the answer or the error to the caller's callback.
 */
package api;

import api.error.ApiErrorHandler;

import app.api.FeedbackService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.FeedbackItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Sends the user's feedback on the app.
 */
public class FeedbackApi extends ApiErrorHandler {
    private final FeedbackService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(FeedbackService.class);

    public void sendFeedback(FeedbackItem item, ApiCallback callback) {
        bindCallbacks(service.submitFeedback(item), callback);
    }
}
