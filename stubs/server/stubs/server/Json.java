// Stand-in shop server for tests and the app start, not the real server: the shared Gson and small JSON helpers.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Plain field names, as the app's default Gson expects. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Puts an empty list under the key when the key is missing, as the app's models assume. */
    static void defaultArray(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.add(key, new JsonArray());
    }

    static void defaultString(JsonObject o, String key, String value) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.addProperty(key, value);
    }
}
