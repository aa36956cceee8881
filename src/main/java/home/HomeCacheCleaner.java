package home;

import api.error.ApiErrorHandler;
import app.api.ImageCollectService;
import app.event.HomeEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.Home;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Loads the home feed (GET v1/home?isNew=true) and keeps its cache, the preference entry
 * PRF_V1_1_HOME (not while the feed announces maintenance). The result goes out as a HomeEvent: the Home on success, or HomeEvent(true) with
 * no data when the server cannot be read.
 */
public class HomeCacheCleaner extends ApiErrorHandler {
    private static final String HOME_KEY = "PRF_V1_1_HOME";

    private ImageCollectService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(ImageCollectService.class);

    /**
     * forceUpdate asks the server without reading the cache first. silent only fills the cache and
     * posts nothing. sticky posts the event sticky, so a screen that subscribes later still gets it.
     */
    public void load(final boolean forceUpdate, final boolean silent, final boolean sticky) {
        if (forceUpdate) {
            loadFromServer(silent, sticky);
            return;
        }
        PreferenceStore.Companion.fetchHome(new ApiCallback<Home>() {
            @Override
            public void onSuccess(Home data) {
                post(new HomeEvent(data), silent, sticky);
            }

            @Override
            public void onError(String msg) {
                loadFromServer(silent, sticky);
            }
        });
    }

    /**
     * The same call as load.
     */
    public void reload(boolean forceUpdate, boolean silent, boolean sticky) {
        load(forceUpdate, silent, sticky);
    }

    /**
     * Drops the cached home feed, so the next load asks the server.
     */
    public void clearCache() {
        PreferenceStore.Companion.removeKey(HOME_KEY);
    }

    private void loadFromServer(final boolean silent, final boolean sticky) {
        bindCallbacks(service.getHome(), new ApiCallback<Home>() {
            @Override
            public void onSuccess(Home data) {
                post(new HomeEvent(data), silent, sticky);
                // A feed that announces maintenance isn't kept, so the next start asks again.
                if (data != null && (data.systemMaintenance == null || !data.hasSystemMaintenance())) {
                    PreferenceStore.Companion.saveHome(data);
                }
            }

            @Override
            public void onError(String msg) {
                post(new HomeEvent(true), silent, sticky);
            }
        });
    }

    private static void post(HomeEvent event, boolean silent, boolean sticky) {
        if (sticky) {
            event.postStickyEventUnlessSilent(silent);
        } else {
            event.postEventUnlessSilent(silent);
        }
    }
}
