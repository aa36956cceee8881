package app.api;

import api.error.ApiErrorHandler;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Resolves a short link: the link's first path segment goes to GET v1/util/shorturl, and the
 * callback gets the full URL it stands for.
 */
public class CategoryLoader extends ApiErrorHandler {
    private ShortUrlService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ShortUrlService.class);

    public void load(String keyword, ApiCallback<String> callback) {
        bindCallbacks(service.getShortUrl(keyword), callback);
    }
}
