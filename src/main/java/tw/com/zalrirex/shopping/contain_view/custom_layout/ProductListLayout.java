/*
 * Shows a category's products as swipeable tabs: a MagicIndicator title strip bound to a pager
 * with one ProductListScrollView page per subcategory tab. setData must run first. It records the
 * tab list, turns the response into two cached lists per tab (model mode and default), and builds
 * all the pages, filling only the selected one. Other tabs are filled from those caches or
 * requested through ProductListLoader. Page changes clear pages a set distance away and reload
 * stale neighbours, with a reach that depends on AppUtils.hasEnoughMemory. setProductByModel swaps
 * the pages near the selection between the two cached lists.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import config.DisplayConfig;
import app.loader.ProductListLoader;
import logging.Logger;
import app.util2.AppUtils;
import app.ui.view.SpeedViewPager;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.ColorOutfitInfo;
import tw.com.zalrirex.shopping.api.model.ImagePathInfo;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListDetailItem;
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemV2;
import tw.com.zalrirex.shopping.api.model.ProductListItemV2;
import tw.com.zalrirex.shopping.api.model.ProductListV2;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductListScrollView;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class ProductListLayout extends ZalrirexLoadingLayout {
    /**
     * English name of the current tab and the key into both caches, so it must match a name
     * already stored by storeProducts.
     */
    private String selectedTab = "";
    /**
     * Position of selectedTab in tabItems and of its page in scrollViews; setData leaves it at -1
     * when indexOfTab finds no match.
     */
    private int selectedIndex = 0;
    private int tabPadding = 15;

    /**
     * Picks which cache feeds the pages: modelProductsByTab when true, defaultProductsByTab
     * otherwise.
     */
    private boolean modelMode = false;
    /**
     * Keyed by tab English name ignoring case, so "Tops" and "tops" share one entry; storeProducts
     * fills this map and the default map together.
     */
    private TreeMap<String, ProductListV2> modelProductsByTab = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private TreeMap<String, ProductListV2> defaultProductsByTab = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Tab list from data.subCategory.details; its order fixes page order, and index i here matches
     * index i in scrollViews and pageViews.
     */
    private ArrayList<ProductCategoryListDetailItem> tabItems = new ArrayList<>();

    private MagicIndicator indicatorLayout;
    private SpeedViewPager pager;
    private ScrollPagerAdapter pagerAdapter;
    private CategoryModel category;
    /**
     * Filled in tab order by populatePages and emptied by releaseScrollViews.
     */
    private ArrayList<ProductListScrollView> scrollViews = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();

    public ProductListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        initBackground();
        // The indicator is built before the pager because the pager's layout params place it BELOW
        // the indicator's generated id.
        initIndicator();
        initPager();

        addView(pager);
    }

    private void initPager() {
        pager = new SpeedViewPager(getContext());
        pager.setScrollerSpeed(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, indicatorLayout.getId());
        pager.setLayoutParams(params);
        pager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initIndicator() {
        indicatorLayout = new MagicIndicator(getContext());
        indicatorLayout.setId(View.generateViewId());
        indicatorLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        // A negative top margin shifts the title strip 5 dp upward.
        params.setMargins(0, -AppUtils.dpToPx(5), 0, 0);
        indicatorLayout.setLayoutParams(params);
        addView(indicatorLayout);
    }

    /**
     * Rebuilt on each populatePages so the title count follows the current tabItems; a click on a
     * title moves the pager to that tab.
     */
    private void initNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabItems == null ? 0 : tabItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView transitionTitleView = new ColorTransitionPagerTitleView(context);
                transitionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                transitionTitleView.setNormalColor(AppUtils.getColor(R.color.black));
                transitionTitleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                transitionTitleView.setText(tabItems.get(index).name);
                transitionTitleView.setPadding(AppUtils.dpToPx(tabPadding) , 0, AppUtils.dpToPx(tabPadding), 0);
                transitionTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            pager.setCurrentItem(index);
                        } catch (Exception e) {
                        }
                    }
                });
                return transitionTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                // MODE_WRAP_CONTENT sizes the underline to the title's content width.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));
                return indicator;
            }
        });
        indicatorLayout.setNavigator(navigator);
        ViewPagerHelper.bind(indicatorLayout, pager);
    }

    /**
     * Builds one page per tab. Only the selected page gets products, taken from the current mode's
     * cache; the others get empty lists until loadPageProducts fills them. selectedIndex must be a
     * valid tab and selectedTab must already be stored, or the lookups throw into setData's catch.
     */
    private void populatePages() {
        // A later setData builds the pages anew, so those of the earlier call go first.
        releaseScrollViews();
        pageViews.clear();
        for (int i = 0; i < tabItems.size(); i++) {
            final View view = inflatePageView();
            ProductListScrollView scrollView = view.findViewById(R.id.product_list_product_list_scroll_view);
            ArrayList<ProductListItemV2> products = new ArrayList<>();

            if (i == selectedIndex) {
                if (modelMode) {
                    products = modelProductsByTab.get(selectedTab).products;
                } else {
                    products = defaultProductsByTab.get(selectedTab).products;
                }
            }
            scrollView.setData(products, i, tabItems.size() > 1);
            scrollView.getRecyclerViewAdapter().setModelMode(modelMode);

            if (i == selectedIndex) {
                scrollView.getRecyclerViewAdapter().setItems(products);
            }

            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.setCategory(category, tabItems.get(i).englishName, i);
            scrollViews.add(scrollView);
            pageViews.add(view);
        }

        ArrayList<ProductListItemV2> currentTabProducts;

        if (modelMode) {
            currentTabProducts = modelProductsByTab.get(selectedTab).products;
        } else {
            currentTabProducts = defaultProductsByTab.get(selectedTab).products;
        }
        // After all pages exist, the selected page also receives its list through appendItems.
        scrollViews.get(selectedIndex).appendItems(currentTabProducts, selectedIndex);

        // One adapter is kept across calls; later calls swap its pages with setPages, which
        // notifies the pager of the change.
        if (pagerAdapter == null) {
            pagerAdapter = new ScrollPagerAdapter(pageViews, tabItems);
        } else {
            pagerAdapter.setPages(pageViews, tabItems);
        }
        pager.setAdapter(pagerAdapter);
        // The navigator is bound after the adapter is set, so ViewPagerHelper links it to a pager
        // that already has pages.
        initNavigator();
        pager.setCurrentItem(selectedIndex);

        // With memory to spare and the first tab selected, the second tab is loaded in advance,
        // from the cache if stored and otherwise through a loader request.
        if (AppUtils.hasEnoughMemory() && selectedIndex == 0 && tabItems.size() > 1) {
            loadPageProducts(selectedIndex + 1);
        }
    }

    private View inflatePageView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_product_list_view_pager_design, null);
    }

    /**
     * Matches each tab's englishName ignoring case and returns the first match; a null tab, null
     * tabItems or no match gives -1.
     */
    private int indexOfTab(String tab) {
        if (tabItems == null || tab == null) {
            return -1;
        }
        for (int i = 0; i < tabItems.size(); i++) {
            if (tab.equalsIgnoreCase(tabItems.get(i).englishName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both caches are rebuilt from the same response; an existing entry for the tab is replaced.
     */
    private void storeProducts(ProductListV2 data, String currentTab) {
        ProductListV2 modelProductListV2 = buildModelProducts(data, currentTab);
        modelProductsByTab.put(currentTab, modelProductListV2);

        ProductListV2 defaultProductListV2 = buildDefaultProducts(data, currentTab);
        defaultProductsByTab.put(currentTab, defaultProductListV2);
    }

    /**
     * Out-of-range indices do nothing. A stored tab fills its page from the cache without a
     * refresh; otherwise the page shows its progress bar and ProductListLoader is asked for that
     * tab with LoadState.PRELOADVIEW.
     */
    private void loadPageProducts(int index) {
        if (index < 0 || index >= tabItems.size()) {
            return;
        }

        // Only the default map is checked, but storeProducts puts the model entry before the
        // default one, so a stored default means a stored model list too.
        if (defaultProductsByTab.containsKey(tabItems.get(index).englishName)) {
            final String tabName = tabItems.get(index).englishName;
            if (modelMode) {
                updatePageProducts(index, modelProductsByTab.get(tabName).products, false, false);
            } else {
                updatePageProducts(index, defaultProductsByTab.get(tabName).products, false, false);
            }
        } else {
            scrollViews.get(index).showProgressBar();
            ProductListLoader loader = new ProductListLoader();
            loader.load(category.mainCategory, category.subCategory, tabItems.get(index).englishName, index, LoadState.PRELOADVIEW);
        }
    }

    /**
     * Sets the adapter items of page index for the current mode and drops its progress bar. The
     * adapter is notified only when refresh or postRefresh is set. For the selected page the
     * scroll view is also fed: updateItems after a mode switch (postRefresh), appendItems
     * otherwise. Indices past the built pages are ignored.
     */
    private void updatePageProducts(int index, ArrayList<ProductListItemV2> products, boolean postRefresh, boolean refresh) {
        if (scrollViews.size() <= index) {
            return;
        }

        scrollViews.get(index).getRecyclerViewAdapter().setModelMode(modelMode);
        scrollViews.get(index).getRecyclerViewAdapter().setItems(products);

        if (refresh || postRefresh) {
            scrollViews.get(index).getRecyclerViewAdapter().notifyDataSetChanged();
        }
        scrollViews.get(index).removeProgressBar();

        if (index == selectedIndex) {
            if (postRefresh) {
                scrollViews.get(index).updateItems(products, index);
            } else {
                scrollViews.get(index).appendItems(products, index);
            }
        }
    }

    /**
     * Reloads page index when memory is short or its scroll view reports getClear(), restoring the
     * adapter before filling it; out-of-range indices and any exception are ignored.
     */
    private void refreshPageIfStale(int index) {
         try {
             if (index >= 0 && index < pageViews.size()) {
                 View view = pageViews.get(index);
                 ProductListScrollView scrollView = view.findViewById(R.id.product_list_product_list_scroll_view);
                 if (!AppUtils.hasEnoughMemory() || scrollView.getClear()) {
                     scrollView.restoreAdapter();
                     loadPageProducts(index);
                 }
             }
         } catch (Exception e) {
         }
    }

    /**
     * Empties the page at index through clearList; page changes call this on pages one or two
     * steps away.
     */
    private void refreshPageAt(int index) {
        try {
            if (index >= 0 && index < pageViews.size()) {
                View view = pageViews.get(index);
                ProductListScrollView scrollView = view.findViewById(R.id.product_list_product_list_scroll_view);
                scrollView.clearList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when index is at or past the number of pages.
     */
    public ProductListScrollView getScrollViewAt(int index) {
        if (scrollViews!=null && scrollViews.size() > index) {
            return scrollViews.get(index);
        }
        return null;
    }

    /**
     * Builds the model-mode list. A product with colour outfit pictures becomes one cell per
     * colour, carrying that colour's productNo as sn and its picture as the only outfit picture,
     * so three colour pictures give three cells. A product without them stays one cell. A product
     * with no sn is dropped and makes the list come back ungrouped; otherwise it is grouped by the
     * tab's child categories.
     */
    private ProductListV2 buildModelProducts(ProductListV2 data, String currentTab) {
        ProductListV2 newData = data.clone();

        ArrayList<ProductListItemV2> items = new ArrayList<>();
        boolean hasMissingSn = false;

        for (int i = 0; i < data.products.size(); i++) {
            if (data.products.get(i).sn != null) {
                if (data.products.get(i).colorOutfitPicInfos != null && data.products.get(i).colorOutfitPicInfos.size() > 0) {
                    for (int j = 0; j < data.products.get(i).colorOutfitPicInfos.size(); j++) {
                        ProductListItemV2 item = data.products.get(i).clone();
                        ColorOutfitInfo colorInfo = data.products.get(i).colorOutfitPicInfos.get(j);
                        item.sn = colorInfo.productNo;
                        ImagePathInfo info = new ImagePathInfo();
                        info.path = colorInfo.path;
                        info.width = colorInfo.width;
                        info.height = colorInfo.height;
                        item.outfitPicInfos.clear();
                        item.outfitPicInfos.add(info);
                        item.hasColorOutfit = true;
                        item.maxColorSize = data.maxColorSize;
                        items.add(item);
                    }
                } else {
                    ProductListItemV2 item = data.products.get(i).clone();
                    // Falls back to the first detail image, drawn as a square of
                    // DisplayConfig.defaultImageSize; this needs at least one detail.
                    if (item.outfitPicInfos.size() == 0) {
                        ImagePathInfo info = new ImagePathInfo();
                        info.path = item.details.get(0).image;
                        info.height = info.width = DisplayConfig.defaultImageSize;
                        item.outfitPicInfos.clear();
                        item.outfitPicInfos.add(info);
                    }
                    if (item.outfitPicInfos.size() > 1) {
                        // Shuffling gives a random picture order on each rebuild, so which outfit
                        // picture comes first can change.
                        Collections.shuffle(item.outfitPicInfos);
                    }
                    item.maxColorSize = data.maxColorSize;
                    items.add(item);
                }
            } else {
                hasMissingSn = true;
            }
        }
        newData.products = items;

        if (hasMissingSn) {
            return newData;
        }

        // When several subcategory details match the tab, the last match's child categories are
        // used; with no match the list stays empty and groupByCategory returns no items.
        ArrayList<String> categories = new ArrayList<>();
        for (int i = 0; i < data.subCategory.details.size(); i++) {
            if (data.subCategory.details.get(i).englishName.equalsIgnoreCase(currentTab)) {
                categories = data.subCategory.details.get(i).childCategories;
            }
        }
        newData.subCategory = data.subCategory;
        newData.products = groupByCategory(newData.products, categories);
        return newData;
    }

    /**
     * Builds the default list: each product becomes one cell per detail entry, with that detail's
     * sn and image, and only the first cell keeps its cellTitle. A product with two details gives
     * two cells, the second untitled. A product with no sn is kept once as it is, and its presence
     * returns the list ungrouped.
     */
    private ProductListV2 buildDefaultProducts(ProductListV2 data, String currentTab) {
        ProductListV2 newData = data.clone();

        ArrayList<ProductListItemV2> items = new ArrayList<>();
        boolean hasMissingSn = false;

        for (int i = 0; i < data.products.size(); i++) {
            if (data.products.get(i).sn != null) {
                for (int j = 0; j < data.products.get(i).details.size(); j++) {
                    ProductListItemV2 item = data.products.get(i).clone();
                    ProductListDetailItemV2 detailItem = data.products.get(i).details.get(j);
                    if (j != 0) {
                        item.cellTitle = null;
                    }
                    item.sn = detailItem.sn;
                    ImagePathInfo info = new ImagePathInfo();
                    info.path = detailItem.image;
                    item.outfitPicInfos.clear();
                    item.outfitPicInfos.add(info);
                    item.maxColorSize = data.maxColorSize;
                    items.add(item);
                }
            } else {
                data.products.get(i).maxColorSize = data.maxColorSize;
                items.add(data.products.get(i));
                hasMissingSn = true;
            }
        }
        newData.products = items;

        if (hasMissingSn) {
            return newData;
        }

        ArrayList<String> categories = new ArrayList<>();
        for (int i = 0; i < data.subCategory.details.size(); i++) {
            if (data.subCategory.details.get(i).englishName.equalsIgnoreCase(currentTab)) {
                categories = data.subCategory.details.get(i).childCategories;
            }
        }
        newData.products = groupByCategory(newData.products, categories);
        return newData;
    }

    /**
     * Sorts items by their category's position in categories, then collects each category's items
     * in that order, so items whose categoryName is not listed are left out. The first item of
     * each group gets the category name as cellTitle. A group with an odd count gets one empty
     * ProductListItemV2 added, so a group of 5 becomes 6.
     */
    private ArrayList<ProductListItemV2> groupByCategory(ArrayList<ProductListItemV2> items, ArrayList<String> categories) {
        Collections.sort(items, new Comparator<ProductListItemV2>() {
            @Override
            public int compare(ProductListItemV2 item1, ProductListItemV2 item2) {
                if (getCategoryIndex(item1.categoryName) > getCategoryIndex(item2.categoryName)) {
                    return 1;
                }
                if (getCategoryIndex(item1.categoryName) < getCategoryIndex(item2.categoryName)) {
                    return -1;
                }

                return 0;
            }

            private int getCategoryIndex(String category) {
                for(int i = 0; i < categories.size(); i++) {
                    if(categories.get(i).equals(category)) {
                        return i;
                    }
                }

                // Unlisted categories sort after every listed one, as long as fewer than 999
                // categories are listed.
                return 999;
            }
        });

        ArrayList<ArrayList<ProductListItemV2>> categoryItems = new ArrayList<>();
        //建立categoryItems
        for(int i = 0; i < categories.size(); i++) {
            ArrayList<ProductListItemV2> categoryGroup = new ArrayList<>();
            for(int j = 0; j < items.size(); j++) {
                if(categories.get(i).equals(items.get(j).categoryName)) {
                    if(categoryGroup.size() == 0) {
                        items.get(j).cellTitle =  categories.get(i);
                    }
                    categoryGroup.add(items.get(j));
                }
            }
            if (categoryGroup.size() % 2 != 0) {
                categoryGroup.add(new ProductListItemV2());
            }
            categoryItems.add(categoryGroup);
        }

        ArrayList<ProductListItemV2> groupItems = new ArrayList<>();
        for(int i = 0; i < categoryItems.size(); i++) {
            groupItems.addAll(categoryItems.get(i));
        }

        return groupItems;
    }

    private void initBackground() {
        int color = AppUtils.getColor(R.color.white);
        setBackgroundColor(color);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int index) {
            try {
                selectedIndex = index;
                selectedTab = tabItems.get(index).englishName;
                // The reach is 1 page, or 2 with enough memory: selecting index 3 of six tabs with
                // memory clears pages 5 and 1 and checks pages 4, 3 and 2 for staleness.
                int maxForwardItem = 1;

                if (AppUtils.hasEnoughMemory()) {
                    maxForwardItem = 2;
                }

                // At either end only the side inside the tab list is cleared; refreshPageAt also
                // ignores out-of-range indices, which covers lists shorter than the reach.
                if (index == 0) {
                    refreshPageAt(index + maxForwardItem);
                } else if (index == tabItems.size() - 1) {
                    refreshPageAt(index - maxForwardItem);
                } else {
                    refreshPageAt(index + maxForwardItem);
                    refreshPageAt(index - maxForwardItem);
                }

                if (AppUtils.hasEnoughMemory()) {
                    refreshPageIfStale(index + 1);
                    refreshPageIfStale(index);
                    refreshPageIfStale(index - 1);
                } else {
                    refreshPageIfStale(index);
                }

                ArrayList<ProductListItemV2> currentTabProducts;

                if (modelMode) {
                    currentTabProducts = modelProductsByTab.get(selectedTab).products;
                } else {
                    currentTabProducts = defaultProductsByTab.get(selectedTab).products;
                }
                scrollViews.get(selectedIndex).appendItems(currentTabProducts, selectedIndex);

                for (int i = 0; i < scrollViews.size(); i++) {
                    scrollViews.get(i).cancelLoading();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Serves the shared pageViews list as pager pages, one per tab. instantiateItem adds the
     * stored view instead of creating one, and isViewFromObject compares by identity because that
     * same view is the page key.
     */
    private class ScrollPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews = new ArrayList<>();
        private ArrayList<ProductCategoryListDetailItem> pageItems = new ArrayList<>();

        public ScrollPagerAdapter(ArrayList<View> views, ArrayList<ProductCategoryListDetailItem> items) {
            setPages(views, items);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the current list, as after setPages has shrunk it, are skipped.
            if (pageViews != null && pageViews.size() > position) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        public void setPages(ArrayList<View> views, ArrayList<ProductCategoryListDetailItem> items) {
            if (views == null || items == null) {
                return;
            }

            // Clearing is skipped when the same list is passed, as populatePages does, because
            // clearing it would empty the caller's own pages.
            if (this.pageViews != views) {
                this.pageViews.clear();
            }
            this.pageViews = views;

            this.pageItems.clear();
            this.pageItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the pager to pageIndex without animation after 250 ms, on a Handler bound to the
     * calling thread's looper; negative indices do nothing.
     */
    public void scrollToPageDelayed(final int pageIndex) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (pageIndex >= 0) {
                        if (tabItems != null) {
                            pager.setCurrentItem(pageIndex, false);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 250);
    }

    /**
     * Switches to a tab by English name. When it differs from the current selection, pages within
     * one step of it that have an adapter and report isDestroyed are reloaded. The delayed pager
     * move is posted even for the same tab.
     */
    public void selectTab(String currentTab) {
        int newTabIndex = indexOfTab(currentTab);
        // Only reload pages if new tab instead of refresh
        if (selectedIndex != newTabIndex) {
            selectedIndex = newTabIndex;
            for (int i = 0; i < scrollViews.size(); i++) {
                if ((selectedIndex == i ||
                        selectedIndex - 1 == i ||
                        selectedIndex + 1 == i) &&
                        scrollViews.get(i).getRecyclerViewAdapter() != null &&
                        scrollViews.get(i).isDestroyed()) {
                    loadPageProducts(i);
                }
            }
        }
        scrollToPageDelayed(selectedIndex);
    }

    /**
     * Stores a tab's response only once: if the tab is already cached nothing happens, else both
     * lists are built and page itemIndex is filled with a refresh.
     */
    public void addTabIfMissing(String currentTab, int itemIndex, ProductListV2 data) {
        if (!modelProductsByTab.containsKey(currentTab)) {
            storeProducts(data, currentTab);
            if (modelMode) {
                updatePageProducts(itemIndex, modelProductsByTab.get(currentTab).products, false, true);
            } else {
                updatePageProducts(itemIndex, defaultProductsByTab.get(currentTab).products, false, true);
            }
        }
    }

    /**
     * Detaches the adapter, destroys every scroll view and drops all child views; indicatorLayout
     * and pager are left null and nothing here rebuilds them.
     */
    public void clearLayout() {
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            indicatorLayout = null;
        }

        if (pager != null) {
            pager.setAdapter(null);
            pager = null;
        }
        pagerAdapter = null;

        releaseScrollViews();

        for (int i = 0; i < pageViews.size(); i++) {
            pageViews.set(i, null);
        }
        pageViews.clear();

        removeAllViews();
    }

    /**
     * Each scroll view is destroyed in its own try, so one failure does not stop the rest; the
     * list is then emptied.
     */
    private void releaseScrollViews() {
        for (int i = 0; i < scrollViews.size(); i++) {
            try {
                scrollViews.get(i).destroy();
                scrollViews.set(i, null);
            } catch (Exception e) {
            }
        }
        scrollViews.clear();
    }

    /**
     * Replaces the tab's cached lists even when present, then fills page itemIndex from them and
     * notifies its adapter. Errors inside the try are logged, while cancelLoading runs after it,
     * outside that catch.
     */
    public void reloadPage(ProductListV2 data, String currentTab, int itemIndex) {
        try {
            storeProducts(data, currentTab);
            loadPageProducts(itemIndex);
            scrollViews.get(itemIndex).getRecyclerViewAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log("storefront-reloadPage", e.toString());
        }

        scrollViews.get(itemIndex).cancelLoading();
    }

    /**
     * Entry point that must run before the other tab methods. The selected tab comes from
     * category.itemCategory, and its response is stored under that name before the pages are
     * built, since populatePages reads that tab's cache. Failures are logged.
     */
    public void setData(CategoryModel category, ProductListV2 data) {
        try {
            selectedTab = category.itemCategory;
            this.category = category;

            this.tabItems = data.subCategory.details;

            selectedIndex = indexOfTab(selectedTab);

            storeProducts(data, category.itemCategory);

            populatePages();

            removeProgressBar();

            scrollToPageDelayed(selectedIndex);
        } catch (Exception e) {
            Logger.error("ProductList-SetDataException", e.toString());
        }
    }

    /**
     * Cancels pending loading on every page; no product data is changed.
     */
    public void refreshAllScrollViews() {
        for (int i = 0; i < scrollViews.size(); i++) {
            scrollViews.get(i).cancelLoading();
        }
    }

    public String getTabString() {
        return selectedTab;
    }

    /**
     * Switches the pages near the selection to the model or default cache. The window is the
     * selected page alone, or one page on each side with enough memory, clamped to the page range;
     * selecting page 0 of 4 with memory gives pages 0 to 1. Only tabs already cached are updated,
     * with postRefresh, so the adapter is notified and the selected page uses updateItems.
     */
    public void setProductByModel(boolean modelMode) {
        try {
            this.modelMode = modelMode;
            int forwardThen = 0;
            if (AppUtils.hasEnoughMemory()) {
                forwardThen = 1;
            }

            int backwardIndex;
            if (selectedIndex - forwardThen >= 0) {
                backwardIndex = selectedIndex - forwardThen;
            } else {
                backwardIndex = 0;
            }

            int forwardIndex;
            if (selectedIndex + forwardThen < scrollViews.size()) {
                forwardIndex = selectedIndex + forwardThen;
            } else {
                forwardIndex = scrollViews.size() - 1;
            }

            for (int i = 0; i < scrollViews.size(); i++) {
                ProductListV2 products = null;
                String tabName = tabItems.get(i).englishName;

                if (modelProductsByTab.containsKey(tabName)) {
                    if ((i >= backwardIndex && i <= forwardIndex)) {
                        if (this.modelMode) {
                            products = modelProductsByTab.get(tabName);
                        } else {
                            products = defaultProductsByTab.get(tabName);
                        }
                        updatePageProducts(i, products.products, true, false);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
