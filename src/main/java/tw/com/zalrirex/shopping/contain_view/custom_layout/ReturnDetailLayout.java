/*
 * Shows the return details of one order as swipeable pages, one page per entry in the order's
 * details list, inside a pull-to-refresh container. Both showDetailAt and setData pass through
 * hasDetails first. When details exist, the page views and titles are rebuilt and handed to a new
 * pager adapter. A refresh action is also registered that reloads the order at the current page.
 * The selected page is kept in currentPage and posted as a TotalEvent. One tooltip popup is shared
 * across the layout: long presses show text in it, and touching any page dismisses it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.event.TotalEvent;
import returns.ReturnOrderApi;
import app.ui.view.SpeedViewPager;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.ui.widget.TooltipPopup;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;
import tw.com.zalrirex.shopping.api.model.ReturnOrderItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ReturnDetailScrollView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * 我的退貨明細
 */

public class ReturnDetailLayout extends ZalrirexLoadingLayout {
    /**
     * Holds the tab strip and the pager. It is nested inside the swipe refresh layout, and it is
     * emptied whenever details are rebuilt or found empty.
     */
    private RelativeLayout contentTwoRelativeLayout;
    private SpeedViewPager pager;
    private TabLayoutContainer tabStrip;
    /**
     * pageViews and pageTitles are filled in step by buildPageViews. The adapter keeps these same
     * list objects, so clearing or refilling them changes what the adapter reports.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ArrayList<String> pageTitles = new ArrayList<>();
    private ReturnDetailPagerAdapter pagerAdapter;
    private SwipeRefreshController loadingHelperClass;
    /**
     * showDetailAt clamps this value, and the refresh callback sends it to the reload, so a
     * refresh asks for the page being viewed.
     */
    private int currentPage;//viewpager 目前的頁面
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * All long-press listeners and showPopupText share this one popup. dismissPopup runs before
     * each show, so at most one tooltip is visible.
     */
    private TooltipPopup popupWindow = new TooltipPopup(getContext());


    public ReturnDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters. The refresh controller must exist before addContentLayout2 nests into its
     * layout, and contentTwoRelativeLayout must exist before the tab strip and pager are added to
     * it.
     */
    private void initViews() {
        initBackground();
        addLoadingHelper();
        addContentLayout2();
        addTabStrip();
        addPager();
    }



