// Stand-in shop server for tests and the app start, not the real server: the message centre, push registrations and member settings.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Per member: notices in three categories (customer service, logistics, product arrival), each with
 * an unread count; reading a category's list marks its notices read. Sale events are shared by all
 * and carry no read state here: the app keeps the newest event id it has shown. Also the FCM tokens
 * registered for each member and each member's settings (order push, e-newsletter, language).
 * Seeded from the seed's "service" section.
 */
public final class MessageCentre {

    static final String CUSTOMER_SERVICE = "customerservice";
    static final String LOGISTICS = "logistics";
    static final String PRODUCT = "product";

    private static final Map<ShopState, MessageCentre> BY_STATE = new WeakHashMap<>();

    private final ShopState state;
    /** Newest first. */
    private final List<JsonObject> events = new ArrayList<>();
    /** Each notice is the app's DTO plus "memberId", "category" and "unread"; newest first. */
    private final List<JsonObject> notices = new ArrayList<>();
    private final Map<Integer, Set<String>> pushTokens = new HashMap<>();
    private final Map<Integer, JsonObject> settings = new HashMap<>();
    private final Map<Integer, String> languages = new HashMap<>();
    private final JsonObject defaultSettings;
    private int nextId = 1000;

    private MessageCentre(ShopState state) {
        this.state = state;
        JsonObject seed = state.seedSection("service");
        for (JsonElement e : Json.array(seed, "events")) events.add(e.getAsJsonObject());
        events.sort((a, b) -> Json.integer(b, "id", 0) - Json.integer(a, "id", 0));
        for (JsonElement e : Json.array(seed, "notices")) notices.add(e.getAsJsonObject());
        defaultSettings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
    }

