/*
 * Shows a magazine's images in a full-height grid dialog with a title bar and a back control. The
 * constructor builds and styles the header views. setMagazine then sets the title and gives the
 * grid one image info per detail entry, and setOnItemClickListener forwards item taps to the grid.
 * The back control and the back key call hide rather than dismiss, so the instance and its views
 * stay ready for a later showWithAnimation. refresh clears the grid between uses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineImageInfo;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PhotoGridDialogLayout;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;
import app.navigation.ClickThrottle;
import app.util2.AppUtils;

public class MagazineGridDialog extends Dialog {
    private View rootView;
    private RelativeLayout backLayout;
    private ZalrirexImageView backImage;
    private ZalrirexTextView titleView;
    private PhotoGridDialogLayout photoGrid;

    public MagazineGridDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // The listener returns true for every key event, so the dialog's default key handling,
        // including cancelling on back, never runs. Only the release of the back key acts, and it
        // hides the dialog.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                }
                return true;
            }
        });

        rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_magazine_grid, null, true);
        rootView.setBackgroundColor(AppUtils.getColor(R.color.white));

        backLayout = rootView.findViewById(R.id.magazine_grid_back_relative_layout);
        // The back tap area is 45 dp wide, as tall as the header and vertically centered. The 22
        // dp arrow inside it uses the same listener, so a tap on either one hides the dialog.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayout.setLayoutParams(params);
        backLayout.setOnClickListener(backClickListener);

        backImage = rootView.findViewById(R.id.magazine_grid_back_image_view);
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backImage.setImageResource(R.drawable.ic_left);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        backParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backImage.setLayoutParams(backParams);
        backImage.setOnClickListener(backClickListener);

        titleView = rootView.findViewById(R.id.magazine_grid_title_text_view);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titleView.setTextColor(AppUtils.getColor(R.color.dark_black));
        titleView.setTextSize(AppUtils.getDimenPx(R.dimen.font_title));
        titleView.setMaxLines(1);
        // A long title stays on one line no wider than 72% of the content width and ends in an
        // ellipsis. For example, a 1080 px content width gives 1080 / 100.0 * 72.0 = 777.6 before
        // ceilToInt.
        titleView.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 72.0));
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);

        photoGrid = rootView.findViewById(R.id.magazine_grid_photo_grid_dialog_layout);
        this.setContentView(rootView);
    }

    /**
     * Exceptions from clearing the grid are caught and ignored.
     */
    public void refresh() {
        try {
            photoGrid.clearGrid();
        } catch (Exception e) {

        }
    }

    /**
     * The image list is built before anything is set. If reading magazine or detailList throws,
     * the title and grid stay as they were. If only setData throws, the title has already changed.
     */
    public void setMagazine(MagazineModel magazine) {
        try {
            ArrayList<MagazineImageInfo> imageInfoList = new ArrayList<>();

            for (int i = 0; i < magazine.detailList.size(); i++) {
                imageInfoList.add(magazine.detailList.get(i).imageInfo);
            }

            titleView.setText(magazine.magazineName);
            photoGrid.setData(imageInfoList);
        } catch (Exception e) {

        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        photoGrid.setGridItemClickListener(listener);
    }

    /**
     * Field initializers run before the constructor body calls init, so this listener is already
     * set when initViews attaches it.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.allowSlowClick()) {
                hide();
            }
        }
    };

    /**
     * When the context is a live Activity, the window is centered, as wide as the content width
     * and full height, with the magazine grid animation style.
     */
    public void showWithAnimation(Context context) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.MagazineGirdDialogAnimation;
            window.setAttributes(params);
            show();
        }
    }
}
