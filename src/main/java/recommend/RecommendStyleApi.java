/*
 * Creates the recommend service on the guest client once per instance; load() sends the request
 * through bindCallbacks and turns each outcome into a posted RecommendStyleEvent, so the result
 * reaches the event's listeners rather than the caller.
 */
package recommend;

import android.content.Context;

import api.error.ApiErrorHandler;

import app.api.RecommendService;
import app.event.RecommendStyleEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.RecommendStyle;

/**
 * Reads the recommended styles and posts them as a RecommendStyleEvent; a failure posts the silent
 * event.
 */
public class RecommendStyleApi extends ApiErrorHandler {
    private final RecommendService service;

    public RecommendStyleApi(Context context) {
        service = new ApiClientProvider(context).guestClient().create(RecommendService.class);
    }

    public void load() {
        bindCallbacks(service.getRecommend(), new ApiCallback<RecommendStyle>() {
            @Override
            public void onSuccess(RecommendStyle data) {
                // A missing body still uses the two-argument event, with the flag true.
                new RecommendStyleEvent(data, data == null).postEvent();
            }

            @Override
            public void onError(String message) {
                new RecommendStyleEvent(true).postEvent();
            }
        });
    }
}
