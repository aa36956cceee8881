// Stand-in shop server for tests and the app start, not the real server: what happens to the members' orders
// (cancel, hide, buy again, delivery, reviews, questions, invoices, returns, refunds) and their online-account
// balance, bank accounts and withdrawals. Seeded from seed.json "orderBook".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Orders live in ShopState.orders (orderNo -> the app's UserOrderItem shape plus "memberId"); checkout adds
 * there too. An order needs sn, memberId, status, type and details (sn, quantity, price, originalPrice); the
 * status text, the action flags (can*) and the list form are worked out here from the status and what
 * happened since, so an order placed by checkout gets them the same way.
 * <p>
 * Status numbers (in "status" and "orderStatus.status"): 1-7 as the app's OrderStatusCode, 8 as its
 * OrderListStatus (card not authorised); 9 processing (paid or cash on delivery, not shipped), 10 shipped,
 * 11 delivered are this server's.
 * <p>
 * All access is synchronized on the ShopState.
 */
final class OrderBook {
    static final int AWAITING_PAYMENT = 1, CANCELLED = 2, NOT_PICKED_UP = 3, UNPAID_CANCELLED = 4,
            REFUND_APPLIED = 5, REFUNDING = 6, REFUNDED = 7, CARD_UNAUTHORISED = 8,
            PROCESSING = 9, SHIPPED = 10, DELIVERED = 11;
    /** Payment types as the app's PaymentType numbers. */
    static final int CREDIT = 1, COD = 2, LINE_PAY = 5;
    /** Days after delivery in which a return may be applied for. */
    static final int RETURN_DAYS = 7;
    /** A parcel a return by store (退貨便) takes; past either, the app asks for home pickup or self-shipping. */
    static final double MAX_WEIGHT = 1.0, MAX_CUFT = 1.0, ITEM_WEIGHT = 0.5, ITEM_CUFT = 0.5;

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String[] REASONS = {"尺寸不合", "顏色與預期不同", "商品瑕疵", "寄錯商品", "其他"};
    /** The kinds of a question, as the app's QuestionType names them. */
    private static final String[] QUESTION_TYPES = {"訂單問題", "商品問題", "物流問題", "退換貨問題", "其他問題"};
    /** Reasons (option keys) that need a description. */
    private static final int[] DESCRIBED_REASONS = {3, 5};

    /** What happened to one order after it was placed. */
    static final class After {
        boolean hidden;
        LocalDateTime placedAt = LocalDateTime.now();
        LocalDateTime shippedAt, deliveredAt, cancelledAt;
        String trackingNo = "", logisticCompany = "";
        String invoiceNo = "";
        /** The e-invoice won the invoice lottery: a paper copy may be requested to claim it. */
        boolean winning;
        JsonObject paperInvoice;
        final Map<String, String> comments = new LinkedHashMap<>();
        final List<JsonObject> questions = new ArrayList<>();
        final List<Return> returns = new ArrayList<>();
        /** Refund of a cancelled paid order: its steps as KeyValuePair (key time, value step), newest first. */
        JsonArray refundSteps;
        boolean refundDone;
    }

    static final class Return {
        int id;
        String returnNo;
        int returnType;
        String name = "", phone = "", city = "", country = "", address = "";
        LocalDateTime createdAt = LocalDateTime.now();
        /** 1 applied (may be edited), 2 received, 3 refunded to the online account. */
        int status = 1;
        final Map<String, int[]> lines = new LinkedHashMap<>();   // sn -> {count, reason}
        final Map<String, String> descriptions = new HashMap<>();
    }

    static final class Account {
        int id;
        int bankId;
        String bankAccountName = "";
        String bankAccount = "";
        boolean isDefault;
    }

    private final ShopState s;
    /** By order number, whatever its case (links reach the app lower-cased). */
    private final Map<String, After> after = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<Integer, List<JsonObject>> balanceRecords = new HashMap<>();
    private final Map<Integer, List<Account>> accounts = new HashMap<>();
    private final Map<Integer, List<JsonObject>> settlements = new HashMap<>();
    private final JsonArray banks;
    /** The notice above the order list (MemberOrders.bulletin), or null. */
    private final JsonObject bulletin;
    private int nextId = 1;

