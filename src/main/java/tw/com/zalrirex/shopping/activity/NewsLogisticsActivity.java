/*
 * Shows the logistics message list. onCreate sets up the toolbar and the NewsLogisticsLayout, then
 * one ItemListLoader request fills the layout with LogisticsMessageDto items. The data is loaded
 * once per creation and is not refreshed when the user comes back to the screen.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.listing.ItemListLoader;

import app.util2.AppUtils;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.NewsLogisticsLayout;

public class NewsLogisticsActivity extends BaseActivity {
    private NewsLogisticsLayout logisticsLayout;
    private ItemListLoader logisticsRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_logistics);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.news_logistics));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        logisticsLayout = findViewById(R.id.news_logistics_layout);
        logisticsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The loader is kept in a field, but it is used only for this single request.
        logisticsRequester = new ItemListLoader();
        logisticsRequester.load(new ApiCallback<ArrayList<LogisticsMessageDto>>() {
            @Override
            public void onSuccess(ArrayList<LogisticsMessageDto> result) {
                logisticsLayout.setData(result);
            }

            // Errors are dropped; the layout stays unfilled and the user sees no message.
            @Override
            public void onError(String error) {

            }
        });
    }

}
