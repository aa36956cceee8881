// Stand-in shop server for tests and the app start, not the real server: the K generation's calls (MainActivity and its fragments).
package stubs.server;

final class KRoutes {
    private KRoutes() {
    }

    static void register(Router r, ShopState s) {
        // MainActivity: the page to show while the shop is under maintenance, "" when it is not
        // (a bare JSON string); the service's status is GET v1/systems/status.
        r.add("GET", "v1/systems/maintenance/page", c -> Reply.ok(s.home().get("systemMaintenancePath").getAsString()));
    }
}
