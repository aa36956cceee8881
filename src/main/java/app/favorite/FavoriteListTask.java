/*
 * Fetches the user's favorites through the authenticated API client and handles the reply itself.
 * On success it posts a FavoriteProductEvent with the list, then replaces the ids stored through
 * AppUtils with the ids of items not flagged for arrival notice.
 */
package app.favorite;

import app.api.FavoriteService;

import app.event.FavoriteProductEvent;

import app.network.ApiClientProvider;

import api.error.ApiErrorHandler;

import app.util2.AppUtils;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.FavoriteProductItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class FavoriteListTask extends ApiErrorHandler {
    private FavoriteService favoriteService;

    public FavoriteListTask() {
        favoriteService = (new ApiClientProvider(ZalrirexApplication.getAppContext())).authClient().create(FavoriteService.class);
    }

    public void execute() {
        bindCallbacks(favoriteService.getFavorites(), new ApiCallback<ArrayList<FavoriteProductItem>>() {
            @Override
            public void onSuccess(ArrayList<FavoriteProductItem> favoriteProductItems) {
                // The event is posted before the null check, so subscribers still receive it when
                // the list is null.
                new FavoriteProductEvent(favoriteProductItems).postEvent();

                // A null list leaves the stored favorites as they were.
                if (favoriteProductItems == null) return;

                // Clearing first means the stored set is replaced, not merged.
                AppUtils.clearFavorites();

                ArrayList<Integer> productIds = new ArrayList<Integer>();
                for (FavoriteProductItem item : favoriteProductItems) {
                    if (!item.isArrivalNotify) {
                        productIds.add(item.id);
                    }
                }

                AppUtils.addFavorites(productIds);
            }

            @Override
            public void onError(String s) {

            }
        });
    }
}
