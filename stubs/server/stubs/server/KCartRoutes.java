// Stand-in shop server for tests and the app start, not the real server: the K generation's cart and checkout calls, the card page and the LINE Pay stand-in page they lead to.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import proto.Announcement;
import proto.CheckoutRequest;
import proto.Contact;
import proto.CountriesResponse;
import proto.Country;
import proto.CreateOrderRequest;
import proto.CreateOrderResponse;
import proto.HAddress;
import proto.HAddresses;
import proto.Image;
import proto.MoveToFavoriteRequest;
import proto.OrderRequest;
import proto.OverseaAddress;
import proto.PayRequest;
import proto.PayResponse;
import proto.PaymentInfo;
import proto.PaymentOrder;
import proto.PaymentShipping;
import proto.PaymentShippingInfo;
import proto.PaymentShippingOverseaInfo;
import proto.PaymentType;
import proto.PaymentUrl;
import proto.PickupRequest;
import proto.ProductMeta;
import proto.Receipt;
import proto.ReceiptInfo;
import proto.ReceiptMethod;
import proto.RecipientInfo;
import proto.Recipients;
import proto.RecipientsRequest;
import proto.SelectRecipientRequest;
import proto.SelectRecipientResponse;
import proto.ShippingRequest;
import proto.ShippingResponse;
import proto.ShoppingCart;
import proto.UpdateCartRequest;

/**
 * The K calls post a protobuf message and get one back (errors: the status with a plain-text
 * message). They read and change what the J calls do: the member's cart lines, address book and
 * stores (AddressBook), and orders placed and paid through the Checkout, so a K order is in J's
 * order list. Seed key "kCheckout": the cart's announcement, sizes (sku ids or product numbers)
 * that are limited or prohibited overseas, the overseas destinations, countries and their calling
 * codes, and the overseas terms.
 * <p>
 * The card page (payment/card/{orderNo}, UrlHelper.buildUrl) and the LINE Pay page (k/linepay/{id})
 * are plain stand-ins of those services' pages. The card page sends the browser on to the site's
 * result URLs the app watches: https://store.example/shopping/finishorder/{orderNo} when paid,
 * .../shopping/creditcardpayfail/{orderNo} when not. The LINE Pay page pays (or cancels) the order
 * and leaves the member to go back to the app.
 */
final class KCartRoutes {
    static final String SITE = "https://store.example/";

    private KCartRoutes() {
    }

    /** One K call: the member behind the token and the request body; the answer message. */
    private interface Handler {
        MessageLite handle(ShopState.Member m, byte[] body) throws InvalidProtocolBufferException;
    }

