/*
 * Fetches a focus grid by id through the guest-client MagazineService and delivers it as a sticky
 * FocusGridEvent. Outside test mode the grid cached in PreferenceStore is tried first, and the
 * network is used only when loading it fails. In test mode the network is always used.
 */
package app.presenter;

import api.error.ApiErrorHandler;

import app.api.MagazineService;
import app.event.FocusGridEvent;
import app.network.ApiClientProvider;

import app.util2.PreferenceStore;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.FocusGrid;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class GridPresenter extends ApiErrorHandler {

    MagazineService api;

    public GridPresenter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(MagazineService.class);
    }

    /**
     * Same as showGridWithOptions with filterId 0.
     */
    public void showGrid(final boolean isTest, final String gridId) {
        showGridWithOptions(isTest, gridId, 0);
    }

    public void showGridWithOptions(final boolean isTest, final String gridId, int filterId) {
        if (!isTest) {
            PreferenceStore.Companion.loadCachedFocusGrid(gridId, new ApiCallback<FocusGrid>() {
                @Override
                public void onSuccess(FocusGrid grid) {
                    new FocusGridEvent(grid, filterId, isTest).postStickyEvent();
                }

                @Override
                public void onFailure(String error) {
                    fetchGrid(isTest, gridId, filterId);
                }
            });
        } else {
            fetchGrid(isTest, gridId, filterId);
        }
    }

    /**
     * A fetched grid is posted and then saved to the cache under gridId, which the non-test path
     * reads on later calls. A failure posts the error form of the event and saves nothing.
     */
    private void fetchGrid(final boolean isTest, final String gridId, final int filterId) {
        bindCallbacks(api.getFocusGrid(gridId), new ApiCallback<FocusGrid>() {
            @Override
            public void onSuccess(FocusGrid grid) {
                new FocusGridEvent(grid, filterId, isTest).postStickyEvent();
                PreferenceStore.Companion.saveFocusGrid(gridId, grid);
            }

            @Override
            public void onFailure(String error) {
                new FocusGridEvent(true).postStickyEvent();
            }
        });
    }
}
