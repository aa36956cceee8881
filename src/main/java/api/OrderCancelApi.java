/*
 * Cancels an order by building the service's deleteOrder call and passing it, with the caller's
 * callback, to the inherited bindCallbacks.
 */
package api;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Cancels an order (DELETE v1/orders/{orderNo}); the callback gets the member's orders.
 */
public class OrderCancelApi extends ApiErrorHandler {
    /**
     * Created once per instance from the application context, so every cancel reuses one service.
     */
    private final OrderService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(OrderService.class);

    public void cancelOrder(String orderNo, boolean checkTransaction, ApiCallback callback) {
        // The call is handed over unexecuted; bindCallbacks decides how it runs.
        bindCallbacks(service.deleteOrder(orderNo, checkTransaction), callback);
    }
}
