/*
 * Runs a keyword search across all products, checking the local cache for the keyword first and
 * calling the search API only when that lookup fails. Either path ends in a sticky SearchEvent; a
 * network failure posts it marked silent, and a network success is saved under the keyword.
 */
package app.search;

import api.SearchApi;
import callback.ApiCallback;
import api.error.ApiErrorHandler;
import app.event.SearchEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;

import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class SearchAllPresenter extends ApiErrorHandler {
    private SearchApi api;

    public SearchAllPresenter() {
        this.api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(SearchApi.class);
    }

    public void searchAll(String keyword, boolean flag, String label, int start, int count, String filter) {
        final SearchEvent searchEvent = new SearchEvent(keyword, flag, label, filter);
        // The cache lookup uses the keyword alone, so a hit is returned whatever flag, start,
        // count or filter were passed.
        PreferenceStore.Companion.getCachedSearchAll(keyword, new ApiCallback<SearchAll>() {

            @Override
            public void onSuccess(SearchAll searchAll) {
                searchEvent.data = searchAll;
                searchEvent.postStickyEvent();
            }

            @Override
            public void onFailure(String message) {
                SearchAllPresenter.this.bindCallbacks(SearchAllPresenter.this.api.searchAll(keyword, flag, start, count, filter), new ApiCallback<SearchAll>() {

                    @Override
                    public void onFailure(String error) {
                        searchEvent.silent = true;
                        searchEvent.postStickyEvent();
                    }

                    @Override
                    public void onSuccess(SearchAll searchAll) {
                        searchEvent.data = searchAll;
                        searchEvent.postStickyEvent();
                        // Saved under the keyword alone, after the event has been posted.
                        PreferenceStore.Companion.saveSearchAll(keyword, searchAll);
                    }
                });
            }
        });
    }
}
