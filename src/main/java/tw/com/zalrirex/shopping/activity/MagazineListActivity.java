/*
 * Lists magazines, marks the ones with changes the user has not seen, and preloads detail images
 * for them. onCreate asks MagazinePresenter for the list tagged with className. The list arrives
 * as a sticky MagazineListEvent, gets unread flags from the change times stored in Preferences,
 * and is passed to MagazineListLayout. Each listed magazine is then taken from
 * DisplayConfig.magazineCache or requested. Replies come back as MagazineEvents that fill the
 * cache and start image preloads, whose Glide targets are kept in detailImages. A TitleEvent
 * naming a magazine clears its targets, and onResume recomputes the unread flags.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;

import app.presenter.MagazinePresenter;

import app.event.MagazineEvent;
import app.event.MagazineListEvent;
import app.event.TitleEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineImageInfo;
import tw.com.zalrirex.shopping.api.model.MagazineItemChange;
import tw.com.zalrirex.shopping.api.model.MagazineListModel;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MagazineListLayout;

import app.util2.AppUtils;
import app.util2.Preferences;

import config.DisplayConfig;

import org.greenrobot.eventbus.EventBus;

public class MagazineListActivity extends BaseActivity {

    //#region Field
    private ArrayList<MagazineListModel> magazineModels = new ArrayList<>();
    private MagazineListLayout magazineListLayout;
    /**
     * Decides whether the share icon is shown; it is set again in onCreate from the stored manager
     * flag.
     */
    private boolean isManager = true;
    /**
     * About a third of the content width, rounded up. For example, a width of 1080 gives 1080 /
     * 100 * 33.34 = 360.07, which becomes 361.
     */
    private int imageWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34);

    /**
     * Maps a magazine number to the Glide targets preloaded for it. Keeping the targets lets them
     * be cleared later.
     */
    private HashMap<String, ArrayList<Target<Drawable>>> detailImages = new HashMap<>();
    //#endregion Field

    //#region Initial
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_list);

        getLeftLayout().setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        getTitleView().setText(AppUtils.getString(R.string.magazine_list_title));
        getTitleView().setVisibility(View.VISIBLE);

        // The stored manager flag goes through AppUtils.shouldShowWeChatOption, which gives the
        // final value.
        isManager = AppUtils.shouldShowWeChatOption(Preferences.getBoolean("PRF_V1_IS_MANAGER"));

        getRightLayout().setVisibility(isManager ? View.VISIBLE : View.GONE);

        // Only managers get the share icon and its click handler; for everyone else the right
        // layout is hidden.
        if (isManager) {
            setRightIcon(R.drawable.ic_share_product, 30.0F, 30.0F, 8.0F);
            setRightClickListener(view -> {
                shareLink(view);
            });
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        magazineListLayout = findViewById(R.id.magazine_list_layout);
        magazineListLayout.setLayoutParams(layoutParams);

        // The reply comes back as a MagazineListEvent whose code equals className, and
        // onMagazineListEventMessage picks it up.
        new MagazinePresenter().openMagazineList(className);
    }
    //#endregion Initial

    //#region Methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results from other screens started from here go to callbackManager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    private void shareLink(View view) {
        // Shares the current title text together with a fixed link string.
        AppUtils.shareText(this, getTitleView().getText().toString(), AppUtils.getString(R.string.magazine_list_share_link));
    }
    //#endregion Methods

    //#region Lifecycle

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (magazineListLayout != null) {
            magazineListLayout.release();
        }
    }

    //#endregion Lifecycle

    //#region EventBus

    // A magazine is unread unless the stored change time is at least its last change time.
    private ArrayList<MagazineListModel> applyUnreadFlags(ArrayList<MagazineListModel> magazineModels) {
        // A null or empty list is returned unchanged.
        if (magazineModels != null && !magazineModels.isEmpty()) {
            ArrayList<MagazineItemChange> changes = Preferences.getMagazineChangeNos();
            // With no stored change times, no magazine matches, so every magazine is marked
            // unread.
            if (changes == null || changes.isEmpty()) {
                changes = new ArrayList<>();
            }
            HashMap<String, Long> changeDict = new HashMap<>();
            for (int i = 0; i < changes.size(); i++) {
                MagazineItemChange itemChange = changes.get(i);
                // If the same number appears twice, the later entry overwrites the earlier one.
                changeDict.put(itemChange.number, itemChange.lastChangeTime);
            }
            for (int i = 0; i < magazineModels.size(); i++) {
                MagazineListModel model = magazineModels.get(i);
                // A magazine changed at 1800 with a stored time of 1800 or more is read. With a
                // stored time of 1700, or with no stored entry, it is unread.
                if (changeDict.containsKey(model.number) && changeDict.get(model.number) >= model.lastChangeTime) {
                    model.showUnread = false;
                } else {
                    model.showUnread = true;
                }
            }
        }
        return magazineModels;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagazineListEventMessage(MagazineListEvent magazineListEvent) {
        // A failed load or pull-to-refresh posts a silent event (only this screen asks for the
        // list): it stops the refresh spinner and the progress bar, and is removed once used.
        if (magazineListEvent.silent) {
            // Removing the event stops a new onStart registration from delivering it again.
            // Passing null lets the layout stop its spinners.
            EventBus.getDefault().removeStickyEvent(magazineListEvent);
            magazineListLayout.setData(null);
        }
        // Silent events and events meant for other screens show no list.
        if (!magazineListEvent.silent && magazineListEvent.code.equals(className)) {
            try {
                // The list received replaces the previous one, and onResume reuses it.
                magazineModels = magazineListEvent.data;

                String url = "";
                if (magazineModels != null && !magazineModels.isEmpty()) {
                    url = magazineModels.get(0).image;
                }
                magazineModels = applyUnreadFlags(magazineModels);
                magazineListLayout.setData(magazineModels);
                // The sticky copy is removed once the list is used, so re-registering in onStart
                // does not replay an old list over newer data.
                MagazineListEvent stickyEvent = EventBus.getDefault().getStickyEvent(MagazineListEvent.class);
                if (stickyEvent != null) {
                    EventBus.getDefault().removeStickyEvent(stickyEvent);
                }

                if (magazineModels != null && !magazineModels.isEmpty()) {
                    // Targets from the previous list stop being tracked once a new list arrives.
                    detailImages = new HashMap<>();
                    for (int i = 0; i < magazineModels.size(); i++) {
                        // A magazine without a number can be neither looked up nor requested.
                        if (magazineModels.get(i).number == null) {
                            continue;
                        }
                        // On a cache hit the images are preloaded now. On a miss, openMagazine is
                        // called, and its reply goes through onMagazineEventMessage, which caches
                        // the magazine and preloads its images.
                        MagazineModel model = DisplayConfig.magazineCache.get(magazineModels.get(i).number);
                        if (model != null) {
                            loadDetailImages(model);
                        } else {
                            new MagazinePresenter().openMagazine(magazineModels.get(i).number, className);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    // Preloads up to 30 detail images at a third of the content width.
    private void loadDetailImages(MagazineModel model) {
        if (model == null || model.detailList == null || model.detailList.isEmpty()) {
            return;
        }
        // For example, 45 detail items give 30 loads, and 12 give 12.
        int imageTotal = 30;
        if (model.detailList.size() < imageTotal) {
            imageTotal = model.detailList.size();
        }

        ArrayList<Target<Drawable>> loadedImages = new ArrayList<>();

        for (int i = 0; i < imageTotal; i++) {
            MagazineImageInfo imageInfo = model.detailList.get(i).imageInfo;
            // A skipped item still uses one of the counted slots, so fewer than imageTotal images
            // may be loaded.
            if (imageInfo == null) {
                continue;
            }

            // Width times the aspect ratio, with a double cast so the division keeps its fraction.
            // For example, an image 600 wide and 900 tall gives 360.07 * 1.5 = 540.1, which
            // becomes 541.
            int imageHeight = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 33.34 * (imageInfo.height / (double) imageInfo.width));

            Target<Drawable> target = AppUtils.loadDrawable(model.detailList.get(i).imageInfo.path, imageWidth, imageHeight);
            loadedImages.add(target);
        }

        if (loadedImages.size() > 0) {
            // Nothing is stored when no image was started. A later load for the same magazine
            // number replaces its earlier entry.
            detailImages.put(model.magazineNumber, loadedImages);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineEventMessage(MagazineEvent magazineEvent) {
        try {
            // Only replies to this screen's own requests, marked by className, are taken; silent
            // events are ignored.
            if (!magazineEvent.silent && magazineEvent.code.equals(className)) {
                // The magazine is cached under the event label, and the list reads the cache by
                // magazine number, so cached magazines skip the request next time.
                DisplayConfig.magazineCache.put(magazineEvent.label, magazineEvent.data);
                loadDetailImages(magazineEvent.data);
            }
        } catch (Exception ex) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineNumberMessage(TitleEvent titleEvent) {
        try {
            if (titleEvent.data != null && !titleEvent.data.isEmpty()) {
                // Only a number that has preloaded targets triggers clearing.
                if (detailImages != null && detailImages.size() > 0 && detailImages.containsKey(titleEvent.data)) {
                    ArrayList<Target<Drawable>> targets = detailImages.get(titleEvent.data);
                    if (targets != null && targets.size() > 0) {
                        for (int i = 0; i < targets.size(); i++) {
                            // Clearing the targets lets Glide free the images that were preloaded
                            // for that magazine.
                            AppUtils.clearImageTarget(targets.get(i));
                        }
                    }
                    // The whole map is replaced, so targets of the other magazines stop being
                    // tracked here as well.
                    detailImages = new HashMap<>();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (magazineModels != null) {
            // The stored change times may have been updated while the user was on another screen,
            // so the unread flags are computed again on every resume.
            magazineModels = applyUnreadFlags(magazineModels);
            magazineListLayout.setData(magazineModels);
        }
    }

    //#endregion EventBus

    //#region Lifecycle
    @Override
    protected void onStart() {
        super.onStart();
        // The list subscription is sticky, so a list posted before this call is delivered as soon
        // as registration happens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    //#endregion Lifecycle
}
