/*
 * Implements a MagicIndicator pager indicator as a custom view. The navigator first hands over
 * item bounds through onPositionDataProvide. Each onPageScrolled call then blends the paint color
 * between two entries of colors, computes the bar's left and right edges from the current and next
 * item, stores them in rect and calls invalidate. onDraw only paints that stored rect. The bar
 * follows each item's content bounds inset by xOffset, except around the last item, where it takes
 * the fixed lineWidth centred on the item.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.util.DimensionUtil;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * Draws a rounded bar that slides and stretches between the bounds of two neighbouring title
 * items as paging progresses, fading between configured colors.
 */
public class LineIndicator extends View implements IPagerIndicator {
    private Paint paint;
    private List<Integer> colors;
    /**
     * Item bounds from the navigator; this is null until onPositionDataProvide runs, and
     * onPageScrolled does nothing while it is null or empty.
     */
    private List<PositionData> items;
    private float lineHeight;
    private float lineWidth;
    private float yOffset;
    private float xOffset;
    private float roundRadius;
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    /**
     * Bar bounds written by onPageScrolled and read by onDraw; the one instance is reused for
     * every frame.
     */
    private RectF rect;

    public LineIndicator(Context context, float margin) {
        super(context);
        this.rect = new RectF();
        this.startInterpolator = new LinearInterpolator();
        this.endInterpolator = new LinearInterpolator();
        init(context, margin);
    }

    private void init(Context context, float margin) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = DimensionUtil.dpToPx(context, 3.0);
        // The constructor's margin becomes the fixed bar width used around the last item; the bar
        // height defaults to 3 dp.
        this.lineWidth = margin;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (items == null || items.isEmpty()) {
            return;
        }


        if (colors != null && colors.size() > 0) {
            // Colors cycle by position modulo the list size, and the fraction blends toward the
            // next entry. Example: three colors, position 4 and offset 0.25 blend a quarter of the
            // way from index 1 to index 2. Math.abs keeps the index non-negative.
            int color = ArgbEvaluatorHolder.eval(positionOffset,
                    colors.get(Math.abs(position) % colors.size()),
                    colors.get(Math.abs(position + 1) % colors.size()));
            paint.setColor(color);
        }

        PositionData current = FragmentContainerHelper.getImitativePositionData(items, position);
        // next is requested for position + 1 even on the last item, so the helper, not this list,
        // has to supply bounds for that index.
        PositionData next = FragmentContainerHelper.getImitativePositionData(items, position + 1);


        // Content bounds are inset by xOffset on both sides. Example: content from 20 to 80 with
        // xOffset 5 gives 25 to 75.
        float left = current.mContentLeft + xOffset;
        float right = current.mContentRight - xOffset;

        // With fewer than two items the method returns before rect is written, so the bar keeps
        // its previous bounds.
        if (items.size()-2 < 0){
            return;
        }
        float nextLeft = next.mContentLeft + xOffset;
        float nextRight = next.mContentRight - xOffset;

        // 在清單尾端時，線條以固定寬度置中於項目
        if (position == items.size()-2 && positionOffset != 0|| position ==items.size()-1 && positionOffset==0) {
            // Read with && binding before ||, the outer condition admits either a scroll from the
            // second-to-last item or a rest exactly on the last one. While resting on the last
            // item, both ends are centred at fixed width. Example: mLeft 300, width 100 and
            // lineWidth 40 give 330 to 370.
            if (position==items.size()-1 && positionOffset==0){
                left = current.mLeft + (current.width() - lineWidth) / 2;
                right = current.mLeft + (current.width() + lineWidth) / 2;
                nextLeft = next.mLeft + (next.width() - lineWidth) / 2;
                nextRight = next.mLeft + (next.width() + lineWidth) / 2;
            }else {
                // While scrolling onto the last item only the target edges switch to fixed width,
                // so the bar narrows from content width to lineWidth as the offset nears 1.
                nextLeft = next.mLeft + (next.width() - lineWidth) / 2;
                nextRight = next.mLeft + (next.width() + lineWidth) / 2;
            }


        }
        // Each edge moves from the current item toward the next by its interpolator. Example: left
        // 10, nextLeft 110, linear interpolator, offset 0.5 gives 60.
        rect.left = left + (nextLeft - left) * startInterpolator.getInterpolation(positionOffset);
        rect.right = right + (nextRight - right) * endInterpolator.getInterpolation(positionOffset);
        // The bar sits at the bottom of the view, lifted by yOffset. Example: height 48,
        // lineHeight 6 and yOffset 0 give top 42 and bottom 48.
        rect.top = getHeight() - lineHeight - yOffset;
        rect.bottom = getHeight() - yOffset;

        // Requests a redraw so that onDraw paints the new rect.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPositionDataProvide(List<PositionData> list) {
        // Keeps the list reference as given; later scrolls read whatever it holds at that time.
        items = list;
    }


    public List<Integer> getColors() {
        return colors;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // roundRadius defaults to 0, which draws square corners.
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    public void setColors(Integer... colorValues) {
        // Arrays.asList gives a fixed-size list backed by the varargs array. With no arguments the
        // list is empty, and scrolling leaves the paint color unchanged.
        colors = Arrays.asList(colorValues);
    }

    public void setEndInterpolator(Interpolator endInterpolator2) {
        endInterpolator = endInterpolator2;
        // A null interpolator falls back to linear, so onPageScrolled can always call
        // getInterpolation.
        if (endInterpolator == null) {
            endInterpolator = new LinearInterpolator();
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        // Only affects the centred bar around the last item; at other positions the bar follows
        // the item's content width.
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator2) {
        startInterpolator = startInterpolator2;
        if (startInterpolator == null) {
            startInterpolator = new LinearInterpolator();
        }
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
