/*
 * Shows a category's product list, filled only by sticky ProductListEvents. A non-silent event
 * carries data: INIT sets the title and the whole layout, RELOAD replaces one page and PRELOADVIEW
 * adds a missing tab. A silent event shows an error layout for the same state, with a retry that
 * asks ProductListLoader to load again. The right button toggles a display mode stored through
 * AppUtils, and each handled event removes the sticky copy.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import event.ProductListEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ProductListLayout;
import tw.com.zalrirex.shopping.enum_package.LoadState;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;

import app.loader.ProductListLoader;
import org.greenrobot.eventbus.EventBus;

public class ProductListActivity extends BaseActivity {

    private ProductListLayout productListLayout;

    /**
     * Read by onRestart: while false, a restart re-selects the current tab. onStop resets it to
     * false.
     */
    private boolean refreshOnRestart = false;

    /* View
     * ---------------------------------------- */
    private void setupViewToggle() {
        super.backLayout.setVisibility(View.VISIBLE);
        super.titleText.setVisibility(View.VISIBLE);
        super.rightLayout.setVisibility(View.VISIBLE);
        // The icon reflects the stored mode when the screen opens.
        setCategoryIcon(AppUtils.isFunctionByModel());
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductListActivity.this.productListLayout != null) {
                    if (ClickThrottle.allowSlowClick()) {
                        // Flips the stored flag, then updates the icon and the layout with the
                        // same value so all three agree. Example: stored true becomes false, the
                        // icon shows false and the layout switches to false.
                        boolean isFunctionByModel = !AppUtils.isFunctionByModel();
                        AppUtils.setFunctionByModel(isFunctionByModel);
                        setCategoryIcon(isFunctionByModel);
                        ProductListActivity.this.productListLayout.setProductByModel(isFunctionByModel);
                    }
                }
            }
        });
    }

    /* override
     * ---------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        this.productListLayout = findViewById(R.id.product_list_layout);
        this.productListLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        setupViewToggle();
        AppUtils.showFirstTimeDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.productListLayout.clearLayout();
    }

    /* handler
     * ---------------------------------------- */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEventV2(ProductListEvent event) {
        if (!event.silent) {
            switch (event.state) {
                case INIT:
                    // The category is rebuilt from the event's main, sub and item fields; the
                    // title uses data.subCategory.name, or empty text when it is null.
                    CategoryModel category = new CategoryModel();
                    category.mainCategory = event.mainCategory;
                    category.subCategory = event.subCategory;
                    category.itemCategory = event.itemCategory;
                    super.titleText.setText((event.data.subCategory.name != null) ? event.data.subCategory.name : "");
                    // The stored mode is applied before setData so the first render already uses
                    // it.
                    this.productListLayout.setProductByModel(AppUtils.isFunctionByModel());
                    this.productListLayout.setData(category, event.data);
                    break;
                case RELOAD:
                    // Replaces only the page at event.index under event.itemCategory.
                    this.productListLayout.reloadPage(event.data, event.itemCategory, event.index);
                    break;
                case PRELOADVIEW:
                    // Adds a tab only if it is missing, so a repeated event does not duplicate it.
                    this.productListLayout.addTabIfMissing(event.itemCategory, event.index, event.data);
                    break;
                default:
                    break;
            }
        } else {
            // Silent events here mean the load for that state failed.
            switch (event.state) {
                case INIT: {
                    // INIT failure shows a whole-screen error; the retry rebuilds the same
                    // category and runs a fresh INIT load, throttled against repeated taps.
                    this.productListLayout.showErrorLayout();
                    this.productListLayout.removeProgressBar();
                    this.productListLayout.setRefreshTextViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.allowSlowClick()) {
                                CategoryModel category = new CategoryModel();
                                category.mainCategory = event.mainCategory;
                                category.subCategory = event.subCategory;
                                category.itemCategory = event.itemCategory;
                                new ProductListLoader().loadForCategory(category, LoadState.INIT);
                            }
                        }
                    });
                    break;
                }
                case PRELOADVIEW:
                    // A per-tab error is shown only when a scroll view exists at event.index;
                    // otherwise nothing is shown.
                    if (this.productListLayout.getScrollViewAt(event.index) != null) {
                        this.productListLayout.getScrollViewAt(event.index).showErrorLayout();
                        this.productListLayout.getScrollViewAt(event.index).removeProgressBar();
                        this.productListLayout.getScrollViewAt(event.index).setRefreshTextViewListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.allowSlowClick()) {
                                    // The retry reloads just that tab, keeping the PRELOADVIEW
                                    // state and index.
                                    new ProductListLoader().load(event.mainCategory, event.subCategory, event.itemCategory, event.index, LoadState.PRELOADVIEW);
                                }
                            }
                        });
                    }
                    break;
                case RELOAD:
                    // A failed RELOAD refreshes every scroll view instead of one page.
                    this.productListLayout.refreshAllScrollViews();
                    break;
                default:
                    break;
            }
        }

        // Removed after any branch so the same event is not redelivered when the screen registers
        // again in onStart.
        ProductListEvent stickyEvent = EventBus.getDefault().getStickyEvent(ProductListEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }

    /* ---------------------------------------- */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!refreshOnRestart) {
            // Re-selects the current tab by its own tab string.
            this.productListLayout.selectTab(this.productListLayout.getTabString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 註冊EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 註銷EventBus
        EventBus.getDefault().unregister(this);
        // Reset on each stop, so the next onRestart re-selects the tab.
        this.refreshOnRestart = false;
    }
}
