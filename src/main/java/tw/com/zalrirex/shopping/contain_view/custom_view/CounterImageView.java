/*
 * Draws an icon with a count badge and a red unread dot over it. A fixed-size inner container
 * holds an inflated layout, and the image, count text and dot inside it are found by id, then
 * sized and styled. setValue stores the count and writes its text, and updateTextVisibility hides
 * the badge whenever the count is zero. Most setters are wrapped in try/catch, so calling them
 * after release (which nulls the views) does nothing. setUnreadLayout and setUnreadShow are not
 * wrapped, so an exception in them reaches the caller.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import static app.util2.AppUtils.dpToPx;
import static app.util2.AppUtils.getColor;
import static app.util2.AppUtils.getDimenPx;

public class CounterImageView extends RelativeLayout {
    RelativeLayout container;
    ZalrirexImageView imageView;
    ZalrirexTextView textView;
    ZalrirexImageView unreadView;


    /**
     * Decides whether the badge shows: 0 hides the text and any other value, negatives included,
     * shows it. Only setValue changes it.
     */
    private int count = 0;

    public CounterImageView(Context context) {
        super(context);
        initViews();
    }

    public CounterImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The dot starts hidden as a 5dp square pinned top-right with a 2dp inset; setUnreadShow(true)
     * reveals it.
     */
    private void initUnreadDot(){
        unreadView.setBackgroundResource(R.drawable.design_red_dot);
        unreadView.setVisibility(GONE);
        setUnreadLayout(dpToPx(5), dpToPx(5), true);
    }

    public void initViews() {

        // Every child is positioned inside this 36x26dp box, not inside this view, so the image
        // centres and the badge and dot pin relative to it.
        container =new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(dpToPx(36), dpToPx(26));
        container.setLayoutParams(layoutParams);
        addView(container);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own root layout_ attributes are ignored and attachToRoot
        // has no effect, so explicit MATCH_PARENT params are set on the next line.
        View resultView = inflater.inflate(R.layout.layout_icon_counter, null, true);
        resultView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(resultView);

        // findViewById searches this view's whole subtree, so these lookups only succeed because
        // the container and the inflated layout were added first.
        imageView = findViewById(R.id.icon_counter_image_view);
        textView = findViewById(R.id.icon_counter_text_view);
        unreadView = findViewById(R.id.icon_counter_image_unread_view);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The defaults are a 24dp centred image and a 14dp badge at the top right, inset 1dp.
        setImageSize(dpToPx(24), dpToPx(24));
        setTextLayout(dpToPx(14), dpToPx(14), true);
        setTextViewFontSize(R.dimen.font_xxx_small);
        setTextViewGravity(Gravity.CENTER);

        initUnreadDot();

        // count is still 0 here, so the badge starts hidden.
        updateTextVisibility();
    }

    public void updateTextVisibility(){
        try {
            if (count == 0){
                textView.setVisibility(GONE);
            }else {
                textView.setVisibility(VISIBLE);
            }
        }catch (Exception ignore){
        }
    }

    /**
     * Nulls the container, image and text fields and empties this view. Later calls to the wrapped
     * setters then fail inside their own try and are ignored.
     */
    public void release() {
        if (container != null){
            container.setBackgroundResource(0);
            container.removeAllViews();
            container = null;
        }

        if (imageView != null) {
            imageView.release();
            imageView = null;
        }

        if (textView != null){
            textView.setText(null);
            textView = null;
        }

        removeAllViews();
    }

    // The first argument is the height, the second the width.
    public void setImageSize(int height, int width) {
        try {
            // LayoutParams takes width first, so the arguments are swapped: setImageSize(24, 30)
            // gives a view 30 wide and 24 tall.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(CENTER_IN_PARENT);
            imageView.setLayoutParams(params);
        } catch (Exception ignore) {
        }
    }

    /**
     * The arguments are in (height, width) order, as in setImageSize. There is no centring rule,
     * so the container stays at the top left of this view.
     */
    public void setContainerSize(int height, int width) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            container.setLayoutParams(params);
        } catch (Exception ignore) {
        }
    }

    /**
     * Unlike setImageSize, width comes first here. push adds a 1dp top and right inset from the
     * container's corner.
     */
    public void setTextLayout(int width, int height, boolean push) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

            if (push)
                params.setMargins(0, dpToPx(1), dpToPx(1), 0);


            params.addRule(ALIGN_PARENT_RIGHT);
            textView.setLayoutParams(params);
        } catch (Exception ignore) {
        }
    }

    public ZalrirexImageView getImage() {
        return imageView;
    }

    /**
     * Same shape as setTextLayout but with a 2dp inset, and it is not wrapped in try/catch.
     */
    public void setUnreadLayout(int width, int height, boolean push) {
        LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        if (push) {
            params.setMargins(0, dpToPx(2), dpToPx(2), 0);
        }

        params.addRule(ALIGN_PARENT_RIGHT);
        unreadView.setLayoutParams(params);
    }

    public void setImage(int drawable) {
        try {
            imageView.setBackgroundResource(drawable);
        } catch (Exception ignore) {
        }
    }

    public void setTextStyle(int style) {
        try {
            textView.setTypeface(null, style);
        } catch (Exception ignore) {
        }
    }

    /**
     * color goes to setBackgroundResource, so it must be a resource id, not an ARGB value.
     */
    public void setTextViewBackgroundColor(int color) {
        try {
            textView.setBackgroundResource(color);
        } catch (Exception ignore) {
        }
    }

    /**
     * color is a resource id, resolved to a colour value through getColor.
     */
    public void setTextViewColor(int color) {
        try {
            textView.setTextColor(getColor(color));
        } catch (Exception ignore) {
        }
    }

    /**
     * size is a dimen resource id. The pixel value from getDimenPx is passed to setTextSize in dip
     * units.
     */
    public void setTextViewFontSize(int size) {
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(size));
        } catch (Exception ignore) {
        }
    }

    public void setTextViewGravity(int gravity) {
        try {
            textView.setGravity(gravity);
        } catch (Exception ignore) {
        }
    }

    public void setUnreadShow(boolean enable) {
        if (enable) {
            unreadView.setVisibility(VISIBLE);
        } else {
            unreadView.setVisibility(GONE);
        }
    }

    public void setValue(int value) {
        try {
            count = value;

            // Caps the display at two digits: setValue(150) shows "99" and setValue(42) shows
            // "42", while count keeps the real value.
            if (value >= 100) {
                textView.setText("99");
            } else {
                textView.setText("" + value);
            }

            updateTextVisibility();
        } catch (Exception ignore) {
        }
    }
}
