/*
 * Shows settlement history as three swipeable tabs, one per SettleStatus. Each tab is a page
 * holding a loading layout for empty and error states, a pull-to-refresh wrapper and a list.
 * setSettleData does the building: on its first call it adds the tab indicator, a one-pixel
 * divider and the pager. It then inflates one page per tab and files each page's recycler view,
 * loading layout, list adapter and refresh controller into parallel lists at the same index.
 * updateSettleData only refilters the settles into those existing adapters, so it fills nothing
 * unless setSettleData has already built the pages. currentPage is shared by the pager listener
 * and both data methods, so the selected tab survives a data update.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import api.ApiClient;
import config.DisplayConfig;
import app.listing.CouponListLoader;
import app.ui.view.SpeedViewPager;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto;
import tw.com.zalrirex.shopping.api.model.Settle;
import tw.com.zalrirex.shopping.contain_view.custom_view.SettleListView;
import tw.com.zalrirex.shopping.enum_package.SettleStatus;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * Extends ZalrirexLoadingLayout, so the whole screen has its own error layout, refresh text and
 * progress bar besides the ones inside each page.
 */
public class SettleLayout extends ZalrirexLoadingLayout {
    private MagicIndicator tabIndicator;
    private RelativeLayout divider;
    private SpeedViewPager viewPager;
    private SettlePagerAdapter pagerAdapter;
    /**
     * Tab titles in tab order; its size sets the navigator's tab count and how many pages are
     * built and refilled.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Index of the selected tab, written by onPageSelected and by setSettleData, and reapplied to
     * the pager after each data load.
     */
    private int currentPage;
    /**
     * This list and the next three are parallel: index i in each belongs to tab i, so they are
     * cleared together and filled together in tab order.
     */
    private ArrayList<SettleListAdapter> listAdapters = new ArrayList<>();
    private ArrayList<ZalrirexLoadingLayout> loadingLayouts = new ArrayList<>();
    private ArrayList<ZalrirexRecyclerView> recyclerViews = new ArrayList<>();
    private ArrayList<SwipeRefreshController> swipeRefreshHelpers = new ArrayList<>();

