/*
 * Opens a link by passing it to UrlRouter with a Navigator and a forceExternal flag. It supplies a
 * callback that opens OTHER_WEB results in the system browser. openWithFlag stores its flag on
 * this instance, so the flag also applies to later calls on the same object.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.model.IntentModel;

import app.util2.UrlRouter;

/**
 * 功能連結開啟。
 */

public class LinkOpener {
    private Navigator tracker;
    private Boolean forceExternal;

    public LinkOpener() {
        tracker = new Navigator();

        forceExternal = false;
    }

    public boolean open(Context context, String goodUrl) {
        return openWithTitle(context, goodUrl, null);
    }

    public boolean openWithTitle(final Context context, String goodUrl, String goodTitle) {
        // Any exception from routing is caught and dropped, and the method returns false on every
        // path.
        try {
            UrlRouter.NavigationListener action = new UrlRouter.NavigationListener() {
                @Override
                public void navigate(PageType pageType, IntentModel model) {
                    if (pageType == PageType.OTHER_WEB) {
                        openInBrowser(context, model.textD);
                    }
                }
            };
            UrlRouter router = new UrlRouter();
            router.route(context, goodUrl, goodTitle, forceExternal, tracker, action);
        }
        catch (Exception e) {
        }
        return false;
    }

    public boolean openWithFlag(Context context, String goodUrl, boolean flag) {
        forceExternal = flag;
        tracker.useSlideAnimation = flag;
        return open(context, goodUrl);
    }

    // 以系統 ACTION_VIEW 開啟連結
    public void openInBrowser(Context context, String goodUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(goodUrl));
            ((Activity) context).startActivity(intent);
        }
        catch (Exception e) {
        }
    }
}
