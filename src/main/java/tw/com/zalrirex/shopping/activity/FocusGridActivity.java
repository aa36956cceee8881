/*
 * Shows one grid of items that arrives through a sticky FocusGridEvent, using two views,
 * focusGridLayout and focusGridOneLayout, only one of which is visible at a time. onCreate sets up
 * the toolbar from the intent model and finds both views. Registering with EventBus in onStart
 * delivers the event, which binds the same data into both views and installs the toggle and share
 * listeners. The stored preference "PRF_V1_3_FOCUS_IS_ONE" is the shared state: it picks the
 * visible view, the toggle icon, and which view the back key closes first.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.FocusGridEvent;

import app.util2.AppUtils;
import app.util2.Preferences;
import app.util2.ToastHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FocusGrid;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FocusGridLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FocusGridOneLayout;

import org.greenrobot.eventbus.EventBus;

public class FocusGridActivity extends BaseActivity {

    private FocusGridLayout focusGridLayout;
    private FocusGridOneLayout focusGridOneLayout;
    /**
     * Overwritten in onCreate before any event is handled, so the true default is never read by
     * the share logic.
     */
    private boolean isManager = true;
    /**
     * Passed to both views' bind calls. It stays empty unless the intent model carries a non-empty
     * textD.
     */
    private String source = "";

    /**
     * Always leaves exactly one of the two views visible: true shows focusGridLayout and false
     * shows focusGridOneLayout.
     */
    private void setGridVisible(boolean isVisible) {
        if (isVisible) {
            focusGridOneLayout.setVisibility(View.GONE);
            focusGridLayout.setVisibility(View.VISIBLE);
        } else {
            focusGridLayout.setVisibility(View.GONE);
            focusGridOneLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the preference each time it runs, so it must be called after the preference is written
     * for the icon to match the new state.
     */
    private void updateFocusIcon() {
        if (Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE")) {
            setNearRightIcon(R.drawable.ic_foucs_one);
        } else {
            setNearRightIcon(R.drawable.ic_focus_two);
        }
    }

    /**
     * Captures the grid's title and url when the event is bound. If either is null or empty, a tap
     * shows a service error toast and shares nothing.
     */
    private class ShareClickListener implements View.OnClickListener {

        String title, url;

        @Override
        public void onClick(View view) {

            if (
                title == null || title.isEmpty()
                || url == null || url.isEmpty()
            ) {
                ToastHelper.show(AppUtils.getString(R.string.service_error));
                return;
            }

            AppUtils.shareText(context, title, url);
        }

        private ShareClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private class FocusGridToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Worked example: with the preference true, focusGridOneLayout is showing, so a click
            // shows focusGridLayout and stores false; the next click reverses both.
            boolean shouldShowGrid = Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE");
            setGridVisible(shouldShowGrid);
            Preferences.setBoolean("PRF_V1_3_FOCUS_IS_ONE", !shouldShowGrid);
            updateFocusIcon();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_grid);

        // A missing or empty textD leaves source as the empty string, never null.
        if (intentModel != null && intentModel.textD != null && !intentModel.textD.isEmpty()) {
            source = intentModel.textD;
        }

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        if (intentModel != null && intentModel.textC != null) {
            titleText.setText(intentModel.textC);
            titleText.setVisibility(View.VISIBLE);
        }

        backLayout.setVisibility(View.VISIBLE);

        // The stored manager flag is passed through AppUtils.shouldShowWeChatOption, and the
        // result decides whether the share button is shown and wired.
        isManager = AppUtils.shouldShowWeChatOption(Preferences.getBoolean("PRF_V1_IS_MANAGER"));
        rightLayout.setVisibility(isManager ? View.VISIBLE : View.GONE);
        if (isManager) setRightIcon(R.drawable.ic_share_product);

        layoutRightButtons();

        // The toggle button appears only when countZ is above 1. Its starting icon comes from the
        // stored preference.
        if (intentModel != null && intentModel.countZ > 1) {
            int resId = Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE") ?
                        R.drawable.ic_foucs_one : R.drawable.ic_focus_two;
            nearRightLayout.setVisibility(View.VISIBLE);
            setNearRightIcon(resId);
        }

        focusGridLayout = findViewById(R.id.focus_grid_layout);
        focusGridOneLayout = findViewById(R.id.focus_grid_one_layout);

        // Both views fill the parent and overlap, so visibility alone decides which one is seen.
        focusGridLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        focusGridOneLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A tap on the overlay closes the recommend panel in both views, whichever one is visible.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusGridOneLayout.closeRecommend();
                focusGridLayout.closeRecommend();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Both views are released on every destroy, including the one that was hidden.
        focusGridOneLayout.release();
        focusGridLayout.release();
    }

    /**
     * Because the subscription is sticky, an event posted before onStart registers this activity
     * is still delivered as soon as registration happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGoFocusGridEvent(FocusGridEvent event) {
        // A silent event only reloads both views with data they already hold. This branch does not
        // remove the sticky event.
        if (event.silent) {
            focusGridOneLayout.loadContent();
            focusGridLayout.refreshList();
        } else {
            // The event is ignored only when its position equals this activity's hashCode and
            // enabled is false.
            if (event.position != this.hashCode() || event.enabled) {
                FocusGrid focusGrid = event.data;

                if (focusGrid.title != null && !focusGrid.title.isEmpty()) {
                    titleText.setText(focusGrid.title);
                }

                // With no details, the page is closed after a toast. The sticky event is still
                // removed below.
                if (focusGrid.details == null || focusGrid.details.isEmpty()) {
                    ToastHelper.show(AppUtils.getString(R.string.page_is_not_available));
                    ZalrirexApplication.finishActivity(context);
                } else {

                    // type 3 always uses the single-column layout
                    if (focusGrid.type != 3) {

                        // A rowCount of 1 forces focusGridOneLayout and hides the toggle button,
                        // whatever the stored preference says.
                        if (focusGrid.rowCount == 1) {
                            setGridVisible(false);
                            nearRightLayout.setVisibility(View.GONE);
                        } else {
                            setGridVisible(!Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE"));
                        }

                        updateFocusIcon();

                        // The toggle listener is installed only for types other than 3.
                        setNearRightClickListener(new FocusGridToggleListener());

                    } else {
                        // The 15dp top margin is converted to pixels first. Type 3 gets no toggle
                        // listener here.
                        focusGridOneLayout.setTopMargin(AppUtils.dpToPx(15.0f));
                        setGridVisible(false);
                    }

                    // Both views are bound whichever one is visible, so toggling later needs no
                    // rebinding.
                    focusGridOneLayout.bindGrid(focusGrid, overlayLayout, source);
                    focusGridLayout.bind(focusGrid, overlayLayout, source);

                    if (isManager) {
                        setRightClickListener(new ShareClickListener(focusGrid.title, focusGrid.url));
                    }

                }

                // remove all of the sticky event
                FocusGridEvent stickyEvent = EventBus.getDefault().getStickyEvent(FocusGridEvent.class);

                // Removing the sticky event stops it from being delivered again on the next
                // onStart, which would otherwise rebind stale data.
                if (stickyEvent != null) {
                    EventBus.getDefault().removeStickyEvent(stickyEvent);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The preference shows which view is visible. An open recommend panel in that view is
            // closed first, and the page finishes only when no panel is open.
            if (Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE")) {
                if (focusGridOneLayout.getRecommendIsOpen()) {
                    focusGridOneLayout.closeRecommend();
                } else {
                    ZalrirexApplication.finishActivity(context);
                }
            } else {
                if (focusGridLayout.getRecommendIsOpen()) {
                    focusGridLayout.closeRecommend();
                } else {
                    ZalrirexApplication.finishActivity(context);
                }
            }

            // The back key is always consumed here, so the base class never handles it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Any exception thrown by the callback manager is swallowed.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {}

    }

    /*
        EVENT BUS REGISTER
    */
    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events arrive only while the activity
        // is started; sticky ones wait for the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
