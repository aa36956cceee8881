/*
 * Shows a single magazine in a full-screen MagazineDefaultLayout with the toolbar hidden. onCreate
 * takes the magazine from the intent, or fetches one or all magazines through MagazinePresenter,
 * and hands the result to the layout together with countZ. EventBus handlers registered between
 * onStart and onStop pass label, count and zoom events on to the layout. onResume refreshes the
 * cart count, and onDestroy releases the layout.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.util2.CartUtils;

import app.event.CountEvent;
import app.event.FlagEvent;
import app.event.LabelEvent;

import app.presenter.MagazinePresenter;

import callback.ApiCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.api.model.RecommendationLabel;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MagazineDefaultLayout;

import org.greenrobot.eventbus.EventBus;

public class MagazineActivity extends BaseActivity {

    private MagazineDefaultLayout magazineLayout;

    //#region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);

        toolbar.setVisibility(View.GONE);

        magazineLayout = findViewById(R.id.magazine_layout);
        magazineLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The magazine object in the intent wins and is shown at once. Otherwise a non-empty textD
        // fetches that one magazine, and with neither present all magazines are loaded.
        if (intentModel == null || intentModel.magazine == null) {
            if (intentModel == null || intentModel.textD == null || intentModel.textD.isEmpty()) {
                new MagazinePresenter().loadAllMagazines(new ApiCallback<MagazineModel>() {
                    @Override
                    public void onSuccess(MagazineModel data) {
                        try {
                            // intentModel can still be null on this path, so 0 is passed in place
                            // of countZ. Any exception thrown while the layout takes the data is
                            // caught, and the screen keeps what it already shows.
                            magazineLayout.setMagazine(data, intentModel != null ? intentModel.countZ : 0);
                        } catch (Exception e) {
                        }
                    }

                    // A failed load leaves the layout unfilled, and nothing is shown to the user.
                    @Override
                    public void onError(String errorMessage) { }
                });
            } else {
                new MagazinePresenter().loadMagazine(intentModel.textD, new ApiCallback<MagazineModel>() {
                    @Override
                    public void onSuccess(MagazineModel data) {
                        try {
                            magazineLayout.setMagazine(data, intentModel.countZ);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String errorMessage) { }
                });
            }
        } else {
            magazineLayout.setMagazine(intentModel.magazine, intentModel.countZ);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (magazineLayout != null) {
            magazineLayout.release();
        }
    }

    //#endregion Lifecycle

    //#region EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineAddCartEventMessage(LabelEvent labelEvent) {
        // Product dialogs open only for label events that carry data; an event with null data is
        // dropped.
        if (magazineLayout != null && labelEvent.data != null) {
            magazineLayout.showProductDialog(labelEvent.data, labelEvent.dialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineLabelEventMessage(CountEvent countEvent) {
        if (magazineLayout != null) {
            magazineLayout.toggleLabels(countEvent.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineZoomEventMessage(FlagEvent flagEvent) {
        if (magazineLayout != null) {
            // The flag is inverted: a FlagEvent with true turns the click lock off, and false
            // turns it on.
            magazineLayout.setLockClick(!flagEvent.data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (magazineLayout != null) {
            // Read again on every resume so the cart count includes items added on other screens
            // while this one was in the background.
            magazineLayout.setShoppingCartCount(CartUtils.getCartCount());
        }
    }

    //#endregion EventBus

    //#region Lifecycle
    @Override
    protected void onStart() {
        super.onStart();
        // The handlers only receive events posted between onStart and onStop; a non-sticky event
        // posted while the screen is stopped never reaches them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    //#endregion Lifecycle

}
