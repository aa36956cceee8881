/*
 * Builds a white toolbar row in code, with a back-style icon on the left, a centered title and a
 * two-state toggle on the right. The toggle starts from the boolean stored in Preferences under
 * "PRF_V1_3_FOCUS_IS_ONE". Each tap on the right area flips focusIsOne, swaps which of two stacked
 * icons is visible, saves the new value under the same key and then calls the optional
 * ShowTypeListener. The shared layoutParams field is only scratch: every step assigns a fresh
 * instance before configuring it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.Preferences;

public class FocusGridToolbarView extends RelativeLayout {

    private ZalrirexTextView titleView;
    private ZalrirexImageView leftIcon;
    private ZalrirexImageView focusOneIcon;
    private ZalrirexImageView focusTwoIcon;
    private RelativeLayout leftContainer;
    private RelativeLayout rightContainer;
    /**
     * Each init step creates a new instance before adding rules, because an instance already
     * passed to setLayoutParams stays attached to that view.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * True while focusOneIcon is the visible icon and focusTwoIcon is gone; the click handler
     * keeps both icons and the saved preference in step with it.
     */
    private boolean focusIsOne = false;
    private ShowTypeListener showTypeListener;

    public FocusGridToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called once per tap on the right area, with the value focusIsOne was just flipped to and
     * saved.
     */
    public interface ShowTypeListener {
        void onFocusChanged(boolean focusIsOne);
    }

    private void initView(Context context) {

        // Read before initRightButtons, which picks the initial icon from this flag.
        focusIsOne = Preferences.getBoolean("PRF_V1_3_FOCUS_IS_ONE");

        this.setBackgroundColor(AppUtils.getColor(R.color.white));

        // Children are added left, title, right, so the right container is drawn last and sits on
        // top where they overlap.
        initLeftButton();

        initTitle();

        initRightButtons();
    }

    private void initLeftButton() {

        // The 45dp full-height container widens the tap area around the 22dp icon; both get
        // leftClickListener because the clickable icon takes the touches that land on it.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(45), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftContainer = new RelativeLayout(getContext());
        leftContainer.setLayoutParams(layoutParams);
        leftContainer.setOnClickListener(leftClickListener);
        addView(leftContainer);

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftIcon = new ZalrirexImageView(getContext());
        leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        leftIcon.setImageResource(R.drawable.ic_left);
        leftIcon.setClickable(true);
        leftIcon.setLayoutParams(layoutParams);
        leftIcon.setOnClickListener(leftClickListener);
        leftContainer.addView(leftIcon);
    }

    /**
     * Field initializers run after super() returns and before the rest of the constructor, so this
     * listener and rightClickListener are already set when initView wires them up.
     */
    private View.OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ZalrirexApplication.finishActivity(getContext());
        }
    };

    private void initRightButtons() {

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(55), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContainer = new RelativeLayout(getContext());
        rightContainer.setLayoutParams(layoutParams);
        rightContainer.setOnClickListener(rightClickListener);
        addView(rightContainer);

        // Both toggle icons get identical params and occupy the same spot at the right edge, so
        // only one may be visible at a time.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        focusTwoIcon = new ZalrirexImageView(getContext());
        focusTwoIcon.setImageResource(R.drawable.ic_focus_two);
        focusTwoIcon.setClickable(true);
        focusTwoIcon.setLayoutParams(layoutParams);
        focusTwoIcon.setOnClickListener(rightClickListener);
        rightContainer.addView(focusTwoIcon);

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        focusOneIcon = new ZalrirexImageView(getContext());
        focusOneIcon.setImageResource(R.drawable.ic_foucs_one);
        focusOneIcon.setClickable(true);
        focusOneIcon.setLayoutParams(layoutParams);
        focusOneIcon.setOnClickListener(rightClickListener);
        rightContainer.addView(focusOneIcon);

        // Sets the initial icon from the restored flag; the listener is only called on taps, not
        // here.
        if (focusIsOne) {
            focusTwoIcon.setVisibility(View.GONE);
            focusOneIcon.setVisibility(View.VISIBLE);
        } else {
            focusTwoIcon.setVisibility(View.VISIBLE);
            focusOneIcon.setVisibility(View.GONE);
        }
    }

    private OnClickListener rightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with focusIsOne false, a tap sets it true, hides focusTwoIcon, shows
            // focusOneIcon, saves true and calls onFocusChanged(true). The next tap reverses every
            // step, so the next toolbar built restores the last state.
            if (focusIsOne) {
                focusIsOne = false;
                focusTwoIcon.setVisibility(View.VISIBLE);
                focusOneIcon.setVisibility(View.GONE);
            } else {
                focusIsOne = true;
                focusTwoIcon.setVisibility(View.GONE);
                focusOneIcon.setVisibility(View.VISIBLE);
            }
            Preferences.setBoolean("PRF_V1_3_FOCUS_IS_ONE", focusIsOne);
            if (showTypeListener != null) {
                showTypeListener.onFocusChanged(focusIsOne);
            }
        }
    };

    private void initTitle() {

        titleView = new ZalrirexTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setTextSize(AppUtils.getDimenPx(R.dimen.font_title));

        // Centered on the whole toolbar rather than between the side containers, so the title's
        // position does not depend on the button widths.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleView.setLayoutParams(layoutParams);

        addView(titleView);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setChangeShowTypeResult(ShowTypeListener showTypeListener) {
        this.showTypeListener = showTypeListener;
    }

    public void setTitle(String title) {
        // Any exception from setText is caught and ignored, leaving the old title and giving the
        // caller no error.
        try {
            titleView.setText(title);
        } catch (Exception e) {
        }
    }

}
