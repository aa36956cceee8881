/*
 * AppCompatTextView with black default text, an optional callback after every layout pass, and a
 * helper that turns on uniform auto-sizing.
 */
package tw.com.zalrirex.shopping.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;

public class ZalrirexTextView extends AppCompatTextView {
    // 通知父容器的監聽
    public interface OnLayoutListener {
        void onLaidOut(TextView view);
    }

    public ZalrirexTextView(Context context) {
        super(context);
        init();
    }

    public ZalrirexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 預設字體為黑色
        setTextColor(AppUtils.getColor(R.color.black));
    }

    private OnLayoutListener layoutListener;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The listener runs after the base layout on every pass, whether or not the bounds
        // changed.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLaidOut(this);
        }
    }

    /**
     * maxSize is a dimension resource id, not a size; sizes range from the font_xxxxx_small
     * dimension up to it, in steps of 1.
     */
    public void setAutoSize(int maxSize) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                AppUtils.getDimenPx(R.dimen.font_xxxxx_small),
                AppUtils.getDimenPx(maxSize),
                1, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        // Null removes the callback.
        this.layoutListener = listener;
    }
}
