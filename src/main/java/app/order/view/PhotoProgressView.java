/*
 * Draws a dark bar with a tappable list icon on the left, a thin progress track in the middle and
 * a "position/count" label on the right. The track spans 65% of the content width. setProgress
 * converts a position out of a count into a pixel width within that span and animates the white
 * fill from the width of the previously set position. lastProgress carries that previous position
 * between calls, so where each animation starts depends on the order of setProgress calls.
 */
package app.order.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class PhotoProgressView extends RelativeLayout {
    private RelativeLayout gridContainer;
    private ZalrirexImageView listIcon;
    private RelativeLayout progressTrack;
    private RelativeLayout progressFill;
    private ZalrirexTextView progressText;
    /**
     * The position from the previous setProgress call. Starting at 1 means the first animation
     * begins one unit wide rather than at zero.
     */
    private int lastProgress = 1;
    //用於記錄寬度
    private float unitWidth = 0;

    public PhotoProgressView(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        applyBackground();
        addGridContainer();
        addListIcon();
        addProgressTrack();
        addProgressFill();
        addProgressText();
    }

    private void addProgressTrack() {
        progressTrack = new RelativeLayout(getContext());
        progressTrack.setId(View.generateViewId());
        progressTrack.setBackground(createRoundedBackground(R.color.black));
        // 65% of the content width, the same span that setProgress divides by count; for example,
        // a 1000px width gives a 650px track.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 65.0);
        int height = AppUtils.dpToPx(2);
        LayoutParams params = new LayoutParams(width, height);
        // Centered in the bar, independent of the icon and the label.
        params.addRule(CENTER_IN_PARENT);
        progressTrack.setLayoutParams(params);
        this.addView(progressTrack);
    }

    private void addProgressText() {
        progressText = new ZalrirexTextView(getContext());
        progressText.setId(View.generateViewId());
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
        progressText.setTextColor(AppUtils.getColor(R.color.white));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right-aligned with the shared side margin, so the label sits at the bar's right end.
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        progressText.setLayoutParams(params);
        this.addView(progressText);
    }

    private void addListIcon() {
        listIcon = new ZalrirexImageView(getContext());
        listIcon.setId(View.generateViewId());
        listIcon.setBackgroundResource(R.drawable.ic_piclist);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(CENTER_VERTICAL);
        listIcon.setLayoutParams(params);
        gridContainer.addView(listIcon);
    }

    private void addGridContainer() {
        gridContainer = new RelativeLayout(getContext());
        gridContainer.setId(View.generateViewId());
        // A fixed 45dp-wide, full-height area on the left that holds the icon and enlarges its tap
        // target.
        LayoutParams containerParams = new LayoutParams(AppUtils.dpToPx(45), LayoutParams.MATCH_PARENT);
        gridContainer.setLayoutParams(containerParams);
        this.addView(gridContainer);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.dark_black));
    }

    private void addProgressFill() {
        progressFill = new RelativeLayout(getContext());
        progressFill.setId(View.generateViewId());
        progressFill.setBackground(createRoundedBackground(R.color.white));
        // Has no alignment rules, so the fill grows from the track's left edge; animateProgress
        // replaces these params on every frame.
        LayoutParams fillParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        progressFill.setLayoutParams(fillParams);
        progressTrack.addView(progressFill);
    }

    private GradientDrawable createRoundedBackground(int colorResId) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 1dp corner radius on a 2dp-high bar rounds the ends of both the track and the fill.
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(1));
        gradientDrawable.setColor(AppUtils.getColor(colorResId));
        return gradientDrawable;
    }

    /**
     * Animates the fill width in pixels from one value to the other over 200ms, accelerating. Each
     * frame builds fresh params with the ceilToInt width and full track height and sets them on
     * the fill, which requests a new layout.
     */
    public void animateProgress(float from, float to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator fillAnim = ValueAnimator.ofFloat(from, to);
        fillAnim.setDuration(200);
        fillAnim.setInterpolator(new AccelerateInterpolator());
        fillAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentWidth = AppUtils.ceilToInt((Float) animation.getAnimatedValue());

                LayoutParams params = new LayoutParams(currentWidth, LayoutParams.MATCH_PARENT);

                progressFill.setLayoutParams(params);
            }
        });
        animatorSet.play(fillAnim);
        animatorSet.start();
    }

    public void setProgress(int position, int count) {
        try {
            // One unit is the track span divided by count; for example, width 1000 and count 4
            // give 650 / 4 = 162.5px per position.
            float progressWidth = (DisplayConfig.contentWidths.width / 100.0f * 65.0f) / count;
            this.unitWidth = progressWidth;
            float currentWidth;
            float lastWidth = progressWidth * lastProgress;
            // Below count, the fill is position units wide, so position 2 gives 325px. At or past
            // count, it takes the full 650px span.
            if (position < count) {
                currentWidth = progressWidth * position;
            } else {
                currentWidth = (DisplayConfig.contentWidths.width / 100.0f * 65.0f);
            }
            // Starts from the previous position's width, so moving from 3 to 1 of 4 animates the
            // fill shrinking from 487.5px to 162.5px.
            animateProgress(lastWidth, currentWidth);
            progressText.setText(position + "/" + count);
            // Recorded so the next call animates from here. If the block throws, the exception is
            // swallowed and lastProgress keeps its old value.
            lastProgress = position;
        } catch (Exception e) {
        }

    }

    /**
     * Both the 45dp container and the icon get the listener, so the whole left area responds to
     * taps.
     */
    public void setGridImageViewListener(View.OnClickListener listener) {
        gridContainer.setOnClickListener(listener);
        listIcon.setOnClickListener(listener);
    }
}
