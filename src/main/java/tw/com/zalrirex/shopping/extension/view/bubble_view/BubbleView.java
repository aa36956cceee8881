package tw.com.zalrirex.shopping.extension.view.bubble_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A speech bubble: a rounded box with a small pointer on its top edge, near the right end, so it
 * can sit below the view it points at. Children are laid out inside the box.
 */
public class BubbleView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float arrowSize;
    private final float cornerRadius;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowSize = dp(8);
        cornerRadius = dp(6);
        paint.setColor(Color.argb(0xCC, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        int padding = Math.round(dp(10));
        setPadding(padding, padding + Math.round(arrowSize), padding, padding);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= arrowSize) return;
        box.set(0, arrowSize, width, height);
        path.reset();
        path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        // The pointer sits above the box, one corner radius plus one pointer width from the right.
        float tipX = Math.max(arrowSize, width - cornerRadius - arrowSize * 1.5f);
        path.moveTo(tipX - arrowSize, arrowSize);
        path.lineTo(tipX, 0);
        path.lineTo(tipX + arrowSize, arrowSize);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
