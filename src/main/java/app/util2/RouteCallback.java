/*
 * Continues a shop-domain route once the category lookup answers: a success calls UrlRouter.route
 * again with the returned string as the new link, and a failure sends the user to the home page.
 */
package app.util2;

import callback.ApiCallback;
import tw.com.zalrirex.shopping.enum_package.PageType;

class RouteCallback implements ApiCallback<String> {
    final RouteTask task;

    RouteCallback(RouteTask task) {
        this.task = task;
    }

    @Override
    public void onError(String msg) {
        if (task.appNavigator != null) {
            task.router.openHome(task.context);
        } else {
            task.router.listener.navigate(PageType.HOME, task.router.intentModel);
        }
    }

    @Override
    public void onSuccess(String result) {
        task.router.route(task.context, result, task.fromTracker, task.keepInApp, task.appNavigator, task.listener);
    }
}
