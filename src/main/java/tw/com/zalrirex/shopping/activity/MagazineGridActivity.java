/*
 * Shows a magazine in a full-screen MagazineGridLayout, using only the magazine object carried in
 * the intent. EventBus handlers active between onStart and onStop forward label, count and zoom
 * events to the layout, as the single-magazine screen does. Each resume refreshes the cart count
 * and may show a one-time guide dialog. onDestroy releases the layout.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.dialog.FirstTimeGuideDialog;

import app.event.CountEvent;
import app.event.FlagEvent;
import app.event.LabelEvent;

import app.util2.AppUtils;
import app.util2.CartUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MagazineGridLayout;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;

import org.greenrobot.eventbus.EventBus;

public class MagazineGridActivity extends BaseActivity {

    private MagazineGridLayout magazineGridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_grid);

        toolbar.setVisibility(View.GONE);

        magazineGridLayout = findViewById(R.id.magazine_layout);
        magazineGridLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Nothing is fetched on this screen, so without a magazine in the intent the layout stays
        // empty.
        if (intentModel != null && intentModel.magazine != null) {
            magazineGridLayout.setMagazine(intentModel.magazine, intentModel.countZ);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (magazineGridLayout != null) {
            magazineGridLayout.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineAddCartEventMessage(LabelEvent labelEvent) {
        if (magazineGridLayout != null && labelEvent.data != null) {
            // Only label events that carry data open the product dialog.
            magazineGridLayout.showProductDialog(labelEvent.data, labelEvent.dialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineLabelEventMessage(CountEvent countEvent) {
        if (magazineGridLayout != null) {
            magazineGridLayout.toggleLabels(countEvent.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagazineZoomEventMessage(FlagEvent flagEvent) {
        if (magazineGridLayout != null) {
            // The value is inverted: true unlocks clicks, and false locks them.
            magazineGridLayout.setLockClick(!flagEvent.data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (magazineGridLayout != null) {
            // The cart count is refreshed on every resume so changes made elsewhere show up here.
            magazineGridLayout.setShoppingCartCount(CartUtils.getCartCount());
        }

        // The check runs on every resume. Whether the guide appears again depends on what
        // AppUtils.isFirstTime records for FeatureFlag.Magazine.
        if (AppUtils.isFirstTime(FeatureFlag.Magazine)) {
            FirstTimeGuideDialog dialog = new FirstTimeGuideDialog(context, R.style.FullHeightDialog);
            // The two offsets are given in dp and converted to pixels, so the guide keeps its
            // place across screen densities.
            dialog.showCustomGuide(
                    context, AppUtils.dpToPx(100.0F), AppUtils.dpToPx(64.0F),
                    R.drawable.ic_slide_horizontal, AppUtils.getString(R.string.magazine_slide_remind));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription lasts only while the screen is started; it is undone in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
