// Stand-in shop server for tests and the app start, not the real server: cart and checkout: cart lines, addresses and stores, invoice carrier check, orders placed, card page, LINE Pay (jobs B5, C1-C8, H1).
package stubs.server;

final class CartRoutes {
    private CartRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
