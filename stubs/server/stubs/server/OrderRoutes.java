// Stand-in shop server for tests and the app start, not the real server: orders, invoices, order questions, returns, refunds, balance, bank accounts, withdrawals (jobs D1-D10, E1-E7).
package stubs.server;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
