/*
 * Sends one getStyleComments request for a serial and type through a guest-client ProductService,
 * handing the caller's callback to bindCallbacks inherited from ApiErrorHandler.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class BrandPageLoader extends ApiErrorHandler {
	private ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ProductService.class);

	public void load(String sn, int type, ApiCallback callback) {
		bindCallbacks(service.getStyleComments(sn, type), callback);
	}
}
