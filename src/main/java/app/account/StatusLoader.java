/*
 * Sends the logout request of an authClient-built AccountService when loadStatus is called,
 * passing the outcome to the caller's callback through the inherited bindCallbacks.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class StatusLoader extends ApiErrorHandler {
    private AccountService api;

    public StatusLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(AccountService.class);
    }

    public void loadStatus(ApiCallback callback) {
        bindCallbacks(api.logout(), callback);
    }
}