    static void register(Router r, ShopState s, KAccounts k) {
        JsonObject conf = s.seedSection("kCheckout");
        // Cart
        call(r, s, "k/v1/cart", (m, body) -> cart(s, conf, m));
        call(r, s, "k/v1/cart/update", (m, body) -> {
            update(s, m, UpdateCartRequest.parseFrom(body).getItemsList());
            return cart(s, conf, m);
        });
        call(r, s, "k/v1/cart/favorite", (m, body) -> {
            String sku = MoveToFavoriteRequest.parseFrom(body).getSkuId();
            JsonObject p = s.findProduct(sku);
            if (p == null) throw new ApiError(404, "Product " + sku + " not found");
            int id = Json.integer(p, "id", 0);
            if (line(m, sku) != null) {
                s.checkout.delete(m, sku, id);
            } else if (!m.favoriteIds.contains(id)) {
                m.favoriteIds.add(id);
            }
            return cart(s, conf, m);
        });
        // Shipping and payment type, checkout, countries for the overseas calling code
        call(r, s, "k/v1/checkout/shipping", (m, body) -> ShippingResponse.newBuilder()
                .setPaymentInfo(shipping(s, conf, m, ShippingRequest.parseFrom(body).getItemsList()))
                .setContact(Contact.newBuilder().setName(m.name).setPhone(m.phone)).build());
        call(r, s, "k/v1/checkout", (m, body) -> checkout(s, k, conf, m, CheckoutRequest.parseFrom(body).getItemsList()));
        call(r, s, "k/v1/countries", (m, body) -> countries(conf));
        call(r, s, "k/v1/recipients", (m, body) -> recipients(s, k, m, RecipientsRequest.parseFrom(body).getPaymentType()));
        call(r, s, "k/v1/recipients/select", (m, body) -> select(s, m, SelectRecipientRequest.parseFrom(body)));
        // Orders: place, the result and paying again
        call(r, s, "k/v1/orders/create", (m, body) -> createOrder(s, conf, m, CreateOrderRequest.parseFrom(body)));
        call(r, s, "k/v1/orders/get", (m, body) -> order(s, m, OrderRequest.parseFrom(body).getOrderId()));
        call(r, s, "k/v1/orders/pay", (m, body) -> pay(s, m, PayRequest.parseFrom(body)));

        // The card page
        r.add("GET", "payment/card/{orderNo}", c -> {
            synchronized (s) {
                String no = c.param("orderNo");
                JsonObject item = info(s, no);
                if (Json.bool(item, "isConfirmSuccess", false)) return Reply.redirect(SITE + "shopping/finishorder/" + no);
                if (!item.has("param")) return Reply.redirect(SITE + "shopping/creditcardpayfail/" + no);
                return Reply.html(page("Card payment (stand-in)", "<p>Order " + escape(no) + ": NT$"
                        + Json.integer(item, "amount", 0) + "</p>"
                        + "<form method=post action=\"/payment/card/" + escape(no) + "\">"
                        + "<p>Card number <input name=cardNumber inputmode=numeric></p>"
                        + "<p>Expiry (MMYY) <input name=expiry></p>"
                        + "<p>Security code <input name=cvc></p>"
                        + "<button>Pay</button></form>"));
            }
        });
        r.add("POST", "payment/card/{orderNo}", c -> {
            synchronized (s) {
                String no = c.param("orderNo");
                JsonObject item = info(s, no);
                Map<String, String> form = form(c.body);
                boolean paid = Json.bool(item, "isConfirmSuccess", false) || item.has("param")
                        && s.checkout.payByCard(no, item.get("param").getAsString(), form.get("cardNumber"), form.get("expiry"), form.get("cvc"));
                return Reply.redirect(SITE + (paid ? "shopping/finishorder/" : "shopping/creditcardpayfail/") + no);
            }
        });
        // The overseas terms (PaymentFragment's agreement link)
        r.add("GET", "payment/agreement", c -> Reply.html(page("Overseas delivery", "<p>"
                + escape(Json.str(conf, "agreement", "")) + "</p>")));

        // The LINE Pay stand-in page
        r.add("GET", "k/linepay/{id}", c -> {
            synchronized (s) {
                JsonObject order = s.checkout.linePayOrder(c.param("id"));
                if (order == null) throw new ApiError(404, "Payment not found");
                String action = "/k/linepay/" + escape(c.param("id"));
                return Reply.html(page("LINE Pay (stand-in)", "<p>Order " + escape(Json.str(order, "sn", "")) + ": NT$"
                        + Json.integer(order, "totalAmount", 0) + "</p>"
                        + "<form method=post action=\"" + action + "/approve\"><button>Pay</button></form>"
                        + "<form method=post action=\"" + action + "/cancel\"><button>Cancel</button></form>"));
            }
        });
        // One button press decides the payment here, whereas LINE Pay itself has the payer sign in
        // and confirm on its own pages.
        r.add("POST", "k/linepay/{id}/approve", c -> linePay(s, c.param("id"), true));
        r.add("POST", "k/linepay/{id}/cancel", c -> linePay(s, c.param("id"), false));
    }

    private static void call(Router r, ShopState s, String path, Handler h) {
        r.add("POST", path, c -> {
            try {
                synchronized (s) {
                    MessageLite answer = h.handle(s.memberFor(c.header("AUTHORIZATION")), c.bytes);
                    return Reply.bytes("application/x-protobuf", answer.toByteArray());
                }
            } catch (ApiError e) {
                return Reply.text(e.status, e.getMessage());
            } catch (InvalidProtocolBufferException e) {
                return Reply.text(400, "Not a request of this call");
            }
        });
    }

    // ---- the cart ------------------------------------------------------------------------------

