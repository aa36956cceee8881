/*
 * Delayed task that fills one category page from its owner's shared state, read when it runs
 * rather than when posted; page position minus miniHomeStartIndex picks the product slot, e.g.
 * page 3 reads slot 2.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AllProductItem;

class HomeMiniLoader implements Runnable {
    final HomeGroundLayout owner;
    final int position;

    HomeMiniLoader(HomeGroundLayout owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            View view = owner.miniHomeViews.get(position);
            HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);

            // 如果 category position 已經有資料則直接顯示
            if (owner.miniHomeProducts.get(position - owner.miniHomeStartIndex) != null) {
                miniLayout.hideErrorLayout();
                miniLayout.load(owner.miniHomeProducts.get(position - owner.miniHomeStartIndex), owner.selectedFilter, owner.filterEnabled);
            } else {
                // load the data when the refresh text is clicked
                miniLayout.showErrorLayout();
                // The listener keeps this loader so that a retry tap can recover the page's
                // category from its position.
                miniLayout.setRefreshTextViewListener(new MiniHomeCategoryClickListener(this));
            }
        } catch (Exception e) {}
    }
}
