/*
 * Fetches the message-center index list, from the member service when logged in or otherwise from
 * the guest service by the path "free", and turns the outcome into a MessageCenterEvent that
 * carries the caller's LoadState and code. Success posts the list, and failure posts a silent
 * event with a null list.
 */
package app.listing;

import app.api.MessageCenterService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import app.event.MessageCenterEvent;
import app.util2.AppUtils;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoadState;

import java.util.ArrayList;

public class MessageCenterLoader extends ApiErrorHandler {

    private MessageCenterService memberApi;
    private MessageCenterService guestApi;

    public MessageCenterLoader() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        memberApi = provider.authClient().create(MessageCenterService.class);
        guestApi = provider.guestClient().create(MessageCenterService.class);
    }

    /**
     * The state and code play no part in the request; they are only passed through into whichever
     * event gets posted.
     */
    public void loadMessages(LoadState state, String code) {
        bindCallbacks(AppUtils.isLoggedIn()
                ? memberApi.getIndexMessages()
                : guestApi.getIndexMessagesByPath("free"),
                new ApiCallback<ArrayList<MessageCenterIndexItemDto>>() {
            @Override
            public void onSuccess(ArrayList<MessageCenterIndexItemDto> response) {
                try {
                    // Exceptions thrown while building or posting the event are swallowed, and
                    // nothing else is posted in their place.
                    new MessageCenterEvent(response, state, code).postEvent();
                } catch (Exception ignored) {
                }
            }

            // A failed request posts a silent MessageCenterEvent without a list.
            @Override
            public void onError(String message) {
                MessageCenterEvent event = new MessageCenterEvent(null, state, code);
                event.silent = true;
                event.postEvent();
            }
        });
    }

}