    /** The member's cart as the J cart call reads it (prices, stock), with the K cart's overseas marks. */
    static ShoppingCart cart(ShopState s, JsonObject conf, ShopState.Member m) {
        JsonObject j = s.checkout.cart(m);
        Set<String> limited = strings(conf, "overseaLimited");
        Set<String> prohibited = strings(conf, "prohibitOversea");
        ShoppingCart.Builder cart = ShoppingCart.newBuilder();
        for (JsonElement e : Json.array(j, "details")) {
            JsonObject d = e.getAsJsonObject();
            String sn = Json.str(d, "sn", "");
            String productNo = sn.length() > 2 ? sn.substring(0, sn.length() - 2) : sn;
            boolean prohibit = prohibited.contains(sn) || prohibited.contains(productNo);
            JsonObject p = s.findProduct(sn);
            cart.addItems(ShoppingCart.Item.newBuilder()
                    .setSkuId(sn)
                    .setQuantity(Json.integer(d, "count", 0))
                    .setSelected(Json.bool(d, "selected", true))
                    .setPurchasable(Json.bool(d, "isEnable", false))
                    .setMeta(ProductMeta.newBuilder().setProductId(productNo).setName(Json.str(d, "name", ""))
                            .setImage(Image.newBuilder().setHash(Json.str(d, "detailImage", "")))
                            .setPrice(Json.integer(d, "price", 0)).setOriginalPrice(Json.integer(p, "originPrice", 0))
                            .setSerial(Json.integer(d, "productId", 0)))
                    .setName(Json.str(d, "name", ""))
                    .setColor(Json.str(d, "color", ""))
                    .setSize(Json.str(d, "size", ""))
                    .setImage(Json.str(d, "image", ""))
                    .setPrice(Integer.toString(Json.integer(d, "price", 0)))
                    .setStock(Json.integer(d, "inventoryCount", 0))
                    .setOverseaLimited(prohibit || limited.contains(sn) || limited.contains(productNo))
                    .setProhibitOversea(prohibit));
            if (prohibit) cart.addOverseaRestricted(sn);
        }
        if (conf.has("announcement")) {
            JsonObject a = conf.getAsJsonObject("announcement");
            cart.setAnnouncement(Announcement.newBuilder().setId(Json.str(a, "id", "")).setMessage(Json.str(a, "message", "")));
        }
        return cart.build();
    }

    /** The cart becomes the lines given (their quantity and selection); lines not given are deleted. */
    private static void update(ShopState s, ShopState.Member m, List<ShoppingCart.Item> items) {
        Set<String> kept = new HashSet<>();
        for (ShoppingCart.Item item : items) kept.add(item.getSkuId().toLowerCase());
        m.cart.removeIf(line -> !kept.contains(line.productNo.toLowerCase()));
        for (ShoppingCart.Item item : items) {
            ShopState.CartLine line = line(m, item.getSkuId());
            if (line == null || line.quantity != item.getQuantity()) s.checkout.setQuantity(m, item.getSkuId(), item.getQuantity());
            line = line(m, item.getSkuId());
            if (line != null) line.selected = item.getSelected();
        }
    }

    private static ShopState.CartLine line(ShopState.Member m, String sn) {
        for (ShopState.CartLine line : m.cart) {
            if (line.productNo.equalsIgnoreCase(sn)) return line;
        }
        return null;
    }

    // ---- shipping, recipients, checkout ---------------------------------------------------------

