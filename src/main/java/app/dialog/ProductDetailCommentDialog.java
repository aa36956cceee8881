/*
 * Hosts a ProductDetailCommentLayout in a full-height dialog drawn edge to edge under a
 * transparent status bar. The constructor places a transparent spacer, as tall as the status bar,
 * above the comment layout. It also wires the layout's back control to dismiss. showWithStyleNo
 * checks the Activity, sizes and shows the window, then applies status-bar and cutout settings by
 * API level. Finally it passes the style number to the comment layout.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ProductDetailCommentLayout;

import app.util2.AppUtils;
import config.DisplayConfig;

public class ProductDetailCommentDialog extends Dialog {

    /**
     * View
     */
    private View rootView;

    /**
     * Product Detail Comment Layout
     */
    private ProductDetailCommentLayout commentLayout;

    /**
     *  建構函式
     **/
    public ProductDetailCommentDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize();
    }

    /**
     *  初始化參數
     **/
    private void initialize() {
        initViews();
    }

    /**
     *  初始化按鈕
     **/
    private void initViews() {
        // Init
        RelativeLayout layout;
        RelativeLayout.LayoutParams layoutParams;

        // Set rootView
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_product_detail_comment, null, true);
        layout = rootView.findViewById(R.id.product_detail_relative_layout);
        layout.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        // The spacer's height equals the status bar height, so the comment layout starts where the
        // status bar ends even though the window draws behind it.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(getContext()));
        layout.setLayoutParams(layoutParams);

        commentLayout = rootView.findViewById(R.id.product_detail_comment_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The comment layout fills the rest of the window below the spacer.
        layoutParams.addRule(RelativeLayout.BELOW, layout.getId());
        commentLayout.setLayoutParams(layoutParams);

        // Set Listener
        commentLayout.setBackLayoutOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control inside the comment layout closes this dialog; the root view
                // gets no dismiss listener.
                dismiss();
            }
        });

        // Set Root View
        setContentView(rootView);
    }

    /**
     *  顯示提示框
     **/
    public void showWithStyleNo(Context context, String styleNo) {
        // For a null context, a non-Activity context or a finishing Activity, this returns without
        // showing the dialog or setting the style number.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            return;
        }

        // Set Window style
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.ActivityHorizontalAnim;
        window.setAttributes(layoutParams);

        // 顯示
        show();

        // 判斷版本並設定對話窗
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Runs after show(). API 21 and up get an edge-to-edge layout with a transparent status
        // bar; older versions get translucent status and navigation flags instead.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            if (currentapiVersion >= Build.VERSION_CODES.P) {
                // From API 28 the window may extend into a display cutout along the short edges.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Writes back the attributes read above, including the cutout mode when it was set.
            getWindow().setAttributes(attributes);
            // after Android Version 5.0
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            // setStatusBarColor is available from API 21, which the enclosing check guarantees.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // For API 24 up to but not including 29, this also sets the decor view's
            // mSemiTransparentStatusBarColor field to transparent by reflection. If the class or
            // field is missing or cannot be accessed, the exception is ignored and the settings
            // above stay in force.
            if (currentapiVersion >= Build.VERSION_CODES.N && currentapiVersion < Build.VERSION_CODES.Q) {
                try {
                    Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
                } catch (Exception ignored) {}
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Set Style No
        if (commentLayout != null) {
            // commentLayout is set in the constructor, so the check only guards; styleNo is passed
            // on unchanged, null included.
            commentLayout.setStyleNo(styleNo);
        }
    }
}