    public SettleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: the divider is anchored below the indicator's id and the pager below the
     * divider's id, so each must exist before the next is added.
     */
    private void setupViews() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        addTabIndicator();
        addDivider();
        addViewPager();
    }

    /**
     * Keeps the input order and compares statuses by enum identity; an empty input gives an empty
     * list.
     */
    private ArrayList<Settle> filterByStatus(ArrayList<Settle> settles,
                                             SettleStatus status) {
        ArrayList<Settle> result = new ArrayList<>();
        for (int i = 0; i < settles.size(); i++) {
            if (settles.get(i).status == status) {
                result.add(settles.get(i));
            }
        }
        return result;
    }

    /**
     * A one-pixel gray_line strip placed below the tab indicator, which must already exist with
     * its generated id.
     */
    private void addDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        lp.addRule(RelativeLayout.BELOW, tabIndicator.getId());
        divider.setLayoutParams(lp);
        addView(divider);
    }

    /**
     * The generated id is what lets the divider anchor below the indicator; the height comes from
     * the table_layout_height dimension.
     */
    private void addTabIndicator() {
        tabIndicator = new MagicIndicator(getContext());
        tabIndicator.setId(View.generateViewId());
        tabIndicator.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        tabIndicator.setLayoutParams(lp);
        addView(tabIndicator);
    }

    /**
     * Takes the recycler view from an inflated page, stretches it to fill its parent and gives it
     * a ZalrirexLinearLayoutManager before any adapter is set.
     */
    private ZalrirexRecyclerView findHistoryRecyclerView(View pageView) {
        ZalrirexRecyclerView recyclerView = pageView.findViewById(R.id.settle_history_recycler_view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        recyclerView.setLayoutManager(new ZalrirexLinearLayoutManager(getContext()));
        return recyclerView;
    }

    /**
     * Wraps the page's SwipeRefreshLayout in a new controller, stretches it to fill its parent and
     * installs the pull action; the caller stores the controller so stopAllRefreshing can end its
     * spinner.
     */
    private SwipeRefreshController initSwipeRefresh(View pageView) {
        SwipeRefreshController swipeRefreshHelper = new SwipeRefreshController();
        swipeRefreshHelper.setSwipeRefreshLayout(pageView.findViewById(R.id.settle_history_swipe_refresh_layout));
        SwipeRefreshLayout swipeRefreshLayout = swipeRefreshHelper.getSwipeRefreshLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setLayoutParams(lp);
        // A load error ends the refresh state through stopAllRefreshing. call returns null as
        // Callable<Void> requires.
        swipeRefreshHelper.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                // A pull first loads the coupon list; only when that succeeds is the settle
                // history requested again through ApiClient with true, and the spinner is left for
                // stopAllRefreshing, which updateSettleData also calls.
                CouponListLoader couponListLoader = new CouponListLoader();
                couponListLoader.load(new ApiCallback<ArrayList<NotificationMessageDto>>() {
                    @Override
                    public void onSuccess(ArrayList<NotificationMessageDto> result) {
                        (new ApiClient()).loadSettleHistory(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        stopAllRefreshing();
                    }
                });

                return null;
            }
        });
        return swipeRefreshHelper;
    }

    /**
     * Builds a fresh CommonNavigator that reads tabTitles live and binds it to the pager, so taps
     * on a tab and swipes of the pager move the same selection; setSettleData calls it after the
     * pager has its new adapter.
     */
    private void setupTabNavigator() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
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
                // English text uses the smaller font_medium dimension, every other language
                // font_x_large.
                if (AppUtils.isEnglish()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                }
                titleView.setNormalColor(AppUtils.getColor(R.color.black));
                titleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                titleView.setText(tabTitles.get(index));
                // each of the three tabs takes 33% of the screen width
                titleView.setWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33));
                titleView.setPadding(0, 0, 0, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from changing the page is swallowed, so a tap cannot crash
                        // the view.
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
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, divider.getId());
        viewPager.setLayoutParams(lp);

        // Only page selection is tracked, so currentPage follows both swipes and tab taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        addView(viewPager);
    }

    /**
     * Passes the same listener to every page's loading layout and to this layout's own, so a retry
     * tap on any error view runs it; pages that a later setSettleData builds do not get it until
     * this is called again.
     */
    public void setRefreshListener(OnClickListener listener) {
        for (int i = 0; i < loadingLayouts.size(); i++) {
            loadingLayouts.get(i).setRefreshTextViewListener(listener);
        }
        this.setRefreshTextViewListener(listener);
    }

    /**
     * Refreshes titles and page contents in place, without new pages, adapters or navigator.
     * Titles are reset from the status strings, each tab's adapter gets that status's settles, and
     * a tab left empty shows its loading container with the empty-history setup from
     * setSettleData. Any exception, such as a null settles list or no pages built yet, ends the
     * update silently after the error layout is hidden.
     */
    public void updateSettleData(ArrayList<Settle> settles) {
        try {
            hideErrorLayout();

            // Only indices 0 to 2 map to a status; the loop bound is tabTitles, which
            // setSettleData fills with exactly these three.
            for (int i = 0; i < tabTitles.size(); i++) {
                if (i == 0) {
                    tabTitles.set(i, AppUtils.getString(SettleStatus.已申請.getValue()));
                } else if (i == 1) {
                    tabTitles.set(i, AppUtils.getString(SettleStatus.已入帳.getValue()));
                } else if (i == 2) {
                    tabTitles.set(i, AppUtils.getString(SettleStatus.已取消.getValue()));
                }
            }
            pagerAdapter.notifyDataSetChanged();

            ArrayList<Settle> items = new ArrayList<>();
            for (int i = 0; i < tabTitles.size(); i++) {
                if (i == 0) {
                    items = filterByStatus(settles, SettleStatus.已申請);
                }
                if (i == 1) {
                    items = filterByStatus(settles, SettleStatus.已入帳);
                }
                if (i == 2) {
                    items = filterByStatus(settles, SettleStatus.已取消);
                }
                listAdapters.get(i).setSettles(items);
                // Example: with two 已申請 settles and none of the others, tab 0 hides its container
                // and lists two rows, while tabs 1 and 2 show their empty containers.
                if (items.size() == 0) {
                    loadingLayouts.get(i).showLoadingContainer();
                } else {
                    loadingLayouts.get(i).hideLoadingContainer();
                }
                loadingLayouts.get(i).removeProgressBar();
            }
            // Reapplies the remembered tab after notifyDataSetChanged, then ends every
            // pull-to-refresh spinner, including one started by the refresh action in
            // initSwipeRefresh.
            viewPager.setCurrentItem(currentPage);
            stopAllRefreshing();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds every page from scratch. A null settles list clears the per-tab lists and returns
     * before the pager gets a new adapter, so the previous adapter keeps its own pages on screen.
     */
    public void setSettleData(ArrayList<Settle> settles,
                              int currentPage) {
        // The first call adds the indicator, divider and pager.
        if (viewPager == null) {
            setupViews();
        }

        // Stored before the null check, so the page is remembered even when no pages are built.
        this.currentPage = currentPage;
        hideErrorLayout();

        // Clearing these lists keeps their indices aligned with the pages built below; stale
        // entries from an earlier call would shift every tab.
        tabTitles.clear();
        pageViews = new ArrayList<>();
        recyclerViews.clear();
        loadingLayouts.clear();
        listAdapters.clear();
        swipeRefreshHelpers.clear();

        if (settles == null) {
            return;
        }

        tabTitles.add(AppUtils.getString(SettleStatus.已申請.getValue()));
        tabTitles.add(AppUtils.getString(SettleStatus.已入帳.getValue()));
        tabTitles.add(AppUtils.getString(SettleStatus.已取消.getValue()));

        for (int i = 0; i < tabTitles.size(); i++) {
            // Inflated without a parent; the pager adapter attaches it in instantiateItem.
            View pageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_settle_view_pager_design, null);
            ZalrirexLoadingLayout loadingLayout = pageView.findViewById(R.id.settle_history_relative_layout);
            // Gives the page's empty state the gray_line colour, the ic_blank_settle drawable and
            // the no_settle_history string.
            loadingLayout.updateMessage(R.color.gray_line, R.drawable.ic_blank_settle, R.string.no_settle_history);
            SwipeRefreshController swipeRefreshHelper = initSwipeRefresh(pageView);
            ArrayList<Settle> items = new ArrayList<>();
            if (i == 0) {
                items = filterByStatus(settles, SettleStatus.已申請);
            }
            if (i == 1) {
                items = filterByStatus(settles, SettleStatus.已入帳);
            }
            if (i == 2) {
                items = filterByStatus(settles, SettleStatus.已取消);
            }

            if (items.size() == 0) {
                loadingLayout.showLoadingContainer();
            } else {
                loadingLayout.hideLoadingContainer();
            }
            // The page's progress bar is removed whether or not the tab has items.
            loadingLayout.removeProgressBar();

            ZalrirexRecyclerView recyclerView = findHistoryRecyclerView(pageView);
            SettleListAdapter listAdapter = new SettleListAdapter(items);
            recyclerView.setAdapter(listAdapter);
            recyclerViews.add(recyclerView);
            loadingLayouts.add(loadingLayout);
            // add(i, ...) puts the adapter at index i, the same position as the other per-tab
            // lists, which this call has emptied first.
            listAdapters.add(i, listAdapter);
            swipeRefreshHelpers.add(swipeRefreshHelper);
            pageViews.add(pageView);
        }

        // The adapter keeps this pageViews list itself, not a copy; a later call gives pageViews a
        // new list, so the adapter it replaces keeps its own pages.
        pagerAdapter = new SettlePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // The navigator is rebuilt after the new adapter is set, so it counts the three new
        // titles.
        setupTabNavigator();
        // ViewPager clamps an index outside 0 to 2 to the nearest tab.
        viewPager.setCurrentItem(this.currentPage);

        // Removes this layout's own progress bar, then shows the lists and the tabs.
        removeProgressBar();
        setContainViewVisible(true);
    }

    /**
     * 設定 RecyclerView Visible
     */
    public void setContainViewVisible(boolean visible) {
        // Switches every page's recycler view and the tab indicator between VISIBLE and GONE; the
        // pager and the divider are not touched, and before the first setSettleData there is
        // nothing to change.
        for (int i = 0; i < recyclerViews.size(); i++) {
            if (recyclerViews.get(i) != null) {
                if (visible) {
                    recyclerViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    recyclerViews.get(i).setVisibility(View.GONE);
                }
            }
        }

        if (tabIndicator != null) {
            if (visible) {
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 設定 errorLayout Visible
     */
    public void setInternetVisible(boolean visible) {
        // With pages built, the error layout is toggled on each page's loading layout; with none,
        // this layout's own error layout is shown whatever the value of visible.
        if (loadingLayouts != null && loadingLayouts.size() > 0) {
            if (visible) {
                for (int i = 0; i < loadingLayouts.size(); i++) {
                    if (loadingLayouts.get(i) != null) {
                        loadingLayouts.get(i).showErrorLayout();
                    }
                }
            } else {
                for (int i = 0; i < loadingLayouts.size(); i++) {
                    if (loadingLayouts.get(i) != null) {
                        loadingLayouts.get(i).hideErrorLayout();
                    }
                }
            }
        } else {
            showErrorLayout();
        }
    }

    /**
     * With no pages the loop does nothing; an exception from one controller skips the remaining
     * ones silently.
     */
    public void stopAllRefreshing() {
        try {
            for (int i = 0; i < swipeRefreshHelpers.size(); i++) {
                swipeRefreshHelpers.get(i).stopRefreshing();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps its own list: setSettles copies the given settles into it, so later changes to the
     * caller's list do not appear until setSettles is called again.
     */
    private class SettleListAdapter extends RecyclerView.Adapter<SettleListAdapter.SettleViewHolder> {
        ArrayList<Settle> settles = new ArrayList<>();

        public SettleListAdapter(ArrayList<Settle> settles) {
            setSettles(settles);
        }

        @Override
        public int getItemCount() {
            return settles.size();
        }

        @Override
        public void onBindViewHolder(SettleViewHolder holder, int position) {
            try {
                // Exceptions from setData are swallowed, so one bad settle does not stop binding.
                holder.settleView.setData(settles.get(position));
            } catch (Exception e) {
            }
        }

        @Override
        public SettleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder then sets the SettleListView to full width and
            // wrapped height.
            View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settle_list_design, null);
            return new SettleViewHolder(cellView);
        }

        public void setSettles(ArrayList<Settle> settles) {
            // Null is ignored and keeps the current rows; an empty list clears them.
            if (settles == null) {
                return;
            }
            this.settles.clear();
            this.settles.addAll(settles);
            notifyDataSetChanged();
        }

        public class SettleViewHolder extends RecyclerView.ViewHolder {
            private SettleListView settleView;

            public SettleViewHolder(View itemView) {
                super(itemView);
                settleView = itemView.findViewById(R.id.settle_list_view);
                settleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Attaches and detaches the pre-built page views by position, using each view itself as the
     * page key that isViewFromObject compares by identity; pages are only re-attached, never
     * recreated.
     */
    private class SettlePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public SettlePagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
