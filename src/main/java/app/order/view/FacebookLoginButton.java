/*
 * Draws a login button on a bordered background. A logo and a one-line label are grouped in a
 * container that wraps its content and is centered in the button. The label shows the login string
 * by default, and showRegisterText switches it to the register string. No click listener is set
 * here; clicks go through the view's own listener.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class FacebookLoginButton extends RelativeLayout {

    private RelativeLayout container;

    private ZalrirexTextView label;

    private ZalrirexImageView logo;

    public FacebookLoginButton(Context context) {
        super(context);
        init();
    }


    /**
     * The logo must be created before the label, because the label's RIGHT_OF rule reads the
     * logo's generated id.
     */
    private void init() {
        setBackgroundResource(R.drawable.design_border_facebook_blue);
        createContainer();
        createLogo();
        createLabel();
    }

    private void createLogo() {
        logo = new ZalrirexImageView(getContext());
        logo.setId(View.generateViewId());
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        logo.setBackgroundResource(R.drawable.ic_fb_logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        logo.setLayoutParams(params);
        container.addView(logo);
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centering the wrapper rather than each child keeps the logo and label together as one
        // centered group, whatever the label's width.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    private void createLabel(){
        label = new ZalrirexTextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        label.setText(AppUtils.getString(R.string.facebook_login));
        label.setTextColor(AppUtils.getColor(R.color.white));
        // One line with an ellipsis at the end, so a long label is cut short instead of wrapping.
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(10),0,0,0);
        params.addRule(RelativeLayout.RIGHT_OF , logo.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        label.setLayoutParams(params);
        container.addView(label);
    }

    /**
     * No method in this view sets the login text back.
     */
    public void showRegisterText(){
        label.setText(AppUtils.getString(R.string.facebook_register));
    }
}
