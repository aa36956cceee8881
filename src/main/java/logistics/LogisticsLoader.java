/*
 * Fetches an order's tracking through OrderService and hands the pending call, with the caller's
 * callback, to bindCallbacks inherited from ApiErrorHandler.
 */
package logistics;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Reads the delivery progress of an order.
 */
public class LogisticsLoader extends ApiErrorHandler {
    /**
     * The service is built once per loader, on the authorised client.
     */
    private final OrderService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(OrderService.class);

    public void load(String orderNo, ApiCallback callback) {
        bindCallbacks(service.getTracking(orderNo), callback);
    }
}
