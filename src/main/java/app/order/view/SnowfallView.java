/*
 * Animates falling snow by drawing a set of Snowflake objects on every frame. The constructor
 * copies the count, size, speed and opacity ranges from a Snowfall, and onSizeChanged builds the
 * flakes for the view's size. Each onDraw call schedules the next redraw.
 */
package app.order.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.navigation.Snowflake;
import tw.com.zalrirex.shopping.api.model.Snowfall;

public class SnowfallView extends View
{
    /**
     * Each SnowfallView keeps its own settings from its Snowfall; only frameDelayMs is shared by
     * all instances.
     */
    private int flakeCount = 16;
    private static int frameDelayMs = 5;
    private int alpha = 255;
    private float minSize = 1;
    private float maxSize = 1;
    private float minSpeed = 1;
    private float maxSpeed = 1;
    private Snowflake[] flakes;
    private Runnable redrawTask = new Runnable()
    {
        public void run()
        {
            invalidate();
        }
    };

    public SnowfallView(Context context, Snowfall snowfall)
    {
        super(context);
        flakeCount = snowfall.quantity;
        minSize = snowfall.minSize;
        maxSize = snowfall.maxSize;
        minSpeed = snowfall.minSpeed;
        maxSpeed = snowfall.maxSpeed;
        // Opacity is rounded to an int and later passed to Paint.setAlpha, which uses 0 to 255.
        alpha = Math.round(snowfall.opacity);
    }

    protected void createFlakes(int width, int height)
    {
        // One Paint is built here and passed to every flake.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(alpha);
        flakes = new Snowflake[flakeCount];
        // Makes exactly flakeCount flakes, each from Snowflake.create with the view size and the
        // configured size and speed ranges.
        for (int i = 0; i < flakeCount; ++i)
            flakes[i] = Snowflake.create(width, height, paint, minSize, maxSize, minSpeed, maxSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Relies on flakes having been built by onSizeChanged before the first draw.
        for (Snowflake flake : flakes)
            flake.draw(canvas);
        // schedule the next frame
        getHandler().postDelayed(redrawTask, frameDelayMs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes are rebuilt only when the size actually changes.
        if (w != oldw || h != oldh)
            createFlakes(w, h);
    }

}
