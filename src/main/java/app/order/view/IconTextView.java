/*
 * Shows a remote image in a fixed 48dp square next to a text label, on a white background. The
 * icon is centered vertically on the left. The label sits in a container placed RIGHT_OF the icon
 * with an 11dp gap. setImageAndText loads the image with Glide and sets the text.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class IconTextView extends RelativeLayout {

    /**
     * The same width and height size the icon view and are also passed to Glide's override, so the
     * decoded bitmap matches the view. For example, 48dp is 144px at a density of 3.
     */
    private int iconWidth = AppUtils.dpToPx(48);
    private int iconHeight = AppUtils.dpToPx(48);

    /**
     * Reused by every create method. Each one assigns a new LayoutParams before using it, so no
     * two views share one instance.
     */
    private RelativeLayout.LayoutParams params;

    private RelativeLayout textContainer;

    private ZalrirexImageView icon;

    private ZalrirexTextView label;

    public IconTextView(Context context) {
        super(context);
        init();
    }

    /**
     * The icon must come before the text container, whose RIGHT_OF rule reads the icon's generated
     * id. The label needs the container to exist first.
     */
    private void init() {
        applyBackground();
        createIcon();
        createTextContainer();
        createLabel();
    }

    private void createTextContainer() {
        textContainer = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(11), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer.setLayoutParams(params);
        addView(textContainer);
    }

    private void createIcon() {
        icon = new ZalrirexImageView(getContext());
        icon.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(params);
        addView(icon);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void createLabel() {
        label = new ZalrirexTextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        label.setTextColor(AppUtils.getColor(R.color.light_black));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        textContainer.addView(label);
    }

    /**
     * The url goes through AppUtils.toWebpUrl before loading. When AppUtils.hasEnoughMemory is
     * false, the decode format drops to RGB_565, which has no alpha and uses half the bytes per
     * pixel of ARGB_8888. Any exception is swallowed. The text is set after the load call, so if
     * that call throws, the old text stays.
     */
    public void setImageAndText(String url, String text) {
        try {
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.toWebpUrl(url))
                    .format(AppUtils.hasEnoughMemory()
                            ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(iconWidth, iconHeight)
                    .into(icon);
            label.setText(text);
        } catch (Exception ignore) {
        }
    }

}
