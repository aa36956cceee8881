/*
 * Rate-limits clicks through one shared lastClickTime that both checks read and update, so slow
 * and fast checks affect each other. A call is refused when the gap since the last accepted click
 * is positive and under the interval. A refused call leaves the timestamp unchanged.
 */
package app.navigation;

public class ClickThrottle {
    private static int fastIntervalMs = 250;
    private static int slowIntervalMs = 500;
    private static long lastClickTime;

    public static boolean allowSlowClick() {
        boolean allow = false;
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastClickTime;
        // Example: last accepted at 1000 ms and now 1300: 300 < 500, so this is refused, while
        // allowFastClick would pass.
        boolean isFastClick = 0 < timeDelta && timeDelta < slowIntervalMs;
        if (!isFastClick) {
            allow = true;
            lastClickTime = currentTime;
            slowIntervalMs = 500; // reset to slow click speed
        }

        return allow;
    }

    public static boolean allowFastClick() {
        boolean allow = false;
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastClickTime;
        boolean isFastClick = 0 < timeDelta && timeDelta < fastIntervalMs;
        if (!isFastClick) {
            allow = true;
            lastClickTime = currentTime;
            fastIntervalMs = 250; // reset to normal click speed
        }

        return allow;
    }

    public static void resetClickTime() {
        lastClickTime = System.currentTimeMillis();
    }
}
