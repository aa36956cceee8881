/*
 * Runs the search entry screen. Typing in the toolbar field filters the cached quick-search list
 * into at most ten suggestions. History keywords from AppUtils and hot keywords from
 * StringListEvent appear as tappable chips. Every search path (enter key, chip tap, SubtitleEvent)
 * goes through doSearch, which checks the cached keywords to set an exist flag, then starts
 * SearchAllPresenter and logs analytics. The answer comes back as a sticky SearchEvent. When it
 * has products or categories, the keyword is saved to history, any SearchResultActivity is
 * finished and a fresh one opened. EventBus delivery only reaches this screen between onStart and
 * onStop.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import callback.ApiCallback;

import app.event.SearchEvent;
import app.event.QuickSearchEvent;
import app.event.StringListEvent;
import app.event.SubtitleEvent;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import app.search.SearchAllPresenter;
import app.search.SearchKeywordPresenter;

import app.util2.AnalyticsTracker;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.QuickSearch;
import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.SearchLayout;
import tw.com.zalrirex.shopping.contain_view.custom_view.ToolbarSearchEditTextView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class SearchActivity extends BaseActivity {

    /**
     * Set false just before text is filled in programmatically, so suggestions stay hidden for the
     * watcher call that change causes. onTextChanged sets it back to true after every change.
     */
    private boolean keywordVisible = true;
    /**
     * Replaced only by a non-silent QuickSearchEvent with non-null data; until then it is empty
     * and no suggestions match.
     */
    private ArrayList<QuickSearch> quickSearches = new ArrayList<>();
    private SearchLayout searchLayout;

    /**
     * Matching is a case-insensitive substring test. Matches are sorted by KeywordComparator and
     * at most the first ten names are returned. For keyword "sh" with Shoes (count 5), T-shirt
     * (count 9) and Shirt (count 2), the match positions are 0, 2 and 0. The result is Shoes,
     * Shirt, T-shirt: equal positions are ordered by higher count.
     */
    private ArrayList<String> filterQuickSearches(String keyword) {
        ArrayList<QuickSearch> temp = new ArrayList<>();
        if (quickSearches != null) {
            for (int i = 0; i < quickSearches.size(); i++) {
                if (quickSearches.get(i).name.toLowerCase().contains(keyword.toLowerCase())) {
                    temp.add(quickSearches.get(i));
                }
            }
        }

        ArrayList<String> strings = new ArrayList<>();
        int size = temp.size();
        if (size > 0) {
            Collections.sort(temp, new KeywordComparator(keyword));
            for (int j = 0; j < 10 && j < size; j++) {
                strings.add(temp.get(j).name);
            }
        }
        return strings;
    }

    private void recordSearch(String keyword, boolean exist) {
        // className is passed as the origin. onPreSearchMessageEvent handles only SearchEvents
        // whose start equals className.
        new SearchAllPresenter().searchAll(keyword, exist, className, 0, 0, "");
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is finished 300 ms after the keyboard is asked to hide, rather than at
            // once.
            AppUtils.hideKeyboardFromFocus(SearchActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZalrirexApplication.finishActivity(SearchActivity.this);
                }
            }, 300L);
        }
    };

    /**
     * Only the key-down of ENTER or DPAD_CENTER is consumed. It returns true even when the
     * throttle blocks it or the trimmed text is empty, so those keys never reach the view's
     * default handling. The cast assumes this listener is attached to the ZalrirexEditText of the
     * search view.
     */
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction()==KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (ClickThrottle.allowSlowClick()) {
                        String keyword = ((ZalrirexEditText)v).getText().toString().trim();
                        if (keyword.length() > 0) {
                            doSearch(keyword);
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                ZalrirexApplication.finishActivity(SearchActivity.this);
            }
        }
    };

    private View.OnClickListener searchEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.showKeyboardDelayed(getSearchView().searchEditText);
        }
    };

    /**
     * Each history chip fills the field with its own text and searches it. Unlike
     * onQuickSearchClickMessageEvent, it does not save history here; history is saved only when a
     * result with content arrives.
     */
    private void showKeywords(ArrayList<String> strings) {
        searchLayout.setHistoryKeywords(strings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    keywordVisible = false;

                    ToolbarSearchEditTextView searchView = getSearchView();
                    ZalrirexTextView view = (ZalrirexTextView)v;
                    searchView.setSearchText(view.getText().toString());

                    doSearch(view.getText().toString());
                }
            }
        });
    }

    /**
     * exist is true when the keyword equals any cached keyword ignoring case. If the cache read
     * fails, the search still runs with exist false, so a failure never blocks a search.
     */
    private void doSearch(final String keyword) {
        PreferenceStore.Companion.getCachedKeywords(new ApiCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> response) {
                boolean exist = false;
                for (int i = 0; i < response.size(); i++) {
                    if (keyword.equalsIgnoreCase(response.get(i))) {
                        exist = true;
                        break;
                    }
                }
                recordSearch(keyword, exist);
                AnalyticsTracker.logSearch(SearchActivity.this, keyword, exist);
            }

            @Override
            public void onFailure(String message) {
                recordSearch(keyword, false);
                AnalyticsTracker.logSearch(SearchActivity.this, keyword, false);
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the trimmed text from the search view instead of charSequence, so
            // whitespace-only input counts as empty.
            String keyword = getSearchView().getSearchText().trim();
            if (!keyword.isEmpty()) {
                getSearchView().setClearImageVisibility(true);
                ArrayList<String> strings = filterQuickSearches(keyword);
                searchLayout.setKeyWordData(strings);
                // Suggestions are shown only when something matched and the change was typed, not
                // filled in by a chip or quick-search tap.
                boolean visible = (strings.size() > 0) && keywordVisible;
                searchLayout.setKeyWordVisibility(visible);
            } else {
                getSearchView().setClearImageVisibility(false);
                searchLayout.setKeyWordVisibility(false);
            }
            keywordVisible = true;
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    private void showHotKeywords(ArrayList<String> strings) {
        searchLayout.setHotKeywords(strings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.allowSlowClick()) {
                    keywordVisible = false;

                    ToolbarSearchEditTextView searchView = getSearchView();
                    ZalrirexTextView view = (ZalrirexTextView)v;
                    searchView.setSearchText(view.getText().toString());

                    doSearch(view.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (toolbar != null) {
            toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        }

        // set toolbar back event
        getLeftLayout().setVisibility(View.VISIBLE);
        setLeftClickListener(backClickListener);

        getSearchView().setVisibility(View.VISIBLE);
        getSearchView().showSearchText();

        // Places the search view to the right of the left layout, spanning to the parent's end and
        // centred vertically in the parent.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToEnd = getLeftLayout().getId();
        getSearchView().setLayoutParams(params);

        getSearchView().setSearchEditOnKeyListener(searchKeyListener);
        getSearchView().setSearchOnClickListener(searchClickListener);
        getSearchView().setSearchEditOnClickListener(searchEditClickListener);
        getSearchView().setTextChangedListener(searchTextWatcher);

        searchLayout = findViewById(R.id.search_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        searchLayout.setLayoutParams(layoutParams);

        new SearchKeywordPresenter().loadQuickSearch();
    }

    /**
     * Silent events are ignored, leaving the current hot-keyword chips as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotKeywordMessageEvent(StringListEvent event) {
        if (!event.silent) {
            showHotKeywords(event.data);
        }
    }

    /**
     * Being sticky, a SearchEvent posted while the screen was stopped is delivered when onStart
     * registers. A SearchEvent from another screen returns early and is left in the sticky store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPreSearchMessageEvent(SearchEvent event) {
        // whether from myself activity
        if (!event.start.equals(className)) {
            return;
        }
        if (!event.silent) {
            SearchAll product = event.data;
            // A result with neither products nor categories keeps the user here and hides the
            // history. Any other result leaves this screen for the result page.
            if (product.products.size() == 0 && product.categories.size() == 0) {
                searchLayout.setNotFoundVisible(false);
                searchLayout.setHistoryVisible(false);
            } else {
                searchLayout.setNotFoundVisible(true);

                AppUtils.saveSearchHistory(event.keyword);

                // finish search result myself
                ZalrirexApplication.finishActivitiesOf(SearchResultActivity.class);

                // go to search result activity
                new Navigator().openSearchResultAll(this, event.keyword, product, event.enabled, event.end);
            }
            searchLayout.setKeyWordVisibility(false);
        }
        // Clearing the sticky copy stops the same result from being handled again at the next
        // onStart.
        SearchEvent eventSticky = EventBus.getDefault().getStickyEvent(SearchEvent.class);
        if (eventSticky != null) {
            EventBus.getDefault().removeStickyEvent(eventSticky);
        }
    }

    /**
     * A quick-search pick is saved to history before searching, whatever the result turns out to
     * be.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickSearchClickMessageEvent(SubtitleEvent event) {
        keywordVisible = false;

        getSearchView().setSearchText(event.data);

        AppUtils.saveSearchHistory(event.data);

        doSearch(event.data);
    }

    /**
     * A null payload keeps the previous list. The sticky copy is removed whether or not it was
     * silent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQuickSearchMessageEvent(QuickSearchEvent event) {
        if (!event.silent) {
            if (event.data != null) {
                quickSearches = event.data;
            }
        }
        QuickSearchEvent eventSticky = EventBus.getDefault().getStickyEvent(QuickSearchEvent.class);
        if (eventSticky != null) {
            EventBus.getDefault().removeStickyEvent(eventSticky);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getSearchView().setEditFocus(SearchActivity.this, true);
        getSearchView().searchEditText.setSelection(getSearchView().searchEditText.getText().length());

        // History is rebuilt on every resume, so keywords saved by the last search show up on
        // return.
        ArrayList<String> strings = AppUtils.getSearchHistory();
        showKeywords(strings);
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // Hot keywords are requested on every start, after registering so the reply event can be
        // received.
        new SearchKeywordPresenter().loadKeywords();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Orders matches by where the keyword first appears, earliest first. Ties go to the higher
     * count, then to case-sensitive name order. The keyword is lower-cased once here, and the
     * names are lower-cased per comparison.
     */
    private class KeywordComparator implements Comparator<QuickSearch> {
        private String keyword;

        private KeywordComparator(String keyword) {
            this.keyword = keyword.toLowerCase();
        }

        @Override
        public int compare(QuickSearch item1, QuickSearch item2) {
            int index1 = item1.name.toLowerCase().indexOf(keyword);
            int index2 = item2.name.toLowerCase().indexOf(keyword);
            if (index1 < index2) {
                return -1;
            } else if (index1 > index2) {
                return 1;
            } else {
                if (item1.count > item2.count) {
                    return -1;
                } else if (item1.count < item2.count) {
                    return 1;
                } else {
                    return item1.name.compareTo(item2.name);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }

}
