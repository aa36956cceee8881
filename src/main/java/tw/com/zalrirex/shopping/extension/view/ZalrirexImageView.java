package tw.com.zalrirex.shopping.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's base image view. Screens release its picture when they are torn down, so the bitmap can
 * be collected before the view itself goes.
 */
public class ZalrirexImageView extends AppCompatImageView {
    public ZalrirexImageView(Context context) {
        super(context);
    }

    public ZalrirexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZalrirexImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the displayed drawable.
     */
    public void release() {
        setImageDrawable(null);
    }

    public void recycle() {
        release();
    }

    public void releaseImage() {
        release();
    }

    public void clear() {
        release();
    }
}
