// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which is not served
// here: only the members the app calls.
package net.lucode.hackware.magicindicator.buildins;

public class ArgbEvaluatorHolder {
    /**
     * Blends two ARGB colours channel by channel: fraction 0 gives startValue, 1 gives endValue.
     */
    public static int eval(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        int a = (startA + (int) (fraction * (endA - startA))) << 24;
        int r = (startR + (int) (fraction * (endR - startR))) << 16;
        int g = (startG + (int) (fraction * (endG - startG))) << 8;
        int b = startB + (int) (fraction * (endB - startB));
        return a | r | g | b;
    }
}
