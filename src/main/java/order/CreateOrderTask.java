/*
 * Sends a create-order request through the authenticated API client, running the three card fields
 * through TimeUtil.encode first. Results and failures go to the callback through the inherited
 * bindCallbacks.
 */
package order;

import api.error.ApiErrorHandler;

import app.api.OrderService;
import callback.ApiCallback;
import app.navigation.TimeUtil;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.CreateOrder;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class CreateOrderTask extends ApiErrorHandler {
    private OrderService service;

    public CreateOrderTask() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        service = provider.authClient().create(OrderService.class);
    }

    public void execute(CreateOrder parameter, ApiCallback callback) {
        // The fields are replaced in place on the caller's object, so passing the same CreateOrder
        // to execute again runs encode over values that were already encoded.
        parameter.creditCardNumber = TimeUtil.encode(parameter.creditCardNumber);
        parameter.creditCardValidDate  = TimeUtil.encode(parameter.creditCardValidDate);
        parameter.creditCardSecurityCode  = TimeUtil.encode(parameter.creditCardSecurityCode);
        bindCallbacks(service.createOrder(parameter), callback);
    }
}
