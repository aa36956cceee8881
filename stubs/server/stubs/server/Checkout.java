// Stand-in shop server for tests and the app start, not the real server: the member's cart as the app reads it, the invoice carrier check, orders placed, and their payment by the card page or LINE Pay.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Seed key "checkout": "logistics" (one LogisticsInfo per PaymentType number: the free-shipping
 * threshold specialShippingThreshold, originShippingFee below it and specialShippingFee from it,
 * limits, mode "CTCB" for the card page), "canUseLINEPay", "maxQuantity" (pieces a line may hold),
 * "cuft" and "weight" per piece, "registeredCarriers" (mobile barcodes the invoice platform knows),
 * "donateUnits", "declinedCards", "linePayMinutes" (time to pay an order by LINE Pay) and "bulletin".
 * <p>
 * Prices: a line's originPrice is the product's selling price; the cart has no events, so price and
 * calculatePrice are the same. subTotal counts the selected lines; the shipping fee is left at 0
 * until the payment type is chosen (the app then takes it from the logistics rows), and the order
 * charges the fee of its own payment type.
 * <p>
 * Orders go into ShopState.orders in the UserOrderItem shape plus "memberId", numbered with digits
 * only (the app lower-cases the links that carry them). Payment numbers in "type": 1 card, 2 cash on delivery, 3 7-11, 4 other stores (LINE Pay orders are card orders
 * with isLINEPay). "status" is in the order book's numbers (setStatus); orderStatus.status, which the
 * later generation's result reads, is 1 (待付款) while an order waits for its payment, 4 when it was
 * given up unpaid, and 0 once it is placed and paid (or paid on delivery). The member's online-account
 * balance pays first (OrderBook). Callers hold the ShopState lock.
 */
final class Checkout {

    static final int CREDIT = 1;
    static final int COD = 2;
    static final int SEVEN = 3;
    static final int CVS = 4;

    /** Payment bookkeeping of an order placed here. */
    private static final class Payment {
        final String orderNo;
        final int memberId;
        final boolean linePay;
        /** The card page's key (OrderItem.param). */
        final String cardKey = UUID.randomUUID().toString().replace("-", "");
        final long deadline;
        /** The lines ordered, given back to the cart when a card payment fails. */
        final List<ShopState.CartLine> lines = new ArrayList<>();
        boolean paid;
        boolean failed;
        /** What the member's online-account balance paid of the order; given back if the order is given up. */
        int deduction;

        Payment(String orderNo, int memberId, boolean linePay, long deadline) {
            this.orderNo = orderNo;
            this.memberId = memberId;
            this.linePay = linePay;
            this.deadline = deadline;
        }
    }

    /** One LINE Pay reservation; approved once the user pays on the LINE Pay page. */
    private static final class Transaction {
        final String id;
        final String orderNo;
        boolean approved;
        boolean used;

        Transaction(String id, String orderNo) {
            this.id = id;
            this.orderNo = orderNo;
        }
    }

    private final ShopState shop;
    private final AddressBook addresses;
    private final JsonObject conf;
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    /** The member's invoice choice of the last order (ReceiptModel), offered with the next cart. */
    private final Map<Integer, JsonObject> invoices = new HashMap<>();
    private int nextOrder = 5001;
    private int nextTransaction = 1;

    Checkout(ShopState shop, AddressBook addresses) {
        this.shop = shop;
        this.addresses = addresses;
        this.conf = shop.seed.has("checkout") ? shop.seed.getAsJsonObject("checkout") : new JsonObject();
    }

    // ---- the cart -------------------------------------------------------------------------