    /**
     * The payment types the J checkout's delivery rows offer (card and LINE Pay on type 1, cash on
     * delivery, 7-11, other stores), each with its fee and free-delivery threshold, and the overseas
     * destinations; a payment whose limit the lines pass carries the limit's text as its remind.
     */
    static PaymentShipping shipping(ShopState s, JsonObject conf, ShopState.Member m, List<ShoppingCart.Item> items) {
        JsonObject j = s.checkout.cart(m);
        int subtotal = 0;
        for (ShoppingCart.Item item : items) subtotal += Json.integer(s.findProduct(item.getSkuId()), "price", 0) * item.getQuantity();
        PaymentShipping.Builder b = PaymentShipping.newBuilder();
        for (JsonElement e : Json.array(j, "logisticsInfo")) {
            JsonObject l = e.getAsJsonObject();
            int type = Json.integer(l, "type", 0);
            int fee = Checkout.shippingFee(l, subtotal);
            int max = Json.integer(l, "maximumMoney", 0);
            String remind = max > 0 && subtotal + fee > max ? Json.str(l, "maxMoneyDesc", "") : "";
            List<PaymentType> types = new ArrayList<>();
            if (type == Checkout.CREDIT) {
                types.add(PaymentType.PAYMENT_TYPE_CREDIT_CARD);
                if (Json.bool(j, "canUseLINEPay", false)) types.add(PaymentType.PAYMENT_TYPE_LINE_PAY);
            } else if (type == Checkout.COD) {
                types.add(PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY);
            } else if (type == Checkout.SEVEN) {
                types.add(PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN);
            } else if (type == Checkout.CVS) {
                types.add(PaymentType.PAYMENT_TYPE_FAMILY_MART);
            }
            for (PaymentType t : types) {
                b.addPayments(PaymentInfo.newBuilder().setType(t).setDescription(Json.str(l, "tip", "")).setOverLimitRemind(remind));
                b.addPaymentShippingInfos(PaymentShippingInfo.newBuilder().setPaymentType(t)
                        .setFee(Integer.toString(Json.integer(l, "originShippingFee", 0)))
                        .setFreeThreshold(Integer.toString(Json.integer(l, "specialShippingThreshold", 0))));
            }
        }
        boolean oversea = false;
        for (JsonElement e : Json.array(conf, "oversea")) {
            JsonObject o = e.getAsJsonObject();
            int fee = Checkout.overseaFee(o, subtotal);
            int max = Json.integer(o, "maximumMoney", 0);
            PaymentInfo payment = PaymentInfo.newBuilder().setType(PaymentType.PAYMENT_TYPE_OVERSEA)
                    .setOverLimitRemind(max > 0 && subtotal + fee > max ? Json.str(o, "maxMoneyDesc", "") : "").build();
            b.addPaymentShippingOverseaInfos(PaymentShippingOverseaInfo.newBuilder()
                    .setCountry(Json.str(o, "country", "")).setAddress(Json.str(o, "country", "")).setDetail(Json.str(o, "name", ""))
                    .setPayment(payment).setNotice(Json.str(o, "notice", ""))
                    .setShippingInfo(PaymentShippingInfo.newBuilder().setPaymentType(PaymentType.PAYMENT_TYPE_OVERSEA)
                            .setFee(Integer.toString(Json.integer(o, "fee", 0)))
                            .setFreeThreshold(Integer.toString(Json.integer(o, "freeThreshold", 0)))));
            oversea = true;
        }
        if (oversea) b.addPayments(PaymentInfo.newBuilder().setType(PaymentType.PAYMENT_TYPE_OVERSEA));
        return b.build();
    }

    /** The invoice the member chose last (J's invoiceInfo), the delivery choices and every recipient. */
    private static proto.Checkout checkout(ShopState s, KAccounts k, JsonObject conf, ShopState.Member m, List<ShoppingCart.Item> items) {
        JsonObject invoice = s.checkout.cart(m).getAsJsonObject("invoiceInfo");
        ReceiptInfo.Builder receipt = ReceiptInfo.newBuilder()
                .setMethod(ReceiptMethod.forNumber(Math.max(0, Math.min(4, Integer.parseInt(Json.str(invoice, "receiptEnum", "1"))))))
                .setCarrier(Json.str(invoice, "carrierNumber", ""))
                .setTaxId(Json.str(invoice, "companyTaxId", ""))
                .setDonationCode(Json.str(invoice, "donateUnitRecord", ""));
        for (JsonElement e : Json.array(invoice, "donateUnitList")) {
            String unit = e.getAsString();
            int space = unit.indexOf(' ');
            receipt.addDonations(ReceiptInfo.Donation.newBuilder()
                    .setUnitId(space < 0 ? unit : unit.substring(0, space)).setName(space < 0 ? unit : unit.substring(space + 1)));
        }
        return proto.Checkout.newBuilder().setReceiptInfo(receipt).setShipping(shipping(s, conf, m, items))
                .setRecipients(recipients(s, k, m, PaymentType.PAYMENT_TYPE_UNSPECIFIED)).build();
    }

