/*
 * Lays out an icon-over-label tile: a 45dp square icon centered horizontally at the top and a
 * white, centered label placed below it with a 10dp gap. Both children are built in the
 * constructor, and the label is positioned by the icon's generated id.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class IconTextView extends RelativeLayout {

    private ZalrirexImageView icon;
    private ZalrirexTextView textView;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Used in dp for both the icon's width and height; it is only read in initIcon during
     * construction, so changing it later has no effect.
     */
    private int iconSize = 45;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // initIcon must run before initText, whose BELOW rule reads icon.getId(); in the other
        // order icon would still be null.
        initIcon();

        initText();
    }

    private void initIcon() {
        icon = new ZalrirexImageView(getContext());
        // RelativeLayout rules such as BELOW find their sibling by id, so the icon needs a
        // generated one.
        icon.setId(View.generateViewId());
        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(10f));
        icon.setLayoutParams(layoutParams);

        addView(icon);
    }

    private void initText() {
        textView = new ZalrirexTextView(getContext());
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        textView.setTextColor(AppUtils.getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, icon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(layoutParams);

        addView(textView);
    }
}
