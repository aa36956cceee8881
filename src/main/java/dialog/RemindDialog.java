/*
 * Builds a dialog whose centred white box is laid out in code during construction, then filled and
 * shown by setRemind. The box and inner widths are computed once from the screen size in the
 * constructor and are not recomputed later. setRemind checks the stored context, not the dialog's
 * own, before showing, so bindContext must run first when the construction context isn't the
 * Activity to show on.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import app.util2.AppUtils;
import state.ScreenInfo;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ReturnOrderApplyRemindModel;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Reminder that the server attaches to a page (e.g. before applying for a return): a title, an
 * optional image and a text in a white box at 80% of the screen width, with a close icon at the top
 * right. setRemind fills it and shows it on the context given to bindContext, if that is a live
 * Activity; only the close listener (or back) dismisses it.
 */
public class RemindDialog extends Dialog {

    /**
     * Share of the screen width the box takes; with paddingDp below, it is read only while the
     * views are built.
     */
    private int widthPercent = 80;
    private int paddingDp = 20;

    /**
     * Kept apart from the dialog's own context because bindContext may replace it; only setRemind
     * reads it.
     */
    private Context context;
    private RelativeLayout contentLayout;
    private ZalrirexImageView closeIcon;
    private ZalrirexTextView titleText;
    private ZalrirexImageView remindImage;
    private ZalrirexTextView contentText;

    public RemindDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initViews(context);
    }

    private void initViews(Context context) {
        ScreenInfo screenInfo = AppUtils.getScreenSize();
        // E.g. a 1080 px wide screen gives ceil(1080 / 100.0 * 80) = 864 px for the box.
        int boxWidth = AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent);
        // Title, image and text get the box width minus the converted padding on both sides: if
        // dpToPx(20) is 60, that is 864 - 120 = 744 px.
        int innerWidth = boxWidth - AppUtils.dpToPx(paddingDp) * 2;

        RelativeLayout root = new RelativeLayout(context);

        contentLayout = new RelativeLayout(context);
        // Generated ids let the BELOW rules further down point at these views; a view without an
        // id can't be a rule's anchor.
        contentLayout.setId(View.generateViewId());
        contentLayout.setBackgroundResource(R.drawable.design_border_white);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(params);
        root.addView(contentLayout);

        closeIcon = new ZalrirexImageView(context);
        closeIcon.setId(View.generateViewId());
        closeIcon.setImageResource(R.drawable.ic_close_deep_gray);
        closeIcon.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
        // A 40-square touch target with 10 of padding on each side leaves a 20-square for the icon
        // itself.
        params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(40), AppUtils.dpToPx(40));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeIcon.setLayoutParams(params);
        contentLayout.addView(closeIcon);

        titleText = new ZalrirexTextView(context);
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setGravity(Gravity.CENTER);
        params = new RelativeLayout.LayoutParams(innerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 40 top margin matches the close icon's 40-high box, so the title starts below the
        // icon's row.
        params.setMargins(0, AppUtils.dpToPx(40), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(params);
        contentLayout.addView(titleText);

        remindImage = new ZalrirexImageView(context);
        remindImage.setId(View.generateViewId());
        remindImage.setAdjustViewBounds(true);
        remindImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until setRemind gets an image address; while it is GONE, RelativeLayout follows
        // its BELOW rule, so the text sits under the title.
        remindImage.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(innerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        params.addRule(RelativeLayout.BELOW, titleText.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindImage.setLayoutParams(params);
        contentLayout.addView(remindImage);

        contentText = new ZalrirexTextView(context);
        contentText.setId(View.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentText.setLineSpacing(0, 1.2f);
        params = new RelativeLayout.LayoutParams(innerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of paddingDp + 10, so 30, leaves room under the text, since the box
        // wraps its content.
        params.setMargins(0, AppUtils.dpToPx(15), 0, AppUtils.dpToPx(paddingDp + 10));
        params.addRule(RelativeLayout.BELOW, remindImage.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentText.setLayoutParams(params);
        contentLayout.addView(contentText);

        setContentView(root);
    }

    /**
     * The context the dialog shows on.
     */
    public void bindContext(Context context) {
        this.context = context;
    }

    /**
     * Fills the dialog with the reminder and shows it centred in a screen-wide window.
     */
    public void setRemind(ReturnOrderApplyRemindModel remind) {
        if (remind == null) {
            return;
        }
        // Title and content are parsed as HTML; a null field shows as empty text.
        titleText.setText(remind.title == null ? "" : Html.fromHtml(remind.title));
        contentText.setText(remind.content == null ? "" : Html.fromHtml(remind.content));
        if (remind.image != null && !remind.image.isEmpty()) {
            remindImage.setVisibility(View.VISIBLE);
            // Glide loads asynchronously, so the box may grow once the image arrives.
            Glide.with(getContext()).load(remind.image).into(remindImage);
        } else {
            remindImage.setVisibility(View.GONE);
        }
        // The dialog is shown only while the stored context is an Activity that isn't finishing;
        // otherwise it is filled but stays hidden.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ScreenInfo screenInfo = AppUtils.getScreenSize();
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // The window spans the whole screen, so the box centres against the full screen and
            // the dim area around it still belongs to the dialog.
            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            show();
        }
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        // Tapping the icon does nothing until a listener is set here, and closing is left to that
        // listener.
        closeIcon.setOnClickListener(listener);
    }
}