    /** The member's home addresses, stores and overseas addresses (those a payment type takes; all for UNSPECIFIED), the chosen ones first. */
    static Recipients recipients(ShopState s, KAccounts k, ShopState.Member m, PaymentType type) {
        JsonObject book = s.addressBook.consignees(m.memberId, AddressBook.ALL);
        boolean all = type == PaymentType.PAYMENT_TYPE_UNSPECIFIED;
        boolean seven = type == PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN;
        boolean family = type == PaymentType.PAYMENT_TYPE_FAMILY_MART;
        boolean oversea = type == PaymentType.PAYMENT_TYPE_OVERSEA || type == PaymentType.PAYMENT_TYPE_OVERSEA_CTBC;
        List<JsonObject> chosen = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        if (all || !(seven || family || oversea)) split(Json.array(book, "consignees"), chosen, rest);
        if (all || seven) split(Json.array(book, "sevenStores"), chosen, rest);
        if (all || family) split(Json.array(book, "cvsStore"), chosen, rest);
        chosen.addAll(rest);
        Recipients.Builder b = Recipients.newBuilder();
        for (JsonObject o : chosen) {
            HAddresses.Builder address = HAddresses.newBuilder();
            if (o.has("storeNumber")) {
                address.setPickup(PickupRequest.newBuilder()
                        .setStoreType(Json.integer(o, "addressType", 0) == AddressBook.SEVEN ? PickupRequest.StoreType.TYPE_SEVEN : PickupRequest.StoreType.TYPE_FAMILY)
                        .setStoreId(Json.str(o, "storeNumber", "")).setStoreName(Json.str(o, "storeName", ""))
                        .setAddress(Json.str(o, "address", "")).setName(Json.str(o, "name", "")).setPhone(Json.str(o, "phone", ""))
                        .setUnavailable(!Json.bool(o, "isEnable", true)));
            } else {
                address.setHome(HAddress.newBuilder().setName(Json.str(o, "name", "")).setPhone(Json.str(o, "phone", ""))
                        .setCity(Json.str(o, "city", "")).setArea(Json.str(o, "region", "")).setDetail(Json.str(o, "address", ""))
                        .setZipCode(Json.str(o, "postalCode", "")).setRemote(!Json.bool(o, "isServiced", true)));
            }
            b.addRecipientInfos(RecipientInfo.newBuilder().setId(Integer.toString(Json.integer(o, "id", 0))).setAddress(address));
        }
        if (all || oversea) {
            for (proto.Address a : k.overseaAddresses(m).getItemsList()) {
                b.addRecipientInfos(RecipientInfo.newBuilder().setId(a.getId()).setAddress(HAddresses.newBuilder().setOversea(a.getRecipient().getAddress())));
            }
        }
        return b.build();
    }

