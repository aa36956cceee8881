/*
 * Shows a full-screen overlay that inflates one layout holding several guide widgets: a main image
 * with a title, a boxed group with an image, text and confirm label, a second group, and a speech
 * bubble. Each guide type restyles and repositions only the widgets it needs. The constructor
 * inflates and binds every view, makes a tap anywhere on the root dismiss the dialog, and sizes
 * the window to the screen width and full height. Each show method first checks that the context
 * is a non-finishing Activity, then builds fresh RelativeLayout params through the shared field
 * and calls show(). If any check fails, nothing is changed or shown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.view.bubble_view.BubbleView;

import config.DisplayConfig;
import state.ScreenInfo;

/**
 * No method resets views that another show method configured. Calling two different show methods
 * on one instance therefore leaves both sets of widgets styled, and the bubble stays visible once
 * shown.
 */
public class FirstTimeGuideDialog extends Dialog {
    private View rootView;
    private ZalrirexImageView guideImage;
    private ZalrirexTextView titleText;

    /**
     * Scratch holder shared by every method. Each step assigns a newly created params object, so
     * reassigning it never alters params already handed to an earlier view.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private RelativeLayout groupLayout;
    private ZalrirexImageView groupImage;
    private ZalrirexTextView groupText;
    private ZalrirexTextView groupConfirmText;

    private RelativeLayout secondGroupLayout;
    private ZalrirexImageView secondGroupImage;
    private ZalrirexTextView secondGroupText;

    private BubbleView bubbleView;
    private ZalrirexTextView bubbleText;

    /**
     * All views are bound here, so the show methods and setGuideClickListener can be used right
     * after construction.
     */
    public FirstTimeGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        setUpViews(context);
    }

    private void setUpViews(Context context) {
        // The screen size is read only here, so the window width stays at its value from
        // construction time.
        ScreenInfo displayInfo = AppUtils.getScreenSize();

        // With a null parent, the attach flag has no effect and the root gets its sizing from the
        // dialog window.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_first_time, null, true);
        // Taps that land on the overlay background close the dialog. A child with its own click
        // listener, such as the guide image after setGuideClickListener, consumes its taps
        // instead.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        guideImage = rootView.findViewById(R.id.first_time_image_view);
        ZalrirexImageView secondTimeImage = rootView.findViewById(R.id.second_time_image_view);
        ZalrirexTextView firstTimeText = rootView.findViewById(R.id.first_time_text_view);
        ZalrirexTextView firstTimeSecondText = rootView.findViewById(R.id.first_time_second_text_view);
        titleText = rootView.findViewById(R.id.first_time_confirm_text_view);

        groupLayout = rootView.findViewById(R.id.first_time_group_relative_layout);
        groupImage = rootView.findViewById(R.id.first_time_group_image_view);
        groupText = rootView.findViewById(R.id.first_time_group_text_view);
        groupConfirmText = rootView.findViewById(R.id.first_time_group_confirm_text_view);

        secondGroupLayout = rootView.findViewById(R.id.first_time_second_group_relative_layout);
        secondGroupImage = rootView.findViewById(R.id.first_time_second_group_image_view);
        secondGroupText = rootView.findViewById(R.id.first_time_second_group_text_view);

        bubbleView = rootView.findViewById(R.id.first_time_bubble_view);
        bubbleText = rootView.findViewById(R.id.first_time_bubble_text_view);

        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Rounds the screen width up to whole pixels. The height fills the window, so the overlay
        // covers the whole screen.
        params.width = AppUtils.ceilToInt(displayInfo.width);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.MagazineGirdDialogAnimation;
        window.setAttributes(params);
    }

    /**
     * Once this is set, taps on the main image go to this handler and no longer reach the root's
     * dismiss listener, so the handler must dismiss itself if the dialog should close.
     */
    public void setGuideClickListener(View.OnClickListener onClickListener) {
        guideImage.setOnClickListener(onClickListener);
    }

    public void showArrivalGuide(Context context) {
        // All three nested checks must pass. Showing a dialog over a null, non-Activity or
        // finishing context can fail because there is no live window token.
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    guideImage.setBackgroundResource(R.drawable.guide_arrival_tw);
                    guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The guide image is a fixed 205 by 425 dp, converted to pixels so it scales
                    // with screen density, and centered in the overlay.
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(205), AppUtils.dpToPx(425));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    guideImage.setLayoutParams(layoutParams);

                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                    titleText.setTextColor(AppUtils.getColor(R.color.white));
                    titleText.setText(AppUtils.getString(R.string.arrival_notify_guide));
                    titleText.setGravity(Gravity.CENTER);
                    // Adds no extra spacing and multiplies line height by 1.2.
                    titleText.setLineSpacing(0.0f, 1.2f);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Puts the title directly under the image, which relies on the image having an
                    // id from the inflated layout.
                    layoutParams.addRule(RelativeLayout.BELOW, guideImage.getId());
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    titleText.setLayoutParams(layoutParams);
                    show();
                }
            }
        }
    }

    /**
     * Highlights a bottom-bar slot and places a language-dependent callout image with a message
     * above it.
     */
    public void showCategoryGuide(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    int lowerHeight = AppUtils.getDimenPx(R.dimen.main_tab_bar_height);
                    // The box is 20% of the content width wide and tab-bar height tall, with a 20%
                    // left margin, so it spans from 20% to 40% of the width. With a 1080 px
                    // content width, both the width and the margin are ceil(216.0) = 216.
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 20), lowerHeight);
                    layoutParams.setMargins(
                            AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 20), 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    groupLayout.setLayoutParams(layoutParams);

                    groupImage.setBackgroundResource(R.drawable.ic_guide_category);
                    // The icon is wider than the bar is tall, at height divided by 0.85. For a 150
                    // px bar, ceil(176.47) gives 177 px, and the icon fills the box's height.
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(lowerHeight / 0.85), ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupImage.setLayoutParams(layoutParams);

                    // Every locale other than English takes the isTw branch.
                    boolean isTw = !AppUtils.isEnglish();
                    groupText.setTextColor(AppUtils.getColor(R.color.black));
                    groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
                    groupText.setGravity(Gravity.CENTER);
                    groupText.setIncludeFontPadding(false);
                    groupText.setText(AppUtils.getString(R.string.category));
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(4));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    groupText.setLayoutParams(layoutParams);


                    // The callout height is a fixed ratio of its width. At density 3 the
                    // non-English case is 170 dp = 510 px, 0.22 × 510 = 112.2, rounded up to 113.
                    // The English case is 435 px, 0.384 × 435 = 167.04, rounded up to 168.
                    int imageWidth = AppUtils.dpToPx(isTw ? 170 : 145);
                    double rateValue = 1.0 * (isTw ? 0.22 : 0.384) * imageWidth;
                    int imageHeight = AppUtils.ceilToInt(rateValue);
                    layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    // The left margin is 30% of the content width minus half the image width,
                    // which centers the callout over the box's midpoint. With 1080 px and a 510 px
                    // image, that is 324 − 255 = 69.
                    layoutParams.setMargins(
                            AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width / 100 * 30 - imageWidth * 0.5),
                            0, 0, AppUtils.dpToPx(10));
                    // Stacks the callout above the highlighted box with a 10 dp gap, so the box's
                    // params must already be set.
                    layoutParams.addRule(RelativeLayout.ABOVE, groupLayout.getId());
                    secondGroupLayout.setLayoutParams(layoutParams);
                    secondGroupImage.setBackgroundResource(isTw ? R.drawable.ic_guide_category_tw : R.drawable.ic_guide_category_en);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    secondGroupImage.setLayoutParams(layoutParams);

                    secondGroupText.setTextColor(AppUtils.getColor(R.color.white));
                    secondGroupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                    secondGroupText.setGravity(Gravity.CENTER);
                    secondGroupText.setIncludeFontPadding(false);
                    secondGroupText.setText(AppUtils.getString(R.string.mini_home_first_remind));
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The bottom margin uses the unrounded height: 112.2 × 0.3 rounds up to 34,
                    // and 167.04 × 0.2 rounds up to 34.
                    layoutParams.setMargins(0, 0, 0, AppUtils.ceilToInt(rateValue * (isTw ? 0.3 : 0.2)));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    secondGroupText.setLayoutParams(layoutParams);
                    show();
                }
            }
        }
    }

    /**
     * Pins a 45 dp mode icon to the right edge near a caller-given vertical position, with a
     * bubble under it. The isStart flag picks between two drawables.
     */
    public void showPicModeGuide(Context context, int marginTop, boolean isStart) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    guideImage.setBackgroundResource(isStart ? R.drawable.ic_picmode_s : R.drawable.ic_picmode_b);
                    guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45), AppUtils.dpToPx(45));
                    // marginTop is in pixels. The icon's top edge sits 12 dp above it and 5 dp in
                    // from the right edge.
                    layoutParams.setMargins(0, marginTop - AppUtils.dpToPx(12), AppUtils.dpToPx(5), 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    guideImage.setLayoutParams(layoutParams);

                    // Only this method and showFunctionGuide make the bubble visible.
                    bubbleView.setVisibility(View.VISIBLE);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(21), AppUtils.dpToPx(12), 0);
                    // The bubble sits 21 dp under the icon and 12 dp from the right edge.
                    layoutParams.addRule(RelativeLayout.BELOW, guideImage.getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    bubbleView.setLayoutParams(layoutParams);

                    bubbleText.setTextColor(AppUtils.getColor(R.color.white));
                    bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                    bubbleText.setText(AppUtils.getString(R.string.change_item_remind));
                    show();
                }
            }
        }
    }

    /**
     * Centers a caller-chosen image with caller text 20 dp below it. viewWidth and viewHeight are
     * raw pixel sizes or ViewGroup size constants, passed through unchanged.
     */
    public void showCustomGuide(Context context, int viewWidth, int viewHeight, int imageId, String guide) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    groupLayout.setLayoutParams(layoutParams);
                    groupImage.setBackgroundResource(imageId);
                    // The image is sized exactly as given and centered horizontally within the
                    // wrap-content group.
                    layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupImage.setLayoutParams(layoutParams);

                    groupText.setTextColor(AppUtils.getColor(R.color.white));
                    groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                    groupText.setGravity(Gravity.CENTER);
                    groupText.setLineSpacing(0.0f, 1.2f);
                    // A null guide shows as empty text.
                    groupText.setText(guide);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, 0);
                    layoutParams.addRule(RelativeLayout.BELOW, groupImage.getId());
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupText.setLayoutParams(layoutParams);
                    show();
                }
            }
        }
    }

    /**
     * Places a 52 by 58 dp icon in the top-right corner with no margin and hangs the same bubble
     * layout as the pic-mode guide beneath it.
     */
    public void showFunctionGuide(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    guideImage.setBackgroundResource(R.drawable.ic_function_remind);
                    guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(52), AppUtils.dpToPx(58));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    guideImage.setLayoutParams(layoutParams);

                    bubbleView.setVisibility(View.VISIBLE);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(21), AppUtils.dpToPx(12), 0);
                    layoutParams.addRule(RelativeLayout.BELOW, guideImage.getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    bubbleView.setLayoutParams(layoutParams);

                    bubbleText.setTextColor(AppUtils.getColor(R.color.white));
                    bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                    bubbleText.setText(AppUtils.getString(R.string.function_remind));
                    show();
                }
            }
        }
    }

    /**
     * Builds a vertical stack at the caller's top offset: an arrow, a message, then a bordered
     * confirm label.
     */
    public void showLimitTimeGuide(Context context, int marginTop) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    boolean isTw = !AppUtils.isEnglish();
                    // Non-English locales use a 110 dp column at a 64 dp left offset. English gets
                    // a wider 220 dp column at 10 dp, room for longer text.
                    int widthFont = AppUtils.dpToPx(isTw ? 110 : 220);
                    layoutParams = new RelativeLayout.LayoutParams(widthFont, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // marginTop is in pixels and is the only vertical placement. The column has no
                    // alignment rule, so it starts from the top-left.
                    layoutParams.setMargins(AppUtils.dpToPx(isTw ? 64 : 10), marginTop, 0, 0);
                    groupLayout.setLayoutParams(layoutParams);

                    groupImage.setBackgroundResource(R.drawable.ic_limit_arrow);
                    groupImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // A narrow 20 by 67 dp arrow, centered over the text column.
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(67));
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupImage.setLayoutParams(layoutParams);

                    groupText.setTextColor(AppUtils.getColor(R.color.white));
                    groupText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                    groupText.setGravity(Gravity.CENTER);
                    groupText.setText(AppUtils.getString(R.string.limit_time_first_remind));
                    groupText.setLineSpacing(0.0f, 1.2f);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
                    layoutParams.addRule(RelativeLayout.BELOW, groupImage.getId());
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupText.setLayoutParams(layoutParams);

                    groupConfirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
                    groupConfirmText.setTextColor(AppUtils.getColor(R.color.white));
                    groupConfirmText.setText(AppUtils.getString(R.string.understand));
                    groupConfirmText.setBackgroundResource(R.drawable.design_border_original_white);
                    groupConfirmText.setGravity(Gravity.CENTER);
                    // A 68 by 29 dp label sitting 20 dp below the message. It needs groupText's id
                    // to stack correctly.
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(68), AppUtils.dpToPx(29));
                    layoutParams.setMargins(0, AppUtils.dpToPx(20), 0, 0);
                    layoutParams.addRule(RelativeLayout.BELOW, groupText.getId());
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupConfirmText.setLayoutParams(layoutParams);
                    show();
                }
            }
        }
    }

    /**
     * Shows a single centered 250 by 275 dp image. Tapping anywhere on the overlay dismisses it.
     */
    public void showOrderNotificationGuide(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    guideImage.setBackgroundResource(R.drawable.ic_order_notification_remind);
                    guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(250), AppUtils.dpToPx(275));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    guideImage.setLayoutParams(layoutParams);
                    show();
                }
            }
        }
    }
}
