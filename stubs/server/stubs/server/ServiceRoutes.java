// Stand-in shop server for tests and the app start, not the real server: message centre, push, customer service and IM, feedback, settings, language, web pages.
package stubs.server;

final class ServiceRoutes {
    private ServiceRoutes() {
    }

    static void register(Router r, ShopState s) {
        MessageCentre m = MessageCentre.of(s);
        ServiceDesk d = ServiceDesk.of(s);

        // Message centre: the member's lists, or the guest's ("free"); a list read is read
        r.add("GET", "v3/messagecenter/index?version=3", c -> Reply.ok(m.index(member(s, c))));
        r.add("GET", "v3/messagecenter/index/{path}", c -> Reply.ok(m.index(byPath(s, c))));
        r.add("GET", "v3/messagecenter/event/{path}", c -> Reply.ok(m.events()));
        r.add("GET", "v3/messagecenter/product?version=3", c -> Reply.ok(m.read(member(s, c), MessageCentre.PRODUCT)));
        r.add("GET", "v3/messagecenter/logistics?version=3", c -> Reply.ok(m.read(member(s, c), MessageCentre.LOGISTICS)));
        r.add("GET", "v3/messagecenter/logistics/{path}", c -> Reply.ok(m.read(byPath(s, c), MessageCentre.LOGISTICS)));
        r.add("GET", "v3/messagecenter/customerservice?version=3",
                c -> Reply.ok(m.read(member(s, c), MessageCentre.CUSTOMER_SERVICE)));
        r.add("GET", "v3/messagecenter/customerservice/{path}",
                c -> Reply.ok(m.read(byPath(s, c), MessageCentre.CUSTOMER_SERVICE)));

        // Push registration: the body is PushDto {Platform, DeviceToken}
        r.add("POST", "v1/apppush/UserRegister", c -> {
            m.register(member(s, c), c.jsonObject());
            return Reply.ok(true);
        });
        r.add("POST", "v1/apppush/UserDeregister", c -> {
            m.deregister(c.jsonObject());
            return Reply.ok(true);
        });

        // Settings: read back what was changed; the language comes in the call's header
        r.add("GET", "v1/users/settings", c -> Reply.ok(m.settings(member(s, c))));
        r.add("PUT", "v1/users/epaper", c -> {
            m.set(member(s, c), "epaper", c.json());
            return Reply.ok(true);
        });
        r.add("PUT", "v1/users/push/order", c -> {
            m.set(member(s, c), "orderPush", c.json());
            return Reply.ok(true);
        });
        r.add("POST", "v1/users/language", c -> {
            m.setLanguage(member(s, c), c.header("X-Zalrirex-Language"));
            return Reply.ok(true);
        });

        // Customer service and help centre
        r.add("GET", "v1/users/customerservice", c -> Reply.ok(d.contact(member(s, c))));
        r.add("GET", "v1/users/helps", c -> Reply.ok(d.helps()));

        // Chat: the assistant's knowledge base and the session for the member, an order or a product
        r.add("GET", "v3/users/customerservice", c -> Reply.ok(d.knowledgeBase(member(s, c), "member", "")));
        r.add("GET", "v3/users/arcs/{orderNo}", c -> Reply.ok(d.knowledgeBase(member(s, c), "order", c.param("orderNo"))));
        r.add("GET", "v1/products/presale/{productNo}",
                c -> Reply.ok(d.knowledgeBase(member(s, c), "product", c.param("productNo"))));
        r.add("POST", "v3/users/im/member", c -> Reply.ok(d.startChat(member(s, c), "member", "")));
        r.add("POST", "v3/users/im/{orderNo}", c -> Reply.ok(d.startChat(member(s, c), "order", c.param("orderNo"))));
        r.add("POST", "v3/users/impresale/{productNo}", c -> Reply.ok(d.startChat(member(s, c), "product", c.param("productNo"))));
        r.add("GET", "v1/users/im/{id}", c -> Reply.ok(d.status(member(s, c), c.param("id"))));
        r.add("PUT", "v2/users/im/{id}", c -> Reply.ok(d.pair(member(s, c), c.param("id"))));
        r.add("DELETE", "v1/users/im/{id}", c -> {
            d.end(member(s, c), c.param("id"));
            return Reply.ok(true);
        });
        r.add("POST", "v3/users/im/leavemsg", c -> {
            d.leave(member(s, c), c.jsonObject(), false);
            return Reply.ok(true);
        });
        r.add("POST", "v3/users/im/leaveqamsg", c -> {
            d.leave(member(s, c), c.jsonObject(), true);
            return Reply.ok(true);
        });

        // Feedback
        r.add("POST", "v1/feedback", c -> {
            d.feedback(member(s, c), c.jsonObject());
            return Reply.ok(true);
        });

        // Site pages the web views open: terms, privacy, about us, /page, /edm, /special, /shopping
        for (String section : new String[]{"page", "edm", "special", "shopping"}) {
            r.add("GET", section + "/{name}", c -> Reply.html(d.page(section + "/" + c.param("name"))));
        }
    }

    /** The signed-in member of the call, or 401. */
    private static ShopState.Member member(ShopState s, Call c) {
        return s.memberFor(c.header("AUTHORIZATION"));
    }

    /** The path "free" asks as a guest (no member); other values are unknown. */
    private static ShopState.Member byPath(ShopState s, Call c) {
        if (!"free".equalsIgnoreCase(c.param("path"))) throw new ApiError(404, "No such list: " + c.param("path"));
        return null;
    }
}
