/*
 * Shows one magazine as a photo grid. onCreate picks the source: a magazine object passed in the
 * intent is shown at once. Otherwise a magazine number in textD is read from the shared
 * DisplayConfig.magazineCache or requested through MagazinePresenter.openMagazine, whose answer
 * arrives later as a sticky MagazineEvent. With neither, the latest magazine is fetched through a
 * callback. The loading paths end in setMagazine, which sets the title, the share button and the
 * grid data. EventBus events are handled only between onStart and onStop, and a ToggleEvent
 * carrying true records a focus time and reloads the magazine.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.event.MagazineEvent;
import app.event.ToggleEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PhotoGridLayout;

import app.presenter.MagazinePresenter;
import app.util2.AppUtils;
import app.util2.Preferences;
import org.greenrobot.eventbus.EventBus;
import config.DisplayConfig;

public class PhotoGridActivity extends BaseActivity {

    /**
     * Found in onCreate; setMagazine writes to it, so magazine data cannot be applied before
     * onCreate has run.
     */
    private PhotoGridLayout photoGridLayout;

    /**
     * onCreate overwrites this before any magazine is set; it decides both whether the right-side
     * button is visible and whether setMagazine attaches the share listener.
     */
    private boolean isManager = true;

    /**
     * onCreate sets the generic magazine link, then replaces it with a number-specific link when
     * textD is present. It stays generic when a magazine object is passed in, because onCreate
     * returns before that step.
     */
    private String shareLink = "";

    /* 雜誌初始化
     * ---------------------------------------- */
    private void fetchLatestMagazine() {
        // The result comes back through this callback rather than an event; on failure nothing
        // changes, so the title and grid stay empty.
        new MagazinePresenter().loadAllMagazines(new ApiCallback<MagazineModel>() {
            @Override
            public void onSuccess(MagazineModel result) {
                try {
                    setMagazine(result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String errorCode) {
            }
        });
    }

    private void loadMagazine(String magazineNumber) {
        // A cache hit is shown immediately. On a miss, openMagazine gets this screen's className,
        // which comes back as event.code so onMagazineEventMessage can recognise the answer and
        // cache it.
        MagazineModel magazine = DisplayConfig.magazineCache.get(magazineNumber);
        if (magazine != null) {
            showMagazine(magazine);
        } else {
            new MagazinePresenter().openMagazine(magazineNumber, super.className);
        }
    }

    /* Share
     * ---------------------------------------- */
    private void share(View v) {
        // Shares the current title text plus shareLink; the title is whatever setMagazine last
        // set.
        AppUtils.shareText(this,
                getTitleView().getText().toString(),
                shareLink);
    }

    /* UI
     * ---------------------------------------- */
    private void showMagazine(MagazineModel magazineModel) {
        if (magazineModel != null) {
            String cover = magazineModel.magazineCover;
            if (cover != null && !cover.isEmpty()) {
            }
        }
        setMagazine(magazineModel);
    }

    private void setMagazine(MagazineModel magazineModel) {
        try {
            // A null model throws here, and the catch skips the remaining steps, leaving the
            // title, listener and grid as they were.
            getTitleView().setText(magazineModel.magazineName);
            if (isManager) {
                setRightClickListener(this::share);
            }
            photoGridLayout.setData(magazineModel);
        } catch (Exception e) {
        }
    }

    /* override
     * ---------------------------------------- */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Also hands the result to the base class's callbackManager; an exception from it is
            // caught so the screen keeps running.
            super.callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        getLeftLayout().setVisibility(View.VISIBLE);
        getTitleView().setVisibility(View.VISIBLE);
        // Read once at creation from the stored manager flag through AppUtils; it controls the
        // share button for the rest of the screen's life.
        isManager = AppUtils.shouldShowWeChatOption(Preferences.getBoolean("PRF_V1_IS_MANAGER"));
        getRightLayout().setVisibility(isManager ? View.VISIBLE : View.GONE);
        if (isManager) {
            // The icon is set only in manager mode, matching the visibility chosen just above.
            setRightIcon(R.drawable.ic_share_product, 30.0F, 30.0F, 8.0F);
        }
        this.photoGridLayout = findViewById(R.id.photo_grid_layout);
        this.photoGridLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化要分享的連結值
        shareLink = AppUtils.getString(R.string.magazine_share_link);

        // 檢查傳進來的值
        if (super.intentModel != null) {
            // 有傳雜誌就直接顯示
            if (super.intentModel.magazine != null) {
                // The early return skips the number-based share link and all loading, so the
                // passed-in object is shown as it is.
                setMagazine(super.intentModel.magazine);
                return;
            }
        }

        // Example: textD "123" gives shareLink = format(magazine_share_link_by_no, "123"), then
        // loadMagazine("123").
        if (super.intentModel != null && super.intentModel.textD != null && !super.intentModel.textD.isEmpty()) {
            shareLink = String.format(
                    AppUtils.getString(R.string.magazine_share_link_by_no),
                    super.intentModel.textD);
            loadMagazine(super.intentModel.textD);
        } else {
            fetchLatestMagazine();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the grid view was found.
        if (this.photoGridLayout != null) {
            this.photoGridLayout.clearGrid();
        }
    }

    /* handler
     * ---------------------------------------- */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagazineEventMessage(MagazineEvent event) {
        try {
            if (!event.silent) {
                // Silent events and events addressed to another screen's className are ignored.
                if (event.code.equals(super.className)) {
                    // Cached under the magazine's own number so a later loadMagazine for that
                    // number is served without a request.
                    DisplayConfig.magazineCache.put(
                            event.data.magazineNumber,
                            event.data);
                    showMagazine(event.data);

                    // The sticky copy is removed after use so that registering again in onStart
                    // does not redeliver and re-show the same magazine.
                    MagazineEvent stickyEvent = EventBus.getDefault().getStickyEvent(MagazineEvent.class);
                    if (stickyEvent != null) {
                        EventBus.getDefault().removeStickyEvent(stickyEvent);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoGridRefreshEventMessage(ToggleEvent event) {
        if (event.data) {
            try {
                // Stores the refresh moment with minute precision through Preferences.setFocusDate
                // before reloading.
                SimpleDateFormat format = AppUtils.createDateFormat("yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                String dateString = format.format(calendar.getTime());
                Preferences.setFocusDate(dateString);

                if (super.intentModel != null && super.intentModel.textD != null && !super.intentModel.textD.isEmpty()) {
                    // The cache entry is dropped first; otherwise loadMagazine would find it and
                    // show the old copy instead of asking the presenter again.
                    DisplayConfig.magazineCache.remove(super.intentModel.textD);
                    loadMagazine(super.intentModel.textD);
                } else {
                    fetchLatestMagazine();
                }
            } catch (Exception e) {
            }
        }
    }

    /* ---------------------------------------- */
    @Override
    protected void onStart() {
        super.onStart();

        // 註冊EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 註銷EventBus
        EventBus.getDefault().unregister(this);
    }
}
