// Stand-in shop server for tests and the app start, not the real server: orders, invoices, order questions, returns, refunds, balance, bank accounts, withdrawals.
package stubs.server;

import java.util.function.BiFunction;

/** Paths as app/api OrderService, MemberOrderService, CommentService, QuestionService, InvoiceService, ReturnOrderService, BankAccountService. */
final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(Router r, ShopState s) {
        OrderBook b = s.orderBook;
        // Orders: list, detail; DELETE is the service's "取消訂單" (cancel), PUT its "修改貨單" (hide from the list)
        r.add("GET", "v1/users/orders", c -> member(s, c, (m, no) -> b.memberOrders(m)));
        r.add("GET", "v1/users/orders/{orderId}", c -> member(s, c, (m, no) -> b.orderDetail(m, c.param("orderId"))));
        r.add("DELETE", "v1/orders/{orderNo}", c -> member(s, c, b::cancel));
        r.add("PUT", "v1/orders/{orderNo}", c -> member(s, c, b::hide));
        r.add("POST", "v1/orders/{orderNo}/rebuy", c -> member(s, c, (m, no) -> b.rebuy(m, no, c.json().getAsBoolean())));
        r.add("GET", "v1/orders/{orderNo}/tracking", c -> member(s, c, b::tracking));
        r.add("GET", "v1/orders/{orderNo}/refundtracking", c -> member(s, c, b::refundTracking));
        // Reviews and questions
        r.add("GET", "v1/orders/{orderNo}/comments", c -> member(s, c, b::comments));
        r.add("POST", "v1/orders/{orderNo}/comments", c -> member(s, c, (m, no) -> {
            b.createComments(m, no, c.json());
            return true;
        }));
        r.add("GET", "v1/users/questions/{orderNo}/unread", c -> member(s, c, b::unread));
        r.add("GET", "v1/users/questions/{orderNo}", c -> member(s, c, b::questions));
        r.add("POST", "v1/users/questions", c -> member(s, c, (m, no) -> {
            b.ask(m, c.jsonObject());
            return true;
        }));
        // Invoices: detail, paper invoice, the PDF with or without the allowance
        r.add("GET", "v1/orders/{orderNo}/invoice", c -> member(s, c, b::invoice));
        r.add("POST", "v1/orders/{orderNo}/invoice", c -> member(s, c, (m, no) -> {
            b.applyInvoice(m, no, c.jsonObject());
            return true;
        }));
        r.add("POST", "v1/orders/{orderNo}/downloadInvoice?needDiscount=true", c -> pdf(s, c, true));
        r.add("POST", "v1/orders/{orderNo}/downloadInvoice?needDiscount=false", c -> pdf(s, c, false));
        // Returns
        r.add("GET", "v1/returnorders/{orderNo}", c -> member(s, c, b::returns));
        r.add("GET", "v1/returnorders/{orderNo}/details/{id}", c -> member(s, c, (m, no) -> b.returnForm(m, no, number(c.param("id")))));
        r.add("POST", "v1/returnorders", c -> member(s, c, (m, no) -> b.submitReturn(m, c.jsonObject())));
        // Online account: balance, bank accounts, withdrawals
        r.add("GET", "v1/balance", c -> member(s, c, (m, no) -> b.onlineAccount(m)));
        r.add("POST", "v1/balance/{id}", c -> member(s, c, (m, no) -> {
            b.withdraw(m, number(c.param("id")));
            return true;
        }));
        r.add("GET", "v1/balance/accountclosure", c -> member(s, c, (m, no) -> b.settlements(m)));
        r.add("GET", "v1/bankaccounts", c -> member(s, c, (m, no) -> b.bankAccounts(m)));
        r.add("POST", "v1/bankaccounts", c -> member(s, c, (m, no) -> {
            b.saveBankAccount(m, c.jsonObject(), true);
            return true;
        }));
        r.add("PUT", "v1/bankaccounts", c -> member(s, c, (m, no) -> {
            b.saveBankAccount(m, c.jsonObject(), false);
            return true;
        }));
        r.add("DELETE", "v1/bankaccounts/{id}", c -> member(s, c, (m, no) -> b.deleteBankAccount(m, number(c.param("id")))));
    }

    /** Runs the handler for the signed-in member (401 without a live token) with the path's order number. */
    private static Reply member(ShopState s, Call c, BiFunction<ShopState.Member, String, Object> handler) {
        synchronized (s) {
            return Reply.ok(handler.apply(s.memberFor(c.header("AUTHORIZATION")), c.param("orderNo")));
        }
    }

    private static Reply pdf(ShopState s, Call c, boolean discount) {
        synchronized (s) {
            return Reply.bytes("application/pdf", s.orderBook.invoicePdf(s.memberFor(c.header("AUTHORIZATION")), c.param("orderNo"), discount));
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "No such id " + s);
        }
    }
}
