/*
 * Resolves a shop-domain link on a background thread: it takes the first path segment as a
 * keyword, asks CategoryLoader for it, and hands the answer to RouteCallback, which either routes
 * again or falls back home. A link with no path segment, or any exception while parsing, goes
 * straight home instead. With a Navigator it goes through the router's openHome, and otherwise
 * through the listener the router stored.
 */
package app.util2;

import android.content.Context;

import java.net.URL;

import app.api.CategoryLoader;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.enum_package.PageType;

class RouteTask implements Runnable {
    final UrlRouter router;
    final String urlString;
    final Context context;
    /**
     * route()'s fromTracker; keepInApp carries its ifFromInside. Both are passed back unchanged
     * on re-route.
     */
    final String fromTracker;
    final boolean keepInApp;
    final Navigator appNavigator;
    final UrlRouter.NavigationListener listener;

    RouteTask(UrlRouter router, String urlString, Context context, String fromTracker, boolean keepInApp, Navigator appNavigator, UrlRouter.NavigationListener listener) {
        this.router = router;
        this.urlString = urlString;
        this.context = context;
        this.fromTracker = fromTracker;
        this.keepInApp = keepInApp;
        this.appNavigator = appNavigator;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(urlString);
            String path = url.getPath();
            if (path == null || path.isEmpty() || path.equals("/") || path.split("/").length <= 1) {
                if (appNavigator != null) {
                    router.openHome(context);
                } else {
                    router.listener.navigate(PageType.HOME, router.intentModel);
                }
                return;
            }
            // For "/sale/x" the split gives ["", "sale", "x"], so index 1 is "sale"; urlString
            // keeps its original case, so the keyword is not lowercased.
            String keyword = path.split("/")[1];
            new CategoryLoader().load(keyword, new RouteCallback(this));
        } catch (Exception e) {
            if (appNavigator != null) {
                router.openHome(context);
            } else {
                router.listener.navigate(PageType.HOME, router.intentModel);
            }
        }
    }
}
