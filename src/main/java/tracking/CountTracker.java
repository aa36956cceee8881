package tracking;

import api.error.ApiErrorHandler;
import app.api.ImageCollectService;
import app.network.ApiClientProvider;
import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Reports a tap on a counted picture (banner, waterfall picture, magazine label...). Each item the
 * server sends carries a countId; a tap on it is one count, posted as the whole body of
 * POST v1/collect/img. The result is not needed, so failures are ignored.
 */
public class CountTracker extends ApiErrorHandler {

    public void track(String countId) {
        if (countId == null || countId.isEmpty()) {
            return;
        }
        ImageCollectService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ImageCollectService.class);
        bindCallbacks(service.uploadImage(countId), new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
