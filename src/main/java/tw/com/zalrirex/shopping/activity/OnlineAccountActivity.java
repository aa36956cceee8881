/*
 * Shows the user's online account. loadAccount asks ApiClient for the OnlineAccount and puts any
 * non-null result into the layout. It runs on every onResume and whenever the layout calls the
 * refresh callable set in onCreate. A failed request shows the error and closes the screen;
 * onStart and onStop only call the superclass.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;

import java.util.concurrent.Callable;

import api.ApiClient;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.OnlineAccountLayout;

public class OnlineAccountActivity extends BaseActivity {
    private OnlineAccountLayout onlineAccountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_account);
        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.online_account_title));
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        onlineAccountLayout = findViewById(R.id.online_account_layout);
        onlineAccountLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The layout calls this to trigger a reload; it returns null because the Callable is typed
        // Void.
        onlineAccountLayout.setRefreshListener(new Callable<Void>() {
            @Override
            public Void call() {
                loadAccount();
                return null;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume covers both the first display and every return to the screen, so no
        // load is needed in onCreate.
        loadAccount();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadAccount() {
        new ApiClient().getOnlineAccount(new ApiCallback<OnlineAccount>() {
            @Override
            public void onSuccess(OnlineAccount result) {
                // A null result leaves the data already shown in place.
                if (result != null) {
                    onlineAccountLayout.setData(result);
                }
            }

            @Override
            public void onError(String error) {
                // Errors show a toast, and then ZalrirexApplication.finishActivity is called with this
                // context.
                ToastHelper.showError(error);
                ZalrirexApplication.finishActivity(context);
            }
        });
    }

}
