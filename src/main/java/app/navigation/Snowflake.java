/*
 * Models one falling particle drawn as a circle. create picks a random start, angle, speed and
 * size; each draw call moves it one step and paints it. A particle that leaves the canvas is
 * respawned above the top edge. The size and speed limits are static, so every create call
 * overwrites them for later particles.
 */
package app.navigation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.util2.AppUtils;

public class Snowflake {
    private float speed;
    private float angle;
    private float size;

    private static float minSpeed = 2.0f;
    private static float maxSpeed = 4.0f;
    private static float minSize = AppUtils.dpToPx(1.0f);
    private static float maxSize = AppUtils.dpToPx(3.0f);

    private Point position;
    private Paint paint;
    private RandomSource random;

    Snowflake(RandomSource random, Point position, float angle, float speed, float size, Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.size = size;
        this.paint = paint;
    }

    public static Snowflake create(int maxX, int maxY, Paint paint, float minSize, float maxSize, float minSpeed, float maxSpeed) {
        Snowflake.minSpeed = minSpeed;
        Snowflake.maxSpeed = maxSpeed;
        // Size bounds arrive in dp and are stored in pixels; speed is in pixels per draw call.
        Snowflake.minSize = AppUtils.dpToPx(minSize);
        Snowflake.maxSize = AppUtils.dpToPx(maxSize);

        RandomSource random = new RandomSource();
        int x = random.nextIntBelow(maxX);
        int y = random.nextIntBelow(maxY);
        Point position = new Point(x, y);
        // 角度在 π/2 ± 0.05 之間
        float angle = (random.nextScaled(25.0f) / 25.0f) * 0.1f + (float) Math.PI / 2 - 0.05f;
        float speed = random.nextInRange(Snowflake.minSpeed, Snowflake.maxSpeed);
        float size = random.nextInRange(Snowflake.minSize, Snowflake.maxSize);

        return new Snowflake(random, position, angle, speed, size, paint);
    }

    private boolean isOnScreen(int width, int height) {
        int x = position.x;
        int y = position.y;
        // The left and top tests allow one pixel beyond the radius, so a flake just reset to y =
        // -size-1 still counts as on screen.
        if ((x < -size - 1) ||
                (x + size > width) ||
                (y < -size - 1) ||
                (y - size >= height)) {
            return false;
        } else {
            return true;
        }
    }

    private void move(int width, int height) {
        double x = position.x;
        x += speed * Math.cos(angle);
        double y = position.y;
        y += speed * Math.sin(angle);
        // Each step nudges the angle by up to ±0.0025 rad, so paths drift gently; because y grows
        // downward, an angle near π/2 moves the flake down.
        angle += random.nextInRange(-25, 25) / 10000.0f;
        position.set((int) x, (int) y);
        if (!isOnScreen(width, height)) {
            reset(width);
        }
    }

    private void reset(int width) {
        position.x = random.nextIntBelow(width);
        // With the centre at -size-1 and radius size, the bottom of the circle sits at -1, fully
        // above the top edge.
        position.y = (int) (-size - 1.0f);
        angle = (random.nextScaled(25.0f) / 25.0f) * 0.1f + (float) Math.PI / 2 - 0.05f;
    }

    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        move(width, height);
        canvas.drawCircle(position.x, position.y, size, paint);
    }
}
