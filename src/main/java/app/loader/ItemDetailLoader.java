/*
 * Wraps the guest-client ProductService for item detail requests. loadBySn and loadById each bind
 * a caller-supplied callback to one request. addToCart first asks PreferenceStore for a cached
 * item and leaves the rest to ItemCallback.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;


public class ItemDetailLoader extends ApiErrorHandler {
	/**
	 * Package-private so ItemCallback can issue its fallback getProductDetail request through this
	 * loader.
	 */
	ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ProductService.class);

	public void loadBySn(String sn, ApiCallback callback) {
		bindCallbacks(service.getProductDetail(sn), callback);
	}

	public void addToCart(final int code, final String sn, final String color) {
		// The color argument travels on as the event's label.
		PreferenceStore.Companion.getCachedItemDetail(sn, new ItemCallback(this, code, sn, color));
	}

	public void loadById(int id, ApiCallback callback) {
		bindCallbacks(service.getProductLabelInfo(id), callback);
	}
}
