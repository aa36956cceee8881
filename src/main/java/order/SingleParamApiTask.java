/*
 * Sends a carrier string to the carrier validation service and passes the outcome to the callback
 * through the inherited bindCallbacks.
 */
package order;

import api.error.ApiErrorHandler;

import app.api.CarrierValidationService;
import callback.ApiCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class SingleParamApiTask extends ApiErrorHandler {
    private CarrierValidationService service;

    public SingleParamApiTask() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        // Built on the guest client rather than the authenticated one that the order task uses.
        service = provider.guestClient().create(CarrierValidationService.class);
    }

    public void execute(String carrier, ApiCallback callback) {
        bindCallbacks(service.validateCarrier(carrier), callback);
    }
}
