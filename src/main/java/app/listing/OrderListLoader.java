/*
 * Requests product messages through the member service only, with no guest fallback, and binds the
 * request to the caller's callback through the inherited bindCallbacks.
 */
package app.listing;

import app.api.MessageCenterService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class OrderListLoader extends ApiErrorHandler {

    private MessageCenterService api;

    public OrderListLoader() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        api = provider.authClient().create(MessageCenterService.class);
    }

    public void load(ApiCallback callback) {
        bindCallbacks(api.getProductMessages(), callback);
    }

}
