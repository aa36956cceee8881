/*
 * Loads binding information by calling checkBinding on an authClient-built AccountService, handing
 * the result to the caller's callback via the inherited bindCallbacks.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class MemberInfoLoader extends ApiErrorHandler {

    private AccountService api;

    public MemberInfoLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(AccountService.class);
    }

    public void load(ApiCallback callback) {
        bindCallbacks(api.checkBinding(), callback);
    }
}