    /** GET v1/users/carts: the lines with prices and stock, the totals and the payment options. */
    JsonObject cart(ShopState.Member m) {
        JsonArray details = new JsonArray();
        int subTotal = 0;
        int totalCount = 0;
        for (ShopState.CartLine line : m.cart) {
            JsonObject d = detail(line);
            details.add(d);
            totalCount += line.quantity;
            if (line.selected && d.get("isEnable").getAsBoolean()) subTotal += d.get("price").getAsInt() * line.quantity;
        }
        JsonObject home = logistics(CREDIT);
        JsonObject o = new JsonObject();
        o.addProperty("addPriceBuyThreshold", 0);
        o.add("logisticsInfo", Json.array(conf, "logistics").deepCopy());
        o.addProperty("totalCount", totalCount);
        o.addProperty("subTotal", subTotal);
        o.addProperty("shippingFeeCalculation", 0);
        o.addProperty("totalPrice", subTotal);
        o.addProperty("difference", Math.max(0, Json.integer(home, "specialShippingThreshold", 0) - subTotal));
        o.addProperty("balance", Math.max(0, shop.orderBook.balance(m.memberId)));   // the online account, used first
        if (conf.has("bulletin")) o.add("bulletin", conf.get("bulletin").deepCopy());
        o.add("details", details);
        o.add("invoiceInfo", invoice(m.memberId));
        for (String[] pair : new String[][]{{"canUseSeven", "3"}, {"canUseCVS", "4"}, {"canUseCOD", "2"}, {"canUseCredit", "1"}}) {
            o.addProperty(pair[0], logistics(Integer.parseInt(pair[1])) != null);
        }
        o.addProperty("canUseLINEPay", Json.bool(conf, "canUseLINEPay", true) && home != null);
        o.addProperty("canUseFamily", false);
        o.addProperty("forbiddenPaymentContent", "");
        return o;
    }

    /** A ShoppingCartListDetailItem from the catalog: names, pictures, price, stock. */
    private JsonObject detail(ShopState.CartLine line) {
        JsonObject p = shop.findProduct(line.productNo);
        JsonObject colour = null;
        JsonObject size = null;
        for (JsonElement c : p == null ? new JsonArray() : Json.array(p, "details")) {
            for (JsonElement s : Json.array(c.getAsJsonObject(), "size")) {
                if (Json.str(s.getAsJsonObject(), "sn", "").equalsIgnoreCase(line.productNo)) {
                    colour = c.getAsJsonObject();
                    size = s.getAsJsonObject();
                }
            }
        }
        int price = Json.integer(p, "price", 0);
        int stock = stock(p, size);
        JsonObject d = new JsonObject();
        d.addProperty("sn", line.productNo);
        d.addProperty("productId", Json.integer(p, "id", 0));
        d.addProperty("name", Json.str(p, "name", ""));
        d.addProperty("mainCategory", Json.str(p, "mainCategory", ""));
        d.addProperty("color", Json.str(colour, "color", ""));
        d.addProperty("size", Json.str(size, "size", ""));
        d.addProperty("image", Json.str(colour, "productImageS", ""));
        d.addProperty("detailImage", Json.str(colour, "productImageM", ""));
        d.addProperty("count", line.quantity);
        d.addProperty("originPrice", price);
        d.addProperty("price", price);
        d.addProperty("calculatePrice", price);
        d.addProperty("subTotalPrice", price * line.quantity);
        d.addProperty("cuft", conf.has("cuft") ? conf.get("cuft").getAsDouble() : 0.1);
        d.addProperty("weight", conf.has("weight") ? conf.get("weight").getAsDouble() : 0.3);
        d.addProperty("isEnable", size != null && Json.bool(p, "isEnabled", true));
        d.addProperty("otherIsEnable", p != null && Json.bool(p, "isEnabled", true));
        d.addProperty("inventoryCount", stock);
        d.addProperty("isNoInventory", stock < line.quantity);
        d.addProperty("selected", line.selected);
        d.addProperty("isAddPriceBuy", false);
        d.addProperty("eventNo", "");
        d.addProperty("eventName", "");
        d.addProperty("eventThreshold", 0);
        d.addProperty("eventId", 0);
        d.addProperty("isReachEvent", false);
        d.addProperty("domesticOnly", false);
        d.addProperty("returnMessage", Json.str(p, "returnMessage", ""));
        d.addProperty("reason", "");
        return d;
    }

