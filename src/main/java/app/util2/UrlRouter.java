/*
 * Turns a link into an in-app screen. route() lowercases the link, maps the shopapp scheme to
 * https, and branches on host: shop-domain links are resolved on a background RouteTask that feeds
 * a lookup result back into route(); links on the site's own host, or any link when ifFromInside
 * is set, are dispatched by their first path segment; all other links go to OTHER_WEB or the
 * browser. Each destination opens through the given Navigator when there is one, or is written
 * into the shared intentModel and passed to the listener. Any exception falls back to the home
 * page.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

import config.DisplayConfig;
import app.navigation.LinkOpener;
import app.navigation.Navigator;
import app.tracking.ProductViewTracker;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.WebViewActivity;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.TargetType;
import tw.com.zalrirex.shopping.model.IntentModel;

public class UrlRouter {

    /**
     * Receives the destination when route() is called without a Navigator; the same intentModel
     * instance is passed on every call, so a receiver also sees fields set by earlier routes.
     */
    public interface NavigationListener {
        void navigate(PageType pageType, IntentModel intentModel);
    }

    /**
     * Overwritten on each route() call; RouteTask and RouteCallback read it from here on their
     * fallback paths, so it has to be set before a RouteTask starts, which route() does on its
     * first step.
     */
    NavigationListener listener;
    /**
     * One instance for the router's lifetime and never reset: each case writes only the fields it
     * needs, so values from a previous route, such as textD, stay in it.
     */
    IntentModel intentModel = new IntentModel();

    /**
     * A mode of "model" or a display of "md" (any case) turns by-model on, a mode of "color" turns
     * it off, and any other link leaves the setting as it was. Both params go through
     * getQueryParam, so they can also come from a wrapped target_url.
     */
    private void applyDisplayMode(URL url) {
        if (getQueryParam(url, "mode").equalsIgnoreCase("model") || getQueryParam(url, "display").equalsIgnoreCase("md")) {
            AppUtils.setFunctionByModel(true);
        } else if (getQueryParam(url, "mode").equalsIgnoreCase("color")) {
            AppUtils.setFunctionByModel(false);
        }
    }

    /**
     * Records a pid of 4 to 10 characters in Preferences and reports a view for it; "1234" is
     * taken, "123" is not. Any failure in either call is swallowed so routing continues.
     */
    private void trackProductId(URL url) {
        String pid = getQueryParam(url, "pid");
        if (pid != null && !pid.isEmpty() && pid.length() > 3 && pid.length() <= 10) {
            try {
                Preferences.setPid(pid);
                new ProductViewTracker().track(pid);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Case-insensitive match of the host itself or any subdomain: with domain "shop.example",
     * "m.shop.example" matches but "myshop.example" does not, because the suffix must start with a
     * dot. A null host or an empty domain never matches.
     */
    private static boolean isHostOf(String host, String domain) {
        if (host == null || domain == null || domain.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Returns the value of key, or "" when the link has no query, the key is missing, or parsing
     * throws. The whole link is URL-decoded first, so encoded separators inside values become real
     * ones before the parameters are split.
     */
    private String getQueryParam(URL url, String key) {
        String query_str = "";
        if (url == null || url.getQuery() == null) {
            return query_str;
        }
        try {
            UrlQuerySanitizer url_query = new UrlQuerySanitizer(URLDecoder.decode(url.toString(), "UTF-8"));
            String target_url = url_query.getValue("target_url");
            if (target_url != null && target_url.contains(AppUtils.getString(R.string.web_title))) {
                // Build a new URL from the target URL with additional parameters
                URL new_url = new URL(target_url);
                String new_url_str = new_url.getProtocol() + "://" + new_url.getHost() + new_url.getPath();
                // The ? is added whenever anything will follow it; the outer list counts
                // target_url itself, so more than one entry means at least one other parameter
                // will be appended.
                if (new_url.getQuery() != null || url_query.getParameterList().size() > 1) {
                    new_url_str += "?";
                }
                if (new_url.getQuery() != null) {
                    new_url_str += new_url.getQuery();
                }
                List<UrlQuerySanitizer.ParameterValuePair> param_list = url_query.getParameterList();
                for (UrlQuerySanitizer.ParameterValuePair param : param_list) {
                    if (!param.mParameter.equals("target_url")) {
                        new_url_str += "&" + param.mParameter + "=" + param.mValue;
                    }
                }
                UrlQuerySanitizer new_url_query = new UrlQuerySanitizer(new_url_str);
                query_str = new_url_query.getValue(key) != null ? new_url_query.getValue(key) : query_str;
            } else {
                // Otherwise the first parameter with exactly this name wins, and a key that never
                // appears falls through to return "".
                List<UrlQuerySanitizer.ParameterValuePair> param_list = url_query.getParameterList();
                for (UrlQuerySanitizer.ParameterValuePair param : param_list) {
                    if (param.mParameter.equals(key)) {
                        return param.mValue;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return query_str;
    }

    /**
     * Marks HOME as the current page in DisplayConfig before opening it, through a new Navigator
     * rather than the caller's, so only a Context is needed.
     */
    final void openHome(Context context) {
        PageType pageType = PageType.HOME;
        DisplayConfig.currentPage = pageType.getValue();
        new Navigator().openPage(context, pageType);
    }

    /**
     * When appNavigator is null, listener must be non-null, since every in-app branch and the
     * outer catch then call listener.navigate. Apart from being forwarded to RouteTask,
     * fromTracker reaches product pages only; ifFromInside both forces in-app parsing for any
     * non-shop host and is forwarded to the WebView.
     */
    public void route(Context context, String urlString, String fromTracker, boolean ifFromInside, Navigator appNavigator, NavigationListener listener) {
        try {
            // Stored first because RouteTask and RouteCallback later read router.listener, not
            // their own copy, when falling back home.
            this.listener = listener;
            // Parsing uses the lowercased link, so every path segment and query value below
            // (keywords, order ids, transaction ids) is lowercase and the switch compares
            // lowercase names; only RouteTask and the OTHER_WEB or browser branch see urlString as
            // given.
            String lowerUrl = urlString.toLowerCase();
            if (lowerUrl.startsWith("shopapp:")) {
                // java.net.URL rejects unknown protocols, so the shopapp: scheme is swapped for
                // https: before parsing; such a link then also yields https as the protocol of the
                // WebView link built below.
                lowerUrl = lowerUrl.replace("shopapp:", "https:");
            }
            URL url = new URL(lowerUrl);
            String host = url.getHost();
            if (isHostOf(host, "shop.example")) {
                // Shop-domain links need a network lookup, so they run on a new thread; route()
                // returns at once and RouteCallback calls route() again with the looked-up link.
                new Thread(new RouteTask(this, urlString, context, fromTracker, ifFromInside, appNavigator, listener)).start();
            } else if (isHostOf(host, AppUtils.getString(R.string.web_title)) || ifFromInside) {
                String path = url.getPath();
                String query = "";

                // Both side effects run for every in-app link before the path is checked, so they
                // also apply to links that end on the home page.
                applyDisplayMode(url);
                trackProductId(url);

                // "/" and "//" split to an empty array and "" to [""], so only links with a first
                // segment reach the switch; "/detail" splits to ["", "detail"].
                if (path == null || path.isEmpty() || path.equals("/") || path.split("/").length <= 1) {
                    if (appNavigator != null) {
                        openHome(context);
                    } else {
                        listener.navigate(PageType.HOME, intentModel);
                    }
                    return;
                }
                // Site page
                String[] path_pattern = path.split("/");
                int pattern_code;
                // Maps the first segment to a code for the dispatch switch below; an unlisted
                // segment gets -1 and ends in the default home fallback.
                switch (path_pattern[1]) {
                    case "onsale":
                        pattern_code = 0;
                        break;
                    case "magazine":
                        pattern_code = 1;
                        break;
                    case "focusdetail":
                        pattern_code = 2;
                        break;
                    case "specialissue":
                        pattern_code = 3;
                        break;
                    case "detail":
                        pattern_code = 4;
                        break;
                    case "search":
                        pattern_code = 5;
                        break;
                    case "comments":
                        pattern_code = 6;
                        break;
                    case "member":
                        pattern_code = 7;
                        break;
                    case "themedoutfit":
                        pattern_code = 8;
                        break;
                    case "women":
                        pattern_code = 9;
                        break;
                    case "men":
                        pattern_code = 10;
                        break;
                    case "kids":
                        pattern_code = 11;
                        break;
                    case "baby":
                        pattern_code = 12;
                        break;
                    case "sports":
                        pattern_code = 13;
                        break;
                    case "recommend":
                        pattern_code = 14;
                        break;
                    case "page":
                        pattern_code = 15;
                        break;
                    case "edm":
                        pattern_code = 16;
                        break;
                    case "special":
                        pattern_code = 17;
                        break;
                    case "shopping":
                        pattern_code = 18;
                        break;
                    case "commentsale":
                        pattern_code = 19;
                        break;
                    case "linepayconfirm":
                        pattern_code = 20;
                        break;
                    case "linepaycancel":
                        pattern_code = 21;
                        break;
                    case "customerserviceonline":
                        pattern_code = 22;
                        break;
                    case "settlerecord":
                        pattern_code = 23;
                        break;
                    default:
                        pattern_code = -1;
                }

                // Set only by the cases that read a page or name from the path.
                String page;
                switch (pattern_code) {
                    case 0:
                        // OnSale
                        String event_name = "";
                        String tag = "";
                        int event_id = 0;
                        // Handles /onsale/{event}/{tag}; a bare /onsale matches no inner branch
                        // and opens nothing.
                        if (path_pattern.length >= 3) {
                            event_name = path_pattern[2];
                            if (path_pattern.length >= 4) {
                                tag = path_pattern[3];
                            }
                            // EventId check
                            if (tag.length() == 8) {
                                try {
                                    event_id = Integer.parseInt(tag.substring(0, 7));
                                } catch (Exception e) {
                                    event_id = 0;
                                }
                            }
                            if (event_id != 0) {
                                if (appNavigator != null) {
                                    appNavigator.openProductWithType(context, tag, fromTracker, false);
                                } else {
                                    intentModel.textD = tag;
                                    intentModel.textH = fromTracker;
                                    intentModel.flagR = false;
                                    listener.navigate(PageType.PRODUCT, intentModel);
                                }
                            } else {
                                if (appNavigator != null) {
                                    appNavigator.openLimitedTime(context, event_name, tag);
                                } else {
                                    intentModel.textD = event_name;
                                    intentModel.textE = tag;
                                    listener.navigate(PageType.EVENT, intentModel);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Magazine
                        if (path_pattern.length == 2) {
                            if (appNavigator != null) {
                                appNavigator.openMagazineList(context);
                            } else {
                                listener.navigate(PageType.MAGAZINE_LIST, intentModel);
                            }
                        }
                        if (path_pattern.length >= 3) {
                            // /magazine/grid opens the grid with no magazine name.
                            if (path_pattern[2].equals("grid") && path_pattern.length == 3) {
                                // Default View Mode
                                if (appNavigator != null) {
                                    appNavigator.openPhotoGrid(context, null, null);
                                } else {
                                    intentModel.magazine = null;
                                    intentModel.textD = null;
                                    listener.navigate(PageType.PHOTO_GRID, intentModel);
                                }
                            } else if (path_pattern[2].equals("slide") && path_pattern.length == 4) {
                                // Default View Mode
                                if (PhoneValidator.isNumeric(path_pattern[3])) {
                                    // /magazine/slide/{n} opens page n, or page 0 when n is not
                                    // numeric. This shape is tested before the named ones, so
                                    // /magazine/slide/grid lands here as page 0 of the unnamed
                                    // magazine, not as the grid of a magazine called slide.
                                    page = path_pattern[3];
                                } else {
                                    page = "0";
                                }
                                if (appNavigator != null) {
                                    // A page string that Integer.valueOf cannot parse throws, and
                                    // the outer catch then sends the user home.
                                    appNavigator.openMagazine(context, null, Integer.valueOf(page), null);
                                } else {
                                    intentModel.magazine = null;
                                    intentModel.countZ = Integer.valueOf(page);
                                    intentModel.textD = null;
                                    listener.navigate(PageType.MAGAZINE, intentModel);
                                }
                            } else if (path_pattern.length == 4 && path_pattern[3].equals("grid")) {
                                // Magazine Name Provided
                                if (appNavigator != null) {
                                    // /magazine/{name}/grid opens the grid of the named magazine.
                                    appNavigator.openPhotoGrid(context, null, path_pattern[2]);
                                } else {
                                    intentModel.magazine = null;
                                    intentModel.textD = path_pattern[2];
                                    listener.navigate(PageType.PHOTO_GRID, intentModel);
                                }
                            } else if (path_pattern.length == 5 && path_pattern[3].equals("slide")) {
                                // Magazine Name Provided
                                page = path_pattern[4];
                                // /magazine/{name}/slide/{n}: unlike the unnamed slide case, n is
                                // not checked first, so a non-numeric n makes Integer.valueOf
                                // throw and the outer catch opens home.
                                if (appNavigator != null) {
                                    appNavigator.openMagazine(context, null, Integer.valueOf(page), path_pattern[2]);
                                } else {
                                    intentModel.magazine = null;
                                    intentModel.countZ = Integer.valueOf(page);
                                    intentModel.textD = path_pattern[2];
                                    listener.navigate(PageType.MAGAZINE, intentModel);
                                }
                            }
                        }
                        break;
                    case 2:
                        // Focus Grid
                        if (path_pattern.length >= 3) {
                            // The single /focusdetail/{id} segment is passed as both string
                            // arguments, with a starting index of 0.
                            page = path_pattern[2];
                            if (appNavigator != null) {
                                appNavigator.openFocusGrid(context, page, page, 0);
                            } else {
                                intentModel.textC = page;
                                intentModel.textD = page;
                                intentModel.countZ = 0;
                                listener.navigate(PageType.FOCUS_GRID, intentModel);
                            }
                        }
                        break;
                    case 3:
                        // Special Issue
                        int current_page = 0;
                        // /specialissue/{page}[/{n}] opens the special page at index n, or 0 when
                        // n is absent or not numeric.
                        if (path_pattern.length >= 3) {
                            page = path_pattern[2];
                            if (path_pattern.length >= 4) {
                                // current_page stays 0 unless the fourth segment is a
                                // number.
                                if (PhoneValidator.isNumeric(path_pattern[3])) {
                                    current_page = Integer.valueOf(path_pattern[3]);
                                }
                            }
                            if (appNavigator != null) {
                                appNavigator.openSpecial(context, page, current_page);
                            } else {
                                intentModel.textD = page;
                                intentModel.countZ = current_page;
                                listener.navigate(PageType.SPECIAL, intentModel);
                            }
                        }
                        break;
                    case 4:
                        // Product Detail
                        if (path_pattern.length >= 3) {
                            // /detail/{id} opens that product, forwarding fromTracker, with the
                            // last flag set to false.
                            if (appNavigator != null) {
                                appNavigator.openProductWithType(context, path_pattern[2], fromTracker, false);
                            } else {
                                intentModel.textD = path_pattern[2];
                                intentModel.textH = fromTracker;
                                intentModel.flagR = false;
                                listener.navigate(PageType.PRODUCT, intentModel);
                            }
                        }
                        break;
                    case 5:
                        // Search
                        String q = url.getQuery();
                        // Options come from the lowercased query, decoded as a whole and then
                        // split on &, so an encoded & inside a value splits it too. Each value is
                        // the text between the first and second =, so a value containing = is cut
                        // there. Unlisted options are ignored, and a repeated option keeps its
                        // last value.
                        if (q != null && !q.isEmpty()) {
                            String[] params = URLDecoder.decode(q, "UTF-8").split("&");
                            String str_keyword = null;
                            String str_product_type = null;
                            String str_popular = null;
                            String str_user_actions = null;
                            int int_search_type = 0;
                            int int_exactCategory = 0;
                            for (String s : params) {
                                if (s.startsWith("keyword=")) {
                                    String[] split = s.split("=");
                                    str_keyword = split[1].replace("+", " ");
                                } else if (s.startsWith("t=")) {
                                    try {
                                        String[] split = s.split("=");
                                        Pattern pattern = Pattern.compile("[0-9]*");
                                        // t must be all digits; "t=abc" keeps the search type at
                                        // 0, and a number too big for an int throws inside the try
                                        // and is likewise ignored. ec below follows the same rule.
                                        if (split.length > 1 && pattern.matcher(split[1]).matches()) {
                                            int_search_type = Integer.valueOf(split[1]);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (s.startsWith("ec=")) {
                                    try {
                                        String[] split = s.split("=");
                                        Pattern pattern = Pattern.compile("[0-9]*");
                                        if (split.length > 1 && pattern.matcher(split[1]).matches()) {
                                            int_exactCategory = Integer.valueOf(split[1]);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (s.startsWith("category=")) {
                                    try {
                                        String[] split = s.split("=");
                                        if (split.length > 1) {
                                            str_product_type = split[1];
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (s.startsWith("popular=")) {
                                    try {
                                        String[] split = s.split("=");
                                        if (split.length > 1) {
                                            str_popular = split[1];
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (s.startsWith("u=")) {
                                    try {
                                        String[] split = s.split("=");
                                        if (split.length > 1) {
                                            str_user_actions = split[1].replace("+", " ");
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Nothing opens without a non-empty keyword, even when other options
                            // are present. popular counts as true only for the text "true" after
                            // trimming, in any case.
                            if (str_keyword != null && !str_keyword.isEmpty()) {
                                if (appNavigator != null) {
                                    boolean isPopular = str_popular != null && !str_popular.isEmpty() && str_popular.trim().equalsIgnoreCase("true");
                                    appNavigator.openSearchResult(context, str_keyword, int_search_type, int_exactCategory, str_product_type, isPopular, str_user_actions);
                                } else {
                                    intentModel.textF = str_keyword;
                                    intentModel.countA = int_search_type;
                                    intentModel.countB = int_exactCategory;
                                    intentModel.textE = str_product_type;
                                    intentModel.flagZ = str_popular != null && !str_popular.isEmpty() && str_popular.trim().equalsIgnoreCase("true");
                                    intentModel.text = str_user_actions;
                                    listener.navigate(PageType.SEARCH_RESULT, intentModel);
                                }
                            }
                        }
                        break;
                    case 6:
                        // Fast Comment
                        if (appNavigator != null) {
                            appNavigator.openPage(context, PageType.FAST_COMMENT);
                        } else {
                            listener.navigate(PageType.FAST_COMMENT, intentModel);
                        }
                        break;
                    case 7:
                        // Member center
                        DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
                        if (path_pattern.length == 2) {
                            // all done for member center: the home screen shows that tab. Without
                            // a Navigator the listener still has to open the home screen.
                            if (appNavigator == null) {
                                listener.navigate(PageType.HOME, intentModel);
                            }
                            return;
                        } else if (path_pattern.length == 3) {
                            if (path_pattern[2].equals("orderdetail")) {
                                // orderid is read through getQueryParam, so it may come from a
                                // wrapped target_url, and a missing one is passed on as "".
                                String orderId = getQueryParam(url, "orderid");
                                if (appNavigator != null) {
                                    appNavigator.openOrderDetail(context, orderId);
                                } else {
                                    intentModel.textD = orderId;
                                    listener.navigate(PageType.ORDER_DETAIL, intentModel);
                                }
                            } else if (path_pattern[2].equals("returntracking")) {
                                String orderId = getQueryParam(url, "orderid");
                                if (appNavigator != null) {
                                    appNavigator.openPageWithText(context, PageType.RETURN_DETAIL, orderId);
                                } else {
                                    intentModel.textD = orderId;
                                    listener.navigate(PageType.RETURN_DETAIL, intentModel);
                                }
                            } else if (path_pattern[2].equals("binding")) {
                                if (appNavigator != null) {
                                    appNavigator.openPage(context, PageType.LOGIN_PHONE_BINDING);
                                } else {
                                    listener.navigate(PageType.LOGIN_PHONE_BINDING, intentModel);
                                }
                            }
                        } else if (path_pattern.length == 4) {
                            // /member/orderinquiryhistory/{id} opens the message history for that
                            // id; other four-segment member paths open nothing.
                            if (path_pattern[2].equals("orderinquiryhistory")) {
                                if (appNavigator != null) {
                                    appNavigator.openPageWithText(context, PageType.MESSAGE_HISTORY, path_pattern[3]);
                                } else {
                                    intentModel.textD = path_pattern[3];
                                    listener.navigate(PageType.MESSAGE_HISTORY, intentModel);
                                }
                            }
                        }
                        break;
                    case 8:
                        // Product Collection
                        if (path_pattern.length >= 3) {
                            if (appNavigator != null) {
                                // /themedoutfit/{id} reuses the focus grid with an empty first
                                // string and the id as the second, starting at index 0.
                                appNavigator.openFocusGrid(context, "", path_pattern[2], 0);
                            } else {
                                intentModel.textC = "";
                                intentModel.textD = path_pattern[2];
                                intentModel.countZ = 0;
                                listener.navigate(PageType.FOCUS_GRID, intentModel);
                            }
                        }
                        break;
                    // The category roots share one handler: /women/{sub}/{item} opens a product
                    // list. getPath keeps percent-encoding, so sub and item are decoded here,
                    // while the main category stays as the matched name.
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Product Listing Page
                        if (path_pattern.length >= 4) {
                            if (appNavigator != null) {
                                appNavigator.openProductList(context, path_pattern[1], URLDecoder.decode(path_pattern[2], "UTF-8"), URLDecoder.decode(path_pattern[3], "UTF-8"));
                            } else {
                                intentModel.category.mainCategory = path_pattern[1];
                                intentModel.category.subCategory = URLDecoder.decode(path_pattern[2], "UTF-8");
                                intentModel.category.itemCategory = URLDecoder.decode(path_pattern[3], "UTF-8");
                                listener.navigate(PageType.PRODUCTLIST, intentModel);
                            }
                        } else {
                            // read list options from the query
                            q = url.getQuery();
                            // With fewer than four segments the category opens on the home screen,
                            // set up by the modex, type and order query options; modex=grid also
                            // stores the grid preference as true, and any other modex value stores
                            // false.
                            String str_keyword = "";
                            String str_type = "";
                            String str_mode = "";
                            if (q != null && !q.isEmpty()) {
                                String[] params = URLDecoder.decode(q, "UTF-8").split("&");
                                for (String s : params) {
                                    if (s.startsWith("modex=")) {
                                        try {
                                            String[] split = s.split("=");
                                            if (split.length > 1) {
                                                str_mode = split[1];
                                                try {
                                                    Preferences.setBoolean("PRF_MINI_FOCUS_MODE", str_mode.equals("grid"));
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else if (s.startsWith("type=")) {
                                        try {
                                            String[] split = s.split("=");
                                            if (split.length > 1) {
                                                str_type = split[1];
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else if (s.startsWith("order=")) {
                                        try {
                                            String[] split = s.split("=");
                                            if (split.length > 1) {
                                                str_keyword = split[1];
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                            if (appNavigator != null) {
                                // Opens HOME with the category name, the type and the order value
                                // (held in str_keyword); without a Navigator the same data goes
                                // into textD, textI and textJ, with flagW set to true.
                                appNavigator.openWithStrings(context, PageType.HOME, path_pattern[1], str_type, str_keyword);
                            } else {
                                intentModel.textD = path_pattern[1];
                                intentModel.textI = str_type;
                                intentModel.textJ = str_keyword;
                                intentModel.flagW = true;
                                listener.navigate(PageType.HOME, intentModel);
                            }
                        }
                        break;
                    case 14:
                        // Recommend
                        if (appNavigator != null) {
                            appNavigator.openPage(context, PageType.RECOMMEND_STYLE);
                        } else {
                            listener.navigate(PageType.RECOMMEND_STYLE, intentModel);
                        }
                        break;
                    case 15:
                        // Page
                        if (path_pattern.length >= 3) {
                            // /page/recommend opens the recommend page and leaves the switch;
                            // every other /page link goes on to the host rewrite and the WebView
                            // code below.
                            if (path_pattern[2].equals("recommend")) {
                                // go recommend
                                if (appNavigator != null) {
                                    appNavigator.openPage(context, PageType.RECOMMEND_STYLE);
                                } else {
                                    listener.navigate(PageType.RECOMMEND_STYLE, intentModel);
                                }
                                break;
                            }
                        }
                        // change to mobile site url
                        host = host.replace(AppUtils.getString(R.string.zalrirex_website), AppUtils.getString(R.string.zalrirex_mobilesite));
                    // Case 15 has no break, so it runs the WebView code below with the host
                    // rewritten to the mobile site; edm, special and shopping keep the link's host
                    // unchanged.
                    case 16:
                    case 17:
                    case 18:
                        // Go WebView
                        String protocol = url.getProtocol();
                        query = url.getQuery();
                        String ref = url.getRef();
                        if (query == null || query.isEmpty()) {
                            query = "view=app";
                        } else {
                            if (!query.contains("view=app")) {
                                query += "&view=app";
                            }
                        }
                        String url_str = protocol + "://" + host;
                        url_str += path + "?";
                        if (ref == null || ref.isEmpty()) {
                            url_str += query;
                        } else {
                            url_str += query + "#" + ref;
                        }
                        if (appNavigator != null) {
                            appNavigator.openWebViewFlag(context, url_str, ifFromInside);
                        } else {
                            intentModel.textD = url_str;
                            intentModel.flagL = ifFromInside;
                            listener.navigate(PageType.WEBVIEW, intentModel);
                        }
                        break;
                    case 19:
                        // Comment Sale
                        if (path_pattern.length >= 3) {
                            if (appNavigator != null) {
                                appNavigator.openPageWithText(context, PageType.COMMENT_SALE, path_pattern[2]);
                            } else {
                                intentModel.textD = path_pattern[2];
                                listener.navigate(PageType.COMMENT_SALE, intentModel);
                            }
                        }
                        break;
                    case 20:
                        // LINE PAY CONFIRM
                        Uri uri = Uri.parse(url.toString());
                        String transactionId = uri.getQueryParameter("transactionid");
                        if (transactionId != null && !transactionId.isEmpty()) {
                            if (appNavigator != null) {
                                appNavigator.openPageWithText(context, PageType.LINEPAYCONFIRM, transactionId);
                            } else {
                                intentModel.textD = transactionId;
                                listener.navigate(PageType.LINEPAYCONFIRM, intentModel);
                            }
                        }
                        break;
                    case 21:
                        // LINE PAY CANCEL
                        if (path_pattern.length >= 3) {
                            // /linepaycancel/{id}: on the listener path the id goes into textG,
                            // not textD.
                            if (appNavigator != null) {
                                appNavigator.openLinePayCancel(context, path_pattern[2]);
                            } else {
                                intentModel.textG = path_pattern[2];
                                listener.navigate(PageType.LINEPAYCANCEL, intentModel);
                            }
                        }
                        break;
                    case 22:
                        // Customer Service online
                        if (path_pattern.length == 3) {
                            // Only a path of exactly /customerserviceonline/{id} opens the online
                            // service; the listener path marks it as an order target.
                            if (appNavigator != null) {
                                appNavigator.openOrderService(context, path_pattern[2]);
                            } else {
                                intentModel.shippingType = TargetType.Order;
                                intentModel.textG = path_pattern[2];
                                listener.navigate(PageType.ONLINE_SERVICE, intentModel);
                            }
                        }
                        break;
                    case 23:
                        // Consume History
                        if (path_pattern.length >= 2) {
                            // Always reached, since shorter paths already returned home; the page
                            // option must be all digits and defaults to 0, and is passed on as a
                            // string, so ?page=3 gives "3".
                            String pageQuery = url.getQuery();
                            int page_number = 0;
                            if (pageQuery != null && !pageQuery.isEmpty()) {
                                String[] params = URLDecoder.decode(pageQuery, "UTF-8").split("&");
                                for (String s : params) {
                                    if (s.startsWith("page=")) {
                                        try {
                                            String[] split = s.split("=");
                                            Pattern pattern = Pattern.compile("[0-9]*");
                                            if (split.length > 1 && pattern.matcher(split[1]).matches()) {
                                                page_number = Integer.valueOf(split[1]);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                            if (appNavigator != null) {
                                appNavigator.openPageWithText(context, PageType.SETTLE_HISTORY, "" + page_number);
                            } else {
                                intentModel.textD = "" + page_number;
                                listener.navigate(PageType.SETTLE_HISTORY, intentModel);
                            }
                        }
                        break;
                    default:
                        // Unknown page: go home
                        if (context.getClass() == WebViewActivity.class) {
                            // Inside a WebViewActivity with a Navigator, home opens and that
                            // activity is finished; in every other case the listener opens home,
                            // so a listener is needed here even when a Navigator was given.
                            if (appNavigator != null) {
                                openHome(context);
                                ZalrirexApplication.finishActivity(context);
                            } else {
                                listener.navigate(PageType.HOME, intentModel);
                            }
                        } else {
                            listener.navigate(PageType.HOME, intentModel);
                        }
                        break;
                }
            } else {
                // Links from other hosts leave the app's own routing: a listener gets the
                // untouched urlString as OTHER_WEB, and without one the link opens in the external
                // browser.
                if (listener != null) {
                    intentModel.textD = urlString;
                    listener.navigate(PageType.OTHER_WEB, intentModel);
                } else {
                    new LinkOpener().openInBrowser(context, urlString);
                }
            }
        } catch (Exception e) {
            // Any exception in route(), such as a malformed link, an unparsable number or a decode
            // failure, ends on the home page.
            if (appNavigator != null) {
                openHome(context);
            } else {
                listener.navigate(PageType.HOME, intentModel);
            }
        }
    }
}
