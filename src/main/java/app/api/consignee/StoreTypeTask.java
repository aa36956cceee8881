/*
 * Keeps store-type data from the unauthenticated API available locally. refreshStoreTypes fetches
 * when forced, or when reading the cached city list from PreferenceStore reports an error.
 * fetchStoreTypesAndCache then hands the store types to AppUtils.buildStoreTypeCityInfos on a new
 * thread. getStoreTypes queries the server directly for a caller and builds nothing.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import callback.ProductCallback;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo;
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class StoreTypeTask extends ApiErrorHandler {

    /**
     * With the guest client, requests carry the platform, language and PID headers but no access
     * token.
     */
    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).guestClient()
            .create(ConsigneeService.class);

    private void fetchStoreTypesAndCache() {
        bindCallbacks(api.getStoreTypes(), new ProductCallback<ArrayList<StoreTypeInfo>>() {
            @Override
            public void onResult(final ArrayList<StoreTypeInfo> storeTypes) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.buildStoreTypeCityInfos(storeTypes);
                    }
                }).start();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    public void refreshStoreTypes(boolean forceRefresh) {
        if (forceRefresh) {
            fetchStoreTypesAndCache();
            return;
        }

        // Only onError triggers a fetch, and a successful read, even of an empty list, leaves the
        // cached data as it is.
        PreferenceStore.Companion.getStoreCityList(new ApiCallback<ArrayList<StoreTypeCityInfo>>() {
            @Override
            public void onError(String message) {
                fetchStoreTypesAndCache();
            }

            @Override
            public void onSuccess(ArrayList<StoreTypeCityInfo> value) {

            }
        });
    }

    public void getStoreTypes(ApiCallback callback) {
        bindCallbacks(api.getStoreTypes(), callback);
    }
}
