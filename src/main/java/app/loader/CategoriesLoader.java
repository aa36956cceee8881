/*
 * Loads product categories cache-first. A cached copy is posted at once as a CategoriesEvent. The
 * network is asked only when the cache lookup reports an error, and its result is both posted and
 * stored. Every event honors the caller's silent flag.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductCategoryService;
import app.event.CategoriesEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ProductCategories;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;


public class CategoriesLoader extends ApiErrorHandler {
	private ProductCategoryService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ProductCategoryService.class);

	public void load(final boolean silent) {
		PreferenceStore.Companion.getCachedCategories(new ApiCallback<ProductCategories>() {
			@Override
			public void onSuccess(ProductCategories data) {
				new CategoriesEvent(data).postEventUnlessSilent(silent);
			}

			@Override
			public void onError(String msg) {
				// A cache miss falls through to the guest-client request.
				bindCallbacks(service.getProductCategories(), new ApiCallback<ProductCategories>() {
					@Override
					public void onSuccess(ProductCategories data) {
						new CategoriesEvent(data).postEventUnlessSilent(silent);
						// Saved after posting, so later loads can be answered by the cache lookup
						// above.
						PreferenceStore.Companion.saveProductCategories(data);
					}

					@Override
					public void onError(String msg) {
						// A network failure posts a CategoriesEvent built with true instead of
						// data, and nothing is cached.
						new CategoriesEvent(true).postEventUnlessSilent(silent);
					}
				});
			}
		});
	}
}
