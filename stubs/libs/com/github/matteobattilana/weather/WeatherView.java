// Stand-in for the WeatherView library (com.github.matteobattilana.weather), which is not served
// here: only the members the app calls. It draws falling rain streaks or snow flakes.
package com.github.matteobattilana.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A transparent overlay with falling precipitation. Each frame moves every particle by the speed
 * (pixels per second) along the angle (degrees from vertical), adds emissionRate new particles a
 * frame at the top, and fades a particle out over the last fadeOutPercent of the view's height.
 */
public class WeatherView extends View {
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final List<float[]> particles = new ArrayList<>();
    private PrecipType type = PrecipType.CLEAR;
    private int speed = 250;
    private int angle = 0;
    private float emissionRate = 1f;
    private float scaleFactor = 1f;
    private float fadeOutPercent = 1f;
    private float pending;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
    }

    public void setWeatherData(PrecipType type) {
        this.type = type;
        if (type == PrecipType.CLEAR) particles.clear();
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setEmissionRate(float emissionRate) {
        this.emissionRate = emissionRate;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setFadeOutPercent(float fadeOutPercent) {
        this.fadeOutPercent = fadeOutPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == PrecipType.CLEAR || getWidth() == 0) return;
        pending += emissionRate;
        for (; pending >= 1f; pending--) {
            particles.add(new float[] {random.nextFloat() * getWidth(), 0f});
        }
        double radians = Math.toRadians(angle);
        float step = speed * FRAME_MS / 1000f;
        float dx = (float) (Math.sin(radians) * step);
        float dy = (float) (Math.cos(radians) * step);
        float fadeFrom = getHeight() * (1f - Math.min(1f, fadeOutPercent / 100f));
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] p = particles.get(i);
            p[0] += dx;
            p[1] += dy;
            if (p[1] > getHeight()) {
                particles.remove(i);
                continue;
            }
            float alpha = p[1] < fadeFrom ? 1f : 1f - (p[1] - fadeFrom) / Math.max(1f, getHeight() - fadeFrom);
            paint.setAlpha((int) (255 * alpha));
            if (type == PrecipType.SNOW) {
                canvas.drawCircle(p[0], p[1], 4f * scaleFactor, paint);
            } else {
                canvas.drawLine(p[0], p[1], p[0] - dx * 2, p[1] - dy * 2, paint);
            }
        }
        postInvalidateDelayed(FRAME_MS);
    }
}
