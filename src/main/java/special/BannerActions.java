package special;

import api.error.ApiErrorHandler;

import app.api.SpecialItemService;
import app.event.SpecialItemEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.SpecialItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoadState;

/**
 * Loads a special (campaign) page by its code and posts it as a sticky SpecialItemEvent in the given
 * mode, which the special page reads once it registers. Opening the page takes the cached copy while
 * it is fresh; a reload always asks the server. A failure posts the silent form with the code, so
 * the page can offer a retry.
 */
public class BannerActions extends ApiErrorHandler {
    private SpecialItemService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(SpecialItemService.class);

    public void load(final String code, final LoadState mode) {
        if (mode == LoadState.RELOAD) {
            loadFromServer(code, mode);
            return;
        }
        PreferenceStore.Companion.getSpecialListData(new ApiCallback<SpecialItem>() {
            @Override
            public void onSuccess(SpecialItem data) {
                new SpecialItemEvent(data, mode).postStickyEvent();
            }

            @Override
            public void onError(String msg) {
                loadFromServer(code, mode);
            }
        }, code);
    }

    private void loadFromServer(final String code, final LoadState mode) {
        bindCallbacks(service.getSpecialItem(code), new ApiCallback<SpecialItem>() {
            @Override
            public void onSuccess(SpecialItem data) {
                if (data == null) {
                    new SpecialItemEvent(true, code, mode).postStickyEvent();
                    return;
                }
                new SpecialItemEvent(data, mode).postStickyEvent();
                PreferenceStore.Companion.saveSpecialList(code, data);
            }

            @Override
            public void onError(String msg) {
                new SpecialItemEvent(true, code, mode).postStickyEvent();
            }
        });
    }
}
