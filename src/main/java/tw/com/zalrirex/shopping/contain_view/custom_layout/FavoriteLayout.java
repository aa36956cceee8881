/*
 * Builds a two-tab favorites screen in code: a title strip on top, a thin divider, and a pager
 * below them. Each tab's page, list, adapter, item list and loading flag live in a TabHolder. The
 * two holders are stored by FavoriteType, and getTab maps pager position 1 to Notify and every
 * other position to Favorite. setData splits incoming items into the two tabs, fills each list and
 * chooses which page to show. A pull-to-refresh on the visible tab sets its loading flag and
 * starts FavoriteListTask, and the next setData clears the flags and stops the spinners. Removing
 * one item or clearing a tab changes the local list first and then sends the delete request.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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

import callback.ApiCallback;
import config.DisplayConfig;
import app.dialog.FirstTimeGuideDialog;
import app.dialog.MessageDialog;
import app.favorite.FavoriteRemoveTask;
import app.favorite.FavoriteListTask;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.loader.ProductsLoader;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.ui.view.SpeedViewPager;
import app.ui.view.SwipeRefreshController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FavoriteProductItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.FavoriteListView;
import tw.com.zalrirex.shopping.enum_package.ActionTypeEnum;
import tw.com.zalrirex.shopping.enum_package.FavoriteType;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;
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

public class FavoriteLayout extends RelativeLayout
{
    private MagicIndicator magicIndicator;
    private RelativeLayout divider;
    private SpeedViewPager viewPager;

    /**
     * Pager position of the visible tab, read by getCurrent and by the item click listener.
     * onPageSelected and selectNotifyTab update it.
     */
    private int currentIndex = 0;
    /**
     * Set to true when a pull-to-refresh starts a load. From then on setData keeps the current
     * page instead of choosing one from notificationCategory. Nothing in this class sets it back
     * to false.
     */
    private boolean refreshed = false;
    private FavoritePagerAdapter pagerAdapter;
    private MessageDialog clearDialog;

    /**
     * Holds the two entries created in init. Its size is the page count for both the pager adapter
     * and the title navigator.
     */
    private HashMap<FavoriteType, TabHolder> tabs = new HashMap<>();
    /**
     * Scratch params object that is replaced for each child built in initViews. FavoriteViewHolder
     * also overwrites it for each row.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    public FavoriteLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private TabHolder getCurrent()
    {
        return getTab(currentIndex);
    }

    /**
     * Runs for indexes 0 and 1, which resolve to Favorite and Notify. It clears each loading flag
     * at once, so the next pull can start a load, and stops each spinner 200 ms later. Any
     * exception is swallowed.
     */
    private void resetRefreshState()
    {
        try
        {
            for (int i = 0; i < tabs.size(); i++)
            {
                TabHolder tab = getTab(i);
                tab.loading = false;

                // A no-argument Handler posts to the Looper of the calling thread, so the spinner
                // stop runs on that thread after the delay.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (tab.refreshLayer != null)
                        {
                            tab.refreshLayer.stopRefreshing();
                        }
                    }
                }, 200);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * The views come first so the pager exists. The tabs come before the adapter because getCount
     * reads tabs.size(). The indicator is built last because it binds to the pager that already
     * has its adapter.
     */
    private void init(final Context context)
    {
        initViews();

        tabs.put(FavoriteType.Favorite, createTab(FavoriteType.Favorite, R.drawable.ic_blank_star, R.string.no_favorite));
        tabs.put(FavoriteType.Notify, createTab(FavoriteType.Notify, R.drawable.ic_blank_stockin, R.string.no_favorite_notify));

        pagerAdapter = new FavoritePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        viewPager.setCurrentItem(currentIndex);
    }

    private void initViews()
    {
        setBackgroundColor(AppUtils.getColor(R.color.white));

        // A generated id is needed because the divider is placed BELOW this view by id, and the
        // pager is placed below the divider the same way.
        magicIndicator = new MagicIndicator(getContext());
        magicIndicator.setId(View.generateViewId());

        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.getDimenPx(R.dimen.table_layout_height));
        magicIndicator.setLayoutParams(itemLayoutParams);
        addView(magicIndicator);

        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        itemLayoutParams.addRule(RelativeLayout.BELOW, magicIndicator.getId());
        divider.setLayoutParams(itemLayoutParams);
        addView(divider);

        viewPager = new SpeedViewPager(getContext());
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        itemLayoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        viewPager.setLayoutParams(itemLayoutParams);
        // Keeps currentIndex in step with swipes and title taps.
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        addView(viewPager);
    }

    /**
     * Inflates one page and sets its empty-state icon and text. It then connects a refresh
     * controller and sets up a recycler with a linear layout manager and its own adapter.
     */
    private TabHolder createTab(FavoriteType type, int emptyIcon, int emptyText)
    {
        TabHolder tab = new TabHolder();
        tab.type = type;
        tab.view = LayoutInflater.from(getContext()).inflate(R.layout.layout_favorite_view_pager_design, null);
        tab.loadingLayout = tab.view.findViewById(R.id.favorite_remind_relative_layout);
        tab.loadingLayout.updateMessage(R.color.gray_line, emptyIcon, emptyText);

        SwipeRefreshController refreshController = new SwipeRefreshController();
        refreshController.setSwipeRefreshLayout(tab.view.findViewById(R.id.favorite_swipe_refresh_layout));
        refreshController.setRefreshAction(getContext(), new Callable<Void>()
        {
            @Override
            public Void call()
            {
                // This local shadows the outer tab. The refresh acts on whichever tab is visible
                // when the pull happens, not on the tab that built this controller. The loading
                // flag blocks a second load until resetRefreshState clears it.
                TabHolder tab = getCurrent();
                if (!tab.loading)
                {
                    tab.loading = true;
                    FavoriteLayout.this.refreshed = true;
                    tab.loadData();
                }
                return null;
            }
        });
        tab.refreshLayer = refreshController;

        tab.recyclerView = tab.view.findViewById(R.id.favorite_recycler_view);
        tab.layoutManager = new ZalrirexLinearLayoutManager(getContext());
        tab.recyclerView.setLayoutManager(tab.layoutManager);

        tab.adapter = new FavoriteAdapter();
        // The ids come from getItemId, which returns the position.
        tab.adapter.setHasStableIds(true);
        tab.recyclerView.setAdapter(tab.adapter);

        return tab;
    }

    /**
     * Any index other than 1 falls back to Favorite. For example, getTab(0) and getTab(2) both
     * return the Favorite holder.
     */
    private TabHolder getTab(int index)
    {
        if (index == 1)
        {
            return tabs.get(FavoriteType.Notify);
        }
        else
        {
            return tabs.get(FavoriteType.Favorite);
        }
    }

    /**
     * The lists are changed locally before these calls. A failed favorite delete puts the ids back,
     * shows the error and reloads the list from the server; a failed notify delete is ignored.
     */
    private void deleteFavorites(ArrayList<Integer> sns)
    {
        new FavoriteRemoveTask().execute(sns, new ApiCallback<ResponseBody>()
        {

            // The callers have already removed the items from the local list, so a success needs
            // no further step here.
            @Override
            public void onSuccess(ResponseBody response)
            {

            }

            @Override
            public void onError(String message)
            {
                AppUtils.addFavorites(sns);
                ToastHelper.showError(message);
                new FavoriteListTask().execute();
            }

        });
    }

    /**
     * Sends each item's sn string to ProductsLoader.load. Both callbacks are empty, so this class
     * makes no use of the result or of an error.
     */
    private void deleteNotifies(ArrayList<String> ids)
    {
        new ProductsLoader().load(ids, new ApiCallback<ResponseBody>()
        {
            @Override
            public void onSuccess(ResponseBody response)
            {

            }

            @Override
            public void onError(String message)
            {

            }
        });
    }

    /**
     * Replaces the tab's list with a copy of items. It shows the empty state when the list is
     * empty and hides it otherwise. The adapter gets its own copy, and the progress bar is
     * removed. An unknown type or any other exception is swallowed.
     */
    private void setTabItems(FavoriteType type, ArrayList<FavoriteProductItem> items)
    {
        try
        {
            TabHolder tab = tabs.get(type);
            tab.items.clear();
            tab.items.addAll(items);

            if (tab.items.size() == 0)
            {
                tab.showEmpty();
            }
            else
            {
                tab.loadingLayout.hideLoadingContainer();
            }
            // The adapter copies the list into its own field. Any later change to tab.items
            // therefore needs another setItems call before notifyDataSetChanged.
            tab.adapter.setItems(tab.items);
            tab.adapter.notifyDataSetChanged();
            tab.loadingLayout.removeProgressBar();
        }
        catch (Exception ex)
        {

        }
    }

    private void initIndicator()
    {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter()
        {

            @Override
            public int getCount()
            {
                // Checks for null because release sets tabs to null.
                return tabs == null ? 0 : tabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context)
            {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index)
            {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                // The text size depends on the app language: font_medium for English and
                // font_x_large otherwise.
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.isEnglish() ? AppUtils.getDimenPx(R.dimen.font_medium) : AppUtils.getDimenPx(R.dimen.font_x_large));
                title.setNormalColor(AppUtils.getColor(R.color.black));
                title.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));

                // The title text comes from the string resource whose id is the tab type's
                // getValue().
                title.setText(AppUtils.getString(getTab(index).type.getValue()));
                // Each of the two tabs takes half of the screen width
                title.setWidth(AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 50.0));
                title.setPadding(0, 0, 0, 0);

                title.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // Switching the page fires onPageSelected, which updates currentIndex.
                            viewPager.setCurrentItem(index);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });

                return title;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Makes the title strip follow the pager's scrolling and page selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Opens a yes/no dialog only when the visible tab has items, so an empty tab gets no dialog.
     * Confirming collects every item's id and sn, empties the list and adapter, and sends the
     * delete request that matches the tab type.
     */
    public void showClearDialog()
    {
        try
        {
            if (getCurrent().items.size() > 0)
            {
                clearDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                clearDialog.showCentered(getContext());
                clearDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.make_sure_clean_favorite));
                clearDialog.setCancelText(AppUtils.getString(R.string.no));
                clearDialog.setConfirmText(AppUtils.getString(R.string.yes));
                clearDialog.setCancelListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            clearDialog.dismiss();
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });
                clearDialog.setConfirmListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            TabHolder tab = getCurrent();
                            // Both id lists are built, but only the one that matches the tab type
                            // is sent.
                            ArrayList<Integer> favoriteIds = new ArrayList<>();
                            ArrayList<String> notifyIds = new ArrayList<>();
                            for (FavoriteProductItem each : tab.items)
                            {
                                favoriteIds.add(each.id);
                                notifyIds.add(each.sn);
                            }
                            tab.items.clear();
                            tab.adapter.setItems(tab.items);
                            tab.adapter.notifyDataSetChanged();
                            if (tab.type == FavoriteType.Notify)
                            {
                                deleteNotifies(notifyIds);
                            }
                            else
                            {
                                deleteFavorites(favoriteIds);
                                // Clears the locally stored favorite ids after the request starts.
                                // If the request fails, deleteFavorites adds the ids back.
                                AppUtils.clearFavorites();
                            }
                            tab.showEmpty();
                        }
                        catch (Exception ex)
                        {

                        }
                        // Placed outside the try, so the dialog is dismissed even if clearing
                        // threw.
                        if (clearDialog != null)
                        {
                            clearDialog.dismiss();
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Detaches the indicator and pager views and drops the tabs map. After this, tabs and
     * viewPager are null, so the other public methods cannot work on this instance.
     */
    public void release()
    {
        try
        {
            if (magicIndicator != null)
            {
                magicIndicator.removeAllViews();
                magicIndicator = null;
            }

            if (viewPager != null)
            {
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
                viewPager.setOnPageChangeListener(null);
                viewPager = null;
            }

            tabs.clear();
            tabs = null;

            pagerAdapter = null;
            itemLayoutParams = null;
            clearDialog = null;

            removeAllViews();
        }
        catch (Exception ex)
        {

        }
    }

    public void setData(ArrayList<FavoriteProductItem> favorites, String notificationCategory)
    {
        try
        {
            // Arrival-notify items go to the second tab, the rest to the first
            ArrayList<FavoriteProductItem> favoriteItems = new ArrayList<>();
            ArrayList<FavoriteProductItem> notifyItems = new ArrayList<>();
            // When favorites is empty, both lists stay empty and both tabs show their empty state.
            if (!favorites.isEmpty())
            {
                for (FavoriteProductItem item : favorites)
                {
                    if (item.isArrivalNotify)
                    {
                        notifyItems.add(item);
                    }
                    else
                    {
                        favoriteItems.add(item);
                    }
                }
            }

            // Done before the lists are filled, so spinners stop and loading flags clear whenever
            // new data arrives.
            resetRefreshState();

            setTabItems(FavoriteType.Favorite, favoriteItems);
            setTabItems(FavoriteType.Notify, notifyItems);

            // After a user refresh, the page that was showing is kept.
            if (refreshed == true)
            {
                viewPager.setCurrentItem(currentIndex);
            }
            else
            {
                // A null or empty category leaves the page unchanged. A category equal to the
                // Notify tab's label moves to page 1 and, the first time the arrival-notify
                // feature is seen, shows its guide dialog.
                if (!TextUtils.isEmpty(notificationCategory))
                {
                    if (notificationCategory.equals(AppUtils.getString(FavoriteType.Notify.getValue())))
                    {
                        viewPager.setCurrentItem(1);

                        if (AppUtils.isFirstTime(FeatureFlag.ArrivalNotify))
                        {
                            new FirstTimeGuideDialog(getContext(), R.style.FullHeightDialog).showArrivalGuide(getContext());
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void selectNotifyTab()
    {
        // Set directly so getCurrent returns the Notify tab even before any page-change callback
        // arrives.
        currentIndex = 1;
        viewPager.setCurrentItem(1);
    }

    /**
     * Binds a tab's items to rows. It keeps its own copy of the items, filled by setItems.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder>
    {

        private ArrayList<FavoriteProductItem> items = new ArrayList<>();

        private ArrayList<FavoriteViewHolder> holders = new ArrayList<>();

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder perHolder, int position)
        {
            FavoriteProductItem item = items.get(position);
            AppUtils.loadFullWidthBitmap(item.firstImage);
            perHolder.favoriteListView.setData(item);
            // The click listeners keep the bound position and look the item up in
            // getCurrent().items when tapped. notifyDataSetChanged after each list change rebinds
            // the rows, so the positions stay in step with that list.
            perHolder.favoriteListView.setRemoveImageOnClickListener(new RemoveItemClickListener(position));
            // Disabled items get no row click, so they cannot open the product. They can still be
            // removed.
            if (item.isEnabled)
            {
                perHolder.favoriteListView.setListOnClickListener(new ItemClickListener(position));
            }
            else
            {
                perHolder.favoriteListView.setListOnClickListener(null);
            }
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_favorite_list_design, null);
            FavoriteViewHolder holder = new FavoriteViewHolder(container);
            holders.add(holder);
            return holder;
        }

        public void setItems(ArrayList<FavoriteProductItem> items)
        {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is tied to the slot, not the product. After the item at position 0 is
            // removed, the item that was at 1 takes id 0.
            return position;
        }

        public class FavoriteViewHolder extends RecyclerView.ViewHolder
        {
            private FavoriteListView favoriteListView;

            public FavoriteViewHolder(View itemView)
            {
                super(itemView);
                favoriteListView = itemView.findViewById(R.id.favorite_favorite_list_view);
                // Each row is 28% of the content width tall. For 1080 px that is ceil(302.4) = 303
                // px.
                itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 28.0));
                favoriteListView.setLayoutParams(itemLayoutParams);
            }
        }
    }

    /**
     * Serves the two prebuilt tab views as pages and uses each view as its own key object.
     * destroyItem removes the view from the container so that a later instantiateItem can add it
     * again, since a view cannot have two parents.
     */
    private class FavoritePagerAdapter extends PagerAdapter
    {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            TabHolder tab = getTab(position);
            container.removeView(tab.view);
        }

        @Override
        public int getCount()
        {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            TabHolder tab = getTab(position);
            container.addView(tab.view);
            return tab.view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Switching tabs also clears the loading flags, so a pull on the newly visible tab is
            // not blocked.
            currentIndex = position;
            resetRefreshState();
        }

    }

    /**
     * Per-tab state. items is the list that remove, clear and click actions read and change, and
     * loading blocks repeated refreshes.
     */
    private class TabHolder
    {
        public FavoriteType type;
        public View view;
        public ZalrirexLoadingLayout loadingLayout;
        public SwipeRefreshController refreshLayer;
        public ZalrirexRecyclerView recyclerView;
        public FavoriteAdapter adapter;
        public ZalrirexLinearLayoutManager layoutManager;
        public boolean loading = false;

        public ArrayList<FavoriteProductItem> items = new ArrayList<>();

        public void loadData()
        {
            // Starts FavoriteListTask without a callback, so nothing in this class receives its
            // result directly.
            new FavoriteListTask().execute();
        }

        public void showEmpty()
        {
            // setTabItems calls this for an empty list and hideLoadingContainer otherwise. The
            // container carries the icon and text set in createTab.
            loadingLayout.showLoadingContainer();
        }
    }

    private class ItemClickListener implements OnClickListener
    {

        private int position;

        public ItemClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // Taps that come too soon after an earlier one are ignored.
                if (ClickThrottle.allowSlowClick())
                {
                    FavoriteProductItem item = getCurrent().items.get(position);
                    // Tab 0 opens the product as COLLECTION. Tab 1 opens it as ARRIVAL with
                    // isFromNotify set to true.
                    ActionTypeEnum actionType = currentIndex == 0 ? ActionTypeEnum.COLLECTION : ActionTypeEnum.ARRIVAL;
                    boolean isFromNotify = currentIndex == 1;
                    new Navigator().openProductByTitleAndFlag(getContext(), item, item.sn, actionType.getValue(), isFromNotify);
                }
            }
            catch (Exception ex)
            {

            }

        }
    }

    private class RemoveItemClickListener implements OnClickListener
    {
        private int position;

        public RemoveItemClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                // Deletes the single item at the bound position from the visible tab, both on the
                // server and in the local list.
                TabHolder tab = getCurrent();
                FavoriteProductItem item = tab.items.get(position);
                ArrayList<Integer> favoriteIds = new ArrayList<>();
                ArrayList<String> notifyIds = new ArrayList<>();
                favoriteIds.add(item.id);
                notifyIds.add(item.sn);
                if (tab.type == FavoriteType.Notify)
                {
                    deleteNotifies(notifyIds);

                }
                else
                {
                    deleteFavorites(favoriteIds);
                    AppUtils.removeFavoriteId(tab.items.get(position).id);
                }
                // remove(int) removes by index. The adapter is then refreshed so that every row
                // rebinds with its new position.
                tab.items.remove(position);
                tab.adapter.setItems(tab.items);
                tab.adapter.notifyDataSetChanged();

                if (tab.items.size() == 0)
                {
                    tab.showEmpty();
                }
            }
            catch (Exception ex)
            {

            }
        }
    }
}
