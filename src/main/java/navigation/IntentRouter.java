/*
 * Dispatches a navigation request by PageType. Each handled type creates a fresh loader, presenter
 * or helper and passes it fields taken from the IntentModel. Types with no case return without
 * doing anything.
 */
package navigation;

import support.CustomerService;
import support.HelpCenter;

import special.BannerActions;

import app.presenter.GridPresenter;

import tw.com.zalrirex.shopping.activity.SearchResultActivity;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.model.IntentModel;

import app.loader.ItemDetailLoader;
import app.loader.ProductListLoader;

import config.DisplayConfig;

import app.search.SearchAllPresenter;

public class IntentRouter {
    public static void route(PageType pageType, IntentModel intentModel) {
        switch (pageType) {
            case PRODUCT:
                // A null product sends id 0 instead of throwing.
                new ItemDetailLoader().addToCart(intentModel.product != null ? intentModel.product.id : 0, intentModel.textD, intentModel.textH);
                return;
            case PRODUCTLIST:
                new ProductListLoader().loadForCategory(intentModel.category, LoadState.INIT);
                return;
            case SPECIAL:
                new BannerActions().load(intentModel.textD, LoadState.INIT);
                return;
            case SEARCH_RESULT:
                // The search runs only while DisplayConfig.searchAll is null. Otherwise this case
                // does nothing.
                if (DisplayConfig.searchAll == null) {
                    // SearchResultActivity's simple class name is passed as a plain string
                    // argument.
                    new SearchAllPresenter().searchAll(intentModel.textF, intentModel.flagZ, SearchResultActivity.class.getSimpleName(), intentModel.countA, intentModel.countB, intentModel.text);
                    return;
                }
                return;
            case HELP_CENTER_MAIN:
                new HelpCenter().open();
                return;
            case FOCUS_GRID:
                new GridPresenter().showGridWithOptions(false, intentModel.textD, intentModel.countZ);
                return;
            case MEMBER_CUSTOMER_SERVICE:
                new CustomerService().open();
                return;
            // Any other page type, including constants added to the enum later, is ignored without
            // error.
            default:
                return;
        }
    }
}
