// Stand-in shop server for tests and the app start, not the real server: the catalog's own state (mini homes,
// category lists, label info, reviews, sales, specials, recommended styles, search), built from the seed's products.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Seed keys read here: "comments" (reviews naming a productNo), "sales" (limited-time events naming
 * productNos, open for "hours" from server start), "specials" (by number: categories naming productNos),
 * "recommend" (styles by styleNo; each shows its latest review) and "searchKeywords" (hot keywords).
 * Product fields read besides the app's: "sold" (sales count, the mini home's sales order).
 */
final class Catalog {
    static final int COMMENT_PAGE = 10;

    private final ShopState s;
    private final List<JsonObject> comments = new ArrayList<>();
    private final JsonArray sales;
    private final JsonObject specials;
    private final JsonObject recommend;
    private final List<String> hotKeywords = new ArrayList<>();
    /** How often each keyword was searched (lower-cased); hot keywords are ordered by it. */
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final long startedAt = System.currentTimeMillis();

    Catalog(ShopState s) {
        this.s = s;
        for (JsonElement e : Json.array(s.seed, "comments")) {
            JsonObject c = e.getAsJsonObject();
            requireProduct(Json.str(c, "productNo", ""), "comment " + Json.integer(c, "commentId", 0));
            comments.add(c);
        }
        comments.sort(Comparator.comparingInt((JsonObject c) -> Json.integer(c, "commentId", 0)).reversed());
        sales = Json.array(s.seed, "sales");
        specials = s.seed.has("specials") ? s.seed.getAsJsonObject("specials") : new JsonObject();
        recommend = s.seed.has("recommend") ? s.seed.getAsJsonObject("recommend") : new JsonObject();
        for (JsonElement e : Json.array(s.seed, "searchKeywords")) hotKeywords.add(e.getAsString());
    }

    private JsonObject requireProduct(String number, String where) {
        JsonObject p = s.findProduct(number);
        if (p == null) throw new IllegalArgumentException("seed " + where + " names unknown product '" + number + "'");
        return p;
    }

    private static String key(String v) {
        return v == null ? "" : v.trim().toLowerCase(Locale.ROOT);
    }

    private static String firstImage(JsonObject p) {
        JsonArray images = Json.array(p, "images");
        return images.size() > 0 ? images.get(0).getAsString() : "";
    }

    private static JsonArray colours(JsonObject p) {
        return Json.array(p, "details");
    }

    /** A colour's number: its first size number less the two size digits, else the productNo. */
    private static String colourNo(JsonObject p, JsonObject colour) {
        JsonArray sizes = Json.array(colour, "size");
        String sn = sizes.size() > 0 ? Json.str(sizes.get(0).getAsJsonObject(), "sn", "") : "";
        return sn.length() > 2 ? sn.substring(0, sn.length() - 2) : Json.str(p, "productNo", "");
    }