    /** Pieces one line may hold: the size's stock, at most maxQuantity. */
    private int stock(JsonObject product, JsonObject size) {
        if (product == null || size == null || !Json.bool(product, "isEnabled", true)) return 0;
        return Math.min(Json.integer(size, "inventoryCount", 0), Json.integer(conf, "maxQuantity", 50));
    }

    private int stock(String sn) {
        JsonObject p = shop.findProduct(sn);
        for (JsonElement c : p == null ? new JsonArray() : Json.array(p, "details")) {
            for (JsonElement s : Json.array(c.getAsJsonObject(), "size")) {
                if (Json.str(s.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn)) return stock(p, s.getAsJsonObject());
            }
        }
        throw new ApiError(404, "Product " + sn + " not found");
    }

    /** POST v1/users/carts: the line sn holds quantity pieces from now on (0 removes it). */
    void setQuantity(ShopState.Member m, String sn, int quantity) {
        if (quantity > 0 && quantity > stock(sn)) throw new ApiError(400, "Not enough stock for " + sn);
        ShopState.CartLine line = line(m, sn);
        if (quantity <= 0) {
            if (line != null) m.cart.remove(line);
            return;
        }
        if (line == null) {
            line = new ShopState.CartLine();
            line.productNo = sn;
            m.cart.add(line);
        }
        line.quantity = quantity;
    }

    /** PUT v1/users/carts: the line removeSn becomes sn (another colour or size), keeping its selection. */
    void replace(ShopState.Member m, String removeSn, String sn, int quantity) {
        ShopState.CartLine old = line(m, removeSn);
        boolean selected = old == null || old.selected;
        if (quantity > stock(sn)) throw new ApiError(400, "Not enough stock for " + sn);
        if (old != null) m.cart.remove(old);
        setQuantity(m, sn, quantity);
        ShopState.CartLine line = line(m, sn);
        if (line != null) line.selected = selected;
    }

    /** PUT v1/users/carts/selected: one line, or every line when productNo is empty. */
    void select(ShopState.Member m, String sn, boolean selected) {
        for (ShopState.CartLine line : m.cart) {
            if (sn == null || sn.isEmpty() || line.productNo.equalsIgnoreCase(sn)) line.selected = selected;
        }
    }

    /** DELETE v1/users/carts: removes the line; a productId other than 0 becomes a favourite. */
    void delete(ShopState.Member m, String sn, int productId) {
        ShopState.CartLine line = line(m, sn);
        if (line == null) throw new ApiError(404, "Product " + sn + " is not in the cart");
        m.cart.remove(line);
        if (productId != 0 && !m.favoriteIds.contains(productId)) m.favoriteIds.add(productId);
    }

    private static ShopState.CartLine line(ShopState.Member m, String sn) {
        for (ShopState.CartLine line : m.cart) {
            if (line.productNo.equalsIgnoreCase(sn)) return line;
        }
        return null;
    }

    private JsonObject logistics(int type) {
        for (JsonElement e : Json.array(conf, "logistics")) {
            if (Json.integer(e.getAsJsonObject(), "type", 0) == type) return e.getAsJsonObject();
        }
        return null;
    }

    /** From the free-shipping threshold on (inclusive) the special fee, below it the usual one. */
    static int shippingFee(JsonObject logistics, int subTotal) {
        if (logistics == null) return 0;
        return subTotal >= Json.integer(logistics, "specialShippingThreshold", 0)
                ? Json.integer(logistics, "specialShippingFee", 0) : Json.integer(logistics, "originShippingFee", 0);
    }

    /** An overseas destination's fee: none from its free threshold on (inclusive), else its fee. */
    static int overseaFee(JsonObject destination, int subTotal) {
        return subTotal >= Json.integer(destination, "freeThreshold", Integer.MAX_VALUE) ? 0 : Json.integer(destination, "fee", 0);
    }

