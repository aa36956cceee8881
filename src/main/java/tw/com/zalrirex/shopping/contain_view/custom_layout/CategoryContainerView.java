/*
 * Builds a category browser with a tab bar of main categories on top, a subcategory list and bar
 * on the left, and a horizontal pager on the right. Each page of that pager holds a vertical pager
 * with one product grid per subcategory. setData builds the views, then buildPages creates one
 * page per main category, binding grids lazily and marking each page or grid view with the tag "Y"
 * once bound and "N" while it is a placeholder. subIndexes holds the chosen subcategory for each
 * main category, and the main page listener, the vertical page listeners, list taps and tab clicks
 * all update it, release the other grids and rebind only the grid being shown. release tears the
 * views and lists down, and a later setData rebuilds them.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gesture.RecyclerTouchHandler;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.order.view.TabIndicatorView;
import app.ui.view.SpeedViewPager;
import app.util2.AppUtils;


import fr.castorflex.android.verticalviewpager.VerticalViewPager;


import java.util.ArrayList;



import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCategories;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListDetailItem;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListItem;
import tw.com.zalrirex.shopping.api.model.ProductMainCategoryListItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import state.ScreenInfo;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * Shows only the loading state from its base class until setData is called; almost every handler
 * reads categories and the parallel lists, so they do nothing useful before then.
 */
public class CategoryContainerView extends ZalrirexLoadingLayout {
    /**
     * Screen size read by initLayout; widths of the list, bar, grid and tabs are percentages of
     * its width.
     */
    private ScreenInfo settings;
    private MagicIndicator tabIndicator;
    private RelativeLayout topDivider;
    private ZalrirexRecyclerView categoryList;
    private CategoryListAdapter listAdapter;
    private ZalrirexLinearLayoutManager layoutManager;
    private RelativeLayout verticalDivider;
    private TabIndicatorView subCategoryBar;
    /**
     * Horizontal pager with one page per main category; when it is non-null, initLayout knows an
     * earlier layout exists and removes it first.
     */
    private SpeedViewPager mainPager;
    private CategoryPagerAdapter pagerAdapter;
    private ProductCategories categories;
    /**
     * Gap in dp between the top divider and both the subcategory list and the subcategory bar.
     */
    private int topMargin = 2;

    /**
     * Position of the main page on screen; buildPages resets it to 0 and the main pager's
     * onPageSelected updates it.
     */
    private int selectedIndex = 0;

    /**
     * One entry per main category with the position of its chosen subcategory. Several handlers
     * first set every entry to the same position, then clamp the others to their own last index,
     * so switching main pages keeps the same row where it exists.
     */
    private ArrayList<Integer> subIndexes = new ArrayList<>();
    /**
     * One inflated page per main category, in category order. Its tag is "Y" once its grid list
     * has been filled and "N" before. This same list object is handed to the main pager adapter.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * The vertical pager inside each page of pageViews, at the same index.
     */
    private ArrayList<VerticalViewPager> subPagers = new ArrayList<>();
    /**
     * For each main category, one view per subcategory. A "Y" tag means the grid is bound, and an
     * "N" tag means a placeholder or a released grid. Only the list for page 0 is filled by
     * buildPages; fillPage fills the others on their first visit.
     */
    private ArrayList<ArrayList<View>> subViews = new ArrayList<>();
    /**
     * Adapter over each list in subViews; it must be notified after that list grows.
     */
    private ArrayList<CategoryPagerAdapter> subAdapters = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * English name of each main category, in page order, rebuilt by buildPages.
     */
    private ArrayList<String> englishNames = new ArrayList<>();

    public CategoryContainerView(Context context) {
        super(context);
    }

