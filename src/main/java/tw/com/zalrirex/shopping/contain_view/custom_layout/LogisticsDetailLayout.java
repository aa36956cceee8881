/*
 * Shows a shipment's tracking detail in a pull-to-refresh scroll view, with a 70 dp waybill header
 * on top and the list of tracking states below it. The constructor builds nothing. loadDetail
 * builds the views, stores the tracking number and fills the views from the given detail. A pull
 * reloads the detail for the stored number through LogisticsLoader and feeds the result to
 * setItem, which stops the refresh indicator and removes the inherited progress bar.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import callback.ApiCallback;
import logistics.LogisticsLoader;

import app.order.view.LogisticTrackView;
import app.order.view.WaybillInfoView;
import app.ui.view.NoOverscrollScrollView;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;

import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsDetail;

public class LogisticsDetailLayout extends ZalrirexLoadingLayout {


    /**
     * Set by loadDetail and read by each refresh; when it is null or empty, a refresh starts no
     * load.
     */
    private String trackingNo;
    private SwipeRefreshController loader;
    private NoOverscrollScrollView scrollContainer;
    private RelativeLayout contentLayout;
    private WaybillInfoView headerView;
    private LogisticTrackView statesView;

    public LogisticsDetailLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void createStatesView() {
        this.statesView = new LogisticTrackView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored below the header's generated id, so createHeaderView must run first.
        params.addRule(RelativeLayout.BELOW, headerView.getId());
        statesView.setLayoutParams(params);
        contentLayout.addView(statesView);
    }

    /**
     * Create content container for scroll view.
     */
    private void createContainer() {
        scrollContainer = new NoOverscrollScrollView(getContext());
        scrollContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The scroll view goes inside the loader's swipe-refresh layout, so createLoader must run
        // before this method.
        loader.getSwipeRefreshLayout(getContext()).addView(scrollContainer);

        contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        scrollContainer.addView(this.contentLayout);
    }

    /**
     * Create the loader.
     */
    private void createLoader() {
        loader = new SwipeRefreshController();
        loader.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                if (trackingNo != null && !trackingNo.isEmpty()) {
                    new LogisticsLoader().load(trackingNo, new ApiCallback<LogisticsDetail>() {
                        @Override
                        public void onSuccess(LogisticsDetail data) {
                            // A successful reload goes through setItem, which also stops the
                            // refresh indicator.
                            setItem(data);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // On error only the indicator stops; the views keep the data they
                            // already show.
                            loader.stopRefreshing();
                        }
                    });
                }
                return null;
            }
        });
        addView(loader.getSwipeRefreshLayout(getContext()));
    }

    private void createHeaderView() {
        this.headerView = new WaybillInfoView(getContext());
        headerView.setId(View.generateViewId());
        // Fixed 70 dp height for the header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(70));
        headerView.setLayoutParams(params);
        this.contentLayout.addView(headerView);
    }

    private void setItem(LogisticsDetail detail) {
        try {
            // The views are cleared and refilled only when detail and its trackings are non-null;
            // otherwise the old content stays.
            if (detail != null &&
                    detail.trackings != null) {

                clearStates();
                boolean shouldToast = false;
                String trackingNoStr = detail.trackingNo;
                if (trackingNoStr != null && !trackingNoStr.isEmpty()) {
                    // shouldToast is true only for a non-empty tracking number other than the
                    // fixed value "暫無"; the header receives it.
                    if (!detail.trackingNo.equals("暫無")) {
                        shouldToast = true;
                    }
                }
                headerView.setLogisticsInfo(detail.logisticCompany, detail.trackingNo, shouldToast);
                statesView.setLogisticData(detail.trackingStates);
            }

            // Runs for a null detail as well, so the indicator and progress bar are removed either
            // way; any exception is swallowed.
            loader.stopRefreshing();
            removeProgressBar();
        } catch (Exception e) {

        }
    }

    private void initViews() {
        applyBackground();
        createLoader();
        createContainer();
        createHeaderView();
        createStatesView();
    }

    //--------------------------------------------------------------------------- start of public methods

    public void loadDetail(LogisticsDetail detail, String trackingNo) {
        try {
            // The views are built here, not in the constructor, and must exist before setItem
            // touches headerView and statesView.
            initViews();

            // Stored before setItem so that later refreshes reload this number.
            this.trackingNo = trackingNo;
            setItem(detail);

        } catch (Exception e) {

        }
    }

    public void clearStates() {
        // The null check lets this run before loadDetail has built the views.
        if (statesView != null) {
            statesView.clearViews();
        }
    }


    //--------------------------------------------------------------------------- end of public methods
}
