/*
 * Accepts a call only when at least 500 ms have passed since the last accepted one, or when the
 * gap is zero or negative.
 */
package app.navigation;

public class SingleClickGate {
    private static int intervalMs = 500;
    private static long lastClickTime;

    public static boolean tryPass() {
        boolean allow = false;
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastClickTime;
        boolean isFastClick = 0 < timeDelta && timeDelta < intervalMs;
        if (!isFastClick) {
            allow = true;
            lastClickTime = currentTime;
        }

        return allow;
    }
}
