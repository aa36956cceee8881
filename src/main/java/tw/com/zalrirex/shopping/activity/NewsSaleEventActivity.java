/*
 * Shows the sale-event message list. onCreate sets up the toolbar and the NewsSaleEventsLayout,
 * then one TicketListLoader request fills the layout with EventMessageDto items. The list is
 * loaded once per creation and is not refreshed on return.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.listing.TicketListLoader;

import app.util2.AppUtils;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.EventMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.NewsSaleEventsLayout;

public class NewsSaleEventActivity extends BaseActivity {
    private NewsSaleEventsLayout saleEventsLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private TicketListLoader saleEventRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_sale_event);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.news_sale_event));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        saleEventsLayout = findViewById(R.id.news_event_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        saleEventsLayout.setLayoutParams(layoutParams);
        // The loader is kept in a field, but it is used only for this single request.
        saleEventRequester = new TicketListLoader();
        saleEventRequester.load(new ApiCallback<ArrayList<EventMessageDto>>() {
            @Override
            public void onSuccess(ArrayList<EventMessageDto> result) {
                // The result is handed to the layout as received.
                saleEventsLayout.setData(result);
            }

            // Errors are dropped, so the list stays empty and no message is shown.
            @Override
            public void onError(String error) {

            }
        });
    }
}