    OrderBook(ShopState s, JsonObject seed) {
        this.s = s;
        banks = Json.array(seed, "banks");
        bulletin = seed.has("bulletin") ? seed.getAsJsonObject("bulletin") : null;
        for (JsonElement e : Json.array(seed, "orders")) seedOrder(e.getAsJsonObject());
        for (JsonElement e : Json.array(seed, "bankAccounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = Json.GSON.fromJson(a, Account.class);
            acc.id = nextId++;
            accountsOf(Json.integer(a, "memberId", 0)).add(acc);
        }
        for (JsonElement e : Json.array(seed, "balance")) {
            JsonObject r = e.getAsJsonObject();
            recordsOf(Json.integer(r, "memberId", 0)).add(balanceRecord(Json.integer(r, "changeAmount", 0),
                    Json.str(r, "orderNo", ""), Json.str(r, "reason", ""), daysAgo(r, "daysAgo")));
        }
        for (JsonElement e : Json.array(seed, "settlements")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("date", DAY.format(daysAgo(st, "daysAgo")));
            st.remove("daysAgo");
            settlementsOf(Json.integer(st, "memberId", 0)).add(0, st);
        }
    }

    private static LocalDateTime daysAgo(JsonObject o, String key) {
        return LocalDateTime.now().minusDays(Json.integer(o, key, 0)).minusHours(2).withNano(0);
    }

    /**
     * A seed order names its lines by size sn and quantity; the lines, totals and consignee are filled
     * from the catalog and the member. Times are days before now, so return windows stay open.
     */
    private void seedOrder(JsonObject seed) {
        String sn = Json.str(seed, "sn", "");
        int memberId = Json.integer(seed, "memberId", 0);
        ShopState.Member m = s.members.get(memberId);
        if (sn.isEmpty() || m == null) throw new IllegalArgumentException("seed order without sn or member: " + seed);
        JsonArray details = new JsonArray();
        for (JsonElement l : Json.array(seed, "lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject d = orderLine(Json.str(line, "sn", ""), Json.integer(line, "quantity", 1));
            if (d == null) throw new IllegalArgumentException("seed order " + sn + " names unknown size " + line);
            details.add(d);
        }
        JsonObject o = newOrder(sn, memberId, Json.integer(seed, "status", PROCESSING), Json.integer(seed, "type", CREDIT), details);
        o.addProperty("consigneeName", m.name);
        o.addProperty("consigneePhone", m.phone);
        o.addProperty("consigneeAddr", Json.str(seed, "address", "台北市中正區重慶南路一段 1 號"));
        After a = afterOf(sn);
        a.placedAt = daysAgo(seed, "placedDaysAgo");
        o.addProperty("orderTimeDisplay", SHOWN.format(a.placedAt));
        if (seed.has("payMinutes")) o.addProperty("payDeadline", System.currentTimeMillis() / 1000 + 60L * Json.integer(seed, "payMinutes", 0));
        if (seed.has("shippedDaysAgo")) a.shippedAt = daysAgo(seed, "shippedDaysAgo");
        if (seed.has("deliveredDaysAgo")) a.deliveredAt = daysAgo(seed, "deliveredDaysAgo");
        if (seed.has("cancelledDaysAgo")) a.cancelledAt = daysAgo(seed, "cancelledDaysAgo");
        a.trackingNo = Json.str(seed, "trackingNo", "");
        a.logisticCompany = Json.str(seed, "logisticCompany", "");
        a.invoiceNo = Json.str(seed, "invoiceNo", "");
        a.winning = Json.bool(seed, "winningInvoice", false);
        for (JsonElement c : Json.array(seed, "comments")) {
            JsonObject comment = c.getAsJsonObject();
            addComment(o, m, Json.str(comment, "sn", ""), Json.str(comment, "content", ""));
            s.productComments.get(s.productComments.size() - 1).addProperty("seeded", true);
        }
        for (JsonElement q : Json.array(seed, "questions")) a.questions.add(question(q.getAsJsonObject()));
        for (JsonElement r : Json.array(seed, "returns")) {
            JsonObject rs = r.getAsJsonObject();
            Return ret = newReturn(sn, Json.integer(rs, "returnType", 3));
            ret.status = Json.integer(rs, "status", 1);
            ret.createdAt = daysAgo(rs, "daysAgo");
            for (JsonElement l : Json.array(rs, "lines")) {
                JsonObject line = l.getAsJsonObject();
                ret.lines.put(Json.str(line, "sn", ""), new int[]{Json.integer(line, "count", 1), Json.integer(line, "reason", 1)});
            }
            a.returns.add(ret);
        }
        if (seed.has("refundSteps")) {
            a.refundSteps = new JsonArray();
            JsonArray steps = Json.array(seed, "refundSteps");
            for (int i = steps.size() - 1; i >= 0; i--) a.refundSteps.add(step(a.cancelledAt.plusDays(i), steps.get(i).getAsString()));
            a.refundDone = Json.integer(seed, "status", 0) == REFUNDED;
        }
        a.hidden = Json.bool(seed, "hidden", false);
        s.orders.put(sn, o);
    }

    /** A new order in the app's UserOrderItem shape, with its totals worked out from the lines. */
    JsonObject newOrder(String sn, int memberId, int status, int type, JsonArray details) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("sn", sn);
        o.addProperty("memberId", memberId);
        o.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("orderTimeDisplay", SHOWN.format(LocalDateTime.now()));
        o.addProperty("paymentDisplay", type == COD ? "貨到付款" : type == LINE_PAY ? "LINE Pay" : "信用卡");
        o.addProperty("delivery", "宅配");
        o.addProperty("deliveryIcon", "");
        o.addProperty("receiptType", "電子發票");
        o.addProperty("receiptContent", "會員載具");
        o.addProperty("serviceNumber", "0800-000-123");
        o.addProperty("isEnabled", true);
        int subTotal = 0;
        int quantity = 0;
        for (JsonElement d : details) {
            subTotal += Json.integer(d.getAsJsonObject(), "amount", 0);
            quantity += Json.integer(d.getAsJsonObject(), "quantity", 0);
        }
        int shipping = subTotal >= 990 ? 0 : 60;
        o.addProperty("productQty", quantity);
        o.addProperty("originalSubTotal", subTotal);
        o.addProperty("shippingFee", shipping);
        o.addProperty("deduction", 0);
        o.addProperty("totalAmount", subTotal + shipping);
        o.add("details", details);
        return o;
    }

    /** One line (UserOrderDetailItem) for a size sn from the catalog, or null when there is no such size. */
    JsonObject orderLine(String sizeSn, int quantity) {
        JsonObject p = s.findProduct(sizeSn);
        JsonObject[] found = p == null ? null : size(p, sizeSn);
        if (found == null) return null;
        JsonObject colour = found[0];
        JsonObject d = new JsonObject();
        d.addProperty("sn", sizeSn);
        d.addProperty("name", Json.str(p, "name", ""));
        d.addProperty("color", Json.str(colour, "color", ""));
        d.addProperty("size", Json.str(found[1], "size", ""));
        d.addProperty("bodySize", "");
        d.addProperty("isEnabled", Json.bool(p, "isEnabled", true));
        d.addProperty("image", Json.str(colour, "productImageS", ""));
        d.addProperty("firstImage", Json.str(colour, "productImageM", ""));
        d.addProperty("eventName", "");
        d.addProperty("quantity", quantity);
        d.addProperty("price", Json.integer(p, "price", 0));
        d.addProperty("originalPrice", Json.integer(p, "originPrice", 0));
        d.addProperty("amount", Json.integer(p, "price", 0) * quantity);
        JsonObject related = new JsonObject();
        related.addProperty("styleNo", Json.str(p, "styleNo", ""));
        related.addProperty("sn", Json.str(p, "productNo", ""));
        related.addProperty("isEnabled", Json.bool(p, "isEnabled", true));
        related.addProperty("name", Json.str(p, "name", ""));
        related.addProperty("firstImage", Json.str(colour, "productImageM", ""));
        d.add("relatedProduct", related);
        return d;
    }

    /** {colour detail, size} of a product for a size sn, or null. */
    private static JsonObject[] size(JsonObject p, String sizeSn) {
        for (JsonElement d : Json.array(p, "details")) {
            for (JsonElement sz : Json.array(d.getAsJsonObject(), "size")) {
                if (Json.str(sz.getAsJsonObject(), "sn", "").equalsIgnoreCase(sizeSn)) {
                    return new JsonObject[]{d.getAsJsonObject(), sz.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private After afterOf(String orderNo) {
        return after.computeIfAbsent(orderNo, k -> new After());
    }

    private List<JsonObject> recordsOf(int memberId) {
        return balanceRecords.computeIfAbsent(memberId, k -> new ArrayList<>());
    }

    private List<Account> accountsOf(int memberId) {
        return accounts.computeIfAbsent(memberId, k -> new ArrayList<>());
    }

    private List<JsonObject> settlementsOf(int memberId) {
        return settlements.computeIfAbsent(memberId, k -> new ArrayList<>());
    }

    // ---- orders ------------------------------------------------------------------------------

    /** The member's order, whatever the case of its number, or 404 (another member's order is not found either). */
    private JsonObject own(ShopState.Member m, String orderNo) {
        JsonObject o = orderNo == null ? null : s.orders.get(orderNo);
        for (JsonObject c : s.orders.values()) {
            if (o == null && Json.str(c, "sn", "").equalsIgnoreCase(orderNo)) o = c;
        }
        if (o == null || Json.integer(o, "memberId", -1) != m.memberId || afterOf(orderNo).hidden) {
            throw new ApiError(404, "找不到訂單 " + orderNo);
        }
        return o;
    }

    private static int status(JsonObject o) {
        return Json.integer(o, "status", PROCESSING);
    }

    private static boolean paidOnline(JsonObject o) {
        int type = Json.integer(o, "type", CREDIT);
        return type == CREDIT || type == LINE_PAY;
    }

    /** Seconds left to pay an order awaiting payment. */
    private static int remainingTime(JsonObject o) {
        if (status(o) != AWAITING_PAYMENT || !o.has("payDeadline")) return 0;
        return (int) Math.max(0, o.get("payDeadline").getAsLong() - System.currentTimeMillis() / 1000);
    }

    /** Units of a line returned (or being returned) by the order's returns, leaving out one return. */
    private static int returned(After a, String sn, Return except) {
        int n = 0;
        for (Return r : a.returns) {
            int[] line = r.lines.get(sn);
            if (r != except && line != null) n += line[0];
        }
        return n;
    }

    private boolean withinReturnWindow(After a) {
        return a.deliveredAt != null && !LocalDateTime.now().isAfter(a.deliveredAt.plusDays(RETURN_DAYS));
    }

    private boolean anythingToReturn(JsonObject o, After a) {
        for (JsonElement d : Json.array(o, "details")) {
            JsonObject line = d.getAsJsonObject();
            if (Json.integer(line, "quantity", 0) > returned(a, Json.str(line, "sn", ""), null)) return true;
        }
        return false;
    }

    private static boolean allCommented(JsonObject o, After a) {
        for (JsonElement d : Json.array(o, "details")) {
            if (!a.comments.containsKey(Json.str(d.getAsJsonObject(), "sn", ""))) return false;
        }
        return true;
    }

    /** Amount of the allowance (折讓): the refunded returns' lines at their prices. */
    private static int allowance(JsonObject o, After a) {
        int sum = 0;
        for (Return r : a.returns) {
            if (r.status != 3) continue;
            for (Map.Entry<String, int[]> e : r.lines.entrySet()) sum += price(o, e.getKey()) * e.getValue()[0];
        }
        return sum;
    }

    private static int price(JsonObject o, String sn) {
        JsonObject line = line(o, sn);
        return line == null ? 0 : Json.integer(line, "price", 0);
    }

    /** A field (styleNo, productNo) of the catalog product an order line (by size sn) belongs to. */
    private String product(JsonObject line, String field) {
        JsonObject p = s.findProduct(Json.str(line, "sn", ""));
        return p == null ? "" : Json.str(p, field, "");
    }

    private static JsonObject line(JsonObject o, String sn) {
        for (JsonElement d : Json.array(o, "details")) {
            if (Json.str(d.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn)) return d.getAsJsonObject();
        }
        return null;
    }

    /**
     * The order as the app reads it: status text and the actions its status allows.
     * <ul>
     * <li>awaiting payment, card not authorised, processing: cancel;</li>
     * <li>shipped: track;</li>
     * <li>delivered: track, review, buy again, return within {@value #RETURN_DAYS} days while units are
     * left, the e-invoice (apply for paper, download) once it is issued;</li>
     * <li>cancelled and refunded: hide from the list, buy again; refund states: refund tracking.</li>
     * </ul>
     */
    JsonObject view(JsonObject stored) {
        JsonObject o = stored.deepCopy();
        After a = afterOf(Json.str(o, "sn", ""));
        int st = status(o);
        boolean delivered = st == DELIVERED;
        boolean cancelled = st == CANCELLED || st == NOT_PICKED_UP || st == UNPAID_CANCELLED;
        boolean refund = st == REFUND_APPLIED || st == REFUNDING || st == REFUNDED;
        boolean issued = delivered && !a.invoiceNo.isEmpty();
        o.addProperty("remainingTime", remainingTime(o));
        o.addProperty("canCancel", st == AWAITING_PAYMENT || st == CARD_UNAUTHORISED || st == PROCESSING);
        o.addProperty("canTracking", st == PROCESSING || st == SHIPPED || delivered);
        o.addProperty("canComment", delivered && !allCommented(o, a));
        o.addProperty("completeComment", delivered && allCommented(o, a));
        o.addProperty("canReturn", delivered && withinReturnWindow(a) && anythingToReturn(o, a));
        o.addProperty("canReturnTracking", !a.returns.isEmpty());
        o.addProperty("canRebuy", delivered || cancelled || refund);
        o.addProperty("canDelete", cancelled || st == REFUNDED);
        o.addProperty("canShowMsg", st == PROCESSING || st == SHIPPED || delivered);
        o.addProperty("canOnlineIM", false);
        o.addProperty("canShowInv", issued);
        o.addProperty("isWinningInvoice", issued && a.winning);
        o.addProperty("hasApplyInv", a.paperInvoice != null);
        o.addProperty("canApplyInv", issued && a.paperInvoice == null);
        o.addProperty("canDownloadInvoice", issued && a.paperInvoice == null);
        o.addProperty("canDownloadDiscount", issued && allowance(o, a) > 0);
        o.addProperty("freeReturnDate", a.deliveredAt == null ? "" : DAY.format(a.deliveredAt.plusDays(RETURN_DAYS)));
        JsonObject os = new JsonObject();
        os.addProperty("image", "");
        os.addProperty("status", st);
        os.addProperty("title", title(st));
        os.addProperty("content", content(st, a));
        os.addProperty("replaceContent", "");
        o.add("orderStatus", os);
        o.remove("payDeadline");
        return o;
    }

    private static String title(int st) {
        switch (st) {
            case AWAITING_PAYMENT: return "待付款";
            case CANCELLED: case NOT_PICKED_UP: case UNPAID_CANCELLED: return "訂單已取消";
            case REFUND_APPLIED: return "退款申請中";
            case REFUNDING: return "退款處理中";
            case REFUNDED: return "退款完成";
            case CARD_UNAUTHORISED: return "付款未完成";
            case SHIPPED: return "已出貨";
            case DELIVERED: return "已送達";
            default: return "處理中";
        }
    }

    private static String content(int st, After a) {
        switch (st) {
            case AWAITING_PAYMENT: return "請於 $0 內完成付款";
            case NOT_PICKED_UP: return "超過取貨期限未取貨";
            case UNPAID_CANCELLED: return "未於期限內完成付款";
            case REFUND_APPLIED: case REFUNDING: return "訂單已取消，款項將退回原付款方式";
            case CARD_UNAUTHORISED: return "信用卡授權未完成";
            case PROCESSING: return "訂單成立，將盡快為您出貨";
            case SHIPPED: return "商品已交由" + a.logisticCompany + "配送";
            case DELIVERED: return "商品已於 " + DAY.format(a.deliveredAt == null ? LocalDateTime.now() : a.deliveredAt) + " 送達";
            default: return "";
        }
    }

    /** The list tabs an order is counted in (OrderFilter numbers): 0 all, 1 not shipped, 2 shipped, 3 to review, 4 after-sales. */
    private JsonArray filterStatus(JsonObject view) {
        JsonArray f = new JsonArray();
        f.add(0);
        int st = status(view);
        if (st == AWAITING_PAYMENT || st == CARD_UNAUTHORISED || st == PROCESSING) f.add(1);
        if (st == SHIPPED) f.add(2);
        if (Json.bool(view, "canComment", false)) f.add(3);
        if (Json.bool(view, "canReturnTracking", false) || st == REFUND_APPLIED || st == REFUNDING || st == REFUNDED) f.add(4);
        return f;
    }

    /** The member's visible orders as UserOrderItem views, newest first. */
    private List<JsonObject> views(int memberId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.orders.values()) {
            if (Json.integer(o, "memberId", -1) == memberId && !afterOf(Json.str(o, "sn", "")).hidden) out.add(0, view(o));
        }
        out.sort((x, y) -> placed(x) != placed(y) ? Long.compare(placed(y), placed(x)) : Json.str(y, "sn", "").compareTo(Json.str(x, "sn", "")));
        return out;
    }

    private long placed(JsonObject view) {
        return afterOf(Json.str(view, "sn", "")).placedAt.toEpochSecond(java.time.ZoneOffset.UTC);
    }

    /** Counts per list tab (OrderFilter number -> orders), as the order list and the member centre show them. */
    JsonObject filters(int memberId) {
        int[] counts = new int[5];
        for (JsonObject v : views(memberId)) {
            for (JsonElement f : filterStatus(v)) counts[f.getAsInt()]++;
        }
        JsonObject f = new JsonObject();
        for (int i = 0; i < counts.length; i++) f.addProperty(Integer.toString(i), counts[i]);
        return f;
    }

    /** GET v1/users/orders: MemberOrders. */
    JsonObject memberOrders(ShopState.Member m) {
        JsonArray list = new JsonArray();
        for (JsonObject v : views(m.memberId)) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"id", "sn", "token", "type", "productQty", "isWinningInvoice", "remainingTime",
                    "status", "canDownloadDiscount", "canDownloadInvoice", "canReturn", "canReturnTracking", "canRebuy",
                    "canCancel", "canDelete", "canComment", "completeComment", "canOnlineIM", "canShowInv", "hasApplyInv",
                    "canApplyInv", "canTracking", "totalAmount"}) {
                if (v.has(k)) item.add(k, v.get(k));
            }
            int st = status(v);
            item.addProperty("statusDisplay", title(st));
            item.addProperty("showRefundTracking", st == REFUND_APPLIED || st == REFUNDING || st == REFUNDED);
            item.add("filterStatus", filterStatus(v));
            JsonArray images = new JsonArray();
            for (JsonElement d : Json.array(v, "details")) images.add(Json.str(d.getAsJsonObject(), "firstImage", ""));
            item.add("productImages", images);
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("orders", list);
        out.add("filters", filters(m.memberId));
        if (bulletin != null) out.add("bulletin", bulletin.deepCopy());
        return out;
    }

    JsonObject orderDetail(ShopState.Member m, String orderNo) {
        return view(own(m, orderNo));
    }

    /** DELETE v1/orders/{no}: cancels; a paid order's money goes back by a refund, the rest is just cancelled. */
    JsonObject cancel(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        if (!Json.bool(view(o), "canCancel", false)) throw new ApiError(400, "此訂單已無法取消");
        After a = afterOf(orderNo);
        a.cancelledAt = LocalDateTime.now().withNano(0);
        if (status(o) == PROCESSING && paidOnline(o)) {
            o.addProperty("status", REFUND_APPLIED);
            a.refundSteps = new JsonArray();
            a.refundSteps.add(step(a.cancelledAt, "取消訂單，申請退款"));
        } else {
            o.addProperty("status", CANCELLED);
        }
        return memberOrders(m);
    }

    /** PUT v1/orders/{no}: hides a cancelled or refunded order from the member's list. */
    JsonObject hide(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        if (!Json.bool(view(o), "canDelete", false)) throw new ApiError(400, "此訂單無法刪除");
        afterOf(orderNo).hidden = true;
        return memberOrders(m);
    }

    /**
     * POST v1/orders/{no}/rebuy: puts the lines still on sale into the member's cart (up to the stock).
     * Unless confirmed, a partly sold-out order asks first; an order wholly sold out is refused.
     */
    JsonObject rebuy(ShopState.Member m, String orderNo, boolean confirmed) {
        JsonObject o = own(m, orderNo);
        if (!Json.bool(view(o), "canRebuy", false)) throw new ApiError(400, "此訂單無法重新購買");
        List<ShopState.CartLine> available = new ArrayList<>();
        List<String> soldOut = new ArrayList<>();
        for (JsonElement e : Json.array(o, "details")) {
            JsonObject d = e.getAsJsonObject();
            String sn = Json.str(d, "sn", "");
            JsonObject p = s.findProduct(sn);
            JsonObject[] sz = p == null ? null : size(p, sn);
            int stock = sz == null || !Json.bool(p, "isEnabled", true) ? 0 : Json.integer(sz[1], "inventoryCount", 0);
            if (stock <= 0) {
                soldOut.add(Json.str(d, "name", sn) + " " + Json.str(d, "color", "") + "/" + Json.str(d, "size", ""));
                continue;
            }
            ShopState.CartLine line = new ShopState.CartLine();
            line.productNo = sn;
            line.quantity = Math.min(stock, Json.integer(d, "quantity", 1));
            available.add(line);
        }
        JsonObject out = new JsonObject();
        out.addProperty("needConfirm", false);
        out.addProperty("success", false);
        if (available.isEmpty()) {
            out.addProperty("message", "訂單中的商品皆已售完，無法重新購買");
            return out;
        }
        if (!soldOut.isEmpty() && !confirmed) {
            out.addProperty("needConfirm", true);
            out.addProperty("message", "以下商品已售完：" + String.join("、", soldOut) + "。是否將其他商品加入購物車？");
            return out;
        }
        for (ShopState.CartLine in : available) {
            ShopState.CartLine existing = null;
            for (ShopState.CartLine c : m.cart) {
                if (c.productNo.equalsIgnoreCase(in.productNo)) existing = c;
            }
            if (existing == null) {
                m.cart.add(in);
            } else {
                existing.quantity += in.quantity;
                existing.selected = true;
            }
        }
        out.addProperty("success", true);
        out.addProperty("message", "");
        return out;
    }

    /** GET v1/orders/{no}/tracking: LogisticsDetail, newest state first (1 placed, 20 shipped, 50 delivered). */
    JsonObject tracking(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        if (!Json.bool(view(o), "canTracking", false)) throw new ApiError(400, "此訂單尚無物流資訊");
        After a = afterOf(orderNo);
        JsonArray states = new JsonArray();
        if (a.deliveredAt != null) states.add(logisticItem(50, "已送達", "商品已送達收件地址", a.deliveredAt));
        if (a.shippedAt != null) states.add(logisticItem(20, "已出貨", a.logisticCompany + " 貨件編號 " + a.trackingNo, a.shippedAt));
        states.add(logisticItem(1, "訂單成立", "訂單編號 " + orderNo, a.placedAt));
        JsonObject out = new JsonObject();
        out.addProperty("logisticCompany", a.logisticCompany.isEmpty() ? "暫無" : a.logisticCompany);
        out.addProperty("trackingNo", a.trackingNo.isEmpty() ? "暫無" : a.trackingNo);
        out.add("trackings", new JsonArray());
        out.add("trackingStates", states);
        return out;
    }

    private static JsonObject logisticItem(int state, String desc, String note, LocalDateTime time) {
        JsonObject i = new JsonObject();
        i.addProperty("state", state);
        i.addProperty("desc", desc);
        i.addProperty("note", note);
        i.addProperty("time", ISO.format(time));
        return i;
    }

    private static JsonObject step(LocalDateTime time, String what) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", SHOWN.format(time == null ? LocalDateTime.now() : time));
        kv.addProperty("value", what);
        return kv;
    }

    /** GET v1/orders/{no}/refundtracking: OrderRefundTrackingItem of a cancelled paid order. */
    JsonObject refundTracking(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        After a = afterOf(orderNo);
        if (a.refundSteps == null) throw new ApiError(400, "此訂單沒有退款");
        JsonObject out = new JsonObject();
        out.add("trackings", a.refundSteps.deepCopy());
        out.addProperty("paymentSource", Json.str(o, "paymentDisplay", ""));
        out.addProperty("amount", Json.integer(o, "totalAmount", 0));
        out.addProperty("success", a.refundDone);
        return out;
    }

    // ---- reviews -------------------------------------------------------------------------------

    /** GET v1/orders/{no}/comments: one entry per line of a delivered order. */
    JsonObject comments(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        if (status(o) != DELIVERED) throw new ApiError(400, "訂單送達後才能評價");
        After a = afterOf(orderNo);
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(o, "details")) {
            JsonObject d = e.getAsJsonObject();
            String sn = Json.str(d, "sn", "");
            JsonObject c = new JsonObject();
            c.addProperty("sn", sn);
            c.addProperty("name", Json.str(d, "name", ""));
            c.addProperty("image", Json.str(d, "firstImage", ""));
            c.addProperty("info", Json.str(d, "color", "") + "/" + Json.str(d, "size", ""));
            c.addProperty("content", a.comments.getOrDefault(sn, ""));
            c.addProperty("isCompleted", a.comments.containsKey(sn));
            list.add(c);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderNo", Json.str(o, "sn", orderNo));
        out.add("comments", list);
        return out;
    }

    /** POST v1/orders/{no}/comments: [CreateComment{sn, content}]; each line is reviewed once. */
    void createComments(ShopState.Member m, String orderNo, JsonElement body) {
        JsonObject o = own(m, orderNo);
        if (status(o) != DELIVERED) throw new ApiError(400, "訂單送達後才能評價");
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) throw new ApiError(400, "請填寫評價");
        After a = afterOf(orderNo);
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String sn = Json.str(c, "sn", "");
            String content = Json.str(c, "content", "").trim();
            if (line(o, sn) == null) throw new ApiError(400, "訂單中沒有商品 " + sn);
            if (a.comments.containsKey(sn)) throw new ApiError(400, "此商品已評價過");
            if (content.isEmpty()) throw new ApiError(400, "請填寫評價");
            if (content.length() > 300) throw new ApiError(400, "評價請在 300 字以內");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            addComment(o, m, Json.str(c, "sn", ""), Json.str(c, "content", "").trim());
        }
    }

