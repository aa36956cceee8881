/*
 * Presents a photo-source picker: a full-screen dialog with a title and, near the bottom, a camera
 * button, a file button and a close icon in one row. The constructor sizes and places every view
 * but leaves the camera group, file group and close icon hidden. showWithAnimation checks the
 * Activity, opens a full-width bottom-gravity window and, 250 ms later, starts
 * playEntranceAnimation. That animation slides the camera group up, then the file group, then the
 * close icon, starting each step when the previous one ends. Callers attach actions with
 * setCameraClickListener and setFileClickListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import state.ScreenInfo;

public class PictureDialog extends Dialog {

    /**
     * 距離螢幕底部的位移距離(dp)
     */
    private int slideDistance = 85;

    /**
     * 拍照和相簿圖片的大小(dp)
     */
    private int iconSize = 60;

    /**
     * 關閉的大小(dp)
     */
    private int closeSize = 30;

    /**
     * 關閉圖片底部間距(dp)
     */
    private int closeBottomMargin = 35;

    /**
     * View
     */
    private View rootView;

    /**
     * Layout Params
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Relative Layout
     */
    private RelativeLayout textLayout;
    /**
     * Holds the camera icon and its label; it stays GONE until playEntranceAnimation shows it.
     */
    private RelativeLayout cameraLayout;
    /**
     * Holds the file icon and its label; it becomes visible when the camera group's animation
     * ends.
     */
    private RelativeLayout fileLayout;

    /**
     * Zalrirex Image View
     */
    private ZalrirexImageView cameraImage;
    private ZalrirexImageView fileImage;
    /**
     * Close icon centered horizontally at the bottom. It gets no click listener here and is the
     * last view revealed by the animation.
     */
    private ZalrirexImageView closeImage;

    /**
     * Zalrirex Text View
     */
    private ZalrirexTextView titleText;
    private ZalrirexTextView cameraText;
    private ZalrirexTextView fileText;

    /**
     * 建構函式
     **/
    public PictureDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    /**
     * 初始化參數
     **/
    private void initialize(Context context) {
        initViews(context);
    }

    /**
     * 初始化按鈕
     **/
    private void initViews(Context context) {
        // Init
        final ScreenInfo screenInfo = AppUtils.getScreenSize();
        // The same slideDistance sets both groups' bottom margin and the start offsets in
        // playEntranceAnimation, so changing it moves the resting place and the slide distance
        // together.
        int slideDistancePx = AppUtils.dpToPx(slideDistance);
        int iconSizePx = AppUtils.dpToPx(iconSize);
        // Width left over after two icons, the close icon and 45dp of gaps. Half of it becomes the
        // camera group's left margin and the file group's right margin, which centers the row. If
        // dpToPx multiplies by 3 on a 1080 px screen: 1080 - (360 + 90 + 135) = 495, halved to
        // 247.5 and passed to ceilToInt.
        double alignDouble = screenInfo.width - (iconSizePx * 2 + AppUtils.dpToPx(closeSize) + AppUtils.dpToPx(45.0f));
        int alignInt = AppUtils.ceilToInt(alignDouble / 2);

        // Set rootView
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_picture, null, true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Init Text Title
        textLayout = rootView.findViewById(R.id.picture_text_relative_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Lifts the title above the icon row by four icon heights less 5dp. At density 3 that is
        // 720 - 15 = 705 px, against the groups' 255 px bottom margin.
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(iconSize) * 4 - AppUtils.dpToPx(5.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayout.setLayoutParams(layoutParams);
        titleText = rootView.findViewById(R.id.picture_text_view);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleText.setTextColor(AppUtils.getColor(R.color.white));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(AppUtils.getString(R.string.edit_user_image));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(layoutParams);

        // Init Camera
        cameraLayout = rootView.findViewById(R.id.picture_camera_relative_layout);
        // Hidden here and shown only by playEntranceAnimation, so the group is not seen before its
        // slide starts.
        cameraLayout.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(alignInt, 0, 0, slideDistancePx);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraLayout.setLayoutParams(layoutParams);
        cameraImage = rootView.findViewById(R.id.picture_camera_image_view);
        cameraImage.setScaleType(ImageView.ScaleType.FIT_XY);
        cameraImage.setBackgroundResource(R.drawable.ic_camera);
        // Icons are square, iconSize dp per side. The 10dp bottom margin separates each icon from
        // the label placed BELOW it.
        layoutParams = new RelativeLayout.LayoutParams(iconSizePx, iconSizePx);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10.0f));
        cameraImage.setLayoutParams(layoutParams);
        cameraText = rootView.findViewById(R.id.picture_camera_text_view);
        cameraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        cameraText.setTextColor(AppUtils.getColor(R.color.white));
        cameraText.setGravity(Gravity.CENTER);
        cameraText.setText(AppUtils.getString(R.string.camera));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, cameraImage.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraText.setLayoutParams(layoutParams);

        // Init File
        fileLayout = rootView.findViewById(R.id.picture_file_relative_layout);
        fileLayout.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, alignInt, slideDistancePx);
        // Right-aligned with the same alignInt margin the camera group uses on the left, so the
        // two groups mirror each other.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fileLayout.setLayoutParams(layoutParams);
        fileImage = rootView.findViewById(R.id.picture_file_image_view);
        fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
        fileImage.setBackgroundResource(R.drawable.ic_photo);
        layoutParams = new RelativeLayout.LayoutParams(iconSizePx, iconSizePx);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10.0f));
        fileImage.setLayoutParams(layoutParams);
        fileText = rootView.findViewById(R.id.picture_file_text_view);
        fileText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        fileText.setTextColor(AppUtils.getColor(R.color.white));
        fileText.setGravity(Gravity.CENTER);
        fileText.setText(AppUtils.getString(R.string.photo));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, fileImage.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fileText.setLayoutParams(layoutParams);

        // Init Close
        closeImage = rootView.findViewById(R.id.picture_close_image_view);
        closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImage.setBackgroundResource(R.drawable.ic_share_close);
        // Also hidden until the file group's animation ends.
        closeImage.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(closeSize), AppUtils.dpToPx(closeSize));
        // closeBottomMargin of 35dp is less than slideDistance of 85dp, so the close icon sits
        // lower than the two groups.
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(closeBottomMargin));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeImage.setLayoutParams(layoutParams);
        // Set Root View
        setContentView(rootView);
    }

    /**
     * 不顯示標題
     **/
    public void hideTitle() {
        // Hides only titleText; textLayout and its bottom margin stay as set in initViews.
        titleText.setVisibility(View.GONE);
    }

    /**
     * 設定拍照事件
     **/
    public void setCameraClickListener(View.OnClickListener listener) {
        // The listener is set on the icon, not on cameraLayout, so taps on the camera label do not
        // trigger it.
        cameraImage.setOnClickListener(listener);
    }

    /**
     * 設定選取照片事件
     **/
    public void setFileClickListener(View.OnClickListener listener) {
        fileImage.setOnClickListener(listener);
    }

    /**
     * 設定標題
     **/
    @Override
    public void setTitle(int resId) {
        // Overrides Dialog.setTitle(int) without calling super. It resolves the id through
        // AppUtils.getString and writes the result into titleText rather than the window title.
        titleText.setText(AppUtils.getString(resId));
    }

    /**
     * 顯示對話窗並播放入場動畫
     **/
    public void showWithAnimation(Context context) {
        // Nothing is shown for a null context, a non-Activity context or a finishing Activity.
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

        // Get Screen Info
        ScreenInfo screenInfo = AppUtils.getScreenSize();

        // Set Window style
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.width = AppUtils.ceilToInt(screenInfo.width);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Window animation style for the dialog window. The buttons' entrance is driven separately
        // by playEntranceAnimation.
        layoutParams.windowAnimations = R.style.SlideOnlyExitDialogAnimation;
        window.setAttributes(layoutParams);

        // Show
        show();

        // Step 2 : Sleep and Run Animation
        Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the main thread. The buttons start 250 ms after show(),
        // and any exception thrown while starting the animation is caught and ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    playEntranceAnimation();
                } catch (Exception ex) {
                }
            }
        }, 250L);
    }

    /**
     * 播放入場動畫
     **/
    public void playEntranceAnimation() {
        // The close icon starts slideDistance below its place; the two groups start twice that,
        // 510 px at density 3. Each slides back to zero offset over 100 ms.
        final TranslateAnimation slideIn = new TranslateAnimation(0, 0, AppUtils.dpToPx(slideDistance), 0);
        slideIn.setDuration(100L);
        final TranslateAnimation fileSlideIn = new TranslateAnimation(0, 0, AppUtils.dpToPx(slideDistance) * 2, 0);
        // Chain: the end of cameraSlideIn reveals the file group and starts fileSlideIn, whose end
        // reveals the close icon and starts slideIn. The three steps take about 300 ms in total.
        fileSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeImage != null) {
                    closeImage.setVisibility(View.VISIBLE);
                    closeImage.startAnimation(slideIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fileSlideIn.setDuration(100L);
        final TranslateAnimation cameraSlideIn = new TranslateAnimation(0, 0, AppUtils.dpToPx(slideDistance) * 2, 0);
        cameraSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (fileLayout != null) {
                    fileLayout.setVisibility(View.VISIBLE);
                    fileLayout.startAnimation(fileSlideIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cameraSlideIn.setDuration(100L);
        // Start of the chain. The group is made VISIBLE before its animation starts, since a GONE
        // view does not draw its animation.
        cameraLayout.setVisibility(View.VISIBLE);
        cameraLayout.startAnimation(cameraSlideIn);
    }
}
