/*
 * Loads one category's product search results and publishes them as sticky events. search serves
 * page 0 from the local category cache when it can and otherwise falls back to fetchPage, which
 * calls the search API; later pages always go to the API. fetchFiltered always calls the API and
 * reports through a SearchReloadEvent instead. Successful first-page and filtered responses are
 * written back to the cache under the category and group.
 */
package app.search;

import api.SearchApi;
import callback.ApiCallback;
import api.error.ApiErrorHandler;
import app.event.SearchCategoryEvent;
import app.event.SearchReloadEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;

import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class ProductListPresenter extends ApiErrorHandler {
    private SearchApi api;

    public ProductListPresenter() {
        // Each presenter builds its own API interface from the client returned by guestClient().
        this.api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(SearchApi.class);
    }

    private void fetchPage(String group, String category, int position, int page, boolean flag, int start, int count, String filter) {
        // The event is built before the call so both callbacks fill and post the same object; on
        // failure it is marked silent and still posted.
        final SearchCategoryEvent searchCategoryEvent = new SearchCategoryEvent(category, position, page);
        bindCallbacks(this.api.searchCategory(group, category, flag, start, count, filter), new ApiCallback<SearchAll>() {

            @Override
            public void onFailure(String message) {
                searchCategoryEvent.silent = true;
                searchCategoryEvent.postStickyEvent();
            }

            @Override
            public void onSuccess(SearchAll searchAll) {
                searchCategoryEvent.data = searchAll;
                searchCategoryEvent.postStickyEvent();
                // only the first page is cached
                if (page == 0) {
                    PreferenceStore.Companion.saveSearchCategoryAll(category, group, searchAll);
                }
            }
        });
    }

    public void search(String group, String category, int position, int page, boolean flag, int start, int count, String filter) {
        final SearchCategoryEvent searchCategoryEvent = new SearchCategoryEvent(category, position, page);
        // Only page 0 consults the cache, so page 2 goes straight to the network. The event built
        // here is posted only on a cache hit; a miss hands off to fetchPage, which builds its own.
        if (page == 0) {
            PreferenceStore.Companion.getCachedCategorySearch(category, group, new ApiCallback<SearchAll>() {

                @Override
                public void onSuccess(SearchAll searchAll) {
                    searchCategoryEvent.data = searchAll;
                    searchCategoryEvent.postStickyEvent();
                }

                @Override
                public void onFailure(String message) {
                    ProductListPresenter.this.fetchPage(group, category, position, page, flag, start, count, filter);
                }
            });
        } else {
            fetchPage(group, category, position, page, flag, start, count, filter);
        }
    }

    public void fetchFiltered(String group, String category, int position, boolean flag, int start, int count, String filter) {
        final SearchReloadEvent searchReloadEvent = new SearchReloadEvent(group, flag, category, position, start, count, filter);
        bindCallbacks(this.api.searchCategory(group, category, flag, start, count, filter), new ApiCallback<SearchAll>() {

            @Override
            public void onFailure(String message) {
                searchReloadEvent.silent = true;
                searchReloadEvent.postStickyEvent();
            }

            @Override
            public void onSuccess(SearchAll searchAll) {
                searchReloadEvent.data = searchAll;
                searchReloadEvent.postStickyEvent();
                // Saved whatever the filter or range, under the same category and group key that
                // search reads for page 0.
                PreferenceStore.Companion.saveSearchCategoryAll(category, group, searchAll);
            }
        });
    }
}
