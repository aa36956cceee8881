// Stand-in shop server for tests and the app start, not the real server: the tiny method + path router.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes are written like the app's Retrofit paths, e.g. {@code GET v1/home?isNew=true} or
 * {@code GET v3/products/{sn}?isInclude=true&showOffLabel=true}.
 * <ul>
 * <li>A {name} segment matches any one segment; a literal segment wins over {param} at the first
 * position where two matching routes differ.</li>
 * <li>A fixed query in the pattern is preferred when the request carries the same values (so
 * {@code ?needDiscount=true} and {@code ?needDiscount=false} can be two routes); a request that
 * leaves the key out, or gives another value, still matches when no better route does.</li>
 * </ul>
 */
final class Router {

    interface Handler {
        Reply handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Map<String, String> fixedQuery;
        final Handler handler;

        Route(String method, String[] segments, Map<String, String> fixedQuery, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.fixedQuery = fixedQuery;
            this.handler = handler;
        }

        boolean isParam(int i) {
            return segments[i].startsWith("{") && segments[i].endsWith("}");
        }
    }

    /** The chosen handler and the path parameters it was matched with. */
    static final class Match {
        final Handler handler;
        final Map<String, String> params;

        Match(Handler handler, Map<String, String> params) {
            this.handler = handler;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        String path = pattern;
        Map<String, String> fixed = new LinkedHashMap<>();
        int q = pattern.indexOf('?');
        if (q >= 0) {
            path = pattern.substring(0, q);
            for (String pair : pattern.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                fixed.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        routes.add(new Route(method.toUpperCase(), splitPath(path), fixed, handler));
    }

    static String[] splitPath(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    /**
     * Finds the best route. Throws 404 when no route has this path, 405 when the path is known
     * only for other methods.
     */
    Match find(String method, String[] segments, Map<String, String> query) {
        Route best = null;
        int bestQueryHits = -1;
        boolean pathKnown = false;
        for (Route r : routes) {
            if (!pathMatches(r, segments)) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            int hits = queryHits(r, query);
            if (best == null || moreSpecific(r, best) > 0
                    || (moreSpecific(r, best) == 0 && hits > bestQueryHits)) {
                best = r;
                bestQueryHits = hits;
            }
        }
        if (best == null) {
            String where = method + " /" + String.join("/", segments);
            throw pathKnown ? new ApiError(405, "Method not allowed: " + where)
                    : new ApiError(404, "No such endpoint: " + where);
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < best.segments.length; i++) {
            if (best.isParam(i)) {
                String name = best.segments[i];
                params.put(name.substring(1, name.length() - 1), segments[i]);
            }
        }
        return new Match(best.handler, params);
    }

    private static boolean pathMatches(Route r, String[] segments) {
        if (r.segments.length != segments.length) return false;
        for (int i = 0; i < segments.length; i++) {
            if (r.isParam(i)) {
                if (segments[i].isEmpty()) return false;
            } else if (!r.segments[i].equalsIgnoreCase(segments[i])) {
                return false;
            }
        }
        return true;
    }

    /** How many fixed query values the request repeats; -1 if it contradicts one. */
    private static int queryHits(Route r, Map<String, String> query) {
        int hits = 0;
        for (Map.Entry<String, String> e : r.fixedQuery.entrySet()) {
            String given = query.get(e.getKey());
            if (given == null) continue;
            if (!given.equalsIgnoreCase(e.getValue())) return -1;
            hits++;
        }
        return hits;
    }

    /** Positive when a has a literal where b has a {param} at their first difference. */
    private static int moreSpecific(Route a, Route b) {
        for (int i = 0; i < a.segments.length; i++) {
            boolean pa = a.isParam(i);
            boolean pb = b.isParam(i);
            if (pa != pb) return pa ? -1 : 1;
        }
        return 0;
    }
}