    /** ReceiptModel: the member's last choice, else an e-invoice kept on the member's account. */
    private JsonObject invoice(int memberId) {
        JsonObject r = invoices.containsKey(memberId) ? invoices.get(memberId).deepCopy() : new JsonObject();
        if (!r.has("receiptType")) {
            r.addProperty("receiptEnum", "1");
            r.addProperty("receiptType", "1");
            r.addProperty("carrierType", "1");
        }
        r.add("donateUnitList", Json.array(conf, "donateUnits").deepCopy());
        return r;
    }

    // ---- invoice --------------------------------------------------------------------------

    /** POST v1/validate/carrier: a mobile barcode (/ and seven of 0-9 A-Z . + -) the platform knows. */
    boolean carrierKnown(String barcode) {
        if (barcode == null || !barcode.matches("/[0-9A-Z.+-]{7}")) return false;
        for (JsonElement e : Json.array(conf, "registeredCarriers")) {
            if (e.getAsString().equals(barcode)) return true;
        }
        return false;
    }

    // ---- orders ---------------------------------------------------------------------------

    /** An order of the later generation's checkout, which shows no balance and takes none. */
    JsonObject createOrder(ShopState.Member m, JsonObject in) {
        return createOrder(m, in, false);
    }

    /**
     * POST v1/orders: checks the order, prices it from the catalog, takes its lines out of the cart;
     * with useBalance the member's online-account balance pays first (as the cart showed it). An
     * overseas order (in's "oversea": its destination's fee, free threshold and limit) goes abroad.
     */
    JsonObject createOrder(ShopState.Member m, JsonObject in, boolean useBalance) {
        int type = Json.integer(in, "orderType", 0);
        boolean linePay = Json.bool(in, "isLINEPay", false);
        JsonObject logistics = logistics(type);
        JsonObject oversea = in.has("oversea") ? in.getAsJsonObject("oversea") : null;
        if (logistics == null || (linePay && (type != CREDIT || !Json.bool(conf, "canUseLINEPay", true)))) {
            throw new ApiError(400, "Please choose a payment type");
        }
        String name = Json.str(in, "consigneeName", "").trim();
        String phone = Json.str(in, "consigneePhone", "").trim();
        if (name.isEmpty()) throw new ApiError(400, "Please enter the consignee's name");
        if (oversea == null) AddressBook.checkPhone(phone);
        boolean store = type == SEVEN || type == CVS;
        JsonObject storeInfo = null;
        if (store) {
            storeInfo = addresses.store(Json.str(in, "storeId", ""));
            if (storeInfo == null || Json.integer(storeInfo, "addressType", 0) != (type == SEVEN ? AddressBook.SEVEN : AddressBook.CVS)) {
                throw new ApiError(400, "Please choose a store");
            }
            if (!Json.bool(storeInfo, "isEnable", true)) throw new ApiError(400, "This store is closed");
        } else if (Json.str(in, "consigneeCity", "").trim().isEmpty() || Json.str(in, "consigneeAddress", "").trim().length() < 5) {
            throw new ApiError(400, "Please enter the full address");
        }
        JsonObject receipt = receipt(in);

        // The lines, priced from the catalog; each must be in the cart with enough stock.
        JsonArray products = Json.array(in, "products");
        if (products.size() == 0) throw new ApiError(400, "No products to order");
        JsonArray details = new JsonArray();
        List<ShopState.CartLine> ordered = new ArrayList<>();
        int subTotal = 0;
        int originalSubTotal = 0;
        int qty = 0;
        for (JsonElement e : products) {
            String sn = Json.str(e.getAsJsonObject(), "sn", "");
            int count = Json.integer(e.getAsJsonObject(), "count", 0);
            ShopState.CartLine line = line(m, sn);
            if (count <= 0 || line == null || line.quantity < count) throw new ApiError(400, "Product " + sn + " is not in the cart");
            if (count > stock(sn)) throw new ApiError(400, "Not enough stock for " + sn);
            JsonObject d = detail(line);
            JsonObject p = shop.findProduct(sn);
            int price = d.get("price").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("sn", sn);
            item.addProperty("name", d.get("name").getAsString());
            item.addProperty("color", d.get("color").getAsString());
            item.addProperty("size", d.get("size").getAsString());
            item.addProperty("bodySize", "");
            item.addProperty("isEnabled", true);
            item.addProperty("image", d.get("image").getAsString());
            item.addProperty("firstImage", d.get("detailImage").getAsString());
            item.addProperty("eventName", "");
            item.addProperty("quantity", count);
            item.addProperty("price", price);
            item.addProperty("originalPrice", Json.integer(p, "originPrice", price));
            item.addProperty("amount", price * count);
            details.add(item);
            ShopState.CartLine taken = new ShopState.CartLine();
            taken.productNo = line.productNo;
            taken.quantity = count;
            ordered.add(taken);
            subTotal += price * count;
            originalSubTotal += Json.integer(p, "originPrice", price) * count;
            qty += count;
        }
        int fee = oversea == null ? shippingFee(logistics, subTotal) : overseaFee(oversea, subTotal);
        int total = subTotal + fee;
        JsonObject limit = oversea == null ? logistics : oversea;
        int maximum = Json.integer(limit, "maximumMoney", 0);
        if (maximum > 0 && total > maximum) throw new ApiError(400, Json.str(limit, "maxMoneyDesc", "Over the limit of this payment type"));

        for (ShopState.CartLine taken : ordered) {
            ShopState.CartLine line = line(m, taken.productNo);
            line.quantity -= taken.quantity;
            if (line.quantity <= 0) m.cart.remove(line);
        }
        invoices.put(m.memberId, receipt);

        String orderNo = nextOrderNo();
        int id = nextOrder++;
        int deduction = useBalance ? Math.max(0, Math.min(total, shop.orderBook.balance(m.memberId))) : 0;
        boolean waitsForPayment = type == CREDIT && total > deduction;
        long minutes = linePay ? Json.integer(conf, "linePayMinutes", 20) : 30;
        Payment pay = new Payment(orderNo, m.memberId, linePay, System.currentTimeMillis() + minutes * 60_000L);
        pay.lines.addAll(ordered);
        pay.paid = !waitsForPayment;
        pay.deduction = deduction;
        payments.put(orderNo, pay);
        if (deduction > 0) shop.orderBook.changeBalance(m.memberId, -deduction, orderNo, "訂單折抵");

        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.memberId);
        o.addProperty("id", id);
        o.addProperty("sn", orderNo);
        o.addProperty("token", UUID.randomUUID().toString());
        o.addProperty("type", Integer.toString(type));
        o.addProperty("orderTimeDisplay", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).format(new Date()));
        o.addProperty("productQty", qty);
        o.addProperty("consigneeName", name);
        o.addProperty("consigneePhone", phone);
        o.addProperty("consigneeAddr", store ? "" : (Json.str(in, "consigneeCity", "").trim() + " " + Json.str(in, "consigneeAddress", "").trim()));
        o.addProperty("consigneeStoreAddr", store ? AddressBook.fullAddress(storeInfo) : "");
        o.addProperty("consigneeStoreName", store ? Json.str(storeInfo, "name", "") : "");
        o.addProperty("serviceNumber", "");
        o.addProperty("receiptType", receiptDisplay(receipt));
        o.addProperty("receiptContent", receiptContent(receipt));
        o.addProperty("paymentDisplay", linePay ? "LINE Pay" : paymentName(type));
        o.addProperty("freeReturnDate", "");
        o.addProperty("isEnabled", true);
        o.addProperty("delivery", store ? Json.str(storeInfo, "name", "") : "宅配");
        o.addProperty("deliveryIcon", store ? Json.str(storeInfo, "deliveryIcon", "") : "");
        o.addProperty("totalAmount", total);
        o.addProperty("deduction", deduction);
        o.addProperty("originalSubTotal", originalSubTotal);
        o.addProperty("shippingFee", fee);
        o.add("details", details);
        for (String flag : new String[]{"isWinningInvoice", "canDownloadDiscount", "canDownloadInvoice", "canShowMsg", "canReturn",
                "canReturnTracking", "canRebuy", "canComment", "completeComment", "canOnlineIM", "canShowInv", "hasApplyInv",
                "canApplyInv", "canTracking", "canDelete"}) {
            o.addProperty(flag, false);
        }
        o.addProperty("canCancel", true);
        if (linePay) o.addProperty("payDeadline", pay.deadline / 1000);   // the order book's time left to pay
        shop.orders.put(orderNo, o);
        setStatus(pay);
        return orderItem(pay, true);
    }

    private String nextOrderNo() {
        String day = new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date());
        String no;
        do {
            no = day + nextOrder;
            if (shop.orders.containsKey(no)) nextOrder++;
        } while (shop.orders.containsKey(no));
        return no;
    }

    /** The invoice fields of the order as a ReceiptModel, after the platform's checks. */
    private JsonObject receipt(JsonObject in) {
        String receiptType = Json.str(in, "receiptType", "1");
        String carrierType = Json.str(in, "carrierType", "");
        String carrier = Json.str(in, "carrierNumber", "");
        String taxId = Json.str(in, "companyTaxId", "");
        String donate = Json.str(in, "donateUnit", "");
        JsonObject r = new JsonObject();
        r.addProperty("receiptType", receiptType);
        switch (receiptType) {
            case "2":
                if (!taxId.matches("\\d{8}")) throw new ApiError(400, "A company tax id has 8 digits");
                r.addProperty("receiptEnum", "3");
                r.addProperty("companyTaxId", taxId);
                break;
            case "3":
                if (donate.trim().isEmpty()) throw new ApiError(400, "Please choose a charity");
                r.addProperty("receiptEnum", "4");
                r.addProperty("donateUnitRecord", donate);
                break;
            default:
                if ("2".equals(carrierType)) {
                    if (!carrierKnown(carrier)) throw new ApiError(400, "Unknown mobile barcode " + carrier);
                    r.addProperty("receiptEnum", "2");
                    r.addProperty("carrierType", "2");
                    r.addProperty("carrierNumber", carrier);
                } else {
                    r.addProperty("receiptEnum", "1");
                    r.addProperty("carrierType", "1");
                }
        }
        return r;
    }

    private static String receiptDisplay(JsonObject r) {
        switch (Json.str(r, "receiptEnum", "1")) {
            case "2":
                return "手機條碼載具";
            case "3":
                return "公司戶電子發票";
            case "4":
                return "捐贈發票";
            default:
                return "會員載具";
        }
    }

    private static String receiptContent(JsonObject r) {
        return Json.str(r, "carrierNumber", Json.str(r, "companyTaxId", Json.str(r, "donateUnitRecord", "")));
    }

    private static String paymentName(int type) {
        switch (type) {
            case CREDIT:
                return "信用卡";
            case COD:
                return "貨到付款";
            case SEVEN:
                return "7-11 取貨付款";
            default:
                return "超商取貨付款";
        }
    }

    /**
     * Writes the payment state into the order as the order calls read it, in the order book's
     * numbers: 1 waiting for LINE Pay, 8 card not authorised, 9 processing once paid (or paid on
     * delivery), 4 given up unpaid. Once the order book has moved it on (paid, cancelled), it stays.
     */
    private void setStatus(Payment pay) {
        JsonObject o = shop.orders.get(pay.orderNo);
        if (o == null) return;
        int was = Json.integer(o, "status", OrderBook.AWAITING_PAYMENT);
        if (was != OrderBook.AWAITING_PAYMENT && was != OrderBook.CARD_UNAUTHORISED) {
            pay.failed |= !pay.paid;
            return;
        }
        boolean expired = !pay.paid && System.currentTimeMillis() > pay.deadline;
        int code = pay.paid ? 0 : pay.failed || expired ? 4 : 1;
        if (code == 4 && pay.deduction > 0) shop.orderBook.changeBalance(pay.memberId, pay.deduction, pay.orderNo, "訂單取消退回");
        JsonObject status = new JsonObject();
        status.addProperty("image", "");
        status.addProperty("title", code == 0 ? "訂單成立" : code == 1 ? "待付款" : "未完成付款取消訂單");
        status.addProperty("content", code == 1 && pay.linePay ? "請於時限內完成 LINE Pay 付款" : "");
        status.addProperty("replaceContent", "");
        status.addProperty("status", code);
        o.add("orderStatus", status);
        o.addProperty("status", code == 0 ? OrderBook.PROCESSING : code == 4 ? OrderBook.UNPAID_CANCELLED
                : pay.linePay ? OrderBook.AWAITING_PAYMENT : OrderBook.CARD_UNAUTHORISED);
        o.addProperty("remainingTime", code == 1 ? remaining(pay) : 0);
        o.addProperty("canCancel", code != 4);
    }

    private static int remaining(Payment pay) {
        return (int) Math.max(0, (pay.deadline - System.currentTimeMillis()) / 1000);
    }

    /** OrderItem: the order as the checkout screens read it. */
    private JsonObject orderItem(Payment pay, boolean withPaymentUrl) {
        JsonObject order = shop.orders.get(pay.orderNo);
        JsonObject o = new JsonObject();
        o.addProperty("orderType", order.get("type").getAsString());
        o.addProperty("orderNo", pay.orderNo);
        o.addProperty("paymentType", order.get("paymentDisplay").getAsString());
        o.addProperty("name", order.get("consigneeName").getAsString());
        String store = order.get("consigneeStoreName").getAsString();
        o.addProperty("shippingAddress", store.isEmpty() ? order.get("consigneeAddr").getAsString()
                : store + " " + order.get("consigneeStoreAddr").getAsString());
        o.addProperty("receiptType", order.get("receiptType").getAsString());
        o.addProperty("companyTaxId", order.get("receiptContent").getAsString());
        o.addProperty("companyTitle", "");
        o.addProperty("amount", order.get("totalAmount").getAsInt());
        o.addProperty("deadline", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).format(new Date(pay.deadline)));
        o.addProperty("remainingTime", pay.paid ? 0 : remaining(pay));
        o.addProperty("isConfirmSuccess", pay.paid);
        o.addProperty("canRePay", canRePay(pay));
        if (!pay.paid && !pay.linePay) o.addProperty("param", pay.cardKey);
        if (withPaymentUrl && pay.linePay && !pay.paid) o.add("paymentUrl", reserve(pay));
        return o;
    }

    private static boolean canRePay(Payment pay) {
        return pay.linePay && !pay.paid && !pay.failed && System.currentTimeMillis() <= pay.deadline;
    }

    private Payment payment(ShopState.Member m, String orderNo) {
        Payment pay = payments.get(orderNo);
        if (pay == null || pay.memberId != m.memberId) throw new ApiError(404, "Order " + orderNo + " not found");
        return pay;
    }

    // ---- LINE Pay ---------------------------------------------------------------------------

    /** POST v1/orders/{orderNo}/reserve: a new LINE Pay payment for an unpaid order. */
    JsonObject reserve(ShopState.Member m, String orderNo) {
        Payment pay = payment(m, orderNo);
        if (!canRePay(pay)) throw new ApiError(400, pay.paid ? "This order is paid" : "This order can no longer be paid");
        return reserve(pay);
    }

    /** LINEPayPaymentUrl: both links lead to the LINE Pay stand-in page of this server. */
    private JsonObject reserve(Payment pay) {
        Transaction t = new Transaction(Long.toString(2_000_000_000L + nextTransaction++), pay.orderNo);
        transactions.put(t.id, t);
        String url = shop.baseUrl() + "linepay/payments/" + t.id;
        JsonObject o = new JsonObject();
        o.addProperty("web", url);
        o.addProperty("app", url);
        return o;
    }

    /** The LINE Pay page's answer: approved or cancelled; the link LINE Pay returns to the app by. */
    String linePayDecision(String transactionId, boolean approve) {
        Transaction t = transactions.get(transactionId);
        if (t == null || t.used) throw new ApiError(404, "Payment " + transactionId + " not found");
        t.approved = approve;
        String site = "https://" + shop.siteHost() + "/";
        return approve ? site + "linepayconfirm?transactionid=" + t.id : site + "linepaycancel/" + t.orderNo;
    }

    /** The order a LINE Pay page belongs to (for its text), or null. */
    JsonObject linePayOrder(String transactionId) {
        Transaction t = transactions.get(transactionId);
        return t == null ? null : shop.orders.get(t.orderNo);
    }

    /** POST v1/orders/{transactionId}/confirm: an approved payment pays the order, once. */
    JsonObject confirm(ShopState.Member m, String transactionId) {
        Transaction t = transactions.get(transactionId);
        if (t == null) throw new ApiError(404, "Payment " + transactionId + " not found");
        Payment pay = payment(m, t.orderNo);
        setStatus(pay);
        if (t.approved && !t.used && !pay.paid && !pay.failed && System.currentTimeMillis() <= pay.deadline) {
            pay.paid = true;
        }
        t.used = true;
        setStatus(pay);
        return orderItem(pay, false);
    }

    /** POST v1/orders/{orderNo}/info: the order's payment state. */
    JsonObject info(ShopState.Member m, String orderNo) {
        Payment pay = payment(m, orderNo);
        setStatus(pay);
        return orderItem(pay, false);
    }

    // ---- the card page ------------------------------------------------------------------------

    /** The unpaid card order behind the page, checked against its key; null when there is none. */
    JsonObject cardOrder(String orderNo, String key) {
        Payment pay = payments.get(orderNo);
        if (pay == null || pay.linePay || !pay.cardKey.equals(key)) return null;
        return shop.orders.get(orderNo);
    }

    boolean cardPaid(String orderNo) {
        Payment pay = payments.get(orderNo);
        return pay != null && pay.paid;
    }

    /**
     * The card form sent: a number that passes the Luhn check, an expiry (MMYY) not past, a 3-digit
     * code, and not a declined number, pays the order. Otherwise the order is given up and its lines
     * go back to the member's cart, to be ordered and paid again.
     */
    boolean payByCard(String orderNo, String key, String number, String expiry, String code) {
        JsonObject order = cardOrder(orderNo, key);
        Payment pay = payments.get(orderNo);
        if (order == null || pay.failed) throw new ApiError(404, "Order " + orderNo + " not found");
        if (pay.paid) return true;
        String digits = number == null ? "" : number.replaceAll("[ -]", "");
        boolean ok = luhn(digits) && notExpired(expiry) && code != null && code.matches("\\d{3}");
        for (JsonElement e : Json.array(conf, "declinedCards")) {
            if (e.getAsString().equals(digits)) ok = false;
        }
        if (ok) {
            pay.paid = true;
            order.addProperty("paymentDisplay", "信用卡 **** " + digits.substring(digits.length() - 4));
        } else {
            pay.failed = true;
            ShopState.Member m = shop.members.get(pay.memberId);
            for (ShopState.CartLine taken : pay.lines) {
                ShopState.CartLine line = line(m, taken.productNo);
                if (line == null) {
                    m.cart.add(taken);
                } else {
                    line.quantity += taken.quantity;
                }
            }
        }
        setStatus(pay);
        return ok;
    }

    static boolean luhn(String digits) {
        if (!digits.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean notExpired(String mmyy) {
        String s = mmyy == null ? "" : mmyy.replace("/", "");
        if (!s.matches("(0[1-9]|1[0-2])\\d{2}")) return false;
        int month = Integer.parseInt(s.substring(0, 2));
        int year = 2000 + Integer.parseInt(s.substring(2));
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year > now.get(java.util.Calendar.YEAR)
                || (year == now.get(java.util.Calendar.YEAR) && month >= now.get(java.util.Calendar.MONTH) + 1);
    }
}
