// Stand-in shop server for tests and the app start, not the real server: the in-memory shop state seeded from seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in server knows: home feed, categories, products, magazines, focus grids,
 * short links, members, their carts and favourites, and login sessions. All access is synchronized on this object.
 * In the seed text, {base} becomes the server's base URL and {site} the site host.
 */
public final class ShopState {

    /** A member account; the field names are the seed's. */
    static final class Member {
        int memberId;
        String email = "";
        String phone = "";
        String password = "";
        String name = "";
        String facebookId = "";
        String headImgUrl = "";
        boolean isManager;
        boolean isBlacklist;
        /** A login without a bound phone must bind one (leaving the binding logs out). */
        boolean mandatoryBinding;
        List<Integer> favoriteIds = new ArrayList<>();
        List<CartLine> cart = new ArrayList<>();
    }

    /** Same fields as the app's SyncCartViewModel. */
    static final class CartLine {
        String productNo;
        int quantity;
        boolean selected = true;
    }

    /** One login: an access token (expires) and a refresh token (rotated on refresh). */
    static final class Session {
        final int memberId;
        final String loginType;
        final String deviceId;
        final String accessToken = "at-" + UUID.randomUUID();
        final String refreshToken = "rt-" + UUID.randomUUID();
        long accessExpiresAt;

        Session(int memberId, String loginType, String deviceId, long ttlMillis) {
            this.memberId = memberId;
            this.loginType = loginType;
            this.deviceId = deviceId;
            this.accessExpiresAt = System.currentTimeMillis() + ttlMillis;
        }
    }

    private final java.util.Map<String, Integer> collected = new java.util.HashMap<>();
    private final String baseUrl;
    private final String siteHost;
    private final JsonObject home;
    private final JsonObject categories;
    private final JsonObject version;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** styleNo and size sn, lower-cased, to productNo. */
    private final Map<String, String> productAliases = new HashMap<>();
    /** Seed magazines by number, lower-cased: list fields plus detailList pages naming products. */
    private final Map<String, JsonObject> magazines = new LinkedHashMap<>();
    /** Seed focus grids by category, lower-cased: grid fields plus details naming products. */
    private final Map<String, JsonObject> focusGrids = new LinkedHashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    /** Orders by orderNo, each in the app's UserOrderItem shape plus "memberId"; checkout adds, the order calls read. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Reviews written through orders, ProductCommentItem shape plus "styleNo" and "productNo", oldest first; product reviews read them. */
    final List<JsonObject> productComments = new ArrayList<>();
    /** What happens to orders after they are placed, and the online account (OrderBook); seeded from "orderBook". */
    final OrderBook orderBook;
    /** The members' home addresses and pickup stores, and the checkout (orders placed, card page, LINE Pay). */
    final AddressBook addressBook;
    final Checkout checkout;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final long tokenTtlMillis = Long.getLong("stub.tokenTtlSeconds", 3600L) * 1000L;
    private String maintenanceNotice;
    private final Accounts accounts;
    /** The seed, with {base} and {site} filled in; each area's own state reads its keys from it. */
    final JsonObject seed;

