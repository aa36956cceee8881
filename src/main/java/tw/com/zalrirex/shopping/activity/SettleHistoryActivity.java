/*
 * Shows the settle history screen. It asks ApiClient for the history and then fills or updates
 * SettleLayout when a SettleEvent arrives on the main thread. Events reach the activity only
 * between onStart and onStop, while it is registered on the default EventBus. A numeric textD in
 * the intent model picks the starting tab, and coming back to the activity repeats the request in
 * silent mode.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.util2.AppUtils;
import app.util2.PhoneValidator;

import app.event.SettleEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiClient;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.SettleLayout;

import org.greenrobot.eventbus.EventBus;

public class SettleHistoryActivity extends BaseActivity {

    private SettleLayout settleLayout;
    /**
     * Tab index handed to setSettleData on the first full data set; it stays 0 unless textD holds
     * a number of at most 2.
     */
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_history);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.settle_history));
        titleText.setVisibility(View.VISIBLE);

        settleLayout = findViewById(R.id.settle_layout);
        settleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        loadHistory(false);

        if (intentModel != null) {

            String param = intentModel.textD;

            if (param != null && !param.isEmpty() && PhoneValidator.isNumeric(intentModel.textD)) {

                try {

                    // If parseInt throws, for example on a value too large for int, the catch
                    // leaves selectedTab at 0; a value such as 5 passes the parse and is then
                    // reset to 0 below.
                    selectedTab = Integer.parseInt(intentModel.textD);

                    if (selectedTab > 2) {
                        selectedTab = 0;
                    }

                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads silently each time the activity comes back from being stopped.
        loadHistory(true);
    }

    private void loadHistory(boolean silent) {
        new ApiClient().loadSettleHistory(silent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettleHistoryEventMessage(SettleEvent event) {

        settleLayout.stopAllRefreshing();
        settleLayout.removeProgressBar();

        // A silent event swaps the content for the connection view and installs a retry listener,
        // which hides that view, shows the progress bar and requests again in silent mode.
        if (event.silent) {

            settleLayout.setContainViewVisible(false);
            settleLayout.setInternetVisible(true);

            settleLayout.setRefreshListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    settleLayout.setInternetVisible(false);
                    settleLayout.showProgressBar();

                    loadHistory(true);
                }
            });
        }

        // When data is present it overrides the branch above, so the content is shown and the
        // connection view hidden again.
        if (event.data != null) {

            settleLayout.setContainViewVisible(true);
            settleLayout.setInternetVisible(false);

            // checked false applies a full data set at selectedTab; checked true only updates the
            // data already shown.
            if (!event.checked) {
                settleLayout.setSettleData(event.data, selectedTab);
            } else {
                settleLayout.updateSettleData(event.data);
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
    }
}
