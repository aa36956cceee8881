/*
 * Shows a horizontal strip of sales-event tabs in a RecyclerView, with a tab indicator container,
 * border and divider stacked below it and an optional overlay that blocks taps. setData builds a
 * fresh adapter and centering layout manager only when the event list is new or has changed apart
 * from serverTime. A tap on an unselected tab goes through setCurrentSalesEvent, which rebinds
 * every row to move the highlight, smooth-scrolls that tab to the middle and posts a CodeEvent.
 * Selection lives in selectedIndex, which the adapter, the click listener and the scroller all
 * read.
 */
package app.order.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import config.DisplayConfig;
import app.event.CodeEvent;
import net.lucode.hackware.magicindicator.MagicIndicator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.SalesEvent;
import tw.com.zalrirex.shopping.contain_view.custom_view.ActivitiesTextView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import app.util2.AppUtils;

public class LimitTimeSalesView extends RelativeLayout {
    private ZalrirexRecyclerView recyclerView;//活動的頁籤清單
    private MagicIndicator magicTabLayout;
    private RelativeLayout tabContainer;//頁籤指示器的容器
    private RelativeLayout lockOverlay;//鎖住時蓋在頁籤清單上的遮罩
    private CenteringLayoutManager layoutManager;//自訂Layout Manager實現居中對齊  
    private SalesEventAdapter adapter;
    private ArrayList<SalesEvent> salesEvents = new ArrayList<>();
    private int selectedIndex = 0;
    private RelativeLayout border;
    private RelativeLayout divider;

    // 比較時忽略 serverTime
    private boolean hasDataChanged(ArrayList<SalesEvent> newSalesEvents) {

        ArrayList<SalesEvent> oldSalesEvents = new ArrayList<SalesEvent>();
        ArrayList<SalesEvent> newSalesEventsClone = new ArrayList<SalesEvent>();

        for (int i = 0; i < this.salesEvents.size(); i++) {
            oldSalesEvents.add(this.salesEvents.get(i).clone());
        }

        for (int i = 0; i < newSalesEvents.size(); i++) {
            newSalesEventsClone.add(newSalesEvents.get(i).clone());
        }

        for (int j = 0; j < oldSalesEvents.size(); j++) {
            oldSalesEvents.get(j).serverTime = "";
        }

        for (int j = 0; j < newSalesEventsClone.size(); j++) {
            newSalesEventsClone.get(j).serverTime = "";
        }

        return !new com.google.gson.Gson().toJson(oldSalesEvents).equals(new com.google.gson.Gson().toJson(newSalesEventsClone));
    }

    /**
     * Builds the whole child hierarchy at once, so the sizes come from DisplayConfig and dimension
     * resources as they are at construction time.
     */
    public LimitTimeSalesView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters: recyclerView must exist before the border and tab container, whose BELOW
     * rules read its id; tabContainer must exist before the indicator is added into it and before
     * the divider is placed below it; lockOverlay is added last so it sits on top of the list.
     */
    private void initViews() {
        applyBackground();
        initRecyclerView();
        initTabContainer();
        initMagicTabLayout();
        initBorder();
        addView(tabContainer);
        addView(border);
        addView(recyclerView);
        initDivider();
        initLockOverlay();
    }

    private void initBorder() {
        border = new RelativeLayout(getContext());
        border.setId(View.generateViewId());
        border.setBackgroundResource(R.drawable.design_toolbar_border);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.getDimenPx(R.dimen.limit_time_height));
        // The negative 7dp top margin pulls the border up to overlap the bottom of the 54dp tab
        // list, matching the tab container's offset.
        layoutParams.setMargins(0, -AppUtils.dpToPx(7.0F), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        border.setLayoutParams(layoutParams);
    }

