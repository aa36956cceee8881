/*
 * Shows tracking details for one logistics number passed in intentModel.textD. onCreate sets up
 * the toolbar and a full-size layout. loadLogistics then fetches the detail through
 * LogisticsLoader and hands it, together with the number, to the layout. Without textD no request
 * is made and the layout keeps its initial state.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import logistics.LogisticsLoader;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsDetail;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LogisticsDetailLayout;

import app.util2.AppUtils;

public class LogisticsDetailActivity extends BaseActivity {

    private LogisticsDetailLayout layout;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_detail);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.logistics_detail));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        layout = findViewById(R.id.logistics_detail_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        if (intentModel != null && intentModel.textD != null) {
            loadLogistics(intentModel.textD);
        }
    }

    /**
     * Public, so it can be called again with another number. A failed load is ignored, so the
     * layout keeps whatever it showed before.
     */
    public void loadLogistics(final String logisticsNo) {
        new LogisticsLoader().load(logisticsNo, new ApiCallback<LogisticsDetail>() {
            @Override
            public void onSuccess(LogisticsDetail response) {
                // The requested number is passed along with the response, so the layout gets it
                // even if the response does not include it.
                layout.loadDetail(response, logisticsNo);
            }
            @Override
            public void onError(String errorMessage) {}
        });
    }

}
