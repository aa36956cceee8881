// Stand-in shop server for tests and the app start, not the real server: the K generation's customer-service pages.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What the K screens need beyond the app's own message-centre and customer-service calls
 * (ServiceRoutes): the help centre's answer page of one question, which the K app opens in its
 * web view, read from the same help centre (ServiceDesk). Seed (top-level key "kService"): extra
 * "members" (ShopState's member fields).
 */
final class KServiceRoutes {
    private KServiceRoutes() {
    }

    static void register(Router r, ShopState s) {
        ServiceDesk d = ServiceDesk.of(s);
        JsonObject seed = s.seedSection("kService");
        synchronized (s) {
            for (JsonElement e : Json.array(seed, "members")) {
                ShopState.Member m = Json.GSON.fromJson(e, ShopState.Member.class);
                s.members.putIfAbsent(m.memberId, m);
            }
        }

        // Site page: help/answer?question=... (the question as the help centre words it), or 404
        r.add("GET", "help/answer", c -> {
            String question = c.requireQuery("question");
            for (JsonElement type : d.helps()) {
                for (JsonElement qa : Json.array(type.getAsJsonObject(), "value")) {
                    if (question.equals(Json.str(qa.getAsJsonObject(), "question", ""))) {
                        return Reply.html("<!doctype html><meta charset=utf-8><title>" + escape(question) + "</title><h1>"
                                + escape(question) + "</h1><p>" + escape(Json.str(qa.getAsJsonObject(), "answer", "")) + "</p>");
                    }
                }
            }
            throw new ApiError(404, "No answer to " + question);
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
