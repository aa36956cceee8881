package state;

/**
 * Usable window size in pixels, as ZalrirexApplication.getScreenSize measures it, plus a saved
 * vertical scroll position.
 */
public class ScreenInfo {
    public int width;
    public int height;
    public int scrollY;
}
