// Stand-in shop server for tests and the app start, not the real server: the K generation's customer-service pages (job K1).
package stubs.server;

import com.google.gson.JsonElement;

/**
 * What the K screens need beyond the app's own message-centre and customer-service calls
 * (ServiceRoutes): the help centre's answer page of one question, which the K app opens in its
 * web view, read from the same help centre (ServiceDesk).
 */
final class KServiceRoutes {
    private KServiceRoutes() {
    }

    static void register(Router r, ShopState s) {
        ServiceDesk d = ServiceDesk.of(s);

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
