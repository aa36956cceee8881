/*
 * Sends one cancelProductNotify request for a whole list of serials through the auth-client
 * ProductService and hands the caller's callback to the inherited bindCallbacks.
 */
package app.loader;

import java.util.ArrayList;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ProductsLoader extends ApiErrorHandler {
	private ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(ProductService.class);

	public void load(ArrayList<String> snList, ApiCallback callback) {
		bindCallbacks(service.cancelProductNotify(snList), callback);
	}
}
