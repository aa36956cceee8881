package api;

import api.error.ApiErrorHandler;

import app.api.MemberOrderService;
import app.api.OrderService;
import app.event.OrdersEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import retrofit2.Retrofit;

import tw.com.zalrirex.shopping.api.model.MemberOrders;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * The member's orders, through the auth client: the order list (posted as an OrdersEvent), one
 * order's detail, and buying an order's items again.
 */
public class OrderApi extends ApiErrorHandler {
    private final OrderService orderService;
    private final MemberOrderService memberOrderService;

    public OrderApi() {
        Retrofit retrofit = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient();
        orderService = retrofit.create(OrderService.class);
        memberOrderService = retrofit.create(MemberOrderService.class);
    }

    /**
     * Reads the member's orders and posts them as an OrdersEvent. A failure posts the silent
     * OrdersEvent (no data), on which the page offers a retry.
     */
    public void reload(final boolean silent) {
        bindCallbacks(memberOrderService.getOrders(), new ApiCallback<MemberOrders>() {
            @Override
            public void onSuccess(MemberOrders data) {
                if (data == null) {
                    postFailure();
                    return;
                }
                new OrdersEvent(data, silent).postEvent();
            }

            @Override
            public void onError(String message) {
                postFailure();
            }
        });
    }

    private static void postFailure() {
        OrdersEvent event = new OrdersEvent();
        event.silent = true;
        event.postEvent();
    }

    public void getOrderDetail(String orderId, ApiCallback callback) {
        bindCallbacks(memberOrderService.getOrderDetail(orderId), callback);
    }

    /**
     * Puts the order's items into the cart again. With checkTransaction false the server may
     * answer with a question (OrderReBuy.needConfirm); the caller then repeats it with true.
     */
    public void reorder(String orderNo, boolean checkTransaction, ApiCallback callback) {
        bindCallbacks(orderService.rebuyOrder(orderNo, checkTransaction), callback);
    }
}