    /** Sizes as KeyValuePairs: size name to stock count. */
    private static JsonArray sizePairs(JsonObject colour) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Json.array(colour, "size")) {
            JsonObject pair = new JsonObject();
            pair.addProperty("key", Json.str(e.getAsJsonObject(), "size", ""));
            pair.addProperty("value", Integer.toString(Json.integer(e.getAsJsonObject(), "inventoryCount", 0)));
            out.add(pair);
        }
        return out;
    }

    private static int maxColours(List<JsonObject> products) {
        int max = 0;
        for (JsonObject p : products) max = Math.max(max, colours(p).size());
        return max;
    }

    /** The fields every list item shares: id, sn, name, prices, image, empty outfit pictures. */
    private static JsonObject listItem(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.integer(p, "id", 0));
        o.addProperty("sn", Json.str(p, "productNo", ""));
        o.addProperty("productNo", Json.str(p, "productNo", ""));
        o.addProperty("name", Json.str(p, "name", ""));
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.addProperty("image", firstImage(p));
        o.addProperty("isAppLimited", false);
        o.addProperty("hasColorOutfit", false);
        o.add("outfitPicInfos", new JsonArray());
        o.add("colorOutfitPicInfos", new JsonArray());
        return o;
    }

    // ---- mini homes and category lists ------------------------------------------------------

    private JsonObject mainCategory(String code) {
        for (JsonElement e : Json.array(s.categories(), "mainCategories")) {
            JsonObject m = e.getAsJsonObject();
            for (String field : new String[]{"name", "englishName", "chineseName"}) {
                if (key(Json.str(m, field, "")).equals(key(code))) return m;
            }
        }
        return null;
    }

    /** GET v1/products/all/{mainCategory}: the main category's products (AllProductItem). */
    synchronized JsonObject miniHome(String code) {
        JsonObject main = mainCategory(code);
        if (main == null) throw new ApiError(404, "Category " + code + " not found");
        String name = Json.str(main, "name", code);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : s.products()) {
            if (key(Json.str(p, "mainCategory", "")).equals(key(name))) found.add(p);
        }
        int maxColours = maxColours(found);
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonObject p : found) {
            JsonObject o = listItem(p);
            JsonArray cs = colours(p);
            JsonObject first = cs.size() > 0 ? cs.get(0).getAsJsonObject() : new JsonObject();
            boolean isNew = false;
            JsonArray details = new JsonArray();
            for (JsonElement c : cs) {
                JsonObject colour = c.getAsJsonObject();
                isNew |= Json.bool(colour, "isNewArrival", false);
                JsonObject d = new JsonObject();
                d.addProperty("productNo", colourNo(p, colour));
                d.addProperty("colorImage", Json.str(colour, "colorImage", ""));
                details.add(d);
            }
            o.addProperty("detailImage", Json.str(first, "productImageM", ""));
            o.add("detailImageInfo", ShopState.imagePath(Json.str(first, "productImageM", "")));
            o.addProperty("sellSort", Json.integer(p, "sold", 0));
            o.addProperty("sellDateSort", index++);
            o.addProperty("isNewArrival", isNew);
            o.addProperty("isNewArrivalTop", isNew && Json.integer(p, "sold", 0) >= 100);
            o.addProperty("categoryOne", Json.str(p, "categoryOne", name));
            o.addProperty("allSort", 0);
            o.add("details", details);
            o.addProperty("maxColorSize", maxColours);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("category", name);
        out.addProperty("categoryName", Json.str(main, "chineseName", name));
        out.add("products", items);
        out.addProperty("maxColorSize", maxColours);
        return out;
    }

    /**
     * GET v1/products?mainCategory&subCategory&itemCategory (ProductListV2): the products of the
     * categories given (a missing one means all of them); categories match by code or by name.
     */
    synchronized JsonObject productList(String mainCode, String subCode, String itemCode) {
        JsonObject main = given(mainCode) ? mainCategory(mainCode) : null;
        if (given(mainCode) && main == null) throw new ApiError(404, "Category " + mainCode + " not found");
        JsonObject sub = null;
        for (JsonElement e : main == null ? new JsonArray() : Json.array(main, "subCategories")) {
            if (given(subCode) && matches(e.getAsJsonObject(), subCode)) sub = e.getAsJsonObject();
        }
        if (given(subCode) && sub == null) throw new ApiError(404, "Category " + mainCode + "/" + subCode + " not found");
        JsonObject item = null;
        for (JsonElement e : sub == null ? new JsonArray() : Json.array(sub, "details")) {
            if (given(itemCode) && matches(e.getAsJsonObject(), itemCode)) item = e.getAsJsonObject();
        }
        if (given(itemCode) && item == null) throw new ApiError(404, "Category " + subCode + "/" + itemCode + " not found");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : s.products()) {
            if (main != null && !key(Json.str(p, "mainCategory", "")).equals(key(Json.str(main, "name", "")))) continue;
            if (sub != null && !key(Json.str(p, "subCategory", "")).equals(key(Json.str(sub, "englishName", "")))) continue;
            if (item != null && !key(Json.str(p, "itemCategory", "")).equals(key(Json.str(item, "englishName", "")))) continue;
            found.add(p);
        }
        if (sub == null) {
            sub = new JsonObject();
            sub.addProperty("name", main == null ? "" : Json.str(main, "chineseName", ""));
            sub.addProperty("englishName", main == null ? "" : Json.str(main, "englishName", ""));
            sub.add("details", new JsonArray());
        }
        int maxColours = maxColours(found);
        JsonArray items = new JsonArray();
        for (JsonObject p : found) {
            JsonObject o = listItem(p);
            // the list groups an item category's products under its child categories
            o.addProperty("categoryName", Json.str(p, "childCategory", ""));
            o.addProperty("cellTitle", "");
            o.addProperty("maxColorSize", maxColours);
            o.add("details", colourDetails(p, false));
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("subCategory", sub.deepCopy());
        out.add("products", items);
        out.addProperty("maxColorSize", maxColours);
        return out;
    }

    private static boolean given(String v) {
        return v != null && !v.trim().isEmpty();
    }

    private static boolean matches(JsonObject category, String code) {
        return key(Json.str(category, "englishName", "")).equals(key(code)) || key(Json.str(category, "name", "")).equals(key(code));
    }

    /** Each colour as {sn, image, colorImage, sizes}; relative to the image host when asked. */
    private JsonArray colourDetails(JsonObject p, boolean relative) {
        JsonArray out = new JsonArray();
        for (JsonElement c : colours(p)) {
            JsonObject colour = c.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("sn", colourNo(p, colour));
            d.addProperty("image", image(Json.str(colour, "productImageM", ""), relative));
            d.addProperty("colorImage", image(Json.str(colour, "colorImage", ""), relative));
            d.add("sizes", sizePairs(colour));
            out.add(d);
        }
        return out;
    }

    private String image(String url, boolean relative) {
        String bed = s.baseUrl() + "img/";
        return relative && url.startsWith(bed) ? url.substring(bed.length()) : url;
    }

    /** GET v1/products/labelinfo/{productId}: prices, colours, sizes and size chart of a product id. */
    synchronized JsonObject labelInfo(int productId) {
        for (JsonObject p : s.products()) {
            if (Json.integer(p, "id", 0) != productId) continue;
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "styleNo", "name", "eventNo", "eventName", "originPrice", "price",
                    "details", "sizeInfo", "viewGuideText", "sizeGuideTitle"}) {
                if (p.has(f)) o.add(f, p.get(f).deepCopy());
            }
            o.addProperty("showEventLink", !Json.str(p, "eventNo", "").isEmpty());
            return o;
        }
        throw new ApiError(404, "Product id " + productId + " not found");
    }

    /**
     * The product page's parts from the catalog (ShopState.productPage): its style's three latest
     * reviews and their count, and up to four other products of its main category, those of its
     * item category first. Takes no lock of its own: the reviews never change after the seed is read.
     */
    JsonObject productPage(JsonObject p) {
        List<JsonObject> reviews = commentsOf(Json.str(p, "styleNo", ""));
        p.add("comments", comments(reviews.subList(0, Math.min(3, reviews.size()))));
        p.addProperty("commentCount", reviews.size());
        JsonArray recommended = new JsonArray();
        for (String level : new String[]{"itemCategory", "mainCategory"}) {
            for (JsonObject other : s.products()) {
                if (recommended.size() == 4) break;
                String no = Json.str(other, "productNo", "");
                boolean taken = no.equals(Json.str(p, "productNo", ""));
                for (JsonElement r : recommended) taken |= no.equals(Json.str(r.getAsJsonObject(), "sn", ""));
                if (taken || !key(Json.str(other, level, "")).equals(key(Json.str(p, level, "")))
                        || !key(Json.str(other, "mainCategory", "")).equals(key(Json.str(p, "mainCategory", "")))) continue;
                JsonObject r = new JsonObject();
                r.addProperty("index", recommended.size());
                r.addProperty("sn", no);
                r.addProperty("name", Json.str(other, "name", ""));
                r.addProperty("image", firstImage(other));
                r.addProperty("detailImage", firstImage(other));
                r.addProperty("price", Json.integer(other, "price", 0));
                r.addProperty("originPrice", Json.integer(other, "originPrice", 0));
                int stock = 0;
                for (JsonElement c : colours(other)) {
                    for (JsonElement sz : Json.array(c.getAsJsonObject(), "size")) stock += Json.integer(sz.getAsJsonObject(), "inventoryCount", 0);
                }
                r.addProperty("isInventoryCount", stock > 0);
                r.add("outfitPics", new JsonArray());
                recommended.add(r);
            }
        }
        p.add("recommendationItems", recommended);
        p.addProperty("hasRecommendation", recommended.size() > 0);
        // the first style picture labels the first two recommendations; a tap reads their label info
        JsonArray styles = Json.array(p, "styleImageInfos");
        if (styles.size() > 0) {
            JsonArray labels = new JsonArray();
            for (int i = 0; i < Math.min(2, recommended.size()); i++) {
                JsonObject other = s.findProduct(Json.str(recommended.get(i).getAsJsonObject(), "sn", ""));
                JsonArray cs = colours(other);
                JsonArray sizes = cs.size() > 0 ? Json.array(cs.get(0).getAsJsonObject(), "size") : new JsonArray();
                JsonObject product = new JsonObject();
                product.addProperty("id", Json.integer(other, "id", 0));
                product.addProperty("sn", sizes.size() > 0 ? Json.str(sizes.get(0).getAsJsonObject(), "sn", "") : Json.str(other, "productNo", ""));
                product.addProperty("name", Json.str(other, "name", ""));
                product.addProperty("price", Json.integer(other, "price", 0));
                product.addProperty("originPrice", Json.integer(other, "originPrice", 0));
                product.addProperty("detailImage", firstImage(other));
                product.addProperty("isEnabled", true);
                boolean inStock = recommended.get(i).getAsJsonObject().get("isInventoryCount").getAsBoolean();
                product.addProperty("hasInventory", inStock);
                product.addProperty("sellout", !inStock);
                JsonObject label = new JsonObject();
                label.addProperty("top", 200 + 300 * i);
                label.addProperty("left", 150 + 200 * i);
                label.addProperty("direction", 1);
                label.add("product", product);
                label.addProperty("countId", 0);
                label.addProperty("countIdByProduct", 0);
                labels.add(label);
            }
            styles.get(0).getAsJsonObject().add("recommendationLabels", labels);
        }
        return p;
    }

    // ---- reviews ------------------------------------------------------------------------------

    private JsonObject comment(JsonObject c) {
        JsonObject p = s.findProduct(Json.str(c, "productNo", ""));
        JsonObject o = new JsonObject();
        o.addProperty("commentId", Json.integer(c, "commentId", 0));
        o.addProperty("sn", Json.str(p, "productNo", ""));
        o.addProperty("avatar", "");
        o.addProperty("avatarCanShow", false);
        o.addProperty("image", firstImage(p));
        o.addProperty("detailImage", firstImage(p));
        for (String f : new String[]{"content", "city", "info", "createTime", "commentReply", "commentReplyTime"}) {
            o.addProperty(f, Json.str(c, f, ""));
        }
        o.addProperty("orderId", "");
        o.addProperty("userId", Json.integer(c, "userId", 0));
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.addProperty("productName", Json.str(p, "name", ""));
        return o;
    }

    /** Newest first; lastId 0 starts at the newest, else the page starts after that comment. */
    private List<JsonObject> page(List<JsonObject> all, int lastId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all) {
            if (lastId > 0 && Json.integer(c, "commentId", 0) >= lastId) continue;
            if (out.size() == COMMENT_PAGE) break;
            out.add(c);
        }
        return out;
    }

    private List<JsonObject> commentsOf(String styleNo) {
        List<JsonObject> out = new ArrayList<>();
        // reviews members write on their orders (OrderBook), newest first; the seed's stand in the "comments" key
        for (int i = s.productComments.size() - 1; i >= 0; i--) {
            JsonObject c = s.productComments.get(i);
            if (!Json.bool(c, "seeded", false) && key(Json.str(c, "styleNo", "")).equals(key(styleNo))) out.add(c);
        }
        for (JsonObject c : comments) {
            JsonObject p = s.findProduct(Json.str(c, "productNo", ""));
            if (key(Json.str(p, "styleNo", "")).equals(key(styleNo))) out.add(c);
        }
        return out;
    }

    private JsonArray comments(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(comment(c));
        return out;
    }

    /** GET v1/comments?lastId: the latest reviews of every product. */
    synchronized JsonArray latestComments(int lastId) {
        return comments(page(comments, lastId));
    }

    /** GET v1/comments/{styleNo}?lastId: the reviews of one style (a productNo or size sn names its style). */
    synchronized JsonArray styleComments(String number, int lastId) {
        JsonObject p = s.findProduct(number);
        if (p == null) throw new ApiError(404, "Product " + number + " not found");
        return comments(page(commentsOf(Json.str(p, "styleNo", "")), lastId));
    }

    /** GET v2/comments/{productNo}?lastId: CommentSale, one product's reviews with its prices. */
    synchronized JsonObject saleComments(String number, int lastId) {
        JsonObject p = s.findProduct(number);
        if (p == null) throw new ApiError(404, "Product " + number + " not found");
        List<JsonObject> all = commentsOf(Json.str(p, "styleNo", ""));
        List<JsonObject> page = page(all, lastId);
        JsonObject o = new JsonObject();
        o.addProperty("productName", Json.str(p, "name", ""));
        o.addProperty("sn", Json.str(p, "productNo", ""));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("banner", firstImage(p));
        o.addProperty("totalCount", all.size());
        o.add("comments", comments(page));
        o.addProperty("isLastPage", page.isEmpty() || page.get(page.size() - 1) == all.get(all.size() - 1));
        return o;
    }

    /** GET v1/recommend: RecommendStyle, each seed style with its latest review. */
    synchronized JsonObject recommend() {
        JsonObject o = new JsonObject();
        o.addProperty("title", Json.str(recommend, "title", ""));
        o.addProperty("desc", Json.str(recommend, "desc", ""));
        o.addProperty("banner", Json.str(recommend, "banner", ""));
        JsonArray details = new JsonArray();
        for (JsonElement e : Json.array(recommend, "styleNos")) {
            JsonObject p = requireProduct(e.getAsString(), "recommend");
            List<JsonObject> cs = commentsOf(Json.str(p, "styleNo", ""));
            JsonObject d = new JsonObject();
            d.addProperty("image", firstImage(p));
            d.addProperty("styleNo", Json.str(p, "styleNo", ""));
            d.addProperty("productName", Json.str(p, "name", ""));
            d.addProperty("content", cs.isEmpty() ? "" : Json.str(cs.get(0), "content", ""));
            d.addProperty("commentTime", cs.isEmpty() ? "" : Json.str(cs.get(0), "createTime", ""));
            details.add(d);
        }
        o.add("details", details);
        return o;
    }

    // ---- sales and specials --------------------------------------------------------------------

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** GET v2/sales: LimitSaleEvent, the events still open, with server time and end time. */
    synchronized JsonObject sales() {
        long now = System.currentTimeMillis();
        JsonArray events = new JsonArray();
        for (JsonElement e : sales) {
            JsonObject seed = e.getAsJsonObject();
            long end = startedAt + Json.integer(seed, "hours", 24) * 3600_000L;
            if (end <= now) continue;
            JsonObject ev = new JsonObject();
            for (String f : new String[]{"eventCode", "title", "subTitle", "bannerImage"}) ev.addProperty(f, Json.str(seed, f, ""));
            ev.addProperty("serverTime", time(now));
            ev.addProperty("eventTime", time(end));
            ev.add("categories", Json.array(seed, "categories").deepCopy());
            List<JsonObject> found = new ArrayList<>();
            JsonArray products = new JsonArray();
            for (JsonElement pe : Json.array(seed, "products")) {
                JsonObject ref = pe.getAsJsonObject();
                JsonObject p = requireProduct(Json.str(ref, "productNo", ""), "sale");
                found.add(p);
                JsonObject o = saleProduct(p);
                o.add("categories", Json.array(ref, "categories").deepCopy());
                JsonArray details = new JsonArray();
                for (JsonElement c : colours(p)) {
                    JsonObject colour = c.getAsJsonObject();
                    JsonArray sizes = Json.array(colour, "size");
                    JsonObject d = new JsonObject();
                    d.addProperty("sn", colourNo(p, colour));
                    d.addProperty("productNo", colourNo(p, colour));
                    d.addProperty("size", sizes.size() > 0 ? Json.str(sizes.get(0).getAsJsonObject(), "size", "") : "");
                    int stock = 0;
                    for (JsonElement sz : sizes) stock += Json.integer(sz.getAsJsonObject(), "inventoryCount", 0);
                    d.addProperty("inventoryCount", stock);
                    d.add("sizes", sizePairs(colour));
                    d.addProperty("image", Json.str(colour, "productImageM", ""));
                    d.addProperty("colorImage", Json.str(colour, "colorImage", ""));
                    details.add(d);
                }
                o.add("details", details);
                products.add(o);
            }
            ev.add("products", products);
            ev.addProperty("maxColorSize", maxColours(found));
            events.add(ev);
        }
        JsonObject out = new JsonObject();
        out.add("specialOfferEvent", events);
        JsonObject home = s.home();
        if (home.has("bulletin")) out.add("bulletin", home.get("bulletin"));
        return out;
    }

    /** The fields a sale's and a special's product share: colours by name, outfit lists empty. */
    private static JsonObject saleProduct(JsonObject p) {
        JsonObject o = listItem(p);
        JsonArray cs = colours(p);
        o.addProperty("detailImage", cs.size() > 0 ? Json.str(cs.get(0).getAsJsonObject(), "productImageM", "") : "");
        JsonArray names = new JsonArray();
        for (JsonElement c : cs) names.add(Json.str(c.getAsJsonObject(), "color", ""));
        o.add("colors", names);
        o.add("outFitImages", new JsonArray());
        return o;
    }

    /** GET v1/specials/{no}: SpecialItem, its categories' products from the catalog. */
    synchronized JsonObject special(String no) {
        JsonObject seed = null;
        for (Map.Entry<String, JsonElement> e : specials.entrySet()) {
            if (key(e.getKey()).equals(key(no))) seed = e.getValue().getAsJsonObject();
        }
        if (seed == null) throw new ApiError(404, "Special " + no + " not found");
        JsonObject o = new JsonObject();
        o.addProperty("specialNo", no);
        o.addProperty("title", Json.str(seed, "title", ""));
        JsonArray categories = new JsonArray();
        for (JsonElement e : Json.array(seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("name", Json.str(c, "name", ""));
            out.addProperty("banner", Json.str(c, "banner", ""));
            JsonArray products = new JsonArray();
            for (JsonElement n : Json.array(c, "productNos")) {
                products.add(saleProduct(requireProduct(n.getAsString(), "special " + no)));
            }
            out.add("products", products);
            categories.add(out);
        }
        o.add("categories", categories);
        return o;
    }

    // ---- search -----------------------------------------------------------------------------

    /** Every word of the keyword is in the product's name, numbers, colours or category names. */
    private boolean found(JsonObject p, String keyword) {
        StringBuilder text = new StringBuilder();
        for (String f : new String[]{"name", "productNo", "styleNo", "mainCategory", "subCategory", "itemCategory"}) {
            text.append(Json.str(p, f, "")).append(' ');
        }
        for (JsonElement c : colours(p)) text.append(Json.str(c.getAsJsonObject(), "color", "")).append(' ');
        text.append(categoryNames(p));
        String haystack = key(text.toString());
        for (String word : key(keyword).split("\\s+")) {
            if (!word.isEmpty() && !haystack.contains(word)) return false;
        }
        return !key(keyword).isEmpty();
    }

    /** The names (both languages) of the product's main, sub and item categories. */
    private String categoryNames(JsonObject p) {
        StringBuilder out = new StringBuilder();
        JsonObject main = mainCategory(Json.str(p, "mainCategory", ""));
        if (main == null) return "";
        out.append(Json.str(main, "chineseName", "")).append(' ').append(Json.str(main, "englishName", "")).append(' ');
        for (JsonElement e : Json.array(main, "subCategories")) {
            JsonObject sub = e.getAsJsonObject();
            if (!matches(sub, Json.str(p, "subCategory", ""))) continue;
            out.append(Json.str(sub, "name", "")).append(' ');
            for (JsonElement d : Json.array(sub, "details")) {
                if (matches(d.getAsJsonObject(), Json.str(p, "itemCategory", ""))) out.append(Json.str(d.getAsJsonObject(), "name", "")).append(' ');
            }
        }
        return out.toString();
    }

    /**
     * The products matching the keyword, in the given order: 0 seed order, 1 price low to high,
     * 2 price high to low, 3 best sellers first. With exact set, a keyword that names a category
     * finds only that category's products.
     */
    private List<JsonObject> find(String keyword, int sortOrder, boolean exact) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : s.products()) {
            if (!found(p, keyword)) continue;
            if (exact && !(" " + key(categoryNames(p))).contains(" " + key(keyword) + " ")) continue;
            found.add(p);
        }
        if (sortOrder == 1) found.sort(Comparator.comparingInt(p -> Json.integer(p, "price", 0)));
        if (sortOrder == 2) found.sort(Comparator.comparingInt((JsonObject p) -> Json.integer(p, "price", 0)).reversed());
        if (sortOrder == 3) found.sort(Comparator.comparingInt((JsonObject p) -> Json.integer(p, "sold", 0)).reversed());
        return found;
    }

    /**
     * GET v1/search and v1/search/categories?category (SearchAll): the tabs are "all" and each
     * main category with a match; the products are those of the asked tab (the first for v1/search),
     * with pictures relative to imageBeds[0]. v1/search counts the keyword for the hot keywords.
     */
    synchronized JsonObject search(String keyword, String category, int sortOrder, boolean exact) {
        if (keyword == null || keyword.trim().isEmpty()) throw new ApiError(400, "Missing query parameter keyword");
        if (category == null) searches.merge(key(keyword), 1, Integer::sum);
        List<JsonObject> found = find(keyword, sortOrder, exact);
        JsonArray tabs = new JsonArray();
        JsonArray infos = new JsonArray();
        List<JsonObject> shown = new ArrayList<>();
        if (!found.isEmpty()) {
            tabs.add(pair("all", "全部"));
            infos.add(info("all", "All", "全部"));
            for (JsonElement e : Json.array(s.categories(), "mainCategories")) {
                JsonObject main = e.getAsJsonObject();
                String name = Json.str(main, "name", "");
                boolean any = false;
                for (JsonObject p : found) any |= key(Json.str(p, "mainCategory", "")).equals(key(name));
                if (!any) continue;
                tabs.add(pair(key(name), Json.str(main, "chineseName", name)));
                infos.add(info(key(name), Json.str(main, "englishName", name), Json.str(main, "chineseName", name)));
            }
            for (JsonObject p : found) {
                if (category == null || key(category).equals("all") || key(Json.str(p, "mainCategory", "")).equals(key(category))) shown.add(p);
            }
        }
        JsonArray products = new JsonArray();
        int maxColours = maxColours(shown);
        for (JsonObject p : shown) {
            // ProductListItemAll and its details take short field names
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.integer(p, "id", 0));
            o.addProperty("sn", Json.str(p, "productNo", ""));
            o.addProperty("n", Json.str(p, "name", ""));
            o.addProperty("i", image(firstImage(p), true));
            o.addProperty("op", Json.integer(p, "originPrice", 0));
            o.addProperty("p", Json.integer(p, "price", 0));
            o.addProperty("ia", false);
            JsonArray details = new JsonArray();
            for (JsonElement e : colourDetails(p, true)) {
                JsonObject d = e.getAsJsonObject();
                JsonObject shortD = new JsonObject();
                shortD.add("sn", d.get("sn"));
                shortD.add("ci", d.get("colorImage"));
                shortD.add("i", d.get("image"));
                shortD.add("s", d.get("sizes"));
                details.add(shortD);
            }
            o.add("d", details);
            o.add("oi", new JsonArray());
            o.add("c", new JsonArray());
            o.addProperty("hasColorOutfit", false);
            o.addProperty("maxColorSize", maxColours);
            products.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("maxColorSize", maxColours);
        JsonArray beds = new JsonArray();
        beds.add(s.baseUrl() + "img/");
        out.add("imageBeds", beds);
        out.add("categories", tabs);
        out.add("products", products);
        out.add("categoryInfos", infos);
        return out;
    }

    private static JsonObject pair(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty("key", k);
        o.addProperty("value", v);
        return o;
    }

    private static JsonObject info(String k, String name, String chineseName) {
        JsonObject o = new JsonObject();
        o.addProperty("key", k);
        o.addProperty("name", name);
        o.addProperty("chineseName", chineseName);
        return o;
    }

    /** GET v1/search/keywords: the seed's hot keywords, the most searched first. */
    synchronized JsonArray hotKeywords() {
        List<String> list = new ArrayList<>(hotKeywords);
        list.sort(Comparator.comparingInt((String k) -> searches.getOrDefault(key(k), 0)).reversed());
        JsonArray out = new JsonArray();
        for (String k : list) out.add(k);
        return out;
    }

    /**
     * GET v1/search/quick: QuickSearch suggestions, the hot keywords and every category name, each
     * with how many products it finds; names that find nothing are left out.
     */
    synchronized JsonArray quickSearches() {
        List<String> names = new ArrayList<>(hotKeywords);
        for (JsonElement e : Json.array(s.categories(), "mainCategories")) {
            for (JsonElement sub : Json.array(e.getAsJsonObject(), "subCategories")) {
                for (JsonElement d : Json.array(sub.getAsJsonObject(), "details")) {
                    String n = Json.str(d.getAsJsonObject(), "name", "");
                    if (!names.contains(n)) names.add(n);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (String n : names) {
            int count = find(n, 0, false).size();
            if (count == 0) continue;
            JsonObject q = new JsonObject();
            q.addProperty("name", n);
            q.addProperty("count", count);
            out.add(q);
        }
        return out;
    }
}
