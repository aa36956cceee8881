/*
 * Loading phases: initial load, reload or preloaded view, with no data attached.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum LoadState {
    INIT,
    RELOAD,
    PRELOADVIEW
}
