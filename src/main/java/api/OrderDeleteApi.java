package api;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Removes a finished or cancelled order from the member's list (PUT v1/orders/{orderNo}); the
 * callback gets the member's orders.
 */
public class OrderDeleteApi extends ApiErrorHandler {
    private final OrderService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(OrderService.class);

    public void deleteOrder(String orderNo, boolean checkTransaction, ApiCallback callback) {
        bindCallbacks(service.updateOrder(orderNo, checkTransaction), callback);
    }
}
