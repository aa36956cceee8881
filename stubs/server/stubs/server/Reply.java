// Stand-in shop server for tests and the app start, not the real server: one HTTP answer (status, type, bytes).
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** An answer to one call. Only status 200 counts as success in the app. */
final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    /** Where a redirect sends the caller, else null. */
    final String location;

    private Reply(int status, String contentType, byte[] body) {
        this(status, contentType, body, null);
    }

    private Reply(int status, String contentType, byte[] body, String location) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.location = location;
    }

    /** 303 See Other: a browser that posted a form goes on to the URL with a GET. */
    static Reply redirect(String url) {
        return new Reply(303, "text/plain; charset=utf-8", new byte[0], url);
    }

    /** 200 with the value as JSON (objects, arrays, and bare strings / booleans / numbers). */
    static Reply ok(Object value) {
        return json(200, Json.GSON.toJson(value));
    }

    static Reply json(int status, String json) {
        return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", Integer.toString(status));
        o.addProperty("message", message);
        return json(status, Json.GSON.toJson(o));
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** The status with a plain-text message (the K calls' errors). */
    static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String html) {
        return bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
