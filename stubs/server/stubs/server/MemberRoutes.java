// Stand-in shop server for tests and the app start, not the real server: account and member: SMS codes, register, passwords, phone binding, member info and counters, favourites and arrival notices (jobs B6, B7, F1-F11, G1, G2, I1).
package stubs.server;

final class MemberRoutes {
    private MemberRoutes() {
    }

    static void register(Router r, ShopState s) {
    }
}
