/*
 * Requests the member's consignees from the authenticated API. getMemberConsignees asks for every
 * scope, broadcasts the result as a MemberConsigneesEvent and shows a toast on failure.
 * getConsigneesByType asks for one scope and leaves all handling to the caller's callback.
 */
package app.api.consignee;

import api.error.ApiErrorHandler;

import app.api.ConsigneeService;
import callback.ApiCallback;
import app.event.MemberConsigneesEvent;
import app.network.ApiClientProvider;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;

public class ConsigneeListTask extends ApiErrorHandler {

    private ConsigneeService api = new ApiClientProvider(
            ZalrirexApplication.getAppContext()).authClient()
            .create(ConsigneeService.class);

    public void getMemberConsignees() {
        bindCallbacks(api.getConsignees(ConsigneeScope.ALL.getValue()),
                new ApiCallback<MemberConsignees>() {
                    @Override
                    public void onError(String message) {
                        ToastHelper.showError(message);
                    }

                    @Override
                    public void onSuccess(MemberConsignees value) {
                        // The result reaches only listeners of MemberConsigneesEvent, because this
                        // method returns nothing to its caller.
                        new MemberConsigneesEvent(value).postEvent();
                    }
                });
    }

    public void getConsigneesByType(ConsigneeScope consigneeScope,
                                    ApiCallback callback) {
        bindCallbacks(api.getConsignees(consigneeScope.getValue()), callback);
    }
}
