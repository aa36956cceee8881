/*
 * Retry tap handler for an empty category page: it asks ProductItemLoader to fetch the category
 * that matches the loader's page.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

import app.loader.ProductItemLoader;

class MiniHomeCategoryClickListener implements View.OnClickListener {
    final HomeMiniLoader homeMiniLoader;

    MiniHomeCategoryClickListener(HomeMiniLoader homeMiniLoader) {
        this.homeMiniLoader = homeMiniLoader;
    }

    @Override
    public void onClick(View view) {
        String[] categories = new String[] {"WOMEN", "MEN", "KIDS", "BABY", "SPORTS"};

        ProductItemLoader loader = new ProductItemLoader();
        // Page 1 gives WOMEN and page 5 gives SPORTS.
        loader.loadItemOrRetry(true, categories[homeMiniLoader.position - homeMiniLoader.owner.miniHomeStartIndex], true);
    }
}
