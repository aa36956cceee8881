/*
 * Requests logistics messages, from the member service when AppUtils reports a login and otherwise
 * from the guest service by the path "free", and binds the request to the caller's callback
 * through the inherited bindCallbacks.
 */
package app.listing;

import app.api.MessageCenterService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import app.util2.AppUtils;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ItemListLoader extends ApiErrorHandler {

    private MessageCenterService memberApi;
    private MessageCenterService guestApi;

    /**
     * Both services are built once from one provider, so load only picks between them.
     */
    public ItemListLoader() {
        ApiClientProvider provider = new ApiClientProvider(ZalrirexApplication.getAppContext());
        memberApi = provider.authClient().create(MessageCenterService.class);
        guestApi = provider.guestClient().create(MessageCenterService.class);
    }

    public void load(ApiCallback callback) {
        bindCallbacks(AppUtils.isLoggedIn()
                ? memberApi.getLogisticsMessages()
                : guestApi.getLogisticsMessagesByPath("free"), callback);
    }

}
