/*
 * Sends subscribeProductNotify for one serial and type through an auth-client ProductService,
 * unlike the guest client most loaders here use, and binds the caller's callback via
 * bindCallbacks.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ProductPageLoader extends ApiErrorHandler {
	private ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(ProductService.class);

	public void load(String sn, int type, ApiCallback callback) {
		bindCallbacks(service.subscribeProductNotify(sn, type), callback);
	}
}
