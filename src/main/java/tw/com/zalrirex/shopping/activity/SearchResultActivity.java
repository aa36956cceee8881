/*
 * Shows search results. The first result comes either from the static DisplayConfig.searchAll,
 * read and cleared in onCreate, or from a sticky SearchEvent addressed to className. Further pages
 * arrive as SearchCategoryEvent and SearchReloadEvent, where a silent event marks the load at that
 * position as failed. The toolbar search view acts as a tap target: it returns to SearchActivity
 * when that is the previous activity, or opens a new search page otherwise. Its function icon
 * toggles the stored by-model layout. A floating home/cart button is added once results show, and
 * its cart count is refreshed on resume.
 */
package tw.com.zalrirex.shopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import config.DisplayConfig;

import app.event.SearchCategoryEvent;
import app.event.SearchEvent;
import app.event.SearchReloadEvent;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import app.util2.AppUtils;
import app.util2.CartUtils;

import app.order.view.FloatingCartButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.SearchResultLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

public class SearchResultActivity extends BaseActivity {

    private boolean showProductModel = false;
    private SearchResultLayout resultLayout;
    private FloatingCartButton floatingButton;

    /**
     * Requires initSearchBar to have set resultLayout first. Each call builds a new button, adds
     * it to resultLayout and replaces floatingButton. The button is 100x38 dp, pinned to the
     * parent bottom with a 10 dp start margin and 32 dp bottom margin.
     */
    private void addFloatingButton() {
        if (resultLayout != null) {
            floatingButton = new FloatingCartButton();
            View view = floatingButton.createView(this);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AppUtils.dpToPx(100f),
                    AppUtils.dpToPx(38f));
            param.setMargins(AppUtils.dpToPx(10f), 0, 0, AppUtils.dpToPx(32f));
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(param);

            floatingButton.setHomeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.allowSlowClick()) {
                        // currentPage is set to HOME before this screen finishes and the home page
                        // opens.
                        DisplayConfig.currentPage = PageType.HOME.getValue();
                        ZalrirexApplication.finishActivity(SearchResultActivity.this);

                        new Navigator().openPage(SearchResultActivity.this, PageType.HOME);
                    }
                }
            });
            floatingButton.setCartClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.allowSlowClick()) {
                        new Navigator().openPage(SearchResultActivity.this, PageType.SHOPPING_CART);
                    }
                }
            });
            resultLayout.addView(view);
            refreshFloatingButton();
        }
    }

    private void initSearchBar(boolean success) {
        getSearchView().setVisibility(View.VISIBLE);
        getSearchView().setSearchZalrirexTextviewVisibility(View.GONE);
        getSearchView().setEditFocus(SearchResultActivity.this, false);
        getSearchView().showFunctionIcon();

        if (intentModel != null && intentModel.textF != null) {
            // The keyword from textF is shown only when onCreate found products in
            // DisplayConfig.searchAll; otherwise the field is left blank.
            getSearchView().setSearchText(success ? intentModel.textF : "");
        }
        getSearchView().showMaskLayout();
        getSearchView().setClearImageVisibility(false);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToEnd = getLeftLayout().getId();
        getSearchView().setLayoutParams(params);

        // If the previous activity is SearchActivity, finishing returns to it with its state
        // intact. Otherwise a new search page is opened. The edit-text click below uses the same
        // rule.
        getSearchView().setSearchMaskRelativeLayoutOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity previous = ZalrirexApplication.getPreviousActivity();
                Class<?> cls = null;
                if (previous != null) {
                    cls = previous.getClass();
                }
                if (cls != null && cls == SearchActivity.class) {
                    ZalrirexApplication.finishActivity(SearchResultActivity.this);
                } else {
                    new Navigator().openPage(SearchResultActivity.this, PageType.SEARCH);
                }
            }
        });

        getSearchView().setFunctionOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultLayout != null) {
                    if (ClickThrottle.allowSlowClick()) {
                        // Inverts the stored by-model setting, saves it, then updates the icon and
                        // the result layout to the new value.
                        boolean byModel = !AppUtils.isFunctionByModel();
                        AppUtils.setFunctionByModel(byModel);
                        getSearchView().setFunctionImage(byModel);
                        resultLayout.setProductByModel(byModel);
                    }
                }
            }
        });

        getSearchView().setOnClickListener(null);
        getSearchView().searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity previous = ZalrirexApplication.getPreviousActivity();
                Class<?> cls = null;
                if (previous != null) {
                    cls = previous.getClass();
                }
                if (cls != null && cls == SearchActivity.class) {
                    ZalrirexApplication.finishActivity(SearchResultActivity.this);
                } else {
                    new Navigator().openPage(SearchResultActivity.this, PageType.SEARCH);
                }
            }
        });

        // resultLayout is first assigned here, so addFloatingButton, onDestroy and every event
        // handler depend on initSearchBar having run.
        resultLayout = findViewById(R.id.search_result_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        resultLayout.setLayoutParams(layoutParams);
    }

    private void refreshFloatingButton() {
        if (floatingButton != null) {
            floatingButton.setCartCount(CartUtils.getCartCount());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        getLeftLayout().setVisibility(View.VISIBLE);

        // success requires an intentModel plus a static result with a non-empty product list. A
        // result with only categories does not count.
        boolean success = false;
        if (intentModel != null && DisplayConfig.searchAll != null &&
                DisplayConfig.searchAll.products != null && !DisplayConfig.searchAll.products.isEmpty()) {
            success = true;
        }
        initSearchBar(success);

        showProductModel = intentModel != null && intentModel.flagZ;
        if (intentModel != null && success) {
            resultLayout.showSearchResult(DisplayConfig.searchAll, intentModel.textF, showProductModel,
                    intentModel.countA, intentModel.countB, intentModel.textE, intentModel.text);
            addFloatingButton();
            // The static result is cleared after use, so a later result screen cannot show it
            // again.
            DisplayConfig.searchAll = null;
        }
        AppUtils.showFirstTimeDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resultLayout is never null here, because onCreate always runs initSearchBar.
        resultLayout.releaseViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFloatingButton();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchByCategoryMessageEvent(SearchCategoryEvent event) {
        if (!event.silent) {
            // Only page 0 results are appended. A silent event marks that page's load as failed.
            if (event.page == 0) {
                resultLayout.addSearchResult(event.data, event.keyword, event.position);
            }
        } else {
            resultLayout.setSearchScrollDataFail(event.position);
        }

        // Removing the sticky copy stops the same page from being delivered again when onStart
        // re-registers.
        SearchCategoryEvent eventSticky = EventBus.getDefault().getStickyEvent(SearchCategoryEvent.class);
        if (eventSticky != null) {
            EventBus.getDefault().removeStickyEvent(eventSticky);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSearchMessageEvent(SearchEvent event) {
        // whether from myself activity
        if (!event.start.equals(className)) {
            return;
        }
        // Only used when the intent carried no searchAll of its own. The last argument is
        // event.end, where onCreate passes intentModel.text.
        if (!event.silent) {
            if (intentModel != null && intentModel.searchAll == null) {
                resultLayout.showSearchResult(event.data, intentModel.textF, showProductModel,
                        intentModel.countA, intentModel.countB, intentModel.textE, event.end);
                addFloatingButton();
            }
        }

        SearchEvent eventSticky = EventBus.getDefault().getStickyEvent(SearchEvent.class);
        if (eventSticky != null) {
            EventBus.getDefault().removeStickyEvent(eventSticky);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchReloadEventMessage(SearchReloadEvent event) {
        // A non-silent reload appends results along with all of the event's filter settings. A
        // silent one marks the load at event.position as failed.
        if (!event.silent) {
            resultLayout.appendSearchResult(event.data, event.keyword, event.includeSale,
                    event.category, event.position, event.filterMode, event.searchType,
                    event.source);
        } else {
            resultLayout.setSearchScrollDataFail(event.position);
        }

        SearchReloadEvent eventSticky = EventBus.getDefault().getStickyEvent(SearchReloadEvent.class);
        if (eventSticky != null) {
            EventBus.getDefault().removeStickyEvent(eventSticky);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any sticky result events that were posted while this screen
        // was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
