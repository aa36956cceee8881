/*
 * Shows a special offer's categories as swipeable tabs, one SpecialListScrollView page per
 * category, and limits how many pages hold items at once depending on memory. setSpecialData
 * builds the indicator and pager, records the category names in list order and a case-insensitive
 * name-to-category map, then builds every page but fills only the first one or two. When a page is
 * selected, the listener clears the page two away (one on low memory) and, after a short delay,
 * reloads the current page and, with enough memory, its neighbours. updateItem and
 * resetScrollViews refill only the window around currentPage, and releaseViews tears down views,
 * pages and scroll views.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.TreeMap;

import app.ui.view.SpeedViewPager;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.SpecialCategoryItem;
import tw.com.zalrirex.shopping.api.model.SpecialItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.SpecialListScrollView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class SpecialsLayout extends ZalrirexLoadingLayout {
    private MagicIndicator tabIndicator;
    private SpeedViewPager viewPager;
    private SpecialsPagerAdapter pagerAdapter;
    /**
     * Holds the most recently made params; the pager and each page still receive their own
     * instance.
     */
    private RelativeLayout.LayoutParams pageLayoutParams;
    /**
     * Selected tab, updated by the page listener; updateItem, resetScrollViews and
     * loadCategoryDelayed all work relative to it.
     */
    private int currentPage = 0;
    /**
     * Horizontal padding of each tab title in dp; 15 becomes dpToPx(15) on both the left and the
     * right.
     */
    private int tabPadding = 15;
    /**
     * Keys compare case-insensitively, so names differing only in case share one entry, and the
     * category put last in fillCategoryMap wins.
     */
    private TreeMap<String, SpecialCategoryItem> categoryMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Names in the order of specialItem.categories, duplicates kept; index i here matches index i
     * in scrollViews and pageViews and sets the tab order.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<SpecialListScrollView> scrollViews = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Passed to every page's setRefresh when the pages are built.
     */
    private String specialNo;

    public SpecialsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Positions outside the page list are skipped, so callers can pass the neighbours of an edge
     * tab; a valid page has its adapter cleared and its bottom text hidden.
     */
    private void hidePageBottomText(int position) {
        try {
            if (position >= 0 && position < pageViews.size()) {
                View pageView = pageViews.get(position);
                SpecialListScrollView scrollView = pageView.findViewById(R.id.special_list_scroll_view);
                scrollView.clearAdapter();
                scrollView.setBottomTextVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Order matters: addViewPager anchors the pager below the indicator's generated id.
     */
    private void setupLayouts() {
        setPageBackground();
        addTabIndicator();
        addViewPager();
    }

    /**
     * Creates one page per category name, fills the first one or two from categoryMap, and adds
     * each page to scrollViews and pageViews in the same order. The parameter shadows the field
     * and only picks the opening tab: a value at or past the category count falls back to 0, e.g.
     * 5 with three categories opens tab 0.
     */
    private void buildPages(int currentPage) {
        for (int i = 0; i < categoryNames.size(); i++) {
            View pageView = createPageView();
            SpecialListScrollView scrollView = pageView.findViewById(R.id.special_list_scroll_view);

            String categoryName = categoryNames.get(i);
            // only the first page is filled up front, the first two when memory allows
            int memoryControl = AppUtils.hasEnoughMemory() ? 1 : 0;

            if (i <= memoryControl && categoryMap.containsKey(categoryName)) {
                // needReload is true only when there is more than one category.
                boolean needReload = (categoryNames.size() > 1 ? true : false);
                scrollView.setCategory(categoryMap.get(categoryName), needReload);
            }
            // Every page gets specialNo, whether or not it was filled above.
            scrollView.setRefresh(specialNo);

            pageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(pageLayoutParams);
            scrollViews.add(scrollView);
            pageViews.add(pageView);
        }

        // One category is enough. With no pages the pager gets no adapter and no tabs.
        if (!scrollViews.isEmpty()) {
            pagerAdapter = new SpecialsPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            setupTabNavigator();
            int page = (categoryNames.size() <= currentPage) ? 0 : currentPage;
            viewPager.setCurrentItem(page);
        }
    }

    private View createPageView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_specials_view_pager_design, null);
    }

    /**
     * The map is cleared first, so a null special or one without categories leaves it empty.
     */
    private void fillCategoryMap(SpecialItem specialItem) {
        categoryMap.clear();
        if (specialItem == null) {
            return;
        }
        if (specialItem.categories == null || specialItem.categories.isEmpty()) {
            return;
        }
        for (int i = 0; i < specialItem.categories.size(); i++) {
            categoryMap.put(specialItem.categories.get(i).name, specialItem.categories.get(i));
        }
    }

    /**
     * Keeps the very list it is given, the layout's pageViews, and checks each position so that an
     * emptied list yields no view instead of throwing.
     */
    private class SpecialsPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        public SpecialsPagerAdapter(ArrayList<View> views) {
            this.pageViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pageViews != null && !pageViews.isEmpty() && pageViews.size() > position) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pageViews != null && !pageViews.isEmpty() && pageViews.size() > position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            } else {
                return null;
            }
        }

        /**
         * Drops each page's background and empties the list; since it is the layout's own
         * pageViews, that list is emptied too.
         */
        public void releasePages() {
            for (int i = 0; i < pageViews.size(); i++) {
                pageViews.get(i).setBackgroundResource(0);
                pageViews.set(i, null);
            }
            pageViews.clear();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Refills a page only when memory is low or its scroll view's getClear returns true; resume
     * runs first, then the category loads after a delay.
     */
    private void reloadPage(int position) {
        try {
            if (position < 0 || position >= pageViews.size()) {
                return;
            }
            boolean deviceLowMemory = !AppUtils.hasEnoughMemory();
            View pageView = pageViews.get(position);
            SpecialListScrollView scrollView = pageView.findViewById(R.id.special_list_scroll_view);
            if (deviceLowMemory || scrollView.getClear()) {
                scrollView.resume();
                loadPageCategory(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * After 150 ms, hands the category to the page's adapter. The far-page flag is decided now,
     * comparing position with currentPage at call time, so reloading page 3 while page 2 is
     * selected passes true. The size check inside the runnable covers pages released during the
     * wait.
     */
    private void loadCategoryDelayed(final int position,
                                     final SpecialCategoryItem category) {
        boolean isFarPage = (position != this.currentPage);
        final boolean finalIsFarPage = isFarPage;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (scrollViews != null && !scrollViews.isEmpty() && scrollViews.size() > position) {
                        scrollViews.get(position).getRecyclerViewAdapter().updateCategory(category, finalIsFarPage);
                    }
                } catch (Exception e) {
                }
            }
        }, 150);
    }

    private class SpecialsPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Records the new page at once, but clearing and reloading run 100 ms later and read
         * currentPage at that moment, so after two fast swipes both runnables act on the latest
         * page.
         */
        @Override
        public void onPageSelected(final int position) {
            try {
                currentPage = position;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // clear the pages just outside the kept range, then reload the ones around the current page
                            int bottomTextReallyVisibility = AppUtils.hasEnoughMemory() ? 2 : 1;
                            // Example with enough memory (distance 2) and five tabs: selecting 0
                            // clears page 2, selecting 4 clears page 2, and selecting 2 clears
                            // pages 4 and 0.
                            if (currentPage == 0) {
                                hidePageBottomText(currentPage + bottomTextReallyVisibility);
                            } else if (currentPage == categoryNames.size() - 1) {
                                hidePageBottomText(currentPage - bottomTextReallyVisibility);
                            } else {
                                hidePageBottomText(currentPage + bottomTextReallyVisibility);
                                hidePageBottomText(currentPage - bottomTextReallyVisibility);
                            }

                            // Neighbours are reloaded only when memory allows; reloadPage ignores
                            // -1 and positions past the last page.
                            if (AppUtils.hasEnoughMemory()) {
                                reloadPage(currentPage + 1);
                                reloadPage(currentPage);
                                reloadPage(currentPage - 1);
                            } else {
                                reloadPage(currentPage);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The generated id lets addViewPager place the pager below the indicator.
     */
    private void addTabIndicator() {
        tabIndicator = new MagicIndicator(getContext());
        tabIndicator.setId(View.generateViewId());
        tabIndicator.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        tabIndicator.setLayoutParams(lp);
        addView(tabIndicator);
    }

    private void setPageBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Builds a navigator whose titles are the category names in order, each padded by tabPadding
     * on both sides, and binds it to the pager so taps and swipes move the same selection.
     */
    private void setupTabNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryNames == null ? 0 : categoryNames.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setLineHeight(AppUtils.dpToPx(1.5f));
                lineIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                lineIndicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));
                return lineIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                titleView.setNormalColor(AppUtils.getColor(R.color.black));
                titleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                titleView.setText(categoryNames.get(index));
                titleView.setPadding(AppUtils.dpToPx(tabPadding), 0, AppUtils.dpToPx(tabPadding), 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            viewPager.setCurrentItem(index);
                        } catch (Exception e) {
                        }
                    }
                });
                return titleView;
            }
        });

        tabIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    private void addViewPager() {
        viewPager = new SpeedViewPager(getContext());
        viewPager.setScrollerSpeed(100);
        pageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pageLayoutParams.addRule(RelativeLayout.BELOW, tabIndicator.getId());
        viewPager.setLayoutParams(pageLayoutParams);
        // This listener runs the clear-and-reload cycle on every page change.
        viewPager.addOnPageChangeListener(new SpecialsPageChangeListener());
        addView(viewPager);
    }

    /**
     * A name missing from categoryMap still loads, with a new empty SpecialCategoryItem, so the
     * page's adapter always receives a category object.
     */
    private void loadPageCategory(final int position) {
        if (position >= 0 && categoryNames != null && !categoryNames.isEmpty() && categoryNames.size() > position) {
            String category = categoryNames.get(position);
            if (categoryMap.containsKey(category)) {
                loadCategoryDelayed(position, categoryMap.get(category));
            } else {
                loadCategoryDelayed(position, new SpecialCategoryItem());
            }
        }
    }

    /**
     * Builds the new name list aside and swaps it in at the end; a null special or an empty
     * category list keeps the previous names.
     */
    private void setCategory(SpecialItem specialItem) {
        if (specialItem == null) {
            return;
        }
        if (specialItem.categories == null || specialItem.categories.isEmpty()) {
            return;
        }
        ArrayList<String> categoryNames = new ArrayList<>();
        for (int i = 0; i < specialItem.categories.size(); i++) {
            categoryNames.add(specialItem.categories.get(i).name);
        }
        this.categoryNames = categoryNames;
    }

    /**
     * Empties the items of every page adapter but keeps the pages.
     * The current page and its neighbours are then filled again at once, as updateItem fills them.
     */
    public void resetScrollViews() {
        // The refill window is currentPage-1 to currentPage+1, clipped to both lists; e.g.
        // currentPage 0 with four pages refills pages 0 and 1, and names missing from categoryMap
        // stay empty.
        if (this.scrollViews != null && !this.scrollViews.isEmpty()) {
            for (int i = 0; i < this.scrollViews.size(); i++) {
                this.scrollViews.get(i).getRecyclerViewAdapter().clearItems();
            }
            for (int i = Math.max(currentPage - 1, 0); i <= currentPage + 1 && i < this.scrollViews.size() && i < categoryNames.size(); i++) {
                if (categoryMap.containsKey(categoryNames.get(i)))
                    this.scrollViews.get(i).getRecyclerViewAdapter().updateCategory(categoryMap.get(categoryNames.get(i)), true);
            }
        }
    }

    /**
     * Passes the flag to each page's setModelMode; a failure on one page does not skip the rest.
     */
    public void setPagesRefreshing(boolean refreshing) {
        for (int i = 0; i < scrollViews.size(); i++) {
            try {
                scrollViews.get(i).setModelMode(refreshing);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Detaches the adapter before releasing its pages, releases each scroll view, nulls every slot
     * and removes all child views; a later setSpecialData builds a new indicator and pager.
     */
    public void releaseViews() {
        if (tabIndicator != null) {
            tabIndicator.removeAllViews();
            tabIndicator = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.releasePages();
            pagerAdapter = null;
        }

        if (scrollViews != null && !scrollViews.isEmpty()) {
            for (int i = 0; i < scrollViews.size(); i++) {
                try {
                    scrollViews.get(i).release();
                    scrollViews.set(i, null);
                } catch (Exception e) {
                }
            }
            scrollViews.clear();
        }

        if (pageViews != null && !pageViews.isEmpty()) {
            for (int i = 0; i < pageViews.size(); i++) {
                pageViews.set(i, null);
            }
            pageViews.clear();
        }
        removeAllViews();
    }

    /**
     * Re-reads the categories, then refills only existing pages within one of currentPage (only
     * currentPage on low memory) whose name is in the map. Example: with enough memory,
     * currentPage 0 and three categories, pages 0 and 1 are filled. Categories with no page built
     * get nothing, and loading is then stopped on every page.
     */
    public void updateItem(SpecialItem specialItem) {
        fillCategoryMap(specialItem);
        setCategory(specialItem);

        int doubleSide = (AppUtils.hasEnoughMemory() ? 1 : 0);
        int needFillStartPage = ((currentPage - doubleSide) >= 0) ? (currentPage - doubleSide) : 0;
        int needFillEndPage = ((currentPage + doubleSide) < categoryNames.size()) ? (currentPage + doubleSide) : (categoryNames.size() - 1);

        for (int i = 0; i < categoryNames.size(); i++) {
            String categoryName = categoryNames.get(i);
            if (scrollViews != null && !scrollViews.isEmpty() && scrollViews.size() > i) {
                if (categoryMap.containsKey(categoryName) && (i >= needFillStartPage && i <= needFillEndPage)) {
                    scrollViews.get(i).getRecyclerViewAdapter().updateCategory(categoryMap.get(categoryName), true);
                    scrollViews.get(i).getRecyclerViewAdapter().notifyDataSetChanged();
                }
            }
        }
        stopAllLoading();
    }

    /**
     * setupLayouts runs first, then specialNo, the names and the map are read, which buildPages
     * needs; any exception ends the call silently and leaves the progress bar in place.
     */
    public void setSpecialData(SpecialItem specialItem,
                               int currentPage) {
        try {
            setupLayouts();
            specialNo = specialItem.specialNo;
            setCategory(specialItem);
            fillCategoryMap(specialItem);
            buildPages(currentPage);
            removeProgressBar();
        } catch (Exception e) {
        }
    }

    /**
     * Each page is stopped in its own try, so one failure does not skip the others.
     */
    public void stopAllLoading() {
        if (scrollViews != null && !scrollViews.isEmpty()) {
            for (int i = 0; i < scrollViews.size(); i++) {
                try {
                    scrollViews.get(i).stopLoading();
                } catch (Exception e) {
                }
            }
        }
    }
}
