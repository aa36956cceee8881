/*
 * Loads the address list from the server without authentication and keeps a copy in
 * PreferenceStore. refreshAddresses decides whether to fetch: a forced call always does, and any
 * other call fetches only when the cached list is null or empty. fetchAddressesAndCache then
 * writes the result to the store on a new thread. getAddresses goes straight to the server and
 * caches nothing.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import callback.ProductCallback;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class AddressListTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).guestClient()
            .create(ConsigneeService.class);

    private void fetchAddressesAndCache() {
        bindCallbacks(api.getAddresses(), new ProductCallback<ArrayList<Address>>() {
            @Override
            public void onResult(final ArrayList<Address> addresses) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.Companion.saveAddresses(addresses);
                    }
                }).start();
            }

            // Failures are dropped, so the cache keeps its old content and nothing is reported to
            // anyone.
            @Override
            public void onError(String message) {

            }
        });
    }

    public void getAddresses(ApiCallback callback) {
        bindCallbacks(api.getAddresses(), callback);
    }

    public void refreshAddresses(boolean forceRefresh) {
        if (forceRefresh) {
            fetchAddressesAndCache();
            return;
        }

        PreferenceStore.Companion.fetchAddresses(false, new ApiCallback<ArrayList<Address>>() {
            @Override
            public void onSuccess(ArrayList<Address> value) {
                // A null or empty cache counts as missing and triggers a fetch, while a cached
                // list of any size is kept as it is.
                if (value == null || value.size() == 0) {
                    fetchAddressesAndCache();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
