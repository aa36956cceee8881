/*
 * Loads one product list, keyed by main, sub and item category, and posts it as a sticky
 * ProductListEvent. The event echoes the keys, page and LoadState back to subscribers. load reads
 * PreferenceStore first unless the state is RELOAD. A cache error, or a RELOAD, goes to loadList,
 * which requests the list, posts it and caches it under the same three keys.
 */
package app.loader;

import api.error.ApiErrorHandler;
import app.api.ProductService;
import event.ProductListEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.ProductListV2;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoadState;


public class ProductListLoader extends ApiErrorHandler {
	private ProductService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ProductService.class);

	/**
	 * page and loadState are not part of the request; they are only copied into the posted event.
	 */
	private void loadList(final String mainCategory, final String subCategory, final String itemCategory,
						  final int page, final LoadState loadState) {
		bindCallbacks(service.getProducts(mainCategory, subCategory, itemCategory), new ApiCallback<ProductListV2>() {
			@Override
			public void onSuccess(ProductListV2 data) {
				new ProductListEvent(data, mainCategory, subCategory, itemCategory, page, loadState).postStickyEvent();
				PreferenceStore.Companion.saveProductList(mainCategory, subCategory, itemCategory, data);
			}

			@Override
			public void onError(String msg) {
				// On failure the event carries true in place of data, still with the keys, page
				// and state.
				new ProductListEvent(true, mainCategory, subCategory, itemCategory, page, loadState).postStickyEvent();
			}
		});

	}

	public void load(final String mainCategory, final String subCategory, final String itemCategory,
					 final int page, final LoadState loadState) {
		if (loadState != LoadState.RELOAD) {
			PreferenceStore.Companion.getCachedProductList(mainCategory, subCategory,
					itemCategory, new ApiCallback<ProductListV2>() {
						@Override
						public void onSuccess(ProductListV2 data) {
							new ProductListEvent(data, mainCategory, subCategory, itemCategory, page, loadState).postStickyEvent();
						}

						@Override
						public void onError(String msg) {
							loadList(mainCategory, subCategory, itemCategory, page, loadState);
						}
					});
		} else {
			loadList(mainCategory, subCategory, itemCategory, page, loadState);
		}
	}

	public void loadForCategory(CategoryModel model, LoadState loadState) {
		// Always starts at page 0.
		load(model.mainCategory, model.subCategory, model.itemCategory, 0, loadState);
	}

}