    /** The message centre of this shop (one per server). */
    public static MessageCentre of(ShopState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, MessageCentre::new);
        }
    }

    // ---- message centre ---------------------------------------------------------------------

    /**
     * The index: one summary per category with its unread count and newest message; events give
     * their ids (newest first) instead. A guest (member null) sees the events only.
     */
    synchronized JsonArray index(ShopState.Member member) {
        JsonArray out = new JsonArray();
        if (member != null) out.add(summary(1, member.memberId, CUSTOMER_SERVICE));
        JsonObject event = new JsonObject();
        event.addProperty("type", "2");
        event.addProperty("unreadCount", 0);
        JsonArray ids = new JsonArray();
        for (JsonObject e : events) ids.add(Json.integer(e, "id", 0));
        event.add("dataIDs", ids);
        event.addProperty("newMessage", events.isEmpty() ? "" : Json.str(events.get(0), "title", ""));
        event.addProperty("receivingTime", events.isEmpty() ? "" : Json.str(events.get(0), "receivingTime", ""));
        event.addProperty("isRead", false);
        out.add(event);
        if (member != null) {
            out.add(summary(4, member.memberId, LOGISTICS));
            out.add(summary(5, member.memberId, PRODUCT));
        }
        return out;
    }

    private JsonObject summary(int type, int memberId, String category) {
        List<JsonObject> mine = noticesOf(memberId, category);
        int unread = 0;
        for (JsonObject n : mine) unread += Json.integer(n, "unread", 0);
        JsonObject o = new JsonObject();
        o.addProperty("type", Integer.toString(type));
        o.addProperty("unreadCount", unread);
        o.addProperty("newMessage", mine.isEmpty() ? "" : Json.str(mine.get(0), "title", ""));
        o.addProperty("receivingTime", mine.isEmpty() ? "" : Json.str(mine.get(0), "receivingTime", ""));
        o.addProperty("isRead", unread == 0);
        o.add("dataIDs", new JsonArray());
        return o;
    }

    private List<JsonObject> noticesOf(int memberId, String category) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notices) {
            if (Json.integer(n, "memberId", 0) == memberId && category.equals(Json.str(n, "category", ""))) out.add(n);
        }
        return out;
    }

    /**
     * A category's notices as they stand, then all marked read. Customer-service notices answer
     * with isRead, logistics and product notices with the count of unread tracking steps.
     */
    synchronized JsonArray read(ShopState.Member member, String category) {
        JsonArray out = new JsonArray();
        if (member == null) return out;
        for (JsonObject n : noticesOf(member.memberId, category)) {
            JsonObject dto = n.deepCopy();
            dto.remove("memberId");
            dto.remove("category");
            int unread = Json.integer(n, "unread", 0);
            if (CUSTOMER_SERVICE.equals(category)) {
                dto.remove("unread");
                dto.addProperty("isRead", unread == 0);
            } else {
                Json.defaultArray(dto, "details");
            }
            out.add(dto);
            n.addProperty("unread", 0);
        }
        return out;
    }

    synchronized JsonArray events() {
        JsonArray out = new JsonArray();
        for (JsonObject e : events) out.add(e.deepCopy());
        return out;
    }

    /** A new notice for the member, unread, on top of its category (as the shop's systems send them). */
    public synchronized void notify(int memberId, String category, String title, String content) {
        if (!category.equals(CUSTOMER_SERVICE) && !category.equals(LOGISTICS) && !category.equals(PRODUCT)) {
            throw new IllegalArgumentException("no such category: " + category);
        }
        JsonObject n = new JsonObject();
        n.addProperty("memberId", memberId);
        n.addProperty("category", category);
        n.addProperty("id", ++nextId);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("receivingTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date()));
        n.addProperty("unread", 1);
        notices.add(0, n);
    }

    /** A new sale event, newest of all. */
    public synchronized void addEvent(String title, String url) {
        JsonObject e = new JsonObject();
        e.addProperty("id", Json.integer(events.isEmpty() ? null : events.get(0), "id", 0) + 1);
        e.addProperty("title", title);
        e.addProperty("image", "");
        e.addProperty("url", url);
        e.addProperty("receivingTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date()));
        events.add(0, e);
    }

    /** Unread notices of the member in a category ("customerservice", "logistics", "product"). */
    public synchronized int unread(int memberId, String category) {
        int unread = 0;
        for (JsonObject n : noticesOf(memberId, category)) unread += Json.integer(n, "unread", 0);
        return unread;
    }

    // ---- push -------------------------------------------------------------------------------

    /** POST v1/apppush/UserRegister: the device token now gets the member's pushes. */
    synchronized void register(ShopState.Member member, JsonObject dto) {
        String token = Json.str(dto, "DeviceToken", "").trim();
        if (token.isEmpty()) throw new ApiError(400, "DeviceToken is required");
        if (Json.integer(dto, "Platform", 0) != 1) throw new ApiError(400, "Unknown platform");
        for (Set<String> tokens : pushTokens.values()) tokens.remove(token);
        pushTokens.computeIfAbsent(member.memberId, k -> new LinkedHashSet<>()).add(token);
    }

    /** POST v1/apppush/UserDeregister: the device token gets no member's pushes any more. */
    synchronized void deregister(JsonObject dto) {
        String token = Json.str(dto, "DeviceToken", "").trim();
        if (token.isEmpty()) throw new ApiError(400, "DeviceToken is required");
        for (Set<String> tokens : pushTokens.values()) tokens.remove(token);
    }

    public synchronized Set<String> pushTokens(int memberId) {
        return new LinkedHashSet<>(pushTokens.getOrDefault(memberId, new LinkedHashSet<>()));
    }

    // ---- settings ---------------------------------------------------------------------------

    /** MemberSettings: showEpaper, epaper, orderPush; the seed's settings until the member changes one. */
    synchronized JsonObject settings(ShopState.Member member) {
        return settings.computeIfAbsent(member.memberId, k -> defaultSettings.deepCopy()).deepCopy();
    }

    /** PUT v1/users/epaper and v1/users/push/order: the body is a bare JSON boolean. */
    synchronized void set(ShopState.Member member, String name, JsonElement body) {
        if (!body.isJsonPrimitive() || !body.getAsJsonPrimitive().isBoolean()) {
            throw new ApiError(400, "Expected true or false");
        }
        settings.computeIfAbsent(member.memberId, k -> defaultSettings.deepCopy()).add(name, body);
    }

    /** POST v1/users/language: the language header of the call, "1" (Chinese) or "2" (English). */
    synchronized void setLanguage(ShopState.Member member, String header) {
        if (!header.equals("1") && !header.equals("2")) throw new ApiError(400, "Unknown language " + header);
        languages.put(member.memberId, header);
    }

    /** "1" Chinese, "2" English, "" when the member never set one. */
    public synchronized String language(int memberId) {
        return languages.getOrDefault(memberId, "");
    }
}
