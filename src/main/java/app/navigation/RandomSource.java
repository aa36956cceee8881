/*
 * Wraps one static Random shared by all instances to produce floats in a range and bounded ints.
 */
package app.navigation;

import java.util.Random;

public class RandomSource {
    private static final Random random;
    static {
        random = new Random();
    }

    public float nextScaled(float max) {
        return random.nextFloat() * max;
    }

    public float nextInRange(float f1, float f2) {
        // Bounds may come in either order: (5, 2) gives min 2, range 3, and a result in [2, 5).
        float min = Math.min(f1, f2);
        float max = Math.max(f1, f2);
        float range = max - min;
        float offset = nextScaled(range);
        return min + offset;
    }

    public int nextIntBelow(int max) {
        int n = 0;
        if(max != 0) {
            try {
                n = random.nextInt(max);
            }
            catch (Exception e) {
            }
        }

        return n;
    }
}
