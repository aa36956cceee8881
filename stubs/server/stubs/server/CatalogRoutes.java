// Stand-in shop server for tests and the app start, not the real server: catalog: product lists, mini homes, reviews, sales, specials, recommendations, search.
package stubs.server;

final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(Router r, ShopState s) {
        Catalog c = new Catalog(s);
        s.productPage = c::productPage;
        // Mini homes and category lists; literal "all" and "labelinfo" win over {sn}
        r.add("GET", "v1/products/all/{mainCategory}", q -> Reply.ok(c.miniHome(q.param("mainCategory"))));
        r.add("GET", "v1/products", q -> Reply.ok(c.productList(q.query.get("mainCategory"),
                q.query.get("subCategory"), q.query.get("itemCategory"))));
        // Product page: prices, colours, sizes and size chart by product id
        r.add("GET", "v1/products/labelinfo/{productId}", q -> Reply.ok(c.labelInfo(number(q.param("productId"), -1))));
        // Reviews, paged by the last commentId shown
        r.add("GET", "v1/comments", q -> Reply.ok(c.latestComments(number(q.query.get("lastId"), 0))));
        r.add("GET", "v1/comments/{styleNo}", q -> Reply.ok(c.styleComments(q.param("styleNo"), number(q.query.get("lastId"), 0))));
        r.add("GET", "v2/comments/{productNo}", q -> Reply.ok(c.saleComments(q.param("productNo"), number(q.query.get("lastId"), 0))));
        // Limited-time sales, special issues, recommended styles
        r.add("GET", "v2/sales", q -> Reply.ok(c.sales()));
        r.add("GET", "v1/specials/{specialNo}", q -> Reply.ok(c.special(q.param("specialNo"))));
        r.add("GET", "v1/recommend", q -> Reply.ok(c.recommend()));
        // Search: the app's SearchApi (api/SearchApi.java) names these paths
        r.add("GET", "v1/search", q -> Reply.ok(c.search(q.query.get("keyword"), null,
                number(q.query.get("sortOrder"), 0), number(q.query.get("filterMode"), 0) == 1)));
        r.add("GET", "v1/search/categories", q -> Reply.ok(c.search(q.query.get("keyword"), q.requireQuery("category"),
                number(q.query.get("sortOrder"), 0), number(q.query.get("filterMode"), 0) == 1)));
        r.add("GET", "v1/search/keywords", q -> Reply.ok(c.hotKeywords()));
        r.add("GET", "v1/search/quick", q -> Reply.ok(c.quickSearches()));
    }

    private static int number(String v, int fallback) {
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + v);
        }
    }
}
