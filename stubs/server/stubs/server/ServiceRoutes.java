// Stand-in shop server for tests and the app start, not the real server: message centre, push, customer service and IM, feedback, settings, language, web pages (jobs J1-J3, K1-K4, L1-L5, A3, A4).
package stubs.server;

final class ServiceRoutes {
    private ServiceRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