    /**
     * Fills the empty grid list of a main page the first time it is selected. Only the currently
     * chosen subcategory gets a bound grid; every other slot gets a placeholder, so the vertical
     * pager has one page per subcategory while only one grid holds data. It appends to the list,
     * so it is guarded by the page's "N" tag and must run once per page.
     */
    private void fillPage(int currentIndex) {
        // Marking the page "Y" sends later visits down the rebind path in onPageSelected instead
        // of filling the list again.
        pageViews.get(selectedIndex).setTag("Y");

        for (int i = 0; i < categories.mainCategories.get(currentIndex).subCategories.size(); i++) {
            if (i == subIndexes.get(currentIndex))
                subViews.get(currentIndex).add(
                        bindGrid(LayoutInflater.from(getContext()).inflate(R.layout.layout_category_vertical_view_pager_design, null),
                        categories.mainCategories.get(currentIndex).subCategories.get(subIndexes.get(currentIndex)).details, currentIndex));
            else
                subViews.get(currentIndex).add(createEmptyPage());
        }
        // The list went from empty to full, so the vertical pager only shows the new pages after
        // this refresh.
        subAdapters.get(currentIndex).notifyDataSetChanged();

        // If the vertical pager cannot move to the chosen page, the exception is swallowed and the
        // pager stays where it is.
        try {
            subPagers.get(currentIndex).setCurrentItem(subIndexes.get(selectedIndex), false);
        }
        catch (Exception ex) { }
    }

    /**
     * Child views are added in a fixed order because each one's layout rules refer to the ids of
     * earlier ones: the top divider sits below the tabs, the list and bar below the divider, the
     * vertical divider right of the list, and the pager right of that divider.
     */
    private void initLayout() {
        settings = AppUtils.getScreenSize();

        // On a repeat setData the old children are dropped before the new set is added, so views
        // are not stacked twice.
        if (mainPager != null)
            removeAllViews();
        applyBackground();
        addTabBar();
        addTopDivider();
        addCategoryList();
        addSubCategoryBar();
        addVerticalDivider();
        addMainPager();
    }

    /**
     * Leaves exactly one subcategory of the given main category flagged isSelect, the one the list
     * adapter draws highlighted. An index outside the range clears every flag.
     */
    private void selectSubCategory(int currentIndex, int subCategoryIndex) {
        for (int i = 0; i < categories.mainCategories.get(currentIndex).subCategories.size(); i++) {
            if (i == subCategoryIndex)
                categories.mainCategories.get(currentIndex).subCategories.get(i).isSelect = true;
            else
                categories.mainCategories.get(currentIndex).subCategories.get(i).isSelect = false;
        }
    }

    /**
     * Releases the grid in every slot of every main category and tags it "N", so only the grid
     * that a handler rebinds right afterwards holds data. With isClear the slots are also nulled,
     * as release needs. A slot that fails, for example one already null, is skipped and the loop
     * goes on.
     */
    private void recycleSubPages(boolean isClear) {
        for (int i = 0; i < subViews.size(); i++) {
            for (int j = 0; j < subViews.get(i).size(); j++) {
                try {
                    CategoryGridLayout grid = subViews.get(i).get(j).findViewById(R.id.category_vertical_grid_layout);
                    grid.release();
                    subViews.get(i).get(j).setTag("N");

                    if (isClear)
                        subViews.get(i).set(j, null);
                } catch (Exception ex) { }
            }
        }
    }

    /**
     * Detaches each vertical pager from its adapter and drops the page from pageViews; release
     * calls it after recycleSubPages.
     */
    private void clearPages() {
        for (int i = 0; i < pageViews.size(); i++) {
            VerticalViewPager pager = pageViews.get(i).findViewById(R.id.category_view_pager);
            pager.setAdapter(null);
            pager.removeAllViews();
            pageViews.set(i, null);
        }
    }

