/*
 * Shows a non-cancelable, full-screen language picker built on ProgressDialog, with a title and
 * two language options placed near the bottom of the screen. Views are bound and styled in
 * onCreate, which runs when the dialog is first created or shown. The listener setters therefore
 * need that step to have happened first. show() is skipped when the stored Activity is finishing,
 * and dismiss() blanks the texts before closing.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;

public class LanguageDialog extends ProgressDialog {
    private ScreenInfo displayInfo;

    private RelativeLayout rootLayout;
    private ZalrirexTextView selectTitleText;
    private ZalrirexTextView traditionalText;
    private ZalrirexTextView englishText;

    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Kept only for the finishing check in show(). It must be an Activity, or that cast throws.
     */
    private Context context;

    public LanguageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Requires onCreate to have run, since englishText is bound there.
     */
    public void setEnglishListener(View.OnClickListener onClickListener) {
        englishText.setOnClickListener(onClickListener);
    }

    public void setTraditionalListener(View.OnClickListener onClickListener) {
        traditionalText.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        displayInfo = AppUtils.getScreenSize();

        rootLayout = findViewById(R.id.language_ground_relative_layout);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The group's bottom margin is 20% of the screen height, for example 480 px on a 2400 px
        // tall screen.
        layoutParams.setMargins(0, 0, 0, AppUtils.ceilToInt((double) displayInfo.height / 100 * 20));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.setLayoutParams(layoutParams);

        selectTitleText = findViewById(R.id.language_select_text_view);
        selectTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        selectTitleText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        selectTitleText.setText(AppUtils.getString(R.string.select_language));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectTitleText.setLayoutParams(layoutParams);

        traditionalText = findViewById(R.id.language_traditional_text_view);
        traditionalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        traditionalText.setTextColor(AppUtils.getColor(R.color.white));
        traditionalText.setText(AppUtils.getString(R.string.language_traditional));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Traditional sits 40 dp under the title, and English sits 25 dp under Traditional.
        layoutParams.setMargins(0, AppUtils.dpToPx(40), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, selectTitleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        traditionalText.setLayoutParams(layoutParams);

        englishText = findViewById(R.id.language_english_text_view);
        englishText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        englishText.setTextColor(AppUtils.getColor(R.color.white));
        englishText.setText(AppUtils.getString(R.string.language_english));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(25), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, traditionalText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        englishText.setLayoutParams(layoutParams);

        // Back presses and outside taps cannot close the picker. Only code can dismiss it, for
        // example from a language listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is set to the screen width rounded up and the full height.
        params.width = AppUtils.ceilToInt(displayInfo.width);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // The cast assumes the constructor context was an Activity.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Clears the texts before closing; failures while dismissing are ignored.
        try {
            rootLayout = null;
            // The null checks cover dismiss() being called before onCreate has bound the views.
            if (selectTitleText != null)
                selectTitleText.setText(null);
            if (traditionalText != null)
                traditionalText.setText(null);
            if (englishText != null)
                englishText.setText(null);
            // Any exception from clearing the texts or dismissing is swallowed, so dismiss() never
            // throws to its caller.
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
