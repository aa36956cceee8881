/*
 * Builds the home screen from four views stacked top to bottom: a toolbar, a tab strip, a bulletin
 * container and a swipeable pager. After setupPages the pager holds seven pages: a home page, five
 * category pages and a sale page. setupPages inflates the pages in index order, so a page and its
 * tab title share one index, and its product slot is that index minus miniHomeStartIndex; only
 * then are the tabs built and bound to the pager. Page changes drive loading: the selected
 * category page and its neighbours get delayed HomeMiniLoader runs, while pages farther away get
 * refreshMiniHomeAt. Product data arrives through setMiniHomeData and is read back by the loaders
 * when they run.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import app.order.view.BulletinView;
import app.order.view.ToolBarHolder;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import app.dialog.FirstTimeGuideDialog;
import app.event.ResultEvent;
import app.event.SelectionEvent;
import app.ui.view.LineIndicator;
import app.ui.view.SpeedViewPager;
import app.util2.AppUtils;
import app.util2.PreferenceStore;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import config.DisplayConfig;

import java.util.ArrayList;
import java.util.Date;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AllProductItem;
import tw.com.zalrirex.shopping.api.model.Bulletin;
import tw.com.zalrirex.shopping.api.model.Home;
import tw.com.zalrirex.shopping.api.model.LimitSaleEvent;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;

public class HomeGroundLayout extends RelativeLayout {
    private RelativeLayout contentContainer;
    private View toolBar;
    private MainTabBar mainTabLayout;
    private ToolBarHolder toolBarHolder;
    private BulletinView bulletinView;
    private MagicIndicator tabLayout;
    private HomeLayout homeLayout;
    private LimitTimeHomeLayout limitTimeLayout;
    private SpeedViewPager viewPager;
    private HomePagerAdapter pagerAdapter;

    private int currentPage = 0;    // current page : SpeedViewPager.getCurrentItem()
    /**
     * Only updated for positions past miniHomeStartIndex; scheduleVisibleMiniHomes loops up to it.
     */
    private int furthestPage = 1;   // the last loaded page
    /**
     * Package-private so HomeMiniLoader and its click listener can turn a page index into a
     * product slot or category index (slot = page - miniHomeStartIndex).
     */
    int miniHomeStartIndex = 1;     // must be one page after Home

    private int itemPadding = 8;
    /**
     * Sort choice and switch last given to setMiniHomeFilter; HomeMiniLoader passes them to each
     * page it loads, so pages loaded later use the same sort.
     */
    int selectedFilter = 0;
    /**
     * Backs isHome, which the tab indicator and title colors read whenever the navigator builds or
     * recolors them.
     */
    private boolean homeVisible = true;

    private int titleFontSize = AppUtils.getDimenPx(R.dimen.font_large);

    boolean filterEnabled = true;

    /**
     * Pager pages in page order, one per tab title; HomePagerAdapter holds this same list, so its
     * contents are the pager's pages.
     */
    ArrayList<View> miniHomeViews = new ArrayList<>();
    private ArrayList<String> categoryTitles = new ArrayList<>();
    /**
     * Five slots, one per category in the order WOMEN, MEN, KIDS, BABY, SPORTS; a null slot means
     * no data yet, and the list size bounds which pages are treated as category pages.
     */
    ArrayList<AllProductItem> miniHomeProducts = new ArrayList<>();

    public HomeGroundLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Order matters: the tabs anchor below the toolbar's id, the content container below the tabs,
     * the bulletin goes inside the container, and the pager anchors below the container, so each
     * view must exist before the next one reads its id.
     */
    private void initViews() {
        initBackground();
        initToolBar();
        initTabLayout();
        initContentContainer();
        // 優惠活動通知
        initBulletin();
        initViewPager();
    }

    private void showMiniHomeHint() {
        if (AppUtils.isFirstTime(FeatureFlag.MiniHomeCategory)) {
            FirstTimeGuideDialog dialog = new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog);
            dialog.showCategoryGuide(getContext());
        }
    }

    private void showLimitTimeHint() {
        if (AppUtils.isFirstTime(FeatureFlag.LimitTimeCategory)) {
            FirstTimeGuideDialog dialog = new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog);
            dialog.showLimitTimeGuide(getContext(), AppUtils.dpToPx(162));
        }
    }

    /**
     * The per-item catch lets the loop go on past a page whose lookup or destroy throws; each slot
     * is nulled before the whole list is emptied.
     */
    private void releaseMiniHomeViews() {
        for (int i = 0; i < miniHomeViews.size(); i++) {
            try {
                View view = miniHomeViews.get(i);
                HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);
                miniLayout.destroy();
                miniHomeViews.set(i, null);
            } catch (Exception e) {}
        }
        miniHomeViews.clear();
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initTabLayout() {
        tabLayout = new MagicIndicator(getContext());
        tabLayout.setId(View.generateViewId());
        tabLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        lp.addRule(RelativeLayout.BELOW, toolBar.getId());
        tabLayout.setLayoutParams(lp);
        addView(tabLayout);
    }

    private void initToolBar() {
        toolBarHolder = new ToolBarHolder();
        toolBar = toolBarHolder.createView(getContext());
        toolBar.setId(View.generateViewId());
        toolBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.tool_bar_height)));
        addView(toolBar);
    }

    private void initContentContainer() {
        contentContainer = new RelativeLayout(getContext());
        contentContainer.setId(View.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, tabLayout.getId());
        contentContainer.setLayoutParams(lp);
        addView(contentContainer);
    }

    private void initBulletin() {
        bulletinView = new BulletinView(getContext());
        bulletinView.setId(View.generateViewId());
        bulletinView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentContainer.addView(bulletinView);
    }

    /**
     * Needs the pager to have its adapter, since the indicator is bound to viewPager at the end;
     * the sale tab is measured first because the indicator width and the other tab widths derive
     * from it.
     */
    private void initCategoryTabs() {
        ColorTransitionPagerTitleView titleView0 = new ColorTransitionPagerTitleView(getContext());
        titleView0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        titleView0.setText(AppUtils.getString(R.string.sale));

        // e.g. sale text 60px wide plus 40dp (120px at density 3) gives width0 = 180px.
        int width0 = AppUtils.ceilToInt(measureTextWidth(titleView0) + AppUtils.dpToPx(40));

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads categoryTitles live, so the tab count follows whatever setupPages
                // appended.
                return categoryTitles == null ? 0 : categoryTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The line is 26dp narrower than the sale tab, e.g. 180 - 78 = 102px at density 3.
                LineIndicator indicator = new LineIndicator(context, AppUtils.ceilToInt(width0 - AppUtils.dpToPx(26))) {
                    @Override
                    public void onPageScrollStateChanged(int index) {
                        // Recolored on each scroll-state change, so the line is transparent on the
                        // home page and brown elsewhere.
                        setColors(AppUtils.getColor(isHome() ? R.color.transparent : R.color.zalrirex_brown));
                    }
                };
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                indicator.setColors(AppUtils.getColor(isHome() ? R.color.transparent : R.color.zalrirex_brown));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                int titleWidth = 0;
                boolean special = false;
                int color = AppUtils.getColor(R.color.black);
                // Holds a resource id, resolved to a color below.
                int selectedColor = isHome() ? R.color.black : R.color.zalrirex_brown;
                int fontSize = AppUtils.getDimenPx(R.dimen.font_x_large);
                String title = categoryTitles.get(position);
                // Sale tab: white text with titleFontSize, as wide as width0, later given a brown
                // rounded background.
                if (title.equals(AppUtils.getString(R.string.sale))) {
                    special = true;
                    color = AppUtils.getColor(R.color.white);
                    fontSize = titleFontSize;
                    titleWidth = width0;
                } else if (title.equals("")) {
                    titleWidth = 0;
                } else if (title.equals(AppUtils.getString(R.string.women))) {
                    titleWidth = AppUtils.dpToPx(60);
                } else {
                    // The four remaining categories share what is left after the sale tab and
                    // 63dp, e.g. (1080 - 180 - 189) / 4 = 177.75, rounded up to 178px.
                    titleWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width - width0 - AppUtils.dpToPx(63)) / 4d);
                }

                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                titleView.setNormalColor(color);
                titleView.setSelectedColor(AppUtils.getColor(selectedColor));
                titleView.setText(title);
                // English titles are sized by padding rather than fixed widths; for the sale tab
                // the 20dp padding overrides whichever padding was set just above.
                if (AppUtils.isEnglish()) {
                    if (position != 0) {
                        titleView.setPadding(AppUtils.dpToPx(itemPadding), 0, AppUtils.dpToPx(itemPadding), 0);
                    } else {
                        titleView.setPadding(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - AppUtils.dpToPx(itemPadding), 0);
                    }

                    if (special) {
                        titleView.setPadding(AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20), 0);
                    }
                } else {
                    titleView.setWidth(titleWidth);
                    titleView.setPadding(0, 0, 0, 0);
                }

                // Overrides the selected color set above so the sale text stays white on its
                // background.
                if (special) {
                    titleView.setBackgroundResource(R.drawable.design_radius_zalrirex_brown_padding);
                    titleView.setSelectedColor(AppUtils.getColor(R.color.white));
                }

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Cleared before switching so colors read through isHome match a
                            // non-home page; onPageSelected sets it back if page 0 is chosen.
                            setIsHome(false);
                            viewPager.setCurrentItem(position);
                        } catch (Exception e) {}
                    }
                });
                return titleView;
            }
        });
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);
    }

    /**
     * Fills the space under the content container; its pages come later from setupPages.
     */
    private void initViewPager() {
        viewPager = new SpeedViewPager(getContext());
        viewPager.setId(View.generateViewId());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, contentContainer.getId());
        viewPager.setLayoutParams(lp);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        addView(viewPager);
    }

    /**
     * Closing hides the bulletin and records this bulletin through PreferenceStore.
     */
    private void setNotifyData(Bulletin bulletin) {
        // 優惠活動通知
        bulletinView.setData(bulletin);
        bulletinView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulletinView.setVisibility(View.GONE);
                PreferenceStore.Companion.markBulletinClosed(bulletin);
            }
        });
    }

    /**
     * Runs 50ms later on the calling thread's Looper; an index out of range or a page without the
     * mini layout id ends in the catch.
     */
    private void refreshMiniHomeAt(int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    HomeMiniLayout miniLayout = miniHomeViews.get(position).findViewById(R.id.home_ground_home_mini_layout);
                    miniLayout.detach();
                } catch (Exception e) {}
            }
        }, 50);
    }

    /**
     * Returns the tight glyph-bounds width in pixels for the view's typeface and text size, so it
     * works before any layout pass.
     */
    private int measureTextWidth(ColorTransitionPagerTitleView titleView) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTypeface(titleView.getTypeface());
        paint.setTextSize(titleView.getTextSize());
        String text = titleView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // When scrolling settles (state 0, idle) the pager is pinned to currentPage and the
            // tabs are rebuilt so their colors follow the current home state.
            try {
                if (i == 0) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentPage);
                        tabLayout.getNavigator().notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {}
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Page 0 is home: pending home refreshes run and a ResultEvent(true) is posted;
                // any other page clears the home flag.
                if (position == 0) {
                    homeLayout.refreshIfPending();

                    if (!isHome()) {
                        setIsHome(true);
                    }

                    ResultEvent event = new ResultEvent(true);
                    event.postEvent();
                } else {
                    if (isHome()) {
                        setIsHome(false);
                    }
                }

                // A jump of more than one page waits 300ms instead of 100ms, e.g. moving from page
                // 1 to page 4 gives 300.
                int tolerance = 1;
                int delay = 100;
                if (Math.abs(position - currentPage) > tolerance) {
                    delay = 300;
                }

                // Loads the selected category page; beyond page 1 the home list adapter is also
                // cleared.
                if (position >= miniHomeStartIndex) {
                    scheduleMiniHomeLoad(position, delay);

                    if (position > miniHomeStartIndex) {
                        homeLayout.clearAdapter();
                    }
                }

                // reset prev. ones
                for (int j = miniHomeStartIndex; j < position - (AppUtils.hasEnoughMemory() ? tolerance : 0); j++) {
                    // Pages from miniHomeStartIndex up to position - 2 get refreshMiniHomeAt when
                    // memory allows (up to position - 1 otherwise), so with enough memory the page
                    // just behind is left alone.
                    refreshMiniHomeAt(j);
                }

                // reset next ones
                int tolerance2 = AppUtils.hasEnoughMemory() ? 2 : 1;
                for (int j = position + tolerance2; j < categoryTitles.size(); j++) {
                    refreshMiniHomeAt(j);
                }

                // Neighbours load at twice the delay so the selected page goes first; the next
                // page is skipped once it passes the last product slot.
                if (AppUtils.hasEnoughMemory()) {
                    // pre load next
                    int nextPosition = position + 1;
                    if (nextPosition - miniHomeStartIndex < miniHomeProducts.size()) {
                        scheduleMiniHomeLoad(nextPosition, 2 * delay);
                    }

                    // pre load prev
                    int prevPosition = position - 1;
                    if (prevPosition >= miniHomeStartIndex) {
                        scheduleMiniHomeLoad(prevPosition, 2 * delay);
                    }
                }

                // Pages 0 and 1 never change furthestPage, so it stays at its initial 1 until page
                // 2 or later is shown.
                if (position > miniHomeStartIndex) {
                    furthestPage = position;
                }

                currentPage = position;

                // With seven titles, pages 1 to 5 show the category guide and post a
                // SelectionEvent, and page 6 shows the sale guide. Trace from page 1 to 3 with
                // enough memory: delay 300, page 3 loads at 300ms, page 1 gets refreshMiniHomeAt,
                // pages 2 and 4 load at 600ms, furthestPage becomes 3, SelectionEvent(3) is
                // posted.
                if (currentPage >= miniHomeStartIndex && currentPage <= (categoryTitles.size() - (miniHomeStartIndex + 1))) {
                    showMiniHomeHint();
                    new SelectionEvent(currentPage).postEvent();
                } else if (currentPage == categoryTitles.size() - 1) {
                    showLimitTimeHint();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Only positions inside the five product slots are posted, e.g. page 6 gives 6 - 1 = 5 and is
     * rejected, so the sale page never gets a HomeMiniLoader; the slot itself is read when the
     * loader runs.
     */
    private void scheduleMiniHomeLoad(int position, int delay) {
        if (position - miniHomeStartIndex < miniHomeProducts.size()) {
            new Handler().postDelayed(new HomeMiniLoader(this, position), delay);
        }
    }

    /**
     * Any exception here is swallowed, so a call before setupPages has no visible effect.
     */
    public void setHomeData(Home home) {
        try {
            homeLayout.showHome(home);
            bulletinView.setData(home.bulletin);
            setNotifyData(home.bulletin);
        } catch (Exception e) {}
    }

    public boolean isHome() {
        return homeVisible;
    }

    /**
     * Unlike setIsHome, this resets the main tab icons instead of changing the home selection.
     */
    public void onLeaveHome() {
        homeVisible = false;
        if (mainTabLayout != null) {
            mainTabLayout.resetIcons();
        }
    }

    public void refreshHomeIfNeeded() {
        try {
            if (!homeVisible) {
                homeLayout.clearAdapter();
            }
        } catch (Exception e) {}
    }

    /**
     * Calls refreshMiniHomeAt, each 50ms later, for every page from miniHomeStartIndex on except
     * currentPage.
     */
    public void preloadAdjacentMiniHomes() {
        for (int i = miniHomeStartIndex; i < currentPage; i++) {
            refreshMiniHomeAt(i);
        }

        for (int i = currentPage + 1; i < categoryTitles.size(); i++) {
            refreshMiniHomeAt(i);
        }
    }

    /**
     * Posts loads 300ms out for miniHomeStartIndex + i for each i below furthestPage, e.g.
     * furthestPage 3 posts pages 1, 2 and 3; scheduleMiniHomeLoad drops any page beyond the five
     * slots.
     */
    public void scheduleVisibleMiniHomes() {
        for (int i = 0; i < furthestPage; i++) {
            if (i >= categoryTitles.size()) {
                continue;
            }

            if (i - miniHomeStartIndex < miniHomeProducts.size()) {
                scheduleMiniHomeLoad(miniHomeStartIndex + i, 300);
            }
        }
    }

    /**
     * Detaches the adapter before clearing the pager's children and nulls each field; the delayed
     * unlock from setLockLimitTimeActivitiesView checks limitTimeLayout and then does nothing.
     */
    public void release() {
        if (tabLayout != null) {
            tabLayout.removeAllViews();
            tabLayout = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }

        pagerAdapter = null;

        if (homeLayout != null) {
            homeLayout.release();
            homeLayout = null;
        }

        if (limitTimeLayout != null) {
            limitTimeLayout.release();
            limitTimeLayout = null;
        }

        releaseMiniHomeViews();

        removeAllViews();
    }

    /**
     * Fills five null product slots, appends seven titles and inflates one view per title into
     * miniHomeViews, then sets the adapter and builds the tabs, which depend on both.
     */
    public void setupPages() {
        try {
            miniHomeProducts.clear();
            for (int i = 0; i < 5; i++) {
                miniHomeProducts.add(null);
            }

            categoryTitles.add("");
            categoryTitles.add(AppUtils.getString(R.string.women));
            categoryTitles.add(AppUtils.getString(R.string.men));
            categoryTitles.add(AppUtils.getString(R.string.kids));
            categoryTitles.add(AppUtils.getString(R.string.baby));
            categoryTitles.add(AppUtils.getString(R.string.sports));
            // add Limit time tab as last position
            categoryTitles.add(AppUtils.getString(R.string.sale));

            // 前置一個 empty tab 是為了讓 View index 和 tab title index 可以對照
            // ex.
            // index / title / view
            //   0   ""      HomeLayout
            //   1   Women   MiniLayout
            //    :    :        :
            //   5    Sport   MiniLayout
            //   6    Limit   LimitTimeHomeLayout
            for (int i = 0; i < categoryTitles.size(); i++) {
                View view = null;
                switch (i) {
                    case 0:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_ground_view_pager_design, null);
                        homeLayout = view.findViewById(R.id.home_ground_home_layout);
                        homeLayout.setVisibility(View.VISIBLE);
                        homeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_ground_style_view_pager_design, null);
                        HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);
                        miniLayout.setVisibility(View.VISIBLE);
                        miniLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        break;
                    case 6:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_ground_limit_view_pager_design, null);
                        limitTimeLayout = view.findViewById(R.id.home_ground_limit_time_layout);
                        limitTimeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        break;
                }
                // Added in title order, so index i of miniHomeViews is page i.
                miniHomeViews.add(view);
            }

            pagerAdapter = new HomePagerAdapter(miniHomeViews, categoryTitles);
            viewPager.setAdapter(pagerAdapter);
            initCategoryTabs();
        } catch (Exception e) {}
    }

    /**
     * Refreshes the sale event data with empty start and end times.
     */
    public void updateLimitTimeEvent(LimitSaleEvent limitEvent, Date resumeDate) {
        try {
            limitTimeLayout.setEventData(limitEvent.specialOfferEvent, resumeDate, "", "", false);
        } catch (Exception e) {}
    }

    /**
     * Unlike updateLimitTimeEvent, exceptions are not caught here; it also replaces the bulletin's
     * close handler, resets the pending sale page and schedules the unlock 1500ms later.
     */
    public void showLimitTimeEvent(LimitSaleEvent limitEvent, Date resumeDate, String startTime, String endTime) {
        limitTimeLayout.setEventData(limitEvent.specialOfferEvent, resumeDate, startTime, endTime, false);
        // 優惠活動通知
        setNotifyData(limitEvent.bulletin);
        resetLimitTimeView();
        setLockLimitTimeActivitiesView(false);
    }

    /**
     * Stores the choice for later loads and applies it now to pages 1 through 5; a page that
     * throws does not stop the others.
     */
    public void setMiniHomeFilter(int selectedFilterItem, boolean filterEnabled, boolean resetScroll) {
        this.selectedFilter = selectedFilterItem;
        this.filterEnabled = filterEnabled;

        for (int i = miniHomeStartIndex; i < miniHomeStartIndex + miniHomeProducts.size(); i++) {
            try {
                View view = miniHomeViews.get(i);
                HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);
                miniLayout.applySort(selectedFilterItem, filterEnabled, resetScroll);
            } catch (Exception e) {}
        }
    }

    public void setLimitTimeData(int selectedIndex) {
        try {
            limitTimeLayout.setData(selectedIndex);
        } catch (Exception e) {}
    }

    /**
     * Maps the category string to its slot, e.g. KIDS is slot 2 and page 3, and reloads that page
     * with the stored slot data; an unmatched category does nothing.
     */
    public void updateMiniHomeItem(AllProductItem item) {
        String[] categories = new String[] {"WOMEN", "MEN", "KIDS", "BABY", "SPORTS"};
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(item.category)) {
                View view = miniHomeViews.get(miniHomeStartIndex + i);
                HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);

                miniLayout.hideErrorLayout();
                miniLayout.reload(miniHomeProducts.get(i), selectedFilter, filterEnabled);
                break;
            }
        }
    }

    public void getHomeDataFail() {
        homeLayout.getHomeDataFail();
    }

    public HomeLayout getHomeLayout() {
        return homeLayout;
    }

    public int getMiniHomeStartIndex() {
        return  miniHomeStartIndex;
    }

    public SpeedViewPager getViewPager() {
        return viewPager;
    }

    public void setHomeViewPagerPosition(int i) {
        if (viewPager != null)
            viewPager.setCurrentItem(i, false);
    }

    public void setIsHome(boolean isHome) {
        this.homeVisible = isHome;
        if (mainTabLayout != null) {
            mainTabLayout.setHomeSelected(!isHome);
        }
    }

    public void setLimitScrollEnable(boolean scrollEnable) {
        limitTimeLayout.setScrollEnabled(scrollEnable);
    }

    /**
     * Locking is immediate; unlocking runs 1500ms later on this view's queue, and the null check
     * covers a release in between.
     */
    public void setLockLimitTimeActivitiesView(boolean isLock) {
        try {
            if (isLock) {
                limitTimeLayout.setLockLimitTimeActivitiesView(true);
            } else {
                int DELAY = 1500;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (limitTimeLayout != null) {
                            limitTimeLayout.setLockLimitTimeActivitiesView(false);
                        }
                    }
                }, DELAY);
            }

        } catch (Exception e) {
        }
    }

    public void setMainTabLayout(MainTabBar mainTabLayout2) {
        this.mainTabLayout = mainTabLayout2;
    }

    /**
     * Stores the item in its category slot, e.g. MEN goes to slot 1 (page 2); the page shows it
     * only when a HomeMiniLoader or updateMiniHomeItem runs afterwards.
     */
    public void setMiniHomeData(AllProductItem item) {
        String[] categories = new String[] {"WOMEN", "MEN", "KIDS", "BABY", "SPORTS"};
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(item.category)) {
                miniHomeProducts.set(i, item);
                break;
            }
        }
    }

    public void setNewsNotificationCount(int count) {
        if (toolBarHolder != null) {
            toolBarHolder.setNotificationCount(count);
        }
    }

    public void refreshLimitTimeData() {
        try {
            limitTimeLayout.refreshCartState();
        } catch (Exception e) {}
    }

    public void refreshMiniHomes() {
        for (int i = miniHomeStartIndex; i < miniHomeStartIndex + miniHomeProducts.size(); i++) {
            try {
                View view = miniHomeViews.get(i);
                HomeMiniLayout miniLayout = view.findViewById(R.id.home_ground_home_mini_layout);
                miniLayout.refreshAdapter();
            } catch (Exception e) {}
        }
    }

    public void resetLimitTimeView() {
        if (limitTimeLayout != null) {
            limitTimeLayout.refreshPendingPage();
        }
    }

    /**
     * Pages are the prebuilt views themselves, so isViewFromObject compares identity and
     * destroyItem only removes a view from the pager, leaving it in the list for reuse.
     */
    public class HomePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        /**
         * Stores the lists it is given rather than copies, so it sees what setupPages put in
         * miniHomeViews and categoryTitles.
         */
        public HomePagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