    /** Keeps the review on the order and in ShopState.productComments, where the product's reviews read it. */
    private void addComment(JsonObject o, ShopState.Member m, String sn, String content) {
        JsonObject d = line(o, sn);
        afterOf(Json.str(o, "sn", "")).comments.put(sn, content);
        JsonObject c = new JsonObject();
        c.addProperty("commentId", s.productComments.size() + 1);
        c.addProperty("styleNo", product(d, "styleNo"));
        c.addProperty("productNo", product(d, "productNo"));
        c.addProperty("sn", sn);
        c.addProperty("avatar", m.name);
        c.addProperty("image", m.headImgUrl);
        c.addProperty("content", content);
        c.addProperty("orderId", Json.str(o, "sn", ""));
        c.addProperty("city", "");
        c.addProperty("info", Json.str(d, "color", "") + "/" + Json.str(d, "size", ""));
        c.addProperty("createTime", ISO.format(LocalDateTime.now()));
        c.addProperty("commentReply", "");
        c.addProperty("commentReplyTime", "");
        c.addProperty("detailImage", "");
        c.addProperty("avatarCanShow", true);
        c.addProperty("userId", m.memberId);
        c.addProperty("originPrice", Json.integer(d, "originalPrice", 0));
        c.addProperty("price", Json.integer(d, "price", 0));
        c.addProperty("productName", Json.str(d, "name", ""));
        s.productComments.add(c);
    }

