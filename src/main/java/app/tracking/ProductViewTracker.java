package app.tracking;

import api.error.ApiErrorHandler;
import app.api.ImageCollectService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Reports the partner id (pid) a link brought the visitor with: the id is posted as the whole body
 * of POST v1/collect/ad. The result is not needed, so failures are ignored.
 */
public class ProductViewTracker extends ApiErrorHandler {
    private ImageCollectService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ImageCollectService.class);

    public void track(String pid) {
        bindCallbacks(service.uploadAd(pid), new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