    /** The selected ones, then the defaults, to [chosen]; the others to [rest]. */
    private static void split(Iterable<JsonElement> list, List<JsonObject> chosen, List<JsonObject> rest) {
        List<JsonObject> defaults = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (Json.bool(o, "isSelect", false)) chosen.add(o);
            else if (Json.bool(o, "default", false)) defaults.add(o);
            else rest.add(o);
        }
        chosen.addAll(defaults);
    }

    /** The recipient is the one chosen for its kind from now on, and the delivery address of the order given. */
    private static SelectRecipientResponse select(ShopState s, ShopState.Member m, SelectRecipientRequest q) {
        int id = number(q.getRecipientId());
        JsonObject home = s.addressBook.consignee(m.memberId, id);
        JsonObject store = null;
        if (home != null) {
            s.addressBook.selectConsignee(m.memberId, id);
        } else {
            JsonObject book = s.addressBook.consignees(m.memberId, AddressBook.ALL);
            for (String list : new String[]{"sevenStores", "cvsStore"}) {
                for (JsonElement e : Json.array(book, list)) {
                    if (Json.integer(e.getAsJsonObject(), "id", 0) == id) store = e.getAsJsonObject();
                }
            }
            if (store == null) throw new ApiError(404, "Address " + id + " not found");
            s.addressBook.selectStore(m.memberId, Json.integer(store, "addressType", 0), id);
        }
        if (!q.getOrderId().isEmpty()) {
            JsonObject order = s.orders.get(q.getOrderId());
            if (order == null || Json.integer(order, "memberId", -1) != m.memberId) throw new ApiError(404, "Order " + q.getOrderId() + " not found");
            JsonObject r = home != null ? home : store;
            order.addProperty("consigneeName", Json.str(r, "name", ""));
            order.addProperty("consigneePhone", Json.str(r, "phone", ""));
            if (home != null) {
                order.addProperty("consigneeAddr", Json.str(home, "city", "") + " " + Json.str(home, "region", "") + Json.str(home, "address", ""));
            } else {
                order.addProperty("consigneeStoreName", Json.str(store, "storeName", ""));
                order.addProperty("consigneeStoreAddr", Json.str(store, "address", ""));
            }
        }
        return SelectRecipientResponse.newBuilder().setSelected(true).build();
    }

    private static CountriesResponse countries(JsonObject conf) {
        CountriesResponse.Builder b = CountriesResponse.newBuilder();
        for (JsonElement e : Json.array(conf, "countries")) {
            JsonObject c = e.getAsJsonObject();
            b.addCountries(Country.newBuilder().setCode(Json.str(c, "code", "")).setName(Json.str(c, "name", ""))
                    .setCallingCode(Json.str(c, "callingCode", "")));
        }
        return b.build();
    }

    // ---- orders -----------------------------------------------------------------------------------

    /**
     * The order placed through the J checkout (order type 1 card, with isLINEPay for LINE Pay; 2 cash
     * on delivery; 3 7-11; 4 other stores). A card the card service takes pays a card order at once; a
     * LINE Pay order answers with its LINE Pay page. An overseas order is a card order to the
     * address abroad, with the fee and limit of its country.
     */
    static CreateOrderResponse createOrder(ShopState s, JsonObject conf, ShopState.Member m, CreateOrderRequest q) {
        PaymentType type = q.getPaymentType();
        int orderType;
        switch (type) {
            case PAYMENT_TYPE_CREDIT_CARD:
            case PAYMENT_TYPE_CREDIT_CARD_CTBC:
            case PAYMENT_TYPE_LINE_PAY:
            case PAYMENT_TYPE_OVERSEA:
                orderType = Checkout.CREDIT;
                break;
            case PAYMENT_TYPE_CASH_ON_DELIVERY:
                orderType = Checkout.COD;
                break;
            case PAYMENT_TYPE_SEVEN_ELEVEN:
                orderType = Checkout.SEVEN;
                break;
            case PAYMENT_TYPE_FAMILY_MART:
                orderType = Checkout.CVS;
                break;
            default:
                throw new ApiError(400, "This payment type can't be used for this order");
        }
        JsonObject in = new JsonObject();
        in.addProperty("device", 3);
        in.addProperty("orderType", orderType);
        in.addProperty("isLINEPay", type == PaymentType.PAYMENT_TYPE_LINE_PAY);
        if (orderType == Checkout.SEVEN || orderType == Checkout.CVS) {
            PickupRequest store = q.getAddress().getPickup();
            in.addProperty("consigneeName", store.getName());
            in.addProperty("consigneePhone", store.getPhone());
            in.addProperty("storeId", store.getStoreId());
        } else if (type == PaymentType.PAYMENT_TYPE_OVERSEA) {
            OverseaAddress abroad = q.getAddress().getOversea();
            for (JsonElement e : Json.array(conf, "oversea")) {
                if (Json.str(e.getAsJsonObject(), "country", "").equals(abroad.getCountry())) in.add("oversea", e);
            }
            if (!in.has("oversea")) throw new ApiError(400, "No delivery to " + abroad.getCountry());
            in.addProperty("consigneeName", abroad.getRecipients());
            in.addProperty("consigneePhone", abroad.getCallingCode() + " " + abroad.getPhone());
            in.addProperty("consigneeCity", abroad.getCountry());
            in.addProperty("consigneeAddress", abroad.getAdministrativeArea() + abroad.getLocality() + abroad.getAddressLines());
        } else {
            HAddress home = q.getAddress().getHome();
            in.addProperty("consigneeName", home.getName());
            in.addProperty("consigneePhone", home.getPhone());
            in.addProperty("consigneeCity", home.getCity());
            in.addProperty("consigneeAddress", home.getArea() + home.getDetail());
        }
        Receipt receipt = q.getReceipt();
        switch (receipt.getReceiptMethod()) {
            case RECEIPT_METHOD_TAX_ID_NUMBER:
                in.addProperty("receiptType", "2");
                in.addProperty("companyTaxId", receipt.getTaxId());
                break;
            case RECEIPT_METHOD_DONATION_CODE:
                in.addProperty("receiptType", "3");
                in.addProperty("donateUnit", receipt.getDonateUnitId());
                break;
            case RECEIPT_METHOD_MOBILE_BARCODE:
                in.addProperty("receiptType", "1");
                in.addProperty("carrierType", "2");
                in.addProperty("carrierNumber", receipt.getMobileBarcode());
                break;
            default:
                in.addProperty("receiptType", "1");
                in.addProperty("carrierType", "1");
        }
        JsonArray products = new JsonArray();
        for (CreateOrderRequest.Item item : q.getItemsList()) {
            JsonObject p = new JsonObject();
            p.addProperty("sn", item.getSkuId());
            p.addProperty("count", item.getQuantity());
            products.add(p);
        }
        in.add("products", products);

        JsonObject item = s.checkout.createOrder(m, in);
        String no = Json.str(item, "orderNo", "");
        if (orderType == Checkout.CREDIT && type != PaymentType.PAYMENT_TYPE_LINE_PAY && item.has("param") && authorised(s, q.getCard())) {
            s.checkout.payByCard(no, item.get("param").getAsString(), q.getCard().getNumber(), q.getCard().getExpiry(), q.getCard().getCvc());
        }
        JsonObject order = s.orders.get(no);
        CreateOrderResponse.Builder b = CreateOrderResponse.newBuilder().setOrder(CreateOrderResponse.Order.newBuilder().setId(no)
                .setCartInfo(CreateOrderResponse.CartInfo.newBuilder().setTotal(Integer.toString(Json.integer(order, "totalAmount", 0)))
                        .setQuantity(Json.integer(order, "productQty", 0)).setShipping(Integer.toString(Json.integer(order, "shippingFee", 0)))));
        if (item.has("paymentUrl")) {
            b.setPayment(CreateOrderResponse.Payment.newBuilder().setRedirect(linePayUrl(s, item.getAsJsonObject("paymentUrl"))));
        }
        return b.build();
    }

    /**
     * Whether the card service takes this card: a number passing the Luhn check and not among the
     * declined ones, a month not past, a 3-digit code. A card it refuses leaves the order waiting
     * for payment (on the card page), as a refused card does not end an order.
     */
    private static boolean authorised(ShopState s, CreateOrderRequest.CardInfo card) {
        // Only the typed card is checked here, whereas a real card payment is approved or refused
        // by the card's issuer.
        String digits = card.getNumber().replaceAll("[ -]", "");
        String mmyy = card.getExpiry().replace("/", "");
        if (!Checkout.luhn(digits) || !card.getCvc().matches("\\d{3}") || !mmyy.matches("(0[1-9]|1[0-2])\\d{2}")) return false;
        for (JsonElement e : Json.array(s.seedSection("checkout"), "declinedCards")) {
            if (e.getAsString().equals(digits)) return false;
        }
        java.time.YearMonth now = java.time.YearMonth.now();
        return !java.time.YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2))).isBefore(now);
    }

    /** The order as the result page shows it: its payment type and state, total and delivery. */
    static PaymentOrder order(ShopState s, ShopState.Member m, String orderNo) {
        JsonObject item = s.checkout.info(m, orderNo);
        JsonObject order = s.orders.get(orderNo);
        PaymentType type = paymentType(order, item);
        boolean online = type == PaymentType.PAYMENT_TYPE_CREDIT_CARD || type == PaymentType.PAYMENT_TYPE_LINE_PAY;
        PaymentOrder.State state;
        if (Json.bool(item, "isConfirmSuccess", false)) {
            state = online ? PaymentOrder.State.STATE_PAID : PaymentOrder.State.STATE_PLACED;
        } else if (Json.integer(order.getAsJsonObject("orderStatus"), "status", 1) == 4) {
            state = PaymentOrder.State.STATE_PAYMENT_FAILED;
        } else {
            state = PaymentOrder.State.STATE_AWAITING_PAYMENT;
        }
        return PaymentOrder.newBuilder().setId(orderNo).setPaymentType(type).setState(state)
                .setTotal(Integer.toString(Json.integer(item, "amount", 0))).setQuantity(Json.integer(order, "productQty", 0))
                .setRecipient(Json.str(item, "name", "")).setAddress(Json.str(item, "shippingAddress", "")).build();
    }

    /** Pays an unpaid order again: LINE Pay answers with a new LINE Pay page; a card order is paid on the card page. */
    static PayResponse pay(ShopState s, ShopState.Member m, PayRequest q) {
        if (q.getPaymentType() == PaymentType.PAYMENT_TYPE_LINE_PAY) {
            return PayResponse.newBuilder().setLinePay(PayResponse.LinePay.newBuilder()
                    .setPaymentUrl(linePayUrl(s, s.checkout.reserve(m, q.getOrderId())))).build();
        }
        JsonObject item = s.checkout.info(m, q.getOrderId());
        if (Json.bool(item, "isConfirmSuccess", false)) throw new ApiError(400, "This order is paid");
        if (!item.has("param")) throw new ApiError(400, "This order can no longer be paid; its items are back in the cart");
        return PayResponse.getDefaultInstance();
    }

    private static PaymentType paymentType(JsonObject order, JsonObject item) {
        switch (Json.str(order, "type", "1")) {
            case "2":
                return PaymentType.PAYMENT_TYPE_CASH_ON_DELIVERY;
            case "3":
                return PaymentType.PAYMENT_TYPE_SEVEN_ELEVEN;
            case "4":
                return PaymentType.PAYMENT_TYPE_FAMILY_MART;
            default:
                return Json.str(item, "paymentType", "").startsWith("LINE Pay")
                        ? PaymentType.PAYMENT_TYPE_LINE_PAY : PaymentType.PAYMENT_TYPE_CREDIT_CARD;
        }
    }

    /** The K LINE Pay page of the J checkout's LINE Pay payment (its last path segment names it). */
    private static PaymentUrl linePayUrl(ShopState s, JsonObject jUrl) {
        String app = Json.str(jUrl, "app", "");
        String url = s.baseUrl() + "k/linepay/" + app.substring(app.lastIndexOf('/') + 1);
        return PaymentUrl.newBuilder().setPaymentUrlApp(url).setPaymentUrlWeb(url).build();
    }

    private static Reply linePay(ShopState s, String id, boolean approve) {
        synchronized (s) {
            JsonObject order = s.checkout.linePayOrder(id);
            if (order == null) throw new ApiError(404, "Payment not found");
            s.checkout.linePayDecision(id, approve);
            JsonObject item = s.checkout.confirm(s.members.get(Json.integer(order, "memberId", 0)), id);
            boolean paid = Json.bool(item, "isConfirmSuccess", false);
            return Reply.html(page("LINE Pay (stand-in)", "<p>" + (paid ? "Paid" : "Not paid")
                    + ". You can go back to the app.</p>"));
        }
    }

    /** The order's payment state (J's OrderItem), for a page that has no member token. */
    private static JsonObject info(ShopState s, String orderNo) {
        JsonObject order = s.orders.get(orderNo);
        if (order == null) throw new ApiError(404, "Order " + orderNo + " not found");
        return s.checkout.info(s.members.get(Json.integer(order, "memberId", 0)), orderNo);
    }

    // ---- small helpers ----------------------------------------------------------------------------

    private static Set<String> strings(JsonObject o, String key) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : Json.array(o, key)) set.add(e.getAsString());
        return set;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Address " + s + " not found");
        }
    }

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