    // ---- questions about an order --------------------------------------------------------------

    private static JsonObject question(JsonObject seed) {
        JsonObject q = new JsonObject();
        q.addProperty("id", Json.integer(seed, "id", 0));
        q.addProperty("type", Json.str(seed, "type", "訂單問題"));
        q.addProperty("content", Json.str(seed, "content", ""));
        q.addProperty("createTime", SHOWN.format(daysAgo(seed, "daysAgo")));
        q.addProperty("replyContent", Json.str(seed, "replyContent", ""));
        q.addProperty("replyTime", Json.str(seed, "replyContent", "").isEmpty() ? "" : SHOWN.format(daysAgo(seed, "daysAgo").plusHours(3)));
        q.addProperty("isServiceCustom", false);
        q.addProperty("read", Json.bool(seed, "read", false));
        return q;
    }

    /** GET v1/users/questions/{no}/unread: MessageUnRead. */
    JsonObject unread(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        boolean unread = false;
        for (JsonObject q : afterOf(orderNo).questions) {
            if (!Json.str(q, "replyContent", "").isEmpty() && !Json.bool(q, "read", false)) unread = true;
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasUnread", unread);
        out.addProperty("hasRecord", !afterOf(orderNo).questions.isEmpty());
        out.addProperty("phone", Json.str(o, "serviceNumber", ""));
        out.addProperty("prompt", "客服人員將於 1 個工作天內回覆您的問題");
        JsonObject types = new JsonObject();
        for (int i = 0; i < QUESTION_TYPES.length; i++) types.addProperty(Integer.toString(i + 1), QUESTION_TYPES[i]);
        out.add("types", types);
        return out;
    }

    /** GET v1/users/questions/{no}: Message; reading it marks the answers read. */
    JsonObject questions(ShopState.Member m, String orderNo) {
        own(m, orderNo);
        JsonArray list = new JsonArray();
        for (JsonObject q : afterOf(orderNo).questions) {
            JsonObject item = q.deepCopy();
            item.remove("read");
            item.remove("type");
            list.add(item);
            if (!Json.str(q, "replyContent", "").isEmpty()) q.addProperty("read", true);
        }
        JsonObject out = new JsonObject();
        out.add("questions", list);
        out.add("notices", new JsonArray());
        return out;
    }

    /** POST v1/users/questions: UserQuestionItem{type, orderNo, content}. */
    void ask(ShopState.Member m, JsonObject body) {
        String orderNo = Json.str(body, "orderNo", "");
        own(m, orderNo);
        String content = Json.str(body, "content", "").trim();
        if (!java.util.Arrays.asList(QUESTION_TYPES).contains(Json.str(body, "type", ""))) throw new ApiError(400, "請選擇提問類型");
        if (content.isEmpty()) throw new ApiError(400, "請輸入提問內容");
        if (content.length() > 1000) throw new ApiError(400, "提問內容請在 1000 字以內");
        JsonObject q = new JsonObject();
        q.addProperty("id", nextId++);
        q.addProperty("daysAgo", 0);
        q.addProperty("type", Json.str(body, "type", "訂單問題"));
        q.addProperty("content", content);
        JsonObject stored = question(q);
        stored.addProperty("createTime", SHOWN.format(LocalDateTime.now()));
        afterOf(orderNo).questions.add(stored);
    }

    // ---- invoices ------------------------------------------------------------------------------

    private JsonObject issued(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        if (!Json.bool(view(o), "canShowInv", false)) throw new ApiError(400, "此訂單尚未開立發票");
        return o;
    }

    /** GET v1/orders/{no}/invoice: InvoiceDetail, with userInfo once a paper invoice was applied for. */
    JsonObject invoice(ShopState.Member m, String orderNo) {
        JsonObject o = issued(m, orderNo);
        After a = afterOf(orderNo);
        JsonArray lines = new JsonArray();
        for (JsonElement e : Json.array(o, "details")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject i = new JsonObject();
            for (String k : new String[]{"sn", "name", "color", "size", "image", "eventName", "quantity", "price", "originalPrice", "amount", "isEnabled", "relatedProduct"}) {
                if (d.has(k)) i.add(k, d.get(k));
            }
            i.addProperty("styleNo", product(d, "styleNo"));
            lines.add(i);
        }
        JsonObject out = new JsonObject();
        out.addProperty("invoiceNo", a.invoiceNo);
        out.addProperty("quantity", Json.integer(o, "productQty", 0));
        out.addProperty("total", Json.integer(o, "totalAmount", 0));
        out.add("detail", lines);
        out.addProperty("shipping", Json.integer(o, "shippingFee", 0));
        out.addProperty("isWinningInvoice", a.winning);
        if (a.paperInvoice != null) {
            JsonObject u = new JsonObject();
            u.addProperty("name", Json.str(a.paperInvoice, "consigneeName", ""));
            u.addProperty("phone", Json.str(a.paperInvoice, "consigneePhone", ""));
            u.addProperty("city", Json.str(a.paperInvoice, "consigneeCity", ""));
            u.addProperty("address", Json.str(a.paperInvoice, "consigneeAddress", ""));
            out.add("userInfo", u);
        }
        return out;
    }

    /** POST v1/orders/{no}/invoice: ApplyInvoice; the paper invoice is mailed to this address, once. */
    void applyInvoice(ShopState.Member m, String orderNo, JsonObject body) {
        issued(m, orderNo);
        After a = afterOf(orderNo);
        if (a.paperInvoice != null) throw new ApiError(400, "此發票已申請紙本");
        if (!a.invoiceNo.equals(Json.str(body, "invoiceNo", a.invoiceNo))) throw new ApiError(400, "發票號碼不符");
        for (String k : new String[]{"consigneeName", "consigneePhone", "consigneeCity", "consigneeAddress"}) {
            if (Json.str(body, k, "").trim().isEmpty()) throw new ApiError(400, "請填寫完整的收件資料");
        }
        if (!Json.str(body, "consigneePhone", "").matches("09\\d{8}")) throw new ApiError(400, "手機號碼格式錯誤");
        a.paperInvoice = body.deepCopy();
    }

    /**
     * POST v1/orders/{no}/downloadInvoice: a small PDF of the e-invoice; with needDiscount, the allowance
     * (折讓) of the refunded returns too.
     */
    byte[] invoicePdf(ShopState.Member m, String orderNo, boolean discount) {
        JsonObject o = issued(m, orderNo);
        After a = afterOf(orderNo);
        JsonObject v = view(o);
        if (discount ? !Json.bool(v, "canDownloadDiscount", false) : !Json.bool(v, "canDownloadInvoice", false)) {
            throw new ApiError(400, "此發票無法下載");
        }
        List<String> text = new ArrayList<>();
        text.add("E-INVOICE " + a.invoiceNo);
        text.add("Order " + orderNo + "   Date " + DAY.format(a.placedAt));
        for (JsonElement e : Json.array(o, "details")) {
            JsonObject d = e.getAsJsonObject();
            text.add(Json.str(d, "sn", "") + "  x" + Json.integer(d, "quantity", 0) + "  NT$ " + Json.integer(d, "amount", 0));
        }
        text.add("Shipping  NT$ " + Json.integer(o, "shippingFee", 0));
        text.add("Total  NT$ " + Json.integer(o, "totalAmount", 0));
        if (discount) {
            text.add("");
            text.add("ALLOWANCE");
            for (Return r : a.returns) {
                if (r.status != 3) continue;
                for (Map.Entry<String, int[]> l : r.lines.entrySet()) {
                    text.add(r.returnNo + "  " + l.getKey() + "  x" + l.getValue()[0] + "  NT$ -" + price(o, l.getKey()) * l.getValue()[0]);
                }
            }
            text.add("Allowance total  NT$ -" + allowance(o, a));
        }
        return pdf(text);
    }

    /** A one-page PDF 1.4 with these lines in Helvetica (ASCII). */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 56 780 Td\n");
        for (String l : lines) {
            content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- returns -------------------------------------------------------------------------------

    private Return newReturn(String orderNo, int type) {
        Return r = new Return();
        r.id = nextId++;
        r.returnNo = "R" + orderNo.substring(Math.min(1, orderNo.length())) + "-" + (afterOf(orderNo).returns.size() + 1);
        r.returnType = type;
        return r;
    }

    private static Return findReturn(After a, int id) {
        for (Return r : a.returns) {
            if (r.id == id) return r;
        }
        return null;
    }

    /**
     * GET v1/returnorders/{no}/details/{id}: OrderReturn, the form of a new return (id 0) or of a return to
     * edit: each line with how many units may still go back (maxCount) and, when editing, its count and reason.
     */
    JsonObject returnForm(ShopState.Member m, String orderNo, int id) {
        JsonObject o = own(m, orderNo);
        After a = afterOf(orderNo);
        Return editing = null;
        if (id != 0) {
            editing = findReturn(a, id);
            if (editing == null || editing.status != 1) throw new ApiError(400, "此退貨單無法修改");
        } else if (!Json.bool(view(o), "canReturn", false)) {
            throw new ApiError(400, "此訂單已無法申請退貨");
        }
        JsonArray details = new JsonArray();
        for (JsonElement e : Json.array(o, "details")) {
            JsonObject d = e.getAsJsonObject();
            String sn = Json.str(d, "sn", "");
            int max = Json.integer(d, "quantity", 0) - returned(a, sn, editing);
            int[] mine = editing == null ? null : editing.lines.get(sn);
            JsonObject f = new JsonObject();
            f.addProperty("sn", sn);
            f.addProperty("styleNo", product(d, "styleNo"));
            f.addProperty("productName", Json.str(d, "name", ""));
            f.addProperty("eventName", "");
            f.addProperty("image", Json.str(d, "firstImage", ""));
            f.addProperty("color", Json.str(d, "color", ""));
            f.addProperty("size", Json.str(d, "size", ""));
            f.addProperty("price", Json.integer(d, "price", 0));
            f.addProperty("count", mine == null ? 0 : mine[0]);
            f.addProperty("maxCount", Math.max(0, max));
            f.addProperty("isEnable", true);
            f.addProperty("acceptReturn", max > 0);
            f.addProperty("cuft", ITEM_CUFT);
            f.addProperty("weight", ITEM_WEIGHT);
            f.addProperty("reasonType", mine == null ? -1 : mine[1]);
            f.addProperty("reason", mine == null ? "" : REASONS[mine[1] - 1]);
            f.addProperty("description", mine == null ? "" : editing.descriptions.getOrDefault(sn, ""));
            details.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderNo", Json.str(o, "sn", orderNo));
        out.addProperty("returnOrderId", id);
        out.addProperty("hasReceipt", a.paperInvoice != null);
        if (editing != null) out.addProperty("returnType", editing.returnType);
        out.addProperty("returnName", editing == null ? Json.str(o, "consigneeName", "") : editing.name);
        out.addProperty("returnPhone", editing == null ? Json.str(o, "consigneePhone", "") : editing.phone);
        out.addProperty("returnCity", editing == null ? "" : editing.city);
        out.addProperty("returnCountry", editing == null ? "" : editing.country);
        out.addProperty("returnAddress", editing == null ? Json.str(o, "consigneeAddr", "") : editing.address);
        out.addProperty("returnMessage", "已超過可退貨數量");
        out.addProperty("maxWeight", MAX_WEIGHT);
        out.addProperty("maxCUFT", MAX_CUFT);
        out.addProperty("tipText", "退貨請於 " + DAY.format(a.deliveredAt == null ? LocalDateTime.now() : a.deliveredAt.plusDays(RETURN_DAYS)) + " 前申請");
        out.addProperty("tipUrl", "");
        JsonObject remind = new JsonObject();
        remind.addProperty("isEnabled", false);
        out.add("remind", remind);
        JsonArray options = new JsonArray();
        for (int i = 0; i < REASONS.length; i++) {
            JsonObject kv = new JsonObject();
            kv.addProperty("key", i + 1);
            kv.addProperty("value", REASONS[i]);
            options.add(kv);
        }
        out.add("options", options);
        JsonArray described = new JsonArray();
        for (int r : DESCRIBED_REASONS) described.add(r);
        out.add("descriptionReasonType", described);
        out.add("details", details);
        return out;
    }

    /**
     * POST v1/returnorders: CreateReturnOrder, a new return (returnOrderId 0) or new lines for one still
     * applied. Each line: a unit count from 1 to what is left of it, a listed reason, and a description
     * for the reasons that need one; home pickup needs the pickup contact and address.
     */
    JsonObject submitReturn(ShopState.Member m, JsonObject body) {
        String orderNo = Json.str(body, "orderNo", "");
        JsonObject o = own(m, orderNo);
        After a = afterOf(orderNo);
        int id = Json.integer(body, "returnOrderId", 0);
        Return editing = id == 0 ? null : findReturn(a, id);
        if (id != 0 && (editing == null || editing.status != 1)) throw new ApiError(400, "此退貨單無法修改");
        if (id == 0 && !Json.bool(view(o), "canReturn", false)) throw new ApiError(400, "此訂單已無法申請退貨");
        JsonArray lines = Json.array(body, "details");
        if (lines.size() == 0) throw new ApiError(400, "請選擇退貨商品");
        int type = Json.integer(body, "returnType", 0);
        if (type < 1 || type > 3) throw new ApiError(400, "請選擇退貨方式");
        Map<String, int[]> counted = new LinkedHashMap<>();
        Map<String, String> descriptions = new HashMap<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            String sn = Json.str(l, "sn", "");
            JsonObject d = line(o, sn);
            if (d == null || counted.containsKey(sn)) throw new ApiError(400, "訂單中沒有商品 " + sn);
            int count = Json.integer(l, "count", 0);
            int left = Json.integer(d, "quantity", 0) - returned(a, sn, editing);
            if (count < 1 || count > left) throw new ApiError(400, "退貨數量需在 1 到 " + Math.max(left, 0) + " 件之間");
            int reason = Json.integer(l, "reason", 0);
            if (reason < 1 || reason > REASONS.length) throw new ApiError(400, "請選擇退貨原因");
            String description = Json.str(l, "description", "").trim();
            for (int r : DESCRIBED_REASONS) {
                if (r == reason && description.isEmpty()) throw new ApiError(400, "請說明退貨原因");
            }
            counted.put(sn, new int[]{count, reason});
            descriptions.put(sn, description);
        }
        if (type == 1) {
            for (String k : new String[]{"returnName", "returnPhone", "returnAddress"}) {
                if (Json.str(body, k, "").trim().isEmpty()) throw new ApiError(400, "請填寫取件聯絡人與地址");
            }
        }
        Return r = editing != null ? editing : newReturn(Json.str(o, "sn", orderNo), type);
        r.returnType = type;
        r.name = Json.str(body, "returnName", "");
        r.phone = Json.str(body, "returnPhone", "");
        r.city = Json.str(body, "returnCity", "");
        r.country = Json.str(body, "returnCountry", "");
        r.address = Json.str(body, "returnAddress", "");
        r.lines.clear();
        r.lines.putAll(counted);
        r.descriptions.clear();
        r.descriptions.putAll(descriptions);
        if (editing == null) a.returns.add(r);
        JsonObject out = new JsonObject();
        out.addProperty("orderNo", Json.str(o, "sn", orderNo));
        out.addProperty("returnNo", r.returnNo);
        out.addProperty("returnType", type);
        out.addProperty("logisticsType", type);
        out.addProperty("token", Json.str(o, "token", ""));
        out.addProperty("companyRecipient", "商品退貨中心");
        out.addProperty("companyAddr", "桃園市大園區物流路 1 號");
        out.addProperty("returnDisplayTitle", returnTypeName(type));
        out.addProperty("returnTip", returnTip(type));
        out.add("returnTypeIcons", new JsonArray());
        out.add("returnStepIcons", new JsonArray());
        return out;
    }

    private static String returnTypeName(int type) {
        return type == 1 ? "宅配取件" : type == 2 ? "自行寄回" : "退貨便寄回";
    }

    private static String returnTip(int type) {
        return type == 1 ? "物流人員將於 3 個工作天內與您聯絡取件" : type == 2 ? "請於 7 天內將商品寄回退貨中心" : "請於 7 天內持退貨便代碼至門市寄件";
    }

    /** GET v1/returnorders/{no}: ReturnOrderInfoItem, the order's returns. */
    JsonObject returns(ShopState.Member m, String orderNo) {
        JsonObject o = own(m, orderNo);
        After a = afterOf(orderNo);
        JsonArray list = new JsonArray();
        for (Return r : a.returns) {
            JsonObject item = new JsonObject();
            int subTotal = 0;
            int count = 0;
            JsonArray lines = new JsonArray();
            for (Map.Entry<String, int[]> e : r.lines.entrySet()) {
                JsonObject d = line(o, e.getKey());
                JsonObject l = new JsonObject();
                l.addProperty("styleNo", product(d, "styleNo"));
                l.addProperty("sn", e.getKey());
                l.addProperty("productName", Json.str(d, "name", ""));
                l.addProperty("image", Json.str(d, "firstImage", ""));
                l.addProperty("size", Json.str(d, "size", ""));
                l.addProperty("color", Json.str(d, "color", ""));
                l.addProperty("price", Json.integer(d, "price", 0));
                l.addProperty("count", e.getValue()[0]);
                l.addProperty("eventName", "");
                l.add("relatedProduct", d.get("relatedProduct"));
                l.addProperty("reason", REASONS[e.getValue()[1] - 1]);
                l.addProperty("isEnabled", true);
                lines.add(l);
                subTotal += Json.integer(d, "price", 0) * e.getValue()[0];
                count += e.getValue()[0];
            }
            JsonArray tracking = new JsonArray();
            if (r.status >= 3) tracking.add(step(r.createdAt.plusDays(3), "已退款至線上帳戶"));
            if (r.status >= 2) tracking.add(step(r.createdAt.plusDays(2), "退貨中心已收到商品"));
            tracking.add(step(r.createdAt, "申請退貨"));
            item.addProperty("token", Json.str(o, "token", ""));
            item.addProperty("id", r.id);
            item.addProperty("returnNo", r.returnNo);
            item.addProperty("status", r.status == 1 ? "退貨申請中" : r.status == 2 ? "退貨處理中" : "退款完成");
            item.addProperty("statusIconUrl", "");
            item.addProperty("statusTip", r.status == 1 ? returnTip(r.returnType) : r.status == 2 ? "退貨中心已收到商品，將盡快為您退款" : "退款已存入線上帳戶");
            item.addProperty("subTotal", subTotal);
            item.addProperty("returnShippingFee", 0);
            item.addProperty("totalPrice", subTotal);
            item.addProperty("difference", 0);
            item.addProperty("success", r.status == 3);
            item.addProperty("successTip", r.status == 3 ? "退款已存入線上帳戶" : "");
            item.addProperty("returnTip", returnTip(r.returnType));
            item.addProperty("returnDeadline", 7);
            item.addProperty("totalCount", count);
            item.addProperty("returnDisplayTitle", returnTypeName(r.returnType));
            item.addProperty("canEdit", r.status == 1);
            item.addProperty("returnType", r.returnType);
            item.addProperty("returnTypeDisplay", returnTypeName(r.returnType));
            item.add("tracking", tracking);
            item.add("details", lines);
            item.add("returnTypeIcons", new JsonArray());
            item.add("returnStepIcons", new JsonArray());
            item.addProperty("goVirtualAccount", false);
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderNo", Json.str(o, "sn", orderNo));
        out.addProperty("consigneeName", Json.str(o, "consigneeName", ""));
        out.addProperty("consigneeAddress", Json.str(o, "consigneeAddr", ""));
        out.addProperty("tipText", "");
        out.addProperty("tipUrl", "");
        out.add("details", list);
        return out;
    }

    // ---- online account, bank accounts, withdrawals ---------------------------------------------

    private static JsonObject balanceRecord(int change, String orderNo, String reason, LocalDateTime when) {
        JsonObject r = new JsonObject();
        r.addProperty("changeAmount", change);
        r.addProperty("orderNo", orderNo);
        r.addProperty("reason", reason);
        r.addProperty("createDate", DAY.format(when));
        return r;
    }

    int balance(int memberId) {
        int sum = 0;
        for (JsonObject r : recordsOf(memberId)) sum += Json.integer(r, "changeAmount", 0);
        return sum;
    }

    /** A change of the balance made now (an order paid with it, or given back), as a record. */
    void changeBalance(int memberId, int change, String orderNo, String reason) {
        recordsOf(memberId).add(balanceRecord(change, orderNo, reason, LocalDateTime.now().withNano(0)));
    }

    /** Id of the newest balance record (the member centre's red dot), 0 when none. */
    int lastBalanceRecordId(int memberId) {
        return recordsOf(memberId).size();
    }

    /** GET v1/bankaccounts: MemberBankAccounts, account numbers masked. */
    JsonObject bankAccounts(ShopState.Member m) {
        JsonObject out = new JsonObject();
        out.addProperty("amount", balance(m.memberId));
        JsonArray list = new JsonArray();
        for (Account a : accountsOf(m.memberId)) {
            JsonObject j = new JsonObject();
            j.addProperty("id", a.id);
            j.addProperty("bankAccountName", a.bankAccountName);
            j.addProperty("bankId", a.bankId);
            j.addProperty("bank", bankName(a.bankId));
            j.addProperty("bankAccount", mask(a.bankAccount));
            j.addProperty("isDefault", a.isDefault);
            list.add(j);
        }
        out.add("bankAccounts", list);
        out.add("bankOptions", banks.deepCopy());
        return out;
    }

    private static String mask(String number) {
        int keep = Math.min(4, number.length());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < number.length() - keep; i++) b.append('*');
        return b.append(number.substring(number.length() - keep)).toString();
    }

    private String bankName(int bankId) {
        for (JsonElement e : banks) {
            if (Json.str(e.getAsJsonObject(), "key", "").equals(Integer.toString(bankId))) return Json.str(e.getAsJsonObject(), "value", "");
        }
        return "";
    }

    /**
     * POST (id 0) or PUT v1/bankaccounts: SettleAccount. The same checks as the app's form: a holder name
     * of 1 to 20 characters, a listed bank, 8 to 14 digits (the post office, bank 700: 14). A masked
     * number on an edit keeps the stored one. The first account, and one marked default, is the default.
     */
    void saveBankAccount(ShopState.Member m, JsonObject body, boolean add) {
        List<Account> list = accountsOf(m.memberId);
        Account a = null;
        if (!add) {
            int id = Json.integer(body, "id", 0);
            for (Account c : list) {
                if (c.id == id) a = c;
            }
            if (a == null) throw new ApiError(404, "找不到銀行帳戶");
        }
        String name = Json.str(body, "bankAccountName", "").trim();
        int bankId = Json.integer(body, "bankId", 0);
        String number = Json.str(body, "bankAccount", "").trim();
        if (!add && number.contains("*")) number = a.bankAccount;
        if (name.isEmpty() || name.length() > 20) throw new ApiError(400, "戶名請輸入 1 到 20 個字");
        if (bankName(bankId).isEmpty()) throw new ApiError(400, "請選擇銀行");
        if (!number.matches("\\d{8,14}")) throw new ApiError(400, "帳號請輸入 8 到 14 位數字");
        if (bankId == 700 && number.length() != 14) throw new ApiError(400, "郵局帳號請輸入 14 位數字");
        for (Account c : list) {
            if (c != a && c.bankId == bankId && c.bankAccount.equals(number)) throw new ApiError(400, "此銀行帳戶已存在");
        }
        if (add) {
            a = new Account();
            a.id = nextId++;
            list.add(a);
        }
        a.bankAccountName = name;
        a.bankId = bankId;
        a.bankAccount = number;
        boolean makeDefault = Json.bool(body, "isDefault", false) || list.size() == 1;
        if (makeDefault) {
            for (Account c : list) c.isDefault = c == a;
        } else if (a.isDefault) {
            a.isDefault = false;
            list.get(a == list.get(0) && list.size() > 1 ? 1 : 0).isDefault = true;
        }
    }

    /** DELETE v1/bankaccounts/{id}: the number of accounts left; the first left becomes default if need be. */
    int deleteBankAccount(ShopState.Member m, int id) {
        List<Account> list = accountsOf(m.memberId);
        if (!list.removeIf(a -> a.id == id)) throw new ApiError(404, "找不到銀行帳戶");
        boolean hasDefault = false;
        for (Account a : list) hasDefault |= a.isDefault;
        if (!hasDefault && !list.isEmpty()) list.get(0).isDefault = true;
        return list.size();
    }

    /** GET v1/balance: OnlineAccount, the balance with its records (newest first) and the bank accounts. */
    JsonObject onlineAccount(ShopState.Member m) {
        JsonObject out = bankAccounts(m);
        JsonArray details = new JsonArray();
        List<JsonObject> records = recordsOf(m.memberId);
        for (int i = records.size() - 1; i >= 0; i--) details.add(records.get(i).deepCopy());
        out.add("details", details);
        out.addProperty("hasRecord", !settlementsOf(m.memberId).isEmpty());
        return out;
    }

    /** POST v1/balance/{id}: the whole balance is paid out to this bank account; the request is in the history. */
    void withdraw(ShopState.Member m, int accountId) {
        Account a = null;
        for (Account c : accountsOf(m.memberId)) {
            if (c.id == accountId) a = c;
        }
        if (a == null) throw new ApiError(404, "找不到銀行帳戶");
        int amount = balance(m.memberId);
        if (amount <= 0) throw new ApiError(400, "線上帳戶沒有可申請的餘額");
        recordsOf(m.memberId).add(balanceRecord(-amount, "", "申請退款至銀行帳戶", LocalDateTime.now()));
        JsonObject st = new JsonObject();
        st.addProperty("status", 1);
        st.addProperty("statusDesc", "已申請，約 7 個工作天入帳");
        st.addProperty("date", DAY.format(LocalDateTime.now()));
        st.addProperty("name", a.bankAccountName);
        st.addProperty("bankCode", Integer.toString(a.bankId));
        st.addProperty("bankName", bankName(a.bankId).replaceFirst("^\\d+\\s*", ""));
        st.addProperty("accountNo", mask(a.bankAccount));
        st.addProperty("amount", Integer.toString(amount));
        settlementsOf(m.memberId).add(0, st);
    }

    /** GET v1/balance/accountclosure: Settle[], newest first. */
    JsonArray settlements(ShopState.Member m) {
        JsonArray out = new JsonArray();
        for (JsonObject st : settlementsOf(m.memberId)) {
            JsonObject c = st.deepCopy();
            c.remove("memberId");
            out.add(c);
        }
        return out;
    }
}
