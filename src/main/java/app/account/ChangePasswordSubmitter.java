/*
 * Sends a change-password request through an AccountService built from the authClient of
 * ApiClientProvider, handing the caller's callback straight to the inherited bindCallbacks with no
 * local handling.
 */
package app.account;

import api.error.ApiErrorHandler;

import app.api.AccountService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.ChangePassword;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ChangePasswordSubmitter extends ApiErrorHandler {
    private AccountService api;

    public ChangePasswordSubmitter() {
        // The service is created once per instance, so one submitter can be reused for several
        // submissions.
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(AccountService.class);
    }

    public void changePassword(ChangePassword changePassword, ApiCallback callback) {
        bindCallbacks(api.changePassword(changePassword), callback);
    }
}
