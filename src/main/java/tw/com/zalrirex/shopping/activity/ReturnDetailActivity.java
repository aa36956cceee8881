/*
 * The data is requested in onCreate and again in onRestart. Events are handled only while the
 * screen is registered between onStart and onStop. A ReturnOrderEvent either stores the whole
 * order and fills the layout, or shows one detail page. A TotalEvent gives the page index now in
 * view and toggles an edit/cancel button for that item. A sticky TextViewEvent shows a popup for a
 * long-pressed text view.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import app.event.ReturnOrderEvent;
import app.event.TextViewEvent;
import app.event.TotalEvent;

import app.navigation.Navigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import returns.ReturnOrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReturnDetailLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

/**
 * Shows a return order's detail pages. The data is loaded by ReturnOrderApi and delivered as
 * events.
 */
public class ReturnDetailActivity extends BaseActivity {

    private ReturnDetailLayout detailLayout;
    /**
     * Empty until the intent gives textD; the load in onCreate still runs with the empty string if
     * textD is missing.
     */
    private String returnOrderNo = "";
    /**
     * Set only by a non-silent, unchecked ReturnOrderEvent; until then the index handler always
     * hides the button.
     */
    private ReturnOrderInfoItem orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_detail);
        titleText.setText(AppUtils.getString(R.string.return_detail));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        detailLayout = findViewById(R.id.return_detail_layout);
        detailLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (intentModel != null && intentModel.textD != null) {
            returnOrderNo = intentModel.textD;
        }
        // The false here, compared with true in onRestart, distinguishes the first load from a
        // reload.
        new ReturnOrderApi().load(returnOrderNo, false, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexChangeMessageEvent(TotalEvent event) {
        if (event.data != null) {
            if(orderInfo != null && orderInfo.details != null && orderInfo.details.size() > event.data && orderInfo.details.get(event.data).canEdit){
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(AppUtils.getString(R.string.return_edit_cancel));
                // The listener captures this item's id as a string, along with the return order
                // number.
                rightText.setOnClickListener(new CancelEditClickListener(returnOrderNo,String.valueOf(orderInfo.details.get(event.data).id)));
            }else{
                rightText.setVisibility(View.GONE);
                rightText.setOnClickListener(null);
            }
        }
    }


    /**
     * Sticky so that a long press posted while this screen is not registered is delivered once it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLongPressMessageEvent(TextViewEvent event) {
        // Views with empty text get no popup, but the sticky event is still removed.
        if (event.view != null && event.view.getText() != null && !event.view.getText().toString().isEmpty()) {
            detailLayout.showPopupText(event.view, event.text);
        }
        // Removing the sticky event keeps it from being delivered again at the next onStart.
        TextViewEvent stickyEvent = EventBus.getDefault().getStickyEvent(TextViewEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads the order so any edits made elsewhere show.
        new ReturnOrderApi().load(returnOrderNo, true, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReturnDetailMessageEvent(ReturnOrderEvent event) {
        if (!event.silent) {
            // checked events only move the layout to a detail page and leave orderInfo unchanged.
            if(event.checked){
                detailLayout.showDetailAt(event.data,event.count);
            }else{
                orderInfo = event.data;
                // The bordered toolbar background is applied only when the order has exactly one
                // detail.
                if(orderInfo.details != null && orderInfo.details.size() == 1){
                    toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
                }
                detailLayout.setData(event.data);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Resetting the pager on stop means the screen comes back at its first page, with data
        // refreshed by the reload in onRestart.
        if(detailLayout != null){
            detailLayout.resetPager();
        }
    }


    /**
     * Holds the return order number and the chosen item's id, and opens the RETURN page with both
     * strings.
     */
    private class CancelEditClickListener implements View.OnClickListener {
        public String orderNo;
        public String orderId;

        public CancelEditClickListener(String orderNo, String orderId) {
            this.orderNo = orderNo;
            this.orderId = orderId;
        }

        @Override
        public void onClick(View v) {
            new Navigator().openPageWithTwoStrings(context, PageType.RETURN,orderNo,orderId);
        }
    }
}
