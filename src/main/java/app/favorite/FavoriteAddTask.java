/*
 * Sends a list of product ids to the favorites service's add call through the authenticated API
 * client, then passes that call and the caller's callback to bindCallbacks, inherited from
 * ApiErrorHandler.
 */
package app.favorite;

import app.api.FavoriteService;

import app.network.ApiClientProvider;

import api.error.ApiErrorHandler;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class FavoriteAddTask extends ApiErrorHandler {
    private FavoriteService favoriteService;

    public FavoriteAddTask() {
        favoriteService = (new ApiClientProvider(ZalrirexApplication.getAppContext())).authClient().create(FavoriteService.class);
    }

    public void execute(ArrayList<Integer> productIds, ApiCallback callback) {
        bindCallbacks(favoriteService.addFavorites(productIds), callback);
    }
}