    private class DetailTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down and move both fall through to dismissing the popup. Returning false leaves the
            // touch to the scroll view, so scrolling still works.
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    dismissPopup();
            }
            return false;
        }
    }


    private class OrderInfoLongPressListener implements View.OnLongClickListener {

        View v;
        ZalrirexTextView tv;

        /**
         * The anchor view and the text source are separate parameters, but every call site passes
         * the same text view for both.
         */
        private OrderInfoLongPressListener(View view, ZalrirexTextView textview) {
            this.v = view;
            this.tv = textview;
        }

        @Override
        public boolean onLongClick(View view) {
            dismissPopup();
            // The popup is anchored a quarter of the anchor's width in and 20 dp down. Returning
            // true consumes the long press.
            popupWindow.showAsDropDown(v, v.getWidth() / 4, AppUtils.dpToPx(20.0F), Gravity.CENTER);
            popupWindow.setMessage(tv.getText().toString());
            return true;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is stored before the event is posted, so a refresh started after
            // swiping reloads the newly selected page.
            currentPage = position;
            TotalEvent event = new TotalEvent(position);
            event.postEvent();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * 確認此Layout有Details且列表資料不為0
     *
     * @param returnOrderInfoItem
     * @return
     */
    private boolean hasDetails(ReturnOrderInfoItem returnOrderInfoItem) {
        // Returns true only for a non-null item whose details list is non-empty. Otherwise it also
        // clears the content and shows the loading container, so callers only act on the true
        // case.
        if (returnOrderInfoItem != null) {
            ArrayList<ReturnOrderItem> details = returnOrderInfoItem.details;
            if (details != null && 0 != details.size()) {
                return true;
            }
        }
        contentTwoRelativeLayout.removeAllViews();
        showLoadingContainer();
        return false;
    }

    /**
     * 取消PopWindow顯示
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Pages and titles are built before the adapter is created, so the adapter sees the filled
     * lists. The listener is removed before it is added, so repeated binds never register it
     * twice. An exception anywhere stops binding silently at that step.
     */
    private void bindPager(ReturnOrderInfoItem returnOrderInfoItem) {
        try {
            buildPageViews(returnOrderInfoItem);
            setTabShow(returnOrderInfoItem);
            // The callback captures returnOrderInfoItem, so a pull-to-refresh reloads the order
            // bound here and passes the page index at refresh time.
            loadingHelperClass.setRefreshAction(getContext(), new Callable<Void>() {
                @Override
                public Void call() {
                    new ReturnOrderApi().load(returnOrderInfoItem.orderNo, true, currentPage);
                    return null;
                }
            });
            pagerAdapter = new ReturnDetailPagerAdapter(pageViews, pageTitles);
            pager.setAdapter(pagerAdapter);
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.addOnPageChangeListener(pageChangeListener);
            tabStrip.setViewPager(pager);
        } catch (Exception ignore) {

        }
    }

    /**
     * 建立各子退貨單頁面
     */
    private void buildPageViews(ReturnOrderInfoItem returnOrderInfoItem) {
        try {
            pageTitles.clear();
            // Each title is the return_mark string followed by a 1-based index; three details give
            // the suffixes 1, 2 and 3.
            for (int i = 0; i < returnOrderInfoItem.details.size(); i++) {
                pageTitles.add(AppUtils.getString(R.string.return_mark) + (i + 1));
            }
            pageViews.clear();
            for (int i = 0; i < returnOrderInfoItem.details.size(); i++) {
                // Each page is a new inflation with no parent, and the adapter attaches it to the
                // pager when it is instantiated.
                View page = LayoutInflater.from(getContext()).inflate(R.layout.layout_return_detail_view_pager_design, null);
                ReturnDetailScrollView returnDetailScrollView = page.findViewById(R.id.return_detail_return_detail_scroll_view);
                returnDetailScrollView.showReturnItem(returnOrderInfoItem, i);
                if (returnOrderInfoItem.details.get(i).returnType != null) {
                    // The return number gets a long-press tooltip only when the detail has a
                    // return type, is not successful, and has a null or empty status icon URL.
                    if (!returnOrderInfoItem.details.get(i).success && (returnOrderInfoItem.details.get(i).statusIconUrl == null || returnOrderInfoItem.details.get(i).statusIconUrl.isEmpty())) {
                        returnDetailScrollView.setReturnNoLongPressListener(new OrderInfoLongPressListener(returnDetailScrollView.getReturnNoTextView(), returnDetailScrollView.getReturnNoTextView()));
                    }
                }
                returnDetailScrollView.setOrderInfoLongPressListener(new OrderInfoLongPressListener(returnDetailScrollView.getOrderInfoView_orderTextVIew(), returnDetailScrollView.getOrderInfoView_orderTextVIew()));
                returnDetailScrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Any touch on the page closes an open tooltip.
                returnDetailScrollView.setOnTouchListener(new DetailTouchListener());
                pageViews.add(page);

            }

        } catch (Exception ignore) {

        }

    }

    /**
     * 加入TabLayout
     */
    private void addTabStrip() {
        // The strip starts hidden, and setTabShow shows it only for more than one detail. The
        // generated id lets the pager be placed below it.
        tabStrip = new TabLayoutContainer(getContext());
        tabStrip.setId(View.generateViewId());
        tabStrip.configureTabs();
        tabStrip.setVisibility(View.GONE);
        tabStrip.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentTwoRelativeLayout.addView(tabStrip);
    }

    /**
     * ContentLayout2 出來
     */
    private void addContentLayout2() {
        contentTwoRelativeLayout = new RelativeLayout(getContext());
        contentTwoRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The content sits inside the swipe refresh layout, so pulling down triggers the refresh
        // action set in bindPager.
        loadingHelperClass.getSwipeRefreshLayout(getContext()).addView(contentTwoRelativeLayout);
    }


    /**
     * 初始化背景
     */
    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        updateMessage(
                R.color.gray_line,
                R.drawable.ic_blank_order,
                R.string.return_order_is_cancelled
        );
    }

    /**
     * 加入LoadingHelper
     */
    private void addLoadingHelper() {
        loadingHelperClass = new SwipeRefreshController();
        addView(loadingHelperClass.getSwipeRefreshLayout(getContext()));
    }

    /**
     * contentTwoRelativeLayout
     * 設定ViewPager
     */
    private void addPager() {
        pager = new SpeedViewPager(getContext());
        pager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentTwoRelativeLayout.addView(pager);
    }

    /**
     * 依據頁面多寡顯示Strip
     */
    private void setTabShow(ReturnOrderInfoItem returnOrderInfoItem) {
        try {
            // With one detail the strip stays hidden and the pager keeps full size. With two or
            // more, the pager is laid out below the strip.
            if (returnOrderInfoItem.details.size() > 1) {
                tabStrip.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.BELOW, tabStrip.getId());
                pager.setLayoutParams(param);
            }
        } catch (Exception ignore) {

        }
    }

    // ==========================================================================================
    // Public Region
    // ==========================================================================================

    /**
     * 更新資料並切換至指定頁面
     */
    public void showDetailAt(ReturnOrderInfoItem returnOrderInfoItem, int pagePosition) {
        try {
            if (hasDetails(returnOrderInfoItem)) {
                // The requested page is clamped to the last detail; with 3 details, a request for
                // 5 becomes 2. A negative position leaves currentPage at its previous value.
                if (pagePosition > 0 && pagePosition >= returnOrderInfoItem.details.size()) {
                    this.currentPage = returnOrderInfoItem.details.size() - 1;
                } else if (pagePosition >= 0) {
                    this.currentPage = pagePosition;
                }
                // The tab strip and pager are recreated rather than reused, so the old pager state
                // and layout rules are dropped before binding.
                contentTwoRelativeLayout.removeAllViews();
                addTabStrip();
                addPager();
                bindPager(returnOrderInfoItem);
                pager.setCurrentItem(currentPage);
            }
            // Refreshing is stopped even when there are no details, so the spinner ends after an
            // empty result too.
            loadingHelperClass.stopRefreshing();
        } catch (Exception ignore) {

        }
    }

    /**
     * 重置ViewPager與滑動頁面
     */
    public void resetPager() {
        // Jumps to page 0 without animation, then scrolls every built page back to its top.
        if (pager != null) {
            pager.setCurrentItem(0, false);
            for (int i = 0; i < pageViews.size(); i++) {
                ReturnDetailScrollView returnDetailScrollView = pageViews.get(i).findViewById(R.id.return_detail_return_detail_scroll_view);
                returnDetailScrollView.resetScroll();
            }
        }

    }

    public void showPopupText(ZalrirexTextView returnNoTextView, String tip) {
        dismissPopup();
        // The popup is shifted right by the view's x plus half its width, and 80 dp upward from
        // the anchor.
        popupWindow.showAsDropDown(returnNoTextView, (int)returnNoTextView.getX() + returnNoTextView.getWidth() / 2, -AppUtils.dpToPx(80.0F), Gravity.CENTER);
        popupWindow.setMessage(tip);
    }


    /**
     * An adapter over prebuilt views. instantiateItem adds the stored view and returns it as the
     * key, and isViewFromObject matches that key by identity. destroyItem only removes the view
     * from the container, so the same view can be added again later.
     */
    public class ReturnDetailPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public ReturnDetailPagerAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object currentObject) {
            return view == currentObject;
        }

    }

    /**
     * Unlike showDetailAt, this binds into the existing pager without recreating it or choosing a
     * page. It also removes the progress bar.
     */
    public void setData(ReturnOrderInfoItem returnOrderInfoItem) {
        try {
            if (hasDetails(returnOrderInfoItem)) {
                this.bindPager(returnOrderInfoItem);
                loadingHelperClass.stopRefreshing();
                removeProgressBar();
                // 只有一個子退貨單時，直接送出第0頁的事件
                if (returnOrderInfoItem.details.size() == 1) {
                    TotalEvent event = new TotalEvent(0);
                    event.postEvent();
                }
            }
        } catch (Exception ignore) {

        }
    }


}
