package api;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * LINE Pay for an order, through the auth client: the payment URL to open in the LINE app, the
 * confirmation once LINE Pay returns with a transaction id, and the order's state after a cancel.
 */
public class LinePayApi extends ApiErrorHandler {
    private final OrderService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(OrderService.class);

    public void getPaymentUrl(String orderNo, ApiCallback callback) {
        bindCallbacks(service.reserveLinePay(orderNo), callback);
    }

    public void confirmOrder(String transactionId, ApiCallback callback) {
        bindCallbacks(service.confirmOrder(transactionId), callback);
    }

    public void getOrderStatus(String orderNo, ApiCallback callback) {
        bindCallbacks(service.getOrderInfo(orderNo), callback);
    }
}
