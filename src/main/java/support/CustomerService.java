/*
 * Fetches the member's customer-service information with the auth client and posts it as a sticky
 * CustomerServiceEvent. Because the event is sticky, a page that registers later still receives
 * it. A failed request posts nothing, so the page gets no event for that attempt.
 */
package support;

import api.error.ApiErrorHandler;
import app.api.MemberInfoService;
import app.event.CustomerServiceEvent;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.MemberCustomerServiceInfoItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Loads the member's customer-service information (GET v1/users/customerservice) for the customer
 * service page, which reads it from a sticky CustomerServiceEvent.
 */
public class CustomerService extends ApiErrorHandler {
    private MemberInfoService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(MemberInfoService.class);

    public void open() {
        bindCallbacks(service.getCustomerService(), new ApiCallback<MemberCustomerServiceInfoItem>() {
            @Override
            public void onSuccess(MemberCustomerServiceInfoItem data) {
                new CustomerServiceEvent(data).postStickyEvent();
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