    private void initRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setId(View.generateViewId());
        recyclerView.setNestedScrollingEnabled(false);
        // The 54dp height must stay equal to the lock overlay's height so the overlay covers
        // exactly the tab strip.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(54.0F));
        recyclerView.setLayoutParams(layoutParams);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.BELOW, tabContainer.getId());
        divider.setLayoutParams(layoutParams);
        addView(divider);
    }

    private void initLockOverlay() {
        lockOverlay = new RelativeLayout(getContext());
        lockOverlay.setId(View.generateViewId());
        lockOverlay.setVisibility(GONE);  // 預設隱藏

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(54.0F)
        );
        lockOverlay.setLayoutParams(layoutParams);

        // 攔截點擊，鎖住時下方的頁籤無法點選
        lockOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        addView(lockOverlay);
    }

    private void initMagicTabLayout() {
        magicTabLayout = new MagicIndicator(getContext());
        magicTabLayout.setId(View.generateViewId());
        // The indicator is as wide as the full content width, while its container is narrower by
        // the double side margin, so the indicator extends past the container's edges.
        LayoutParams layoutParams = new LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width), AppUtils.dpToPx(30.0F));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        magicTabLayout.setLayoutParams(layoutParams);
        tabContainer.addView(magicTabLayout);
    }

    private void initTabContainer() {
        tabContainer = new RelativeLayout(getContext());
        tabContainer.setId(View.generateViewId());
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        int height = AppUtils.getDimenPx(R.dimen.limit_time_height);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.setMargins(0, -AppUtils.dpToPx(7.0F), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabContainer.setLayoutParams(layoutParams);
    }

    /**
     * Detaches the adapter, drops every child reference and removes all views. Only setLock checks
     * for the nulled fields, so the other public methods expect release not to have run.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        
        if (layoutManager != null) {
            layoutManager = null;
        }
        
        if (adapter != null) {
            adapter = null;
        }
        
        if (magicTabLayout != null) {
            magicTabLayout.removeAllViews();
            magicTabLayout = null;
        }

        border = null;
        divider = null;
        lockOverlay = null;

        removeAllViews();
    }

    public MagicIndicator getMagicTabLayout() {
        return magicTabLayout;
    }

    /**
     * Showing the border also reapplies the white background. Hiding it leaves the background as
     * it is.
     */
    public void setBorderVisible(boolean show) {
        if (show) {
            border.setVisibility(View.VISIBLE);
            applyBackground();
        } else {
            border.setVisibility(View.GONE);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row so the highlight moves to the new index. The scroll
     * goes through CenteringLayoutManager, which centres the chosen tab instead of only bringing
     * it on screen. The adapter is non-null only after setData has run.
     */
    public void setCurrentSalesEvent(int position) {
        selectedIndex = position;
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(selectedIndex);
    }

    /**
     * An empty stored list always triggers a rebuild, so repeated calls with empty data rebuild
     * each time. The caller's list is kept by reference, not copied, and every rebuild creates a
     * new adapter and layout manager.
     */
    public void setData(ArrayList<SalesEvent> data) {
        if (salesEvents.size() == 0 || (salesEvents.size() > 0 && hasDataChanged(data))) {
            salesEvents = data;
            adapter = new SalesEventAdapter();
            layoutManager = new CenteringLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The null check covers calls made after release. Any exception from the visibility change is
     * swallowed.
     */
    public void setLock(boolean locked) {
        try {
            if (lockOverlay != null) {
                lockOverlay.setVisibility(locked ? VISIBLE : GONE);
            }
        } catch (Exception ex) {
        }
    }

    public class SalesEventAdapter extends RecyclerView.Adapter<SalesEventAdapter.SalesEventViewHolder> {

        boolean grow = false;

        @Override
        public int getItemCount() {
            return salesEvents.size();
        }

        @Override
        public void onBindViewHolder(SalesEventViewHolder holder, int i) {
            try {
                SalesEvent salesEvent = salesEvents.get(i);
                holder.textView.setData(salesEvent);
                holder.textView.setGroupRelativeLayoutGrow(grow);

                if (i == selectedIndex) {
                    holder.textView.setSelect(true);
                } else {
                    holder.textView.setSelect(false);
                }

                holder.textView.setOnClickListener(new SalesEventClickListener(i));

                // Hides the separator on the last tab and on the tab just before the selected one.
                // For example, with five tabs and selectedIndex 3, rows 2 and 4 hide their line.
                if (i == salesEvents.size() - 1 || i == selectedIndex - 1) {
                    holder.textView.setLineShow(false);
                }

            } catch (Exception ignored) {
            }
        }

        @Override
        public SalesEventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The layout is inflated without a parent, so the root gets no parent-specific layout
            // params from XML.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_limit_time_activities_list_design, null);
            return new SalesEventViewHolder(view);
        }

        public class SalesEventViewHolder extends RecyclerView.ViewHolder {
            private ActivitiesTextView textView;

            public SalesEventViewHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.limit_time_activities_activities_text_view);
                // The visible count is taken from the list size when the holder is created, not
                // when it is bound.
                textView.setVisibleCount(salesEvents.size());
                textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private class SalesEventClickListener implements OnClickListener {
        private int position;

        public SalesEventClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap on the tab that is already selected does nothing. Otherwise the selection
            // moves and a CodeEvent carries the tapped position and the simple class name of the
            // context.
            if (position != selectedIndex) {
                setCurrentSalesEvent(position);
                new CodeEvent(position, getContext().getClass().getSimpleName()).postEvent();
            }
        }
    }

    private class CenteringLayoutManager extends ZalrirexLinearLayoutManager {
        private float scrollSpeed = 100.0F;

        public CenteringLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
            // The speed is 30 times the display density, which replaces the initial 100.
            scrollSpeed = (context.getResources().getDisplayMetrics().density) * 30F;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenteringScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class CenteringScroller extends LinearSmoothScroller {
            public CenteringScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer layout manager so the scroller knows which way to move
                // toward a target that is not yet laid out.
                return CenteringLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                               int snapPreference) {
                int viewCenter = (viewEnd - viewStart) / 2;
                int boxCenter = (boxEnd - boxStart) / 2;

                return (boxStart + boxCenter) - (viewStart + viewCenter);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeed / displayMetrics.densityDpi;
            }
        }
    }
}
