package res2;

/**
 * App resource ids.
 */

public final class ThemeRes {
    /**
     * Resource id used by value; it must match the id the build assigns to this theme style.
     */
    public static final int themeStyle = 2131690083;
}
