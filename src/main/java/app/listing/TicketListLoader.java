/*
 * Requests event messages through the guest service with the path "free", whatever the login
 * state, and binds the request to the caller's callback through the inherited bindCallbacks.
 */
package app.listing;

import app.api.MessageCenterService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class TicketListLoader extends ApiErrorHandler {

    private MessageCenterService api;

    public TicketListLoader() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        api = provider.guestClient().create(MessageCenterService.class);
    }

    public void load(ApiCallback callback) {
        bindCallbacks(api.getEventMessages("free"), callback);
    }

}
