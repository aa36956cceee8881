package app.util2;

import android.content.Context;

import java.net.URL;

import app.api.CategoryLoader;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.enum_package.PageType;

/**
 * Resolves a shop.example link on a background thread: the first path segment is sent to
 * CategoryLoader, and its answer is routed again as a new URL.
 */
class RouteTask implements Runnable {
    final UrlRouter router;
    final String urlString;
    final Context context;
    /**
     * Carries route()'s fromTracker; keepInApp carries ifFromInside. Both are passed back
     * unchanged on re-route.
     */
    final String extra;
    final boolean keepInApp;
    final Navigator appNavigator;
    final UrlRouter.NavigationListener callback;

    RouteTask(UrlRouter router, String urlString, Context context, String extra, boolean keepInApp, Navigator appNavigator, UrlRouter.NavigationListener callback) {
        this.router = router;
        this.urlString = urlString;
        this.context = context;
        this.extra = extra;
        this.keepInApp = keepInApp;
        this.appNavigator = appNavigator;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(urlString);
            String path = url.getPath();
            // Same empty-path rule as route(): no first segment means home.
            if (path == null || path.isEmpty() || path.equals("/") || path.split("/").length <= 1) {
                if (appNavigator != null) {
                    router.openHome(context);
                } else {
                    router.navigator.navigate(PageType.HOME, router.intent);
                }
                return;
            }
            // The first segment is used as typed, with its case kept.
            String keyword = path.split("/")[1];
            new CategoryLoader().load(keyword, new RouteCallback(this));
        } catch (Exception e) {
            if (appNavigator != null) {
                router.openHome(context);
            } else {
                router.navigator.navigate(PageType.HOME, router.intent);
            }
        }
    }
}
