/*
 * Shows the user's favorites list. Each onStart registers on the default EventBus and runs
 * FavoriteListTask, and the results come back as FavoriteProductEvent messages on the main thread.
 * If the intent's textD equals the Notify favorite-type string, onCreate selects the notify tab
 * and that type is passed to the first data load. After a restart an empty type is passed instead.
 * The clear button opens a confirmation dialog, and each creation marks all arrivals as read.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FavoriteLayout;
import tw.com.zalrirex.shopping.enum_package.FavoriteType;

import app.util2.Preferences;
import app.util2.AppUtils;

import app.event.FavoriteProductEvent;

import org.greenrobot.eventbus.EventBus;

import app.favorite.FavoriteListTask;

/**
 * 我的關注
 */
public class FavoriteActivity extends BaseActivity {
    private FavoriteLayout favoriteLayout;
    private String notifyType = "";
    /**
     * Set in onRestart and never reset, so every load after the first return to this screen
     * ignores notifyType.
     */
    private boolean restarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        favoriteLayout = findViewById(R.id.favorite_layout);

        if (intentModel != null && intentModel.textD != null) {
            notifyType = intentModel.textD;

            // Compares textD with the string resource that FavoriteType.Notify points to.
            if (notifyType != null && notifyType.equals(AppUtils.getString(FavoriteType.Notify.getValue())))
                favoriteLayout.selectNotifyTab();
        }

        titleText.setText(AppUtils.getString(R.string.member_my_favorite));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.clear));
        rightText.setVisibility(View.VISIBLE);

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteLayout.showClearDialog();
            }
        });

        Preferences.markAllArrivalsRead();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The layout is released and the field is set to null. Unregistering in onStop, which
        // comes before onDestroy, keeps events from reaching the null field.
        favoriteLayout.release();
        favoriteLayout = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteItemMessageEvent(FavoriteProductEvent event) {
        // Silent events are ignored.
        if (!event.silent)
            favoriteLayout.setData(event.data, restarted ? "" : notifyType);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // The list reloads on every start, including returns from other screens. Registering first
        // means the result event can be received.
        new FavoriteListTask().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
