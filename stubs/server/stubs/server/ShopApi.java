// Stand-in shop server for tests and the app start, not the real server: the endpoint table and handlers.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * Paths are the app's Retrofit paths (app/api/*Service.java), relative to the base URL. The
 * token refresh is declared on a second host in the app; pointed at this server it lands here too.
 */
final class ShopApi {
    private ShopApi() {
    }

    static void register(Router r, ShopState s) {
        // Launch, home feed, categories
        r.add("GET", "v1/home?isNew=true", c -> Reply.ok(s.home()));
        r.add("GET", "v1/productcategories/all", c -> Reply.ok(s.categories()));
        // Product page: the number may be a productNo, styleNo or size sn
        r.add("GET", "v3/products/{sn}?isInclude=true&showOffLabel=true", c -> Reply.ok(s.product(c.param("sn"))));
        // Magazines (Focus tab) and focus grids; the literal "list" wins over {no}
        r.add("GET", "v1/magazine/list", c -> Reply.ok(s.magazineList()));
        r.add("GET", "v1/magazine/{no}?showOffLabel=true", c -> Reply.ok(s.magazine(c.param("no"), showOffLabel(c))));
        r.add("GET", "v1/magazine?showOffLabel=true", c -> Reply.ok(s.latestMagazine(showOffLabel(c))));
        r.add("GET", "v1/focus/{category}", c -> Reply.ok(s.focusGrid(c.param("category"))));
        // Short links: answer is a bare JSON string holding the full URL
        r.add("GET", "v1/util/shorturl", c -> Reply.ok(s.shortLink(c.requireQuery("shortUrl"))));
        // Counts: a tap on a counted picture (countId) and the partner id a link brought (bare JSON strings)
        r.add("POST", "v1/collect/img", c -> {
            s.collect("img", c.json().getAsString());
            return Reply.ok(true);
        });
        r.add("POST", "v1/collect/ad", c -> {
            s.collect("ad", c.json().getAsString());
            return Reply.ok(true);
        });
        // App version; the app offers an update when version > 90
        r.add("GET", "v1/systems/versions/2", c -> Reply.ok(s.version()));
        // Invented (no path in the checkout): service status for a maintenance poll
        r.add("GET", "v1/systems/status", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("up", !s.inMaintenance());
            o.addProperty("notice", s.maintenanceNotice());
            return Reply.ok(o);
        });
        // Page a maintenance notice points at (Home.systemMaintenancePath)
        r.add("GET", "notice/maintenance", c -> Reply.html("<!doctype html><meta charset=utf-8><title>Maintenance</title><p>"
                + escape(s.maintenanceNotice()) + "</p>"));

        // Tokens: login (password or Facebook), refresh, logout
        r.add("POST", "v2/tokens", c -> Reply.ok(s.login(c.jsonObject(), c.header("DEVICE_ID"))));
        r.add("PUT", "v1/tokens", c -> Reply.ok(s.refresh(c.header("AUTHORIZATION"), c.header("DEVICE_ID"))));
        r.add("DELETE", "v1/tokens", c -> {
            s.logout(c.header("AUTHORIZATION"));
            return Reply.ok(true);
        });

        // Each area's endpoints, in its own file
        CatalogRoutes.register(r, s);
        CartRoutes.register(r, s);
        OrderRoutes.register(r, s);
        MemberRoutes.register(r, s);
        ServiceRoutes.register(r, s);
        KRoutes.register(r, s);
        KAccounts k = new KAccounts(s);
        KCartRoutes.register(r, s, k);
        KMemberRoutes.register(r, s, k);
        KCatalogRoutes.register(r, s);
        KOrderRoutes.register(r, s);
        KServiceRoutes.register(r, s);

        // Placeholder pictures for image URLs in the seed: img/<name>?w=&h=
        r.add("GET", "img/{name}", c -> Reply.bytes("image/png", Images.png(c.param("name"),
                number(c.query.get("w"), 600), number(c.query.get("h"), 800))));
    }

    /** Labels of products off the shelf are kept only when the call asks with showOffLabel=true. */
    private static boolean showOffLabel(Call c) {
        return Boolean.parseBoolean(c.query.get("showOffLabel"));
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Math.max(1, Math.min(2000, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