    ShopState(Path seedFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        String site = Json.str(JsonParser.parseString(text).getAsJsonObject(), "siteHost", "www.acme.example");
        this.siteHost = System.getProperty("stub.siteHost", site);
        seed = JsonParser.parseString(
                text.replace("{base}", baseUrl).replace("{site}", siteHost)).getAsJsonObject();

        home = seed.has("home") ? seed.getAsJsonObject("home") : new JsonObject();
        categories = seed.has("categories") ? seed.getAsJsonObject("categories") : new JsonObject();
        Json.defaultArray(categories, "mainCategories");
        version = seed.has("version") ? seed.getAsJsonObject("version") : new JsonObject();
        maintenanceNotice = Json.str(seed, "maintenance", "");

        for (JsonElement e : Json.array(seed, "products")) {
            JsonObject p = normalizeProduct(e.getAsJsonObject());
            String no = Json.str(p, "productNo", "");
            products.put(key(no), p);
            productAliases.putIfAbsent(key(Json.str(p, "styleNo", "")), no);
            for (JsonElement d : Json.array(p, "details")) {
                for (JsonElement s : Json.array(d.getAsJsonObject(), "size")) {
                    String sn = Json.str(s.getAsJsonObject(), "sn", "");
                    productAliases.putIfAbsent(key(sn), no);
                    // a colour's number: its size numbers less the two size digits
                    if (sn.length() > 2) productAliases.putIfAbsent(key(sn.substring(0, sn.length() - 2)), no);
                }
            }
        }
        for (JsonElement e : Json.array(seed, "magazines")) {
            JsonObject m = e.getAsJsonObject();
            String no = Json.str(m, "number", "");
            if (no.isEmpty()) throw new IllegalArgumentException("seed magazine without number");
            for (JsonElement page : Json.array(m, "detailList")) {
                for (JsonElement l : Json.array(page.getAsJsonObject(), "recommendationLabels")) {
                    requireProduct(Json.str(l.getAsJsonObject(), "productNo", ""), "magazine " + no);
                }
            }
            magazines.put(key(no), m);
        }
        if (seed.has("focusGrids")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("focusGrids").entrySet()) {
                JsonObject g = e.getValue().getAsJsonObject();
                for (JsonElement item : Json.array(g, "details")) {
                    for (JsonElement no : Json.array(item.getAsJsonObject(), "productNos")) {
                        requireProduct(no.getAsString(), "focus grid " + e.getKey());
                    }
                }
                focusGrids.put(key(e.getKey()), g);
            }
        }
        if (seed.has("shortLinks")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("shortLinks").entrySet()) {
                shortLinks.put(e.getKey(), e.getValue().getAsString());
            }
        }
        for (JsonElement e : Json.array(seed, "members")) {
            Member m = Json.GSON.fromJson(e, Member.class);
            members.put(m.memberId, m);
        }
        accounts = new Accounts(this, seed.has("memberCentre") ? seed.getAsJsonObject("memberCentre") : new JsonObject());
        orderBook = new OrderBook(this, seed.has("orderBook") ? seed.getAsJsonObject("orderBook") : new JsonObject());
        addressBook = new AddressBook(seed);
        checkout = new Checkout(this, addressBook);
    }

    /** A top-level section of the seed ({base} and {site} filled in), for an area's own state; empty when missing. */
    JsonObject seedSection(String name) {
        return seed.has(name) ? seed.getAsJsonObject(name).deepCopy() : new JsonObject();
    }

    private static String key(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    // ---- public controls for tests -------------------------------------------------------

    public String siteHost() {
        return siteHost;
    }

    /** The member side: SMS codes, favourites, notices (a test reads a sent code from here). */
    public Accounts accounts() {
        return accounts;
    }

    String baseUrl() {
        return baseUrl;
    }

    /** The catalog's products in seed order (live objects: callers copy what they hand out). */
    synchronized List<JsonObject> products() {
        return new ArrayList<>(products.values());
    }

    /** Puts the shop into maintenance with this notice; null or "" ends it. */
    public synchronized void setMaintenance(String notice) {
        maintenanceNotice = notice == null ? "" : notice;
    }

    /** Sets the app version the server reports (GET v1/systems/versions/2). */
    public synchronized void setLatestVersion(String latest) {
        version.addProperty("version", latest);
    }

    public synchronized boolean inMaintenance() {
        return !maintenanceNotice.isEmpty();
    }

    /** Empties the cart of the member with this e-mail, so a test starts from an empty cart. */
    public synchronized void emptyCart(String email) {
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email)) m.cart.clear();
        }
    }

    /** Makes every access token expired, so the next auth call gets 401 and must refresh. */
    /** The phone bound to this member ("" for none), or null when there is no such member. */
    public synchronized String memberPhone(int memberId) {
        Member m = members.get(memberId);
        return m == null ? null : m.phone;
    }

    public synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) s.accessExpiresAt = 0;
    }

    /** The cart of the member with this e-mail, as "productNo x quantity" lines. */
    public synchronized List<String> cartOf(String email) {
        List<String> out = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email)) {
                for (CartLine c : m.cart) out.add(c.productNo + " x" + c.quantity);
            }
        }
        return out;
    }

    /** The texts of the reviews written through orders for this style. */
    public synchronized List<String> reviewsOf(String styleNo) {
        List<String> out = new ArrayList<>();
        for (JsonObject c : productComments) {
            if (Json.str(c, "styleNo", "").equalsIgnoreCase(styleNo)) out.add(Json.str(c, "content", ""));
        }
        return out;
    }

    /** Ends every login (as a password reset elsewhere would): access and refresh tokens get 401. */
    public synchronized void endSessions() {
        byAccess.clear();
        byRefresh.clear();
    }

    // ---- catalog --------------------------------------------------------------------------

    /** The Home payload: seed home with product items filled from the catalog. */
    synchronized JsonObject home() {
        JsonObject h = home.deepCopy();
        h.addProperty("systemMaintenance", maintenanceNotice);
        h.addProperty("systemMaintenancePath", inMaintenance() ? "https://" + siteHost + "/notice/maintenance" : "");
        Json.defaultString(h, "facebookRemindText", "");
        Json.defaultArray(h, "slideImages");
        Json.defaultArray(h, "dynamicBlocks");
        fillItems(Json.array(h, "slideImages"));
        for (String wf : new String[]{"waterfallInfo", "singleWaterfallInfo"}) {
            if (!h.has(wf) || h.get(wf).isJsonNull()) {
                if (wf.equals("singleWaterfallInfo")) continue;
                h.add(wf, new JsonObject());
            }
            JsonObject w = h.getAsJsonObject(wf);
            Json.defaultArray(w, "details");
            w.addProperty("rowCount", Math.max(1, Json.integer(w, "rowCount", 2)));
            fillItems(Json.array(w, "details"));
        }
        for (JsonElement block : Json.array(h, "dynamicBlocks")) {
            Json.defaultArray(block.getAsJsonObject(), "details");
            fillItems(Json.array(block.getAsJsonObject(), "details"));
        }
        if (!h.has("builtin") || h.get("builtin").isJsonNull()) h.add("builtin", new JsonObject());
        JsonObject b = h.getAsJsonObject("builtin");
        Json.defaultString(b, "magazineLastEditTime", "");
        Json.defaultArray(b, "magazineNos");
        Json.defaultArray(b, "canShareType");
        return h;
    }

    /**
     * A seed item may name a product by "productNo"; the item then gets productInfo (id, productNo,
     * name, image, originPrice, price) from the catalog and, unless given, an href to its page.
     */
    private void fillItems(JsonArray items) {
        int sort = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String no = Json.str(item, "productNo", null);
            if (no != null) {
                item.remove("productNo");
                JsonObject p = products.get(key(no));
                if (p != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", Json.integer(p, "id", 0));
                    info.addProperty("productNo", Json.str(p, "productNo", ""));
                    info.addProperty("name", Json.str(p, "name", ""));
                    JsonArray images = Json.array(p, "images");
                    info.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
                    info.addProperty("originPrice", Json.integer(p, "originPrice", 0));
                    info.addProperty("price", Json.integer(p, "price", 0));
                    item.add("productInfo", info);
                    Json.defaultString(item, "href", "https://" + siteHost + "/detail/" + Json.str(p, "productNo", ""));
                    Json.defaultString(item, "path", info.get("image").getAsString());
                    Json.defaultString(item, "alt", Json.str(p, "name", ""));
                }
            }
            Json.defaultString(item, "path", "");
            Json.defaultString(item, "href", "");
            Json.defaultString(item, "alt", "");
            Json.defaultString(item, "countId", "");
            Json.defaultString(item, "title", "");
            if (!item.has("sort")) item.addProperty("sort", sort);
            if (!item.has("width")) item.addProperty("width", 600);
            if (!item.has("height")) item.addProperty("height", 800);
            sort++;
        }
    }

    synchronized JsonObject categories() {
        return categories.deepCopy();
    }

    /** By productNo, else by styleNo or a size sn; case does not matter (the app lower-cases links). */
    synchronized JsonObject product(String number) {
        JsonObject p = findProduct(number);
        if (p == null) throw new ApiError(404, "Product " + number + " not found");
        return productPage.apply(p.deepCopy());
    }

    /** Adds the page's catalog parts to a product copy (reviews, recommendations); CatalogRoutes sets it. */
    java.util.function.UnaryOperator<JsonObject> productPage = p -> p;

    /** The catalog product for a productNo, styleNo or size sn, or null. */
    JsonObject findProduct(String number) {
        JsonObject p = products.get(key(number));
        if (p == null) {
            String no = productAliases.get(key(number));
            p = no == null ? null : products.get(key(no));
        }
        return p;
    }

    /** The catalog product with this id, or null. */
    JsonObject findProductById(int id) {
        for (JsonObject p : products.values()) {
            if (Json.integer(p, "id", 0) == id) return p;
        }
        return null;
    }

    private void requireProduct(String number, String where) {
        if (findProduct(number) == null) {
            throw new IllegalArgumentException("seed " + where + " names unknown product '" + number + "'");
        }
    }

    private static JsonObject normalizeProduct(JsonObject p) {
        String no = Json.str(p, "productNo", "");
        if (no.isEmpty()) throw new IllegalArgumentException("seed product without productNo");
        // The app takes a product's style as the first five characters of its number (ProductScrollLayout).
        Json.defaultString(p, "styleNo", no.length() > 5 ? no.substring(0, 5) : no);
        for (String list : new String[]{"images", "imageInfos", "details", "recommendationItems", "comments",
                "termsOfService", "tips", "noteDesc", "noteList", "recommendationLabels", "paymentMethods",
                "styleImageInfos"}) {
            Json.defaultArray(p, list);
        }
        for (String s : new String[]{"description", "material", "viewGuideText", "sizeGuideTitle", "eventName",
                "eventNo", "eventTips", "returnMessage", "prompt", "colorSample", "mainCategory", "subCategory",
                "itemCategory", "childCategory"}) {
            Json.defaultString(p, s, "");
        }
        JsonArray details = Json.array(p, "details");
        for (JsonElement d : details) {
            JsonObject detail = d.getAsJsonObject();
            Json.defaultArray(detail, "size");
            for (String s : new String[]{"productImageM", "productImageS", "colorImage", "color"}) {
                Json.defaultString(detail, s, "");
            }
        }
        JsonArray images = Json.array(p, "images");
        if (images.size() == 0) {
            for (JsonElement d : details) images.add(Json.str(d.getAsJsonObject(), "productImageM", ""));
        }
        JsonArray infos = Json.array(p, "imageInfos");
        if (infos.size() == 0) {
            for (JsonElement img : images) infos.add(imagePath(img.getAsString()));
        }
        JsonArray styles = Json.array(p, "styleImageInfos");
        if (styles.size() == 0) {
            for (JsonElement d : details) {
                JsonObject s = imagePath(Json.str(d.getAsJsonObject(), "productImageM", ""));
                s.add("recommendationLabels", new JsonArray());
                styles.add(s);
            }
        }
        if (!p.has("sizeInfo")) {
            JsonObject sizeInfo = new JsonObject();
            sizeInfo.add("fittingImage", new JsonArray());
            sizeInfo.add("sizeImage", new JsonArray());
            sizeInfo.add("sizeMapImage", new JsonArray());
            p.add("sizeInfo", sizeInfo);
        }
        if (!p.has("productDescription")) {
            JsonObject pd = new JsonObject();
            pd.addProperty("origin", "");
            pd.add("material", new JsonArray());
            p.add("productDescription", pd);
        }
        return p;
    }

    static JsonObject imagePath(String path) {
        JsonObject o = new JsonObject();
        o.addProperty("path", path);
        o.addProperty("width", 600);
        o.addProperty("height", 800);
        o.addProperty("type", 0);
        o.addProperty("text", "");
        return o;
    }

    /** The full URL a short-link code stands for; exact code first, then ignoring case. */
    synchronized String shortLink(String code) {
        String url = shortLinks.get(code);
        if (url == null) {
            for (Map.Entry<String, String> e : shortLinks.entrySet()) {
                if (e.getKey().equalsIgnoreCase(code)) url = e.getValue();
            }
        }
        if (url == null) throw new ApiError(404, "Short link " + code + " not found");
        return url;
    }

    /** Counts what the app reports: picture taps by countId ("img") and partner ids ("ad"). */
    synchronized void collect(String kind, String id) {
        collected.merge(kind + ":" + id, 1, Integer::sum);
    }

    public synchronized int collected(String kind, String id) {
        return collected.getOrDefault(kind + ":" + id, 0);
    }

    synchronized JsonObject version() {
        return version.deepCopy();
    }

    synchronized String maintenanceNotice() {
        return maintenanceNotice;
    }

    // ---- magazines and focus grids ----------------------------------------------------------

    /** GET v1/magazine/list: the MagazineListModel entries, by sort (seed order for equal sort). */
    synchronized JsonArray magazineList() {
        List<JsonObject> list = new ArrayList<>(magazines.values());
        list.sort(Comparator.comparingInt(m -> Json.integer(m, "sort", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("countId", Json.integer(m, "countId", 0));
            o.addProperty("number", Json.str(m, "number", ""));
            o.addProperty("name", Json.str(m, "name", ""));
            o.addProperty("description", Json.str(m, "description", ""));
            o.addProperty("image", Json.str(m, "image", ""));
            o.addProperty("width", Json.integer(m, "width", 600));
            o.addProperty("height", Json.integer(m, "height", 800));
            o.addProperty("sort", Json.integer(m, "sort", 0));
            o.addProperty("lastChangeTime", lastChangeTime(m));
            // Read or unread is the app's own record; the server never marks one.
            o.addProperty("showUnread", false);
            out.add(o);
        }
        return out;
    }

    /** GET v1/magazine/{no}: one MagazineModel, or 404. */
    synchronized JsonObject magazine(String number, boolean showOffLabel) {
        JsonObject m = magazines.get(key(number));
        if (m == null) throw new ApiError(404, "Magazine " + number + " not found");
        return magazineModel(m, showOffLabel);
    }

    /** GET v1/magazine: the magazine changed last (the first listed of equal times), or 404. */
    synchronized JsonObject latestMagazine(boolean showOffLabel) {
        JsonObject latest = null;
        for (JsonObject m : magazines.values()) {
            if (latest == null || lastChangeTime(m) > lastChangeTime(latest)) latest = m;
        }
        if (latest == null) throw new ApiError(404, "No magazine");
        return magazineModel(latest, showOffLabel);
    }

    private static long lastChangeTime(JsonObject m) {
        JsonElement e = m.get("lastChangeTime");
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    /**
     * The pages with their labels; each label's product (RecommendationProduct) comes from the
     * catalog. Without showOffLabel, labels of products taken off the shelf are left out.
     */
    private JsonObject magazineModel(JsonObject m, boolean showOffLabel) {
        JsonObject o = new JsonObject();
        o.addProperty("magazineNumber", Json.str(m, "number", ""));
        o.addProperty("magazineName", Json.str(m, "name", ""));
        o.addProperty("magazineCover", Json.str(m, "image", ""));
        JsonArray pages = new JsonArray();
        int pageNumber = 0;
        for (JsonElement e : Json.array(m, "detailList")) {
            JsonObject page = e.getAsJsonObject();
            pageNumber++;
            JsonObject detail = new JsonObject();
            detail.addProperty("pageNumber", Json.integer(page, "pageNumber", pageNumber));
            JsonObject image = page.has("imageInfo") ? page.getAsJsonObject("imageInfo") : new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("path", Json.str(image, "path", ""));
            info.addProperty("width", Json.integer(image, "width", 600));
            info.addProperty("height", Json.integer(image, "height", 800));
            detail.add("imageInfo", info);
            detail.addProperty("countId", Json.integer(page, "countId", 0));
            JsonArray labels = new JsonArray();
            for (JsonElement le : Json.array(page, "recommendationLabels")) {
                JsonObject l = le.getAsJsonObject();
                JsonObject p = findProduct(Json.str(l, "productNo", ""));
                if (p == null || (!showOffLabel && !Json.bool(p, "isEnabled", true))) continue;
                JsonObject label = new JsonObject();
                label.addProperty("top", Json.integer(l, "top", 0));
                label.addProperty("left", Json.integer(l, "left", 0));
                label.addProperty("direction", Json.integer(l, "direction", 1));
                label.add("product", recommendationProduct(p));
                label.addProperty("countId", Json.integer(l, "countId", 0));
                label.addProperty("countIdByProduct", Json.integer(l, "countIdByProduct", 0));
                labels.add(label);
            }
            detail.add("recommendationLabels", labels);
            pages.add(detail);
        }
        o.add("detailList", pages);
        return o;
    }

    /** sn is the first size of the first colour; sold out when no size has stock. */
    private static JsonObject recommendationProduct(JsonObject p) {
        JsonArray details = Json.array(p, "details");
        JsonArray firstSizes = details.size() > 0 ? Json.array(details.get(0).getAsJsonObject(), "size") : new JsonArray();
        String sn = firstSizes.size() > 0 ? Json.str(firstSizes.get(0).getAsJsonObject(), "sn", "") : "";
        boolean hasInventory = false;
        for (JsonElement d : details) {
            for (JsonElement s : Json.array(d.getAsJsonObject(), "size")) {
                if (Json.integer(s.getAsJsonObject(), "inventoryCount", 0) > 0) hasInventory = true;
            }
        }
        JsonArray images = Json.array(p, "images");
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.integer(p, "id", 0));
        o.addProperty("sn", sn.isEmpty() ? Json.str(p, "productNo", "") : sn);
        o.addProperty("name", Json.str(p, "name", ""));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("detailImage", images.size() > 0 ? images.get(0).getAsString() : "");
        o.addProperty("isEnabled", Json.bool(p, "isEnabled", true));
        o.addProperty("hasInventory", hasInventory);
        o.addProperty("sellout", !hasInventory);
        return o;
    }

    /**
     * GET v1/focus/{category}: a FocusGrid. Each seed item names its products by "productNos";
     * they become FocusGridProductItems from the catalog, indexed across the whole grid.
     */
    synchronized JsonObject focusGrid(String category) {
        JsonObject g = focusGrids.get(key(category));
        if (g == null) throw new ApiError(404, "Focus grid " + category + " not found");
        JsonObject o = new JsonObject();
        o.addProperty("title", Json.str(g, "title", ""));
        o.addProperty("url", Json.str(g, "url", "https://" + siteHost + "/focusdetail/" + category));
        o.addProperty("banner", Json.str(g, "banner", ""));
        o.addProperty("type", Json.integer(g, "type", 1));
        o.addProperty("rowCount", Math.max(1, Json.integer(g, "rowCount", 2)));
        o.addProperty("hideDetailTitle", Json.bool(g, "hideDetailTitle", false));
        JsonArray items = new JsonArray();
        int sort = 0;
        int index = 0;
        for (JsonElement e : Json.array(g, "details")) {
            JsonObject seedItem = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("sort", Json.integer(seedItem, "sort", sort++));
            item.addProperty("width", Json.integer(seedItem, "width", 600));
            item.addProperty("height", Json.integer(seedItem, "height", 800));
            item.addProperty("img", Json.str(seedItem, "img", ""));
            item.addProperty("url", Json.str(seedItem, "url", ""));
            item.addProperty("title", Json.str(seedItem, "title", ""));
            item.addProperty("isEnabled", Json.bool(seedItem, "isEnabled", true));
            item.addProperty("countId", Json.integer(seedItem, "countId", 0));
            item.add("links", Json.array(seedItem, "links").deepCopy());
            JsonArray products = new JsonArray();
            for (JsonElement no : Json.array(seedItem, "productNos")) {
                JsonObject p = findProduct(no.getAsString());
                if (p != null) products.add(focusProduct(p, index++));
            }
            item.add("products", products);
            items.add(item);
        }
        o.add("details", items);
        return o;
    }

    /** The product in its first colour: that colour's picture and sizes. */
    private static JsonObject focusProduct(JsonObject p, int index) {
        JsonArray details = Json.array(p, "details");
        JsonObject colour = details.size() > 0 ? details.get(0).getAsJsonObject() : new JsonObject();
        JsonArray images = Json.array(p, "images");
        JsonArray sizes = new JsonArray();
        for (JsonElement e : Json.array(colour, "size")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject size = new JsonObject();
            size.addProperty("size", Json.str(s, "size", ""));
            size.addProperty("inventoryCount", Json.integer(s, "inventoryCount", 0));
            size.addProperty("sn", Json.str(s, "sn", ""));
            sizes.add(size);
        }
        JsonObject o = new JsonObject();
        o.addProperty("sn", Json.str(p, "productNo", ""));
        o.addProperty("index", index);
        o.addProperty("styleNo", Json.str(p, "styleNo", ""));
        o.addProperty("name", Json.str(p, "name", ""));
        o.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
        o.add("outfitPics", new JsonArray());
        o.addProperty("detailImage", Json.str(colour, "productImageM", ""));
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.add("details", sizes);
        return o;
    }

    // ---- accounts and tokens -------------------------------------------------------------

    /**
     * Password login (LoginModel) or Facebook login (FBLoginDto, type "2"). Guest cart lines in
     * syncCarts are merged into the member's cart; the answer is a LoginDto.
     */
    synchronized JsonObject login(JsonObject body, String deviceId) {
        String type = Json.str(body, "type", "");
        Member m;
        boolean facebook = "2".equals(type) || body.has("token");
        if (facebook) {
            m = facebookMember(body);
            type = "2";
        } else {
            String account = Json.str(body, "account", "").trim();
            String password = Json.str(body, "password", "");
            if (account.isEmpty() || password.isEmpty()) throw new ApiError(400, "Please enter account and password");
            m = null;
            for (Member c : members.values()) {
                boolean byEmail = !"1".equals(type) && account.equalsIgnoreCase(c.email);
                boolean byPhone = !"0".equals(type) && account.equals(c.phone);
                if (byEmail || byPhone) m = c;
            }
            if (m == null || !m.password.equals(password)) throw new ApiError(400, "Account or password is incorrect");
            if (type.isEmpty()) type = account.equals(m.phone) ? "1" : "0";
        }
        mergeCart(m, Json.array(body, "syncCarts"));

        Session s = newSession(m, type, deviceId);
        JsonObject dto = certificate(m, s);
        dto.add("syncCarts", Json.GSON.toJsonTree(m.cart));
        dto.add("favoriteIds", Json.GSON.toJsonTree(m.favoriteIds));
        dto.addProperty("needBinding", m.phone.isEmpty());
        dto.addProperty("mandatoryBinding", m.phone.isEmpty() && m.mandatoryBinding);
        dto.addProperty("message", "");
        dto.addProperty("redirectRegister", false);
        return dto;
    }

    /** Finds the member by Facebook id, then by e-mail; a new Facebook user gets a new account. */
    private Member facebookMember(JsonObject body) {
        String fbId = Json.str(body, "account", "").trim();
        String token = Json.str(body, "token", "").trim();
        if (fbId.isEmpty() || token.isEmpty() || !accounts.isFacebookToken(token, fbId)) {
            throw new ApiError(401, "Facebook sign-in failed");
        }
        String email = Json.str(body, "email", "").trim();
        for (Member c : members.values()) {
            if (fbId.equals(c.facebookId)) return c;
        }
        for (Member c : members.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(c.email)) {
                c.facebookId = fbId;
                return c;
            }
        }
        Member m = new Member();
        m.memberId = members.keySet().stream().mapToInt(Integer::intValue).max().orElse(1000) + 1;
        m.facebookId = fbId;
        m.email = email;
        m.name = Json.str(body, "name", "");
        members.put(m.memberId, m);
        return m;
    }

    private static void mergeCart(Member m, JsonArray sync) {
        for (JsonElement e : sync) {
            CartLine in = Json.GSON.fromJson(e, CartLine.class);
            if (in.productNo == null || in.quantity <= 0) continue;
            CartLine existing = null;
            for (CartLine c : m.cart) {
                if (c.productNo.equalsIgnoreCase(in.productNo)) existing = c;
            }
            if (existing == null) {
                m.cart.add(in);
            } else {
                existing.quantity += in.quantity;
                existing.selected = in.selected;
            }
        }
    }

    private Session newSession(Member m, String loginType, String deviceId) {
        Session s = new Session(m.memberId, loginType, deviceId, tokenTtlMillis);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    private static JsonObject certificate(Member m, Session s) {
        JsonObject c = new JsonObject();
        c.addProperty("accessToken", s.accessToken);
        c.addProperty("refreshToken", s.refreshToken);
        c.addProperty("type", s.loginType);
        c.addProperty("notificationId", "member-" + m.memberId);
        c.addProperty("headImgUrl", m.headImgUrl);
        c.addProperty("memberId", m.memberId);
        c.addProperty("isManager", m.isManager);
        c.addProperty("isBlacklist", m.isBlacklist);
        return c;
    }

    /** PUT v1/tokens: the refresh token is spent and a new pair is issued; unknown ones get 401. */
    synchronized JsonObject refresh(String refreshToken, String deviceId) {
        Session old = byRefresh.remove(refreshToken);
        if (old == null) throw new ApiError(401, "Please sign in again");
        byAccess.remove(old.accessToken);
        Member m = members.get(old.memberId);
        Session s = newSession(m, old.loginType, deviceId.isEmpty() ? old.deviceId : deviceId);
        return certificate(m, s);
    }

    /** The member behind a live access token, or 401 (which makes the app refresh and retry). */
    synchronized Member memberFor(String accessToken) {
        Session s = byAccess.get(accessToken);
        if (s == null || s.accessExpiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "Token expired or missing");
        }
        return members.get(s.memberId);
    }

    /** A new login of this member (the K code log-in), in the LoginDto's certificate fields. */
    synchronized JsonObject startSession(Member m, String loginType, String deviceId) {
        return certificate(m, newSession(m, loginType, deviceId));
    }

    /** Ends every session of this member (a deleted account). */
    synchronized void endSessions(int memberId) {
        byAccess.values().removeIf(x -> x.memberId == memberId);
        byRefresh.values().removeIf(x -> x.memberId == memberId);
    }

    /** DELETE v1/tokens: ends the session of this access token. */
    synchronized void logout(String accessToken) {
        memberFor(accessToken);
        Session s = byAccess.remove(accessToken);
        byRefresh.remove(s.refreshToken);
    }
}
