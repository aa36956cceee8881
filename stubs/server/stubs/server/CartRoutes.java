// Stand-in shop server for tests and the app start, not the real server: cart and checkout: cart lines, addresses and stores, invoice carrier check, orders placed, card page, LINE Pay.
package stubs.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The cart at the paths of the app's cart/CartApi.CartService, the consignee and store calls of
 * app/api/ConsigneeService, the carrier check, order creation and LINE Pay of app/api/OrderService.
 * The card page and the LINE Pay page are plain stand-ins of those payment services' pages, served
 * here: their forms send the browser on to the result URLs the app watches.
 */
final class CartRoutes {
    private CartRoutes() {
    }

    static void register(Router r, ShopState s) {
        AddressBook book = s.addressBook;
        Checkout co = s.checkout;

        // Cart
        r.add("GET", "v1/users/carts", c -> {
            synchronized (s) {
                return Reply.ok(co.cart(member(s, c)));
            }
        });
        r.add("POST", "v1/users/carts", c -> {
            synchronized (s) {
                JsonObject in = c.jsonObject();
                co.setQuantity(member(s, c), Json.str(in, "productNo", ""), Json.integer(in, "quantity", 0));
                return Reply.ok(true);
            }
        });
        r.add("PUT", "v1/users/carts", c -> {
            synchronized (s) {
                JsonObject in = c.jsonObject();
                co.replace(member(s, c), Json.str(in, "removeSn", ""), Json.str(in, "sn", ""), Json.integer(in, "quantity", 0));
                return Reply.ok(true);
            }
        });
        r.add("PUT", "v1/users/carts/selected", c -> {
            synchronized (s) {
                JsonObject in = c.jsonObject();
                co.select(member(s, c), Json.str(in, "productNo", ""), Json.bool(in, "selected", true));
                return Reply.ok(true);
            }
        });
        r.add("DELETE", "v1/users/carts", c -> {
            synchronized (s) {
                JsonObject in = c.jsonObject();
                co.delete(member(s, c), Json.str(in, "sn", ""), Json.integer(in, "productId", 0));
                return Reply.ok(true);
            }
        });

        // Addresses and stores: the tables, then the member's book
        r.add("GET", "v1/addresses", c -> {
            synchronized (s) {
                return Reply.ok(book.cities());
            }
        });
        r.add("GET", "v1/stores/storetype", c -> {
            synchronized (s) {
                return Reply.ok(book.storeTypes());
            }
        });
        r.add("GET", "v1/users/consignees/{type}", c -> {
            synchronized (s) {
                return Reply.ok(book.consignees(member(s, c).memberId, number(c.param("type"))));
            }
        });
        r.add("POST", "v1/users/consignee", c -> {
            synchronized (s) {
                return Reply.ok(book.addConsignee(member(s, c).memberId, c.jsonObject()));
            }
        });
        r.add("PUT", "v1/users/consignee", c -> {
            synchronized (s) {
                book.updateConsignee(member(s, c).memberId, c.jsonObject());
                return Reply.ok(true);
            }
        });
        r.add("PUT", "v1/users/consignee/{consigneeId}", c -> {
            synchronized (s) {
                book.selectConsignee(member(s, c).memberId, number(c.param("consigneeId")));
                return Reply.ok(true);
            }
        });
        r.add("POST", "v1/users/store/{type}", c -> {
            synchronized (s) {
                return Reply.ok(book.addStore(member(s, c).memberId, number(c.param("type")), c.jsonObject()));
            }
        });
        r.add("PUT", "v1/users/store/{type}", c -> {
            synchronized (s) {
                book.updateStore(member(s, c).memberId, number(c.param("type")), c.jsonObject());
                return Reply.ok(true);
            }
        });
        r.add("PUT", "v1/users/store/{type}/{storeId}", c -> {
            synchronized (s) {
                book.selectStore(member(s, c).memberId, number(c.param("type")), number(c.param("storeId")));
                return Reply.ok(true);
            }
        });
        r.add("DELETE", "v1/users/anyConsignees", c -> {
            synchronized (s) {
                return Reply.ok(book.delete(member(s, c).memberId, c.json().getAsJsonArray()));
            }
        });

        // Invoice: the body is the bare barcode string
        r.add("POST", "v1/validate/carrier", c -> {
            synchronized (s) {
                return Reply.ok(co.carrierKnown(c.json().getAsString()));
            }
        });

        // Orders and LINE Pay
        r.add("POST", "v1/orders", c -> {
            synchronized (s) {
                return Reply.ok(co.createOrder(member(s, c), c.jsonObject(), true));
            }
        });
        r.add("POST", "v1/orders/{orderNo}/reserve", c -> {
            synchronized (s) {
                return Reply.ok(co.reserve(member(s, c), c.param("orderNo")));
            }
        });
        r.add("POST", "v1/orders/{transactionId}/confirm", c -> {
            synchronized (s) {
                return Reply.ok(co.confirm(member(s, c), c.param("transactionId")));
            }
        });
        r.add("POST", "v1/orders/{orderNo}/info", c -> {
            synchronized (s) {
                return Reply.ok(co.info(member(s, c), c.param("orderNo")));
            }
        });

        // The LINE Pay stand-in page: pay or cancel; either way LINE Pay goes back to the app's link
        r.add("GET", "linepay/payments/{id}", c -> {
            synchronized (s) {
                JsonObject order = co.linePayOrder(c.param("id"));
                if (order == null) throw new ApiError(404, "Payment not found");
                String action = "/linepay/payments/" + c.param("id");
                return Reply.html(page("LINE Pay (stand-in)", "<p>Order " + escape(order.get("sn").getAsString())
                        + ": NT$" + order.get("totalAmount").getAsInt() + "</p>"
                        + "<form method=post action=\"" + action + "/approve\"><button>Pay</button></form>"
                        + "<form method=post action=\"" + action + "/cancel\"><button>Cancel</button></form>"));
            }
        });
        r.add("POST", "linepay/payments/{id}/approve", c -> {
            synchronized (s) {
                return Reply.redirect(co.linePayDecision(c.param("id"), true));
            }
        });
        r.add("POST", "linepay/payments/{id}/cancel", c -> {
            synchronized (s) {
                return Reply.redirect(co.linePayDecision(c.param("id"), false));
            }
        });

        // The hosted card page, at the path the app's card screen loads under the setting
        r.add("GET", "Shopping/Payment/{orderNo}", c -> {
            synchronized (s) {
                String no = c.param("orderNo");
                if (co.cardPaid(no)) return Reply.redirect("/Shopping/FinishOrder/" + no);
                JsonObject order = co.cardOrder(no, c.query.getOrDefault("p", ""));
                if (order == null) return Reply.redirect("/Shopping/CreditCardPayFail/" + no);
                return Reply.html(page("Card payment (stand-in)", "<p>Order " + escape(no) + ": NT$"
                        + order.get("totalAmount").getAsInt() + "</p>"
                        + "<form method=post action=\"/Shopping/Payment/" + escape(no) + "\">"
                        + "<input type=hidden name=p value=\"" + escape(c.query.get("p")) + "\">"
                        + "<p>Card number <input name=cardNumber inputmode=numeric></p>"
                        + "<p>Expiry (MMYY) <input name=expiry></p>"
                        + "<p>Security code <input name=cvc></p>"
                        + "<button>Pay</button></form>"));
            }
        });
        r.add("POST", "Shopping/Payment/{orderNo}", c -> {
            synchronized (s) {
                String no = c.param("orderNo");
                Map<String, String> form = form(c.body);
                boolean paid = co.payByCard(no, form.getOrDefault("p", ""), form.get("cardNumber"), form.get("expiry"), form.get("cvc"));
                return Reply.redirect(paid ? "/Shopping/FinishOrder/" + no : "/Shopping/CreditCardPayFail/" + no);
            }
        });
        r.add("GET", "Shopping/FinishOrder/{orderNo}", c -> Reply.html(page("Paid", "<p>Order "
                + escape(c.param("orderNo")) + " is paid.</p>")));
        r.add("GET", "Shopping/CreditCardPayFail/{orderNo}", c -> Reply.html(page("Not paid", "<p>The card payment of order "
                + escape(c.param("orderNo")) + " did not go through.</p>")));
    }

    private static ShopState.Member member(ShopState s, Call c) {
        return s.memberFor(c.header("AUTHORIZATION"));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + s);
        }
    }

    /** An application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String page(String title, String body) {
        return "<!doctype html><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>"
                + escape(title) + "</title><h1>" + escape(title) + "</h1>" + body;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