    /**
     * Binds one subcategory grid into an inflated page and returns the same view. The grid is 67%
     * of the screen width, so 1080 px gives ceil(723.6) = 724 px. The banner and the brand flag
     * come from the chosen subcategory of currentIndex; with no subIndexes entry yet, as during
     * buildPages before 0 is appended, subcategory 0 is used.
     */
    private View bindGrid(View view, final ArrayList<ProductCategoryListDetailItem> details, final int currentIndex) {
        int gridWidth = AppUtils.ceilToInt(settings.width / 100.0 * 67);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        String imagePath = "";
        boolean isClick = false;
        if (currentIndex < categories.mainCategories.size()) {
            int subIndex = 0;
            if (currentIndex < subIndexes.size())
                subIndex = subIndexes.get(currentIndex);
            imagePath = categories.mainCategories.get(currentIndex).subCategories.get(subIndex).banner;
            isClick = categories.mainCategories.get(currentIndex).subCategories.get(subIndex).isBrand;
        }
        // Marks the view as holding a bound grid, so handlers that find "N" know to rebind it.
        view.setTag("Y");
        CategoryGridLayout grid = view.findViewById(R.id.category_vertical_grid_layout);
        grid.showCategories(imagePath, isClick, details,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated fast taps are ignored, so one tap opens one product list.
                        if (!ClickThrottle.allowSlowClick())
                            return;

                        // The clicked item's tag holds its position in details as text.
                        int itemIndex = Integer.parseInt(v.getTag().toString());
                        // The lists may have changed since this grid was bound, so every index is
                        // bounds-checked before use, and a tap that fails any check does nothing.
                        if (currentIndex < categories.mainCategories.size() && currentIndex < subIndexes.size() && itemIndex < details.size()) {
                            ProductMainCategoryListItem mainCategory = categories.mainCategories.get(currentIndex);
                            ProductCategoryListItem subCategory = mainCategory.subCategories.get(subIndexes.get(currentIndex));
                            ProductCategoryListDetailItem detail = details.get(itemIndex);
                            // Opens the product list for the English names of the main category,
                            // the chosen subcategory and the tapped detail.
                            new Navigator().openProductList(getContext(), mainCategory.englishName, subCategory.englishName, detail.englishName);
                        }
                    }
                }
        );
        grid.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * A placeholder page with the same layout as a bound one but no data, tagged "N". It keeps
     * each vertical pager's page count equal to its subcategory count, so pager positions match
     * subcategory indexes.
     */
    private View createEmptyPage() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_category_vertical_view_pager_design, null);
        view.setTag("N");

        return view;
    }

    private void addTopDivider() {
        topDivider = new RelativeLayout(getContext());
        topDivider.setId(View.generateViewId());
        topDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.addRule(RelativeLayout.BELOW, tabIndicator.getId());
        topDivider.setLayoutParams(layoutParams);

        addView(topDivider);
    }

    private void addTabBar() {
        tabIndicator = new MagicIndicator(getContext());
        tabIndicator.setId(View.generateViewId());
        // Tab bar height comes from a shared dimension resource; the other views are placed below
        // it through the top divider.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        tabIndicator.setLayoutParams(layoutParams);

        addView(tabIndicator);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Subcategory list takes 26% of the screen width, so 1080 px gives ceil(280.8) = 281 px, and
     * it fills the height below the top divider.
     */
    private void addCategoryList() {
        categoryList = new ZalrirexRecyclerView(getContext());
        categoryList.setId(View.generateViewId());

        int listWidth = AppUtils.ceilToInt(settings.width / 100.0 * 26);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(listWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(topMargin), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, topDivider.getId());
        categoryList.setLayoutParams(layoutParams);

        categoryList.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    for (int i = 0; i < subIndexes.size(); i++) {
                        if (i == selectedIndex)
                            continue;

                        try {
                            if (position > categories.mainCategories.get(i).subCategories.size() - 1)
                                subIndexes.set(i, categories.mainCategories.get(i).subCategories.size() - 1);
                        } catch (Exception ex) { }
                    }

                    // Animated scroll; the page listener runs as the page changes.
                    subPagers.get(selectedIndex).setCurrentItem(position, true);

                    // Every main category now points at the tapped row, so other pages open on the
                    // same row where they have it.
                    for (int i = 0; i < subIndexes.size(); i++) {
                        subIndexes.set(i, position);
                    }

                    selectSubCategory(selectedIndex, position);

                    // Refreshes the list and the bar 300 ms later, after the animated scroll has
                    // begun. Failures inside are swallowed.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listAdapter.setItems(categories.mainCategories.get(selectedIndex).subCategories);
                                subCategoryBar.setSelect(subIndexes.get(selectedIndex));
                            } catch (Exception ex) {}
                        }
                    }, 300);
                }
                catch (Exception ex) { }
            }

            @Override
            public void onItemLongClick(View v, int position) { }
        }));

        addView(categoryList);
    }

    /**
     * Builds the tab navigator with one title per entry in tabTitles, then ties it to the main
     * pager. It must run after mainPager has its adapter.
     */
    private void setupTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The field is read at call time, so a list put in place by setData is used as it
                // stands.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A 1.5 dp underline in the brand color, as wide as the title text.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorUpdateListener = new ColorTransitionPagerTitleView(context);
                colorUpdateListener.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                colorUpdateListener.setNormalColor(AppUtils.getColor(R.color.black));
                colorUpdateListener.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                colorUpdateListener.setText(tabTitles.get(index));

                // English tab widths are per-tab percentages of the screen width and exist only
                // for the first five tabs. Other tabs and languages use a fixed 20%, e.g. 216 px on
                // a 1080 px screen.
                int[] engTxtVS = new int[]{23, 17, 17, 20, 23};
                int width = AppUtils.ceilToInt(settings.width / 100.0 * (AppUtils.isEnglish() && index < engTxtVS.length ? engTxtVS[index] : 20));
                colorUpdateListener.setWidth(width);

                colorUpdateListener.setPadding(0, 0, 0, 0);
                // Tapping a tab scrolls the main pager, and its onPageSelected does the page
                // setup.
                colorUpdateListener.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mainPager.setCurrentItem(index);
                        }
                        catch (Exception ex) { }
                    }
                });

                return colorUpdateListener;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the main pager so the underline and title colors follow swipes as
        // well as taps.
        ViewPagerHelper.bind(tabIndicator, mainPager);
    }

    /**
     * Hidden until setData finishes. It has the same 26% width and the same position below the
     * divider as the category list, so both sit in the left column.
     */
    private void addSubCategoryBar() {
        Context context = getContext();
        subCategoryBar = new TabIndicatorView(context);
        subCategoryBar.setId(View.generateViewId());
        subCategoryBar.setVisibility(View.GONE);
        int barWidth = AppUtils.ceilToInt(settings.width / 100.0 * 26);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(topMargin), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, topDivider.getId());
        subCategoryBar.setLayoutParams(layoutParams);

        addView(subCategoryBar);
    }

    private void addVerticalDivider() {
        verticalDivider = new RelativeLayout(getContext());
        verticalDivider.setId(View.generateViewId());
        verticalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // A 1 dp line from below the top divider to the bottom, just right of the category list.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, topDivider.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, categoryList.getId());
        verticalDivider.setLayoutParams(layoutParams);

        addView(verticalDivider);
    }

    private void addMainPager() {
        mainPager = new SpeedViewPager(getContext());
        mainPager.setId(View.generateViewId());
        // Fills the space below the top divider and right of the vertical divider.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, topDivider.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, verticalDivider.getId());
        mainPager.setLayoutParams(layoutParams);

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int position) {
                try {
                    selectedIndex = position;

                    if (pageViews.get(selectedIndex).getTag().equals("Y")) {
                        int subIndex = subIndexes.get(selectedIndex);
                        // If the carried-over index is at or past this category's last
                        // subcategory, every entry is set to that last index. With 4 subcategories
                        // and an index of 5, every entry becomes 3.
                        if (categories.mainCategories.get(selectedIndex).subCategories.size() > 0
                                && subIndex >= categories.mainCategories.get(selectedIndex).subCategories.size() - 1) {
                            for (int j = 0; j < subIndexes.size(); j++) {
                                subIndexes.set(j, categories.mainCategories.get(selectedIndex).subCategories.size() - 1);
                            }
                        }

                        // Releases all grids first, so only the grid about to be shown stays
                        // bound.
                        recycleSubPages(false);

                        // Only a placeholder or released grid is rebound, and an empty category is
                        // skipped.
                        if (!categories.mainCategories.get(selectedIndex).subCategories.isEmpty()
                                && subViews.get(selectedIndex).get(subIndexes.get(selectedIndex)).getTag() == "N")
                            bindGrid(subViews.get(selectedIndex).get(subIndexes.get(selectedIndex)),
                                categories.mainCategories.get(selectedIndex).subCategories.get(subIndexes.get(selectedIndex)).details, selectedIndex);

                        selectSubCategory(selectedIndex, subIndexes.get(selectedIndex));
                        subCategoryBar.setSelect(subIndexes.get(selectedIndex));
                        subAdapters.get(selectedIndex).notifyDataSetChanged();

                        // Other categories keep the shared index unless it is beyond their own
                        // last subcategory, in which case it is clamped to that last index.
                        for (int j = 0; j < subIndexes.size(); j++) {
                            if (j == selectedIndex)
                                continue;

                            try {
                                if (subIndexes.get(j) > categories.mainCategories.get(j).subCategories.size() - 1)
                                    subIndexes.set(j, categories.mainCategories.get(j).subCategories.size() - 1);
                            } catch (Exception ex) { }
                        }

                        // No animation, so the page appears already on its chosen subcategory.
                        subPagers.get(selectedIndex).setCurrentItem(subIndexes.get(selectedIndex), false);
                    }
                    else
                        fillPage(selectedIndex);

                    // Only the selected main page stays visible.
                    for (int j = 0; j < subIndexes.size(); j++) {
                        if (j != selectedIndex)
                            pageViews.get(j).setVisibility(View.INVISIBLE);
                        else
                            pageViews.get(j).setVisibility(View.VISIBLE);
                    }

                    // The left list now shows the subcategories of the new main page.
                    listAdapter.setItems(categories.mainCategories.get(selectedIndex).subCategories);
                }
                catch (Exception ex) { }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        addView(mainPager);
    }

    /**
     * Rebuilds the parallel lists so that index i in each belongs to main category i, and resets
     * the selection to page 0. Only page 0 gets its grid list now. The context must be an Activity
     * for the cast below; otherwise the exception ends setData.
     */
    private void buildPages() {
        pageViews.clear();
        subIndexes.clear();
        subViews.clear();
        subPagers.clear();
        subAdapters.clear();
        englishNames.clear();
        selectedIndex = 0;

        for (int i = 0; i < categories.mainCategories.size(); i++) {
            View page = LayoutInflater.from((Activity) getContext()).inflate(R.layout.layout_category_view_pager_design, null);
            VerticalViewPager viewPager = page.findViewById(R.id.category_view_pager);
            viewPager.setOverScrollMode(VerticalViewPager.OVER_SCROLL_NEVER);

            englishNames.add(categories.mainCategories.get(i).englishName);

            ArrayList<View> subPages = new ArrayList<>();
            // On page 0 only the first slot is bound and the rest are placeholders, so just one
            // grid holds data at start.
            if (i == 0) {
                page.setTag("Y");
                for (int j = 0; j < categories.mainCategories.get(i).subCategories.size(); j++) {
                    if (j == 0)
                        subPages.add(
                            bindGrid(LayoutInflater.from(getContext()).inflate(R.layout.layout_category_vertical_view_pager_design, null),
                                categories.mainCategories.get(j).subCategories.get(0).details, selectedIndex));
                    else
                        subPages.add(createEmptyPage());
                }
            }
            else
                page.setTag("N");
            subViews.add(subPages);

            // Each vertical pager gets a listener that knows which main category it belongs to.
            viewPager.setOnPageChangeListener(new MainPageChangeListener(i));

            CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(subPages);
            viewPager.setAdapter(pagerAdapter);
            subAdapters.add(pagerAdapter);

            subPagers.add(viewPager);

            pageViews.add(page);
            // Every main category starts on its first subcategory, which is flagged selected when
            // it exists.
            subIndexes.add(0);
            if (categories.mainCategories.get(i).subCategories.size() > 0)
                categories.mainCategories.get(i).subCategories.get(subIndexes.get(i)).isSelect = true;
        }
    }

    /**
     * Jumps to a main page without animation. Before setData, mainPager is null and the call is
     * silently ignored.
     */
    public void selectPage(int index) {
        try {
            mainPager.setCurrentItem(index, false);
        }
        catch (Exception ex) { }
    }

    /**
     * Drops adapters, listeners' targets and child views so the category data and views can be
     * freed. Grids are released before their pages are cleared, and any failure stops the teardown
     * silently. The remaining parallel lists are cleared by buildPages on the next setData.
     */
    public void release() {
        try {
            if (tabIndicator != null) {
                tabIndicator.removeAllViews();
                tabIndicator = null;
            }
            if (categoryList != null) {
                categoryList.setAdapter(null);
                categoryList.getRecycledViewPool().clear();
                categoryList = null;
            }
            layoutManager = null;
            listAdapter = null;
            if (subCategoryBar != null) {
                subCategoryBar.clear();
                subCategoryBar = null;
            }
            topDivider = null;
            verticalDivider = null;

            // Releases and nulls every grid slot while the pages still hold them.
            recycleSubPages(true);
            clearPages();

            if (mainPager != null) {
                mainPager.setAdapter(null);
                mainPager.removeAllViews();
                mainPager = null;
            }
            pagerAdapter = null;
            subViews.clear();
            pageViews.clear();
            removeAllViews();
        }
        catch (Exception ex) { }
    }

    /**
     * Order matters: initLayout must come first because bindGrid reads the screen size and
     * buildPages needs the views. Tabs are set up after the main pager has its adapter because
     * ViewPagerHelper ties the two together. Any exception ends setup silently and leaves the view
     * partly built.
     */
    public void setData(final ProductCategories categories) {
        try {
            initLayout();
            removeProgressBar();

            this.categories = categories;

            buildPages();

            // A title is the English name in English. Otherwise it is the Chinese name if it is
            // non-empty, then the built-in default for that position among the first five, then
            // the English name. A third category with an empty Chinese name gets the kids string.
            tabTitles.clear();
            ArrayList<String> defaultTabTitles = new ArrayList<>();
            defaultTabTitles.add(AppUtils.getString(R.string.women));
            defaultTabTitles.add(AppUtils.getString(R.string.men));
            defaultTabTitles.add(AppUtils.getString(R.string.kids));
            defaultTabTitles.add(AppUtils.getString(R.string.baby));
            defaultTabTitles.add(AppUtils.getString(R.string.sports));

            if (this.categories != null && this.categories.mainCategories != null) {
                for (int i = 0; i < this.categories.mainCategories.size(); i++) {
                    tabTitles.add(
                            AppUtils.isEnglish() ?
                                    this.categories.mainCategories.get(i).englishName
                                    :
                                    (this.categories.mainCategories.get(i).chineseName != null && !this.categories.mainCategories.get(i).chineseName.isEmpty()) ?
                                            this.categories.mainCategories.get(i).chineseName
                                            : (i < defaultTabTitles.size() ? defaultTabTitles.get(i) : this.categories.mainCategories.get(i).englishName)
                    );
                }
            }
            else
                tabTitles = defaultTabTitles;

            // The main pager shows the pages from pageViews directly, in category order.
            pagerAdapter = new CategoryPagerAdapter(pageViews);
            mainPager.setAdapter(pagerAdapter);

            setupTabs();

            // The list adapter is created once and only refreshed on later calls; each new list
            // view gets its own layout manager.
            if (listAdapter == null) {
                listAdapter = new CategoryListAdapter ();
            }
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            categoryList.setLayoutManager(layoutManager);
            categoryList.setAdapter(listAdapter);
            // Shows the subcategories of main page 0, since buildPages reset the selection.
            listAdapter.setItems(this.categories.mainCategories.get(selectedIndex).subCategories);
            subCategoryBar.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) { }
    }

    /**
     * Pager adapter over a list of prebuilt views. instantiateItem attaches the stored view and
     * destroyItem detaches it, so the views are never recreated. The list is held by reference, so
     * items added to it appear after notifyDataSetChanged.
     */
    public class CategoryPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        public  CategoryPagerAdapter (ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Subcategory list for the selected main page. getItemCount and onBindViewHolder read
     * categories at selectedIndex directly, not the items copy; setItems copies the list and
     * triggers the refresh, and it ignores null.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
        public ArrayList<ProductCategoryListItem> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            // Returns 0 while selectedIndex is past the last main category.
            return selectedIndex < categories.mainCategories.size() ? categories.mainCategories.get(selectedIndex).subCategories.size() : 0;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            try {
                // The selected subcategory is drawn larger and in the brand color, and all others
                // smaller and in black.
                if (categories.mainCategories.get(selectedIndex).subCategories.get(position).isSelect) {
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                    holder.titleText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                }
                else {
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                    holder.titleText.setTextColor(AppUtils.getColor(R.color.black));
                }
                holder.titleText.setText(categories.mainCategories.get(selectedIndex).subCategories.get(position).name);
                // Only the first row shows the 5 dp spacer, which gives the list a top gap.
                if (position == 0)
                    holder.spacerView.setVisibility(View.VISIBLE);
                else
                    holder.spacerView.setVisibility(View.GONE);
            } catch (Exception ex) { }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder sets every LayoutParams itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category_list_design, null);
            return new CategoryViewHolder(itemView);
        }

        public void setItems(ArrayList<ProductCategoryListItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Fixes each row's geometry in code: a 5 dp spacer above a 40 dp row.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout spacerView;
            private RelativeLayout listContainer;
            private ZalrirexTextView alignText;
            private ZalrirexTextView titleText;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                spacerView = itemView.findViewById(R.id.category_top_relative_layout);
                spacerView.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(5)));

                listContainer = itemView.findViewById(R.id.category_list_relative_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40));
                layoutParams.addRule(RelativeLayout.BELOW, spacerView.getId());
                listContainer.setLayoutParams(layoutParams);

                alignText = itemView.findViewById(R.id.category_align_text_view);
                alignText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
                // The fixed text is centered and kept invisible. Each title is aligned to its left
                // edge, so every title starts at the same x position whatever its length.
                alignText.setText("置中對齊");
                alignText.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams alignLayoutParams = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                alignLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                alignText.setLayoutParams(alignLayoutParams);

                titleText = itemView.findViewById(R.id.category_tile_text_view);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, alignText.getId());
                titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleText.setLayoutParams(titleLayoutParams);
            }
        }
    }

    /**
     * Listener of one main category's vertical pager; index is that category's position. It acts
     * on the selected main category and moves the subcategory bar only when its own pager belongs
     * to the selected page.
     */
    class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        int index = 0;

        public MainPageChangeListener (int index) {
            this.index = index;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                for (int j = 0; j < subIndexes.size(); j++) {
                    subIndexes.set(j, position);
                }

                selectSubCategory(selectedIndex, subIndexes.get(selectedIndex));

                recycleSubPages(false);
                if (subViews.get(selectedIndex).get(position).getTag() == "N")
                    bindGrid(subViews.get(selectedIndex).get(position),
                        categories.mainCategories.get(selectedIndex).subCategories.get(subIndexes.get(selectedIndex)).details, selectedIndex);

                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();

                // Same clamping as in the main pager listener: other categories keep the shared
                // index only while it is within their own subcategory count.
                for (int j = 0; j < subIndexes.size(); j++) {
                    if (j == selectedIndex)
                        continue;

                    try {
                        if (subIndexes.get(j) > categories.mainCategories.get(j).subCategories.size() - 1)
                            subIndexes.set(j, categories.mainCategories.get(j).subCategories.size() - 1);
                    } catch (Exception ex) { }
                }

                if (index == selectedIndex)
                    subCategoryBar.setSelect(subIndexes.get(selectedIndex));
            }
            catch (Exception ex) { }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
