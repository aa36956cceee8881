// Stand-in shop server for tests and the app start, not the real server: one incoming request as handlers see it.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.util.Map;

/** Method, path parameters, query, headers (case-insensitive) and the raw body of one request. */
final class Call {
    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, String> query;
    final Headers headers;
    final String body;
    /** The body as sent (protobuf bodies of the K calls are binary). */
    final byte[] bytes;

    Call(String method, String path, Map<String, String> params, Map<String, String> query,
         Headers headers, byte[] bytes) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = query;
        this.headers = headers;
        this.bytes = bytes;
        this.body = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    String param(String name) {
        return params.get(name);
    }

    /** A query value, or 400 if it is missing or blank. */
    String requireQuery(String name) {
        String v = query.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Missing query parameter " + name);
        return v;
    }

    String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v.trim();
    }

    /** The body as a JSON object, or 400. */
    JsonObject jsonObject() {
        JsonElement e = json();
        if (!e.isJsonObject()) throw new ApiError(400, "Expected a JSON object body");
        return e.getAsJsonObject();
    }

    /** The body as JSON (bare strings, booleans and arrays too), or 400. */
    JsonElement json() {
        if (body == null || body.trim().isEmpty()) throw new ApiError(400, "Missing request body");
        try {
            return JsonParser.parseString(body);
        } catch (JsonParseException ex) {
            throw new ApiError(400, "Body is not JSON");
        }
    }
}
