// Stand-in shop server for tests and the app start, not the real server: starts the HTTP server on 127.0.0.1.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in shop server. State lives in memory, seeded from seed.json (system property
 * {@code stub.seed}, default {@code stubs/server/seed.json}, looked up from the working directory
 * and its parents). Set {@code -Dstub.log=true} to print each call.
 */
public final class ShopServer {

    private static final int LOG_LIMIT = 500;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Router router = new Router();
    private final ShopState state;
    private final String baseUrl;
    private final List<String> log = new ArrayList<>();

    private ShopServer(HttpServer http, ExecutorService pool, Path seed) throws IOException {
        this.http = http;
        this.pool = pool;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.state = new ShopState(seed, baseUrl);
        ShopApi.register(router, state);
        http.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1; port 0 picks any free port. */
    public static ShopServer start(int port) {
        return start(port, seedPath());
    }

    public static ShopServer start(int port, Path seedFile) {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-shop-server");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            http.setExecutor(pool);
            ShopServer server = new ShopServer(http, pool, seedFile);
            http.start();
            return server;
        } catch (IOException e) {
            pool.shutdownNow();
            throw new UncheckedIOException("Stand-in shop server could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The live state, for tests that switch maintenance on or expire tokens. */
    public ShopState state() {
        return state;
    }

    /** Every call so far as "METHOD /path?query -> status", oldest first (last 500). */
    public List<String> requestLog() {
        synchronized (log) {
            return Collections.unmodifiableList(new ArrayList<>(log));
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ShopServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
    }

    static Path seedPath() {
        String name = System.getProperty("stub.seed", "stubs/server/seed.json");
        Path path = Paths.get(name);
        if (path.isAbsolute() || Files.exists(path)) return path;
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve(name))) return dir.resolve(name);
        }
        return path;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Reply reply;
        try {
            String[] segments = Router.splitPath(rawPath);
            for (int i = 0; i < segments.length; i++) {
                segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            Map<String, String> query = parseQuery(rawQuery);
            Router.Match match = router.find(method, segments, query);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            reply = match.handler.handle(new Call(method, "/" + String.join("/", segments), match.params, query,
                    ex.getRequestHeaders(), body));
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.error(500, "Server error: " + e);
        }
        record(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private void record(String line) {
        if (Boolean.getBoolean("stub.log")) System.err.println("[stub-server] " + line);
        synchronized (log) {
            log.add(line);
            if (log.size() > LOG_LIMIT) log.remove(0);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.putIfAbsent(k, v);
        }
        return query;
    }
}
