/*
 * Loads a category's product items and posts them as a sticky AllProductEvent, with an optional
 * cache step in front of the network request. loadItemOrRetry checks PreferenceStore only when
 * addToHistory is false. Any cache error falls through to loadItem, which always hits the network
 * and may save the result. loadAndSave only fills the cache: it requests and stores the items when
 * the cache lookup errors, and it posts no event.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import app.event.AllProductEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.AllProductItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import retrofit2.Call;

public class ProductItemLoader extends ApiErrorHandler {
	private ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ProductService.class);

	/**
	 * Network path shared by both public entry points. saveItem decides whether a successful
	 * response is written back under the category code.
	 */
	private void loadItem(boolean addToHistory, String categoryCode, boolean saveItem) {
		Call<AllProductItem> request = service.getProductsByCategory(categoryCode);
		bindCallbacks(request, new ApiCallback<AllProductItem>() {
			@Override
			public void onSuccess(AllProductItem data) {
				new AllProductEvent(data, addToHistory, categoryCode).postStickyEvent();

				if (saveItem) {
					PreferenceStore.Companion.saveMiniHome(categoryCode, data);
				}
			}

			@Override
			public void onError(String msg) {
				// A failure posts an AllProductEvent built with true, carrying neither data nor a
				// category code.
				new AllProductEvent(true).postStickyEvent();
			}
		});

	}

	public void loadItemOrRetry(final boolean addToHistory, final String categoryCode, final boolean saveItem) {
		// When addToHistory is true the cache is always skipped, so those loads come straight from
		// the network.
		if (!addToHistory) {
			PreferenceStore.Companion.getCachedItem(categoryCode, new ApiCallback<AllProductItem>() {
				@Override
				public void onSuccess(AllProductItem data) {
					new AllProductEvent(data, addToHistory, categoryCode).postStickyEvent();
				}

				@Override
				public void onError(String msg) {
					loadItem(addToHistory, categoryCode, saveItem);
				}
			});
		} else {
			loadItem(addToHistory, categoryCode, saveItem);
		}
	}

	public void loadAndSave(final String sn) {
		PreferenceStore.Companion.getCachedItem(sn, new ApiCallback<AllProductItem>() {
			@Override
			public void onSuccess(AllProductItem data) {

			}

			@Override
			public void onError(String msg) {
				bindCallbacks(service.getProductsByCategory(sn), new ApiCallback<AllProductItem>() {
					@Override
					public void onSuccess(AllProductItem data) {
						PreferenceStore.Companion.saveMiniHome(sn, data);
					}

					@Override
					public void onError(String msg) {
					}
				});
			}
		});
	}
}
