/*
 * Fetches an order's refund progress through an authenticated OrderService client built once per
 * task; bindCallbacks, inherited from ApiErrorHandler, takes the call and the caller's callback.
 */
package order;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Reads the refund progress of an order.
 */
public class RefundTrackingTask extends ApiErrorHandler {
    private OrderService service;

    public RefundTrackingTask() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        service = provider.authClient().create(OrderService.class);
    }

    public void fetchRefundTracking(String orderNo, ApiCallback callback) {
        bindCallbacks(service.getRefundTracking(orderNo), callback);
    }
}
