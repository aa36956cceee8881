/*
 * Builds a chat-style input bar in code: a top divider, a camera button at the left, a rounded
 * text field in the middle and a send label at the right, all stacked in a FrameLayout and placed
 * by margins and gravity. The field's width is computed from the configured content width minus
 * everything beside it, so the three controls line up in one row. A text watcher recolors the send
 * label as the field turns empty or non-empty, and callers attach their own click handlers for
 * camera and send. setLock switches input, a translucent overlay and the bar's own visibility
 * together.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class AskInputView extends FrameLayout {

    private ZalrirexEditText editText;
    private RelativeLayout dividerLine;
    private ZalrirexImageView cameraImageView;

    /**
     * Pixel sizes converted from dp at construction. addEditText subtracts cameraSize, sendWidth
     * and four spacings from the row width, so the field stays aligned only while these match the
     * sizes given to the camera and send views.
     */
    private int cameraSize = AppUtils.dpToPx(30);
    private int sendWidth = AppUtils.dpToPx(50);
    private int spacing = AppUtils.dpToPx(5);


    /**
     * Scratch params shared by every add method. Each one assigns a fresh instance before
     * configuring it, so no two children share one LayoutParams object.
     */
    private FrameLayout.LayoutParams layoutParams;
    private RelativeLayout lockOverlay;

    private ZalrirexTextView sendTextView;

    public AskInputView(Context context) {
        super(context);
        initViews();
    }

    /**
     * setLock runs last because it needs editText and lockOverlay to exist. The overlay is added
     * after the other children, so the FrameLayout draws it on top of them.
     */
    private void initViews() {
        addDivider();
        applyBackground();
        addCameraView();
        addEditText();
        addSendTextView();
        addOverlay();
        setLock(false);
    }

    private void addCameraView() {
        cameraImageView = new ZalrirexImageView(getContext());
        cameraImageView.setId(generateViewId());
        cameraImageView.setBackgroundResource(R.drawable.ic_photo_camera);
        layoutParams = new FrameLayout.LayoutParams(cameraSize, cameraSize);
        // Only a left margin is set. With CENTER_VERTICAL and no horizontal gravity, the
        // FrameLayout places the camera at the start edge, inset by the outer margin.
        layoutParams.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                0,
                0
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        cameraImageView.setLayoutParams(layoutParams);
        addView(cameraImageView);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.silver_light_white));
    }

    private void addEditText() {
        editText = new ZalrirexEditText(getContext());
        editText.setId(generateViewId());
        editText.setBackground(AppUtils.createRoundedDrawable(R.color.white, AppUtils.dpToPx(17)));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        editText.setTextColor(AppUtils.getColor(R.color.black));
        editText.setHint(AppUtils.getString(R.string.enter_ask_question));
        editText.setHintTextColor(AppUtils.getColor(R.color.gray_b));
        editText.setMaxLines(5);
        editText.setMinHeight(AppUtils.dpToPx(34));
        editText.setPadding(AppUtils.dpToPx(12), 0, AppUtils.dpToPx(12), 0);

        // 計算 EditText 的寬度（去除左右邊距）
        double displayWidth = DisplayConfig.contentWidths.width;
        // This sums everything beside the field across the row: the camera, a spacing on each side
        // of it, the send label, a spacing on each side of it, and the doubled outer margin.
        // Example: at 1 px per dp with a 16 px doubled margin, this is 30+10+50+10+16 = 116, so a
        // 360 px content width leaves 244 for the field.
        int totalOtherViewW = cameraSize + spacing * 2 + sendWidth + spacing * 2 + AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double);
        int editWidth = AppUtils.ceilToInt(displayWidth - totalOtherViewW);

        layoutParams = new FrameLayout.LayoutParams(editWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin skips the outer margin, the camera and its two spacings, so the field
        // begins just past the camera's right spacing.
        layoutParams.setMargins(
                cameraSize + spacing * 2 + AppUtils.getDimenPx(R.dimen.margin_on_both_sides), // 左側加些間距
                AppUtils.dpToPx(8),  // 上方間距
                0,  // 右側間距
                AppUtils.dpToPx(8)     // 底部間距
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        editText.setLayoutParams(layoutParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The label is grey when the field is empty and brown once any character is
                // present. The check runs on every edit, including deletions back to zero length.
                if (charSequence.length() == 0) {
                    sendTextView.setBackground(createRoundedBackground(R.color.deep_gray));
                } else {
                    sendTextView.setBackground(createRoundedBackground(R.color.zalrirex_brown));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addView(editText);
    }

    private void addDivider() {
        dividerLine = new RelativeLayout(getContext());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        layoutParams.gravity = Gravity.TOP;
        dividerLine.setLayoutParams(layoutParams);
        addView(dividerLine);
    }

    private void addOverlay() {
        lockOverlay = new RelativeLayout(getContext());
        lockOverlay.setBackgroundColor(AppUtils.getColor(R.color.translucent_white));
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        lockOverlay.setLayoutParams(layoutParams);
        // setOnClickListener marks the overlay clickable even with a null listener, so while it is
        // visible it absorbs taps aimed at the views beneath it.
        lockOverlay.setOnClickListener(null);
        addView(lockOverlay);
    }

    /**
     * This builds a new drawable with 3 dp corners on each call, so the watcher creates one per
     * text change.
     */
    private GradientDrawable createRoundedBackground(int colorResId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(3));
        drawable.setColor(AppUtils.getColor(colorResId));
        return drawable;
    }

    private void addSendTextView() {
        sendTextView = new ZalrirexTextView(getContext());
        sendTextView.setId(generateViewId());
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        sendTextView.setTextColor(AppUtils.getColor(R.color.white));
        sendTextView.setGravity(Gravity.CENTER);
        // The label starts grey to match the empty field the bar opens with.
        sendTextView.setBackground(createRoundedBackground(R.color.deep_gray));
        sendTextView.setText(AppUtils.getString(R.string.send_message));
        layoutParams = new FrameLayout.LayoutParams(sendWidth, AppUtils.dpToPx(35));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        // END gravity pins the label to the right edge, inset by the outer margin, opposite the
        // camera.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        sendTextView.setLayoutParams(layoutParams);
        addView(sendTextView);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setCameraImageViewOnClickListener(OnClickListener onClickListener) {
        cameraImageView.setOnClickListener(onClickListener);
    }

    /**
     * Locking disables the field, shows the overlay and sets the whole bar GONE. Unlocking
     * reverses all three.
     */
    public void setLock(boolean lock) {
        if (lock) {
            editText.setEnabled(false);
            lockOverlay.setVisibility(VISIBLE);
            setVisibility(GONE);
        } else {
            editText.setEnabled(true);
            lockOverlay.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    public void setSendTextOnClickListener(OnClickListener listener) {
        sendTextView.setOnClickListener(listener);
    }
}
