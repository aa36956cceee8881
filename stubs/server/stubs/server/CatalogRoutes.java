// Stand-in shop server for tests and the app start, not the real server: catalog: product lists, mini homes, reviews, sales, specials, recommendations, search (jobs B2-B17).
package stubs.server;

final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
