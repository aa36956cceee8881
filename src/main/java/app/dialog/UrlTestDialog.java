/*
 * Builds a centred card with a title, a single-line URL field and three stacked buttons: cancel,
 * scan and confirm. The card is sized as a percentage of DisplayConfig.contentWidths.width. The
 * constructor builds every view, so getUrl and the three listener setters work at any point after
 * construction. The dialog attaches no click actions itself; the caller supplies all three.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import state.ScreenInfo;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class UrlTestDialog extends Dialog {

    // 邊框
    private RelativeLayout dialogLayout;

    // 標題
    private ZalrirexTextView titleText;

    // 網址輸入框
    private ZalrirexEditText urlEdit;

    // 分隔線
    private RelativeLayout dividerLayout;

    // 取消按鈕
    private ZalrirexTextView cancelText;

    // 掃描按鈕
    private ZalrirexTextView scanText;

    // 確認按鈕
    private ZalrirexTextView confirmText;


    // 寬度百分比
    private int widthPercent = 59;
    // 邊界
    private int marginDp = 20;
    // 按鈕高度
    private int buttonHeightDp = 40;

    /**
     * The full layout is built during construction, so the listener setters can be called right
     * after.
     */
    public UrlTestDialog(Context context, int themeResId) {
        super(context, themeResId);
        initLayout(context);
    }

    private void initLayout(Context context) {
        buildLayout(context);
    }

    /**
     * The card width is contentWidths.width × widthPercent / 100, rounded up. The title and field
     * are narrower by twice marginDp. For example, a width of 1000 gives a 590 px card. At a
     * density of 2, dpToPx(20) is 40, so the inner width is 590 − 80 = 510 px.
     */
    private void buildLayout(Context context) {

        // 最底層的框架
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_test, null, true);

        // 邊框
        dialogLayout = rootView.findViewById(R.id.test_relative_layout);
        dialogLayout.setBackgroundResource(R.drawable.design_border_white);
        // CENTER_IN_PARENT keeps the card centred inside the root, which showCentered stretches to
        // fill the window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.d * widthPercent),
                WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogLayout.setLayoutParams(layoutParams);

        // 標題
        titleText = rootView.findViewById(R.id.test_title_text_view);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        titleText.setTextColor(AppUtils.getColor(R.color.light_black));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(AppUtils.getString(R.string.test_title));
        // Subtracting two margins leaves marginDp of space on each side of the centred title.
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.d * widthPercent - AppUtils.dpToPx(marginDp) * 2)
                ,WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp),0,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(layoutParams);

        // 網址輸入
        urlEdit = rootView.findViewById(R.id.test_edit_view);
        urlEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        urlEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        urlEdit.setTextColor(AppUtils.getColor(R.color.dark_black));
        urlEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        urlEdit.setHint(AppUtils.getString(R.string.test_url));
        // With one line and single-line mode, the URL cannot wrap onto more lines.
        urlEdit.setMaxLines(1);
        urlEdit.setSingleLine(true);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.d * widthPercent - AppUtils.dpToPx(marginDp) * 2)
                ,WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10),0,0);
        layoutParams.addRule(RelativeLayout.BELOW,titleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        urlEdit.setLayoutParams(layoutParams);

        // 分隔線
        dividerLayout = rootView.findViewById(R.id.test_horizontal_relative_layout);
        dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The divider spans the full card width and sits marginDp below the URL field.
        layoutParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT,AppUtils.dpToPx(1)
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp),0,0);
        layoutParams.addRule(RelativeLayout.BELOW,urlEdit.getId());
        dividerLayout.setLayoutParams(layoutParams);

        // 取消按鈕
        cancelText = rootView.findViewById(R.id.test_cancel_text_view);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        cancelText.setTextColor(AppUtils.getColor(R.color.black));
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setText(AppUtils.getString(R.string.cancel));
        cancelText.setBackgroundResource(R.drawable.design_toolbar_border);
        // Each button is full card width and buttonHeightDp high. Each one is placed BELOW the one
        // before it: divider, then cancel, then scan, then confirm. Moving a button means changing
        // these rules.
        layoutParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT,
                AppUtils.dpToPx(buttonHeightDp)
        );
        layoutParams.addRule(RelativeLayout.BELOW,dividerLayout.getId());
        cancelText.setLayoutParams(layoutParams);

        // 掃描按鈕
        scanText = rootView.findViewById(R.id.test_scan_text_view);
        scanText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        scanText.setTextColor(AppUtils.getColor(R.color.black));
        scanText.setGravity(Gravity.CENTER);
        scanText.setText(AppUtils.getString(R.string.test_scan));
        scanText.setBackgroundResource(R.drawable.design_toolbar_border);
        layoutParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT,
                AppUtils.dpToPx(buttonHeightDp)
        );
        layoutParams.addRule(RelativeLayout.BELOW,cancelText.getId());
        scanText.setLayoutParams(layoutParams);

        // 確認按鈕
        confirmText = rootView.findViewById(R.id.test_confirm_text_view);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        confirmText.setTextColor(AppUtils.getColor(R.color.black));
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText(AppUtils.getString(R.string.confirm));
        layoutParams = new RelativeLayout.LayoutParams(
                MATCH_PARENT,
                AppUtils.dpToPx(buttonHeightDp)
        );
        layoutParams.addRule(RelativeLayout.BELOW,scanText.getId());
        confirmText.setLayoutParams(layoutParams);

        setContentView(rootView);
    }

    /**
     * Returns the current text as typed, with no trimming. It can be empty.
     */
    public String getUrl(){
        return urlEdit.getText().toString();
    }

    /**
     * Each setter replaces the earlier listener on its button. Nothing here closes the dialog, so
     * the caller's listener must call dismiss if that is wanted.
     */
    public void setCancelListener(View.OnClickListener listener){
        cancelText.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener){
        confirmText.setOnClickListener(listener);
    }

    public void setScanListener(View.OnClickListener listener){
        scanText.setOnClickListener(listener);
    }

    /**
     * Shows the dialog only for an Activity that is not finishing; other contexts do nothing. The
     * window takes the full screen width and matches its parent in height, and the card is centred
     * inside it.
     */
    public void showCentered(Context context){
        if (context != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()) {

            ScreenInfo screenInfo = AppUtils.getScreenSize();

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);

            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = MATCH_PARENT;

            window.setAttributes(params);

            show();
        }
    }
}
