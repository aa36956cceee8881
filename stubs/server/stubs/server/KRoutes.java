// Stand-in shop server for tests and the app start, not the real server: the K generation's calls (MainActivity and its fragments).
package stubs.server;

final class KRoutes {
    private KRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
