/*
 * Loads hot keywords and quick-search entries, each from the local cache first with the search API
 * as fallback, and saves what the API returns. Keywords are reported through StringListEvent
 * posts, quick searches through sticky QuickSearchEvent posts.
 */
package app.search;

import api.SearchApi;
import callback.ApiCallback;
import api.error.ApiErrorHandler;
import app.event.QuickSearchEvent;
import app.event.StringListEvent;
import app.network.ApiClientProvider;
import app.util2.PreferenceStore;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.QuickSearch;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class SearchKeywordPresenter extends ApiErrorHandler {
    private SearchApi api;

    public SearchKeywordPresenter() {
        this.api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(SearchApi.class);
    }

    public void loadKeywords() {
        PreferenceStore.Companion.getCachedKeywords(new ApiCallback<ArrayList<String>>() {

            @Override
            public void onFailure(String message) {
                SearchKeywordPresenter.this.bindCallbacks(SearchKeywordPresenter.this.api.getKeywords(), new ApiCallback<ArrayList<String>>() {

                    @Override
                    public void onFailure(String message) {
                        // The boolean constructor builds the failure event, which is posted like a
                        // normal result.
                        new StringListEvent(true).postEvent();
                    }

                    @Override
                    public void onSuccess(ArrayList<String> keywords) {
                        // The network list is posted before it is saved, the same way a cache hit
                        // is posted.
                        new StringListEvent(keywords).postEvent();
                        PreferenceStore.Companion.saveHotKeywords(keywords);
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<String> keywords) {
                new StringListEvent(keywords).postEvent();
            }
        });
    }

    public void loadQuickSearch() {
        PreferenceStore.Companion.getCachedQuickSearches(new ApiCallback<ArrayList<QuickSearch>>() {

            @Override
            public void onFailure(String message) {
                SearchKeywordPresenter.this.bindCallbacks(SearchKeywordPresenter.this.api.getQuickSearches(), new ApiCallback<ArrayList<QuickSearch>>() {

                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onSuccess(ArrayList<QuickSearch> quickSearches) {
                        // Posted sticky, unlike the keyword event, and then stored through
                        // saveQuickSearch.
                        new QuickSearchEvent(quickSearches).postStickyEvent();
                        PreferenceStore.Companion.saveQuickSearch(quickSearches);
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<QuickSearch> quickSearches) {
                new QuickSearchEvent(quickSearches).postStickyEvent();
            }
        });
    }
}
