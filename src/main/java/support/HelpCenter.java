/*
 * Fetches the help centre's questions as pairs of a category key and its question list, and posts
 * them as a sticky CsqaTemplateEvent. Because the event is sticky, a page that registers after the
 * reply still receives it. A failed request posts nothing.
 */
package support;

import java.util.ArrayList;

import api.error.ApiErrorHandler;
import app.api.MemberInfoService;
import app.event.CsqaTemplateEvent;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Loads the help centre's questions by category (GET v1/users/helps) for the help centre page,
 * which reads them from a sticky CsqaTemplateEvent.
 */
public class HelpCenter extends ApiErrorHandler {
    /**
     * Uses the guest client, where CustomerService uses the auth client.
     */
    private MemberInfoService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(MemberInfoService.class);

    public void open() {
        bindCallbacks(service.getHelps(), new ApiCallback<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>() {
            @Override
            public void onSuccess(ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>> data) {
                new CsqaTemplateEvent(data).postStickyEvent();
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
