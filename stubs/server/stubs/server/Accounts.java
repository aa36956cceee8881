// Stand-in shop server for tests and the app start, not the real server: the member side of the shop state: SMS codes and one-time keys, register, passwords, phone binding, member info and counters, favourites and arrival notices.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Works on ShopState's members and is locked on the ShopState object, as ShopState is. A code sent
 * "by SMS" is kept here, where a test reads it as the phone would receive it ({@link #smsCode}).
 * Each step of a flow hands out a one-time key that the next step must bring back.
 * Seed (top-level key "memberCentre"): extra "members" (ShopState's member fields), the users of
 * Facebook's sign-in ("facebookUsers": token, id, name, email, picture), and per member id
 * ("centre") bulletin, news, forbiddenPayment and arrival "notices" (size sns). The member
 * centre's balance and order counters come from the orders area (OrderBook, ShopState.orders).
 */
public final class Accounts {

    private static final Pattern PHONE = Pattern.compile("^09\\d{8}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).{6,20}$");

    /** What a key lets its holder do next. */
    enum Step { REGISTER_CODE, REGISTER_PASSWORD, BIND_CODE, BIND_PASSWORD, MODIFY_CODE, NAME_CHECK, RESET_CODE, RESET_PASSWORD }

    private static final class Pending {
        final Step step;
        final String phone;
        final int memberId;
        final String code;
        boolean nameChecked;

        Pending(Step step, String phone, int memberId, String code) {
            this.step = step;
            this.phone = phone;
            this.memberId = memberId;
            this.code = code;
        }
    }

    private final ShopState s;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> keys = new HashMap<>();
    /** The last code sent to each phone. */
    private final Map<String, String> inbox = new HashMap<>();
    /** Member centre extras by member id (bulletin, news, forbiddenPayment). */
    private final Map<Integer, JsonObject> centre = new HashMap<>();
    /** Arrival notices by member id: size sn to product id, in the order asked. */
    private final Map<Integer, Map<String, Integer>> notices = new HashMap<>();
    /** Facebook's side: the users its sign-in has given an access token, by token. */
    private final Map<String, JsonObject> facebookUsers = new HashMap<>();

    Accounts(ShopState s, JsonObject seed) {
        this.s = s;
        for (JsonElement e : Json.array(seed, "facebookUsers")) {
            facebookUsers.put(Json.str(e.getAsJsonObject(), "token", ""), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(seed, "members")) {
            ShopState.Member m = Json.GSON.fromJson(e, ShopState.Member.class);
            s.members.put(m.memberId, m);
        }
        if (seed.has("centre")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("centre").entrySet()) {
                int memberId = Integer.parseInt(e.getKey());
                JsonObject c = e.getValue().getAsJsonObject();
                for (JsonElement sn : Json.array(c, "notices")) {
                    JsonObject p = s.findProduct(sn.getAsString());
                    if (p == null) throw new IllegalArgumentException("seed notice names unknown size " + sn);
                    noticesOf(memberId).put(sn.getAsString(), Json.integer(p, "id", 0));
                }
                centre.put(memberId, c);
            }
        }
    }

    /** The last SMS code sent to this phone, or null: what the member's phone would show. */
    public String smsCode(String phone) {
        synchronized (s) {
            return inbox.get(phone);
        }
    }

    /** Puts a code in the phone's inbox (the K calls send their own codes). */
    void deliver(String phone, String code) {
        synchronized (s) {
            inbox.put(phone, code);
        }
    }

    // ---- Facebook's sign-in service ------------------------------------------------------

    /**
     * Graph's "me" for a Facebook access token: id, name, email and picture.data.url, as Facebook
     * answers the app; an unknown token gets Graph's OAuth error.
     */
    Reply facebookMe(String token) {
        synchronized (s) {
            JsonObject user = facebookUsers.get(token);
            if (user == null) {
                return Reply.json(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(user, "id", ""));
            o.addProperty("name", Json.str(user, "name", ""));
            o.addProperty("email", Json.str(user, "email", ""));
            JsonObject data = new JsonObject();
            data.addProperty("url", Json.str(user, "picture", ""));
            JsonObject picture = new JsonObject();
            picture.add("data", data);
            o.add("picture", picture);
            return Reply.ok(o);
        }
    }

    /** The shop checks a Facebook login with Facebook: the token must be this user's. */
    boolean isFacebookToken(String token, String facebookId) {
        synchronized (s) {
            JsonObject user = facebookUsers.get(token);
            return user != null && Json.str(user, "id", "").equals(facebookId);
        }
    }

    // ---- register -----------------------------------------------------------------------

    /** POST v2/sms/register: a code for a new number; a number in use answers isExistAccount. */
    JsonObject sendRegisterCode(String phone) {
        synchronized (s) {
            requirePhone(phone);
            if (byPhone(phone) != null) return register("", true);
            return register(send(Step.REGISTER_CODE, phone, 0), false);
        }
    }

    /** POST v1/users/registerverify: the right code gives the key that sets the password. */
    JsonObject verifyRegisterCode(JsonObject body) {
        synchronized (s) {
            Pending p = checkCode(body, Step.REGISTER_CODE);
            return register(issue(Step.REGISTER_PASSWORD, p.phone, 0), false);
        }
    }

    /** POST v1/users/register: the new member, who can then log in with this phone and password. */
    void register(JsonObject body) {
        synchronized (s) {
            Pending p = take(Json.str(body, "key", ""), Step.REGISTER_PASSWORD, Json.str(body, "phone", ""));
            String password = requirePassword(Json.str(body, "password", ""));
            if (byPhone(p.phone) != null) throw new ApiError(400, "This phone number already has an account");
            ShopState.Member m = new ShopState.Member();
            m.memberId = s.members.keySet().stream().mapToInt(Integer::intValue).max().orElse(1000) + 1;
            m.phone = p.phone;
            m.password = password;
            s.members.put(m.memberId, m);
        }
    }

    // ---- passwords -----------------------------------------------------------------------

    /**
     * POST v2/users/forgetpw: an e-mail account gets a reset link by mail (needVerify false); a
     * phone account first confirms the member's name when one is on file, then gets a code.
     */
    JsonObject forgetPassword(JsonObject body) {
        synchronized (s) {
            String account = Json.str(body, "account", "").trim();
            JsonObject o = new JsonObject();
            o.addProperty("needVerify", false);
            o.addProperty("needVerifyName", false);
            o.addProperty("key", "");
            o.addProperty("verifyNameKey", "");
            if (EMAIL.matcher(account).matches()) {
                if (byEmail(account) == null) throw new ApiError(400, "No account uses this e-mail address");
                return o;
            }
            requirePhone(account);
            ShopState.Member m = byPhone(account);
            if (m == null) throw new ApiError(400, "No account uses this phone number");
            o.addProperty("needVerify", true);
            Pending name = keys.get(Json.str(body, "verifyNameKey", ""));
            boolean nameChecked = name != null && name.step == Step.NAME_CHECK && name.nameChecked
                    && name.phone.equals(account);
            if (!m.name.isEmpty() && !nameChecked) {
                o.addProperty("needVerifyName", true);
                o.addProperty("verifyNameKey", issue(Step.NAME_CHECK, account, m.memberId));
                return o;
            }
            o.addProperty("key", send(Step.RESET_CODE, account, m.memberId));
            return o;
        }
    }

    /** POST v2/users/forgetpwverifyname: the name on file must match. */
    JsonObject verifyName(JsonObject body) {
        synchronized (s) {
            Pending p = keys.get(Json.str(body, "verifyNameKey", ""));
            if (p == null || p.step != Step.NAME_CHECK || !p.phone.equals(Json.str(body, "phone", ""))) {
                throw new ApiError(400, "Please start again");
            }
            if (!s.members.get(p.memberId).name.equals(Json.str(body, "name", "").trim())) {
                throw new ApiError(400, "The name does not match our records");
            }
            p.nameChecked = true;
            JsonObject o = new JsonObject();
            o.addProperty("isVerify", true);
            return o;
        }
    }

    /** POST v1/users/forgetpwverify: the right code gives a ResetPasswordVerify with the reset key. */
    JsonObject verifyResetCode(JsonObject body) {
        synchronized (s) {
            Pending p = checkCode(body, Step.RESET_CODE);
            JsonObject o = new JsonObject();
            o.addProperty("key", issue(Step.RESET_PASSWORD, p.phone, p.memberId));
            o.addProperty("serialNo", serial(s.members.get(p.memberId)));
            o.addProperty("phone", p.phone);
            o.addProperty("password", "");
            return o;
        }
    }

    /** POST v1/users/resetpw: the new password is the one that works from now on. */
    void resetPassword(JsonObject body) {
        synchronized (s) {
            Pending p = take(Json.str(body, "key", ""), Step.RESET_PASSWORD, null);
            s.members.get(p.memberId).password = requirePassword(Json.str(body, "password", ""));
        }
    }

    /** PUT v1/users/changepwd. */
    void changePassword(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            if (m.password.isEmpty() || !m.password.equals(Json.str(body, "oldPwd", ""))) {
                throw new ApiError(400, "The current password is not correct");
            }
            m.password = requirePassword(Json.str(body, "newPwd", ""));
        }
    }

    // ---- phone binding and change --------------------------------------------------------

    /** GET v1/users/bindingcheck. */
    JsonObject bindingCheck(ShopState.Member m) {
        synchronized (s) {
            JsonObject o = new JsonObject();
            o.addProperty("needBinding", m.phone.isEmpty());
            o.addProperty("canModify", !m.phone.isEmpty());
            o.addProperty("serialNumber", serial(m));
            return o;
        }
    }

    /** POST v2/sms/binding: a number bound to another account is refused with a message. */
    JsonObject sendBindingCode(ShopState.Member m, String phone) {
        synchronized (s) {
            requirePhone(phone);
            ShopState.Member owner = byPhone(phone);
            if (owner != null && owner != m) {
                JsonObject o = register("", false);
                o.addProperty("messageTitle", "This number is bound to another account");
                o.addProperty("message", "Please enter another phone number, or log in with that account.");
                return o;
            }
            return register(send(Step.BIND_CODE, phone, m.memberId), false);
        }
    }

    /**
     * POST v1/users/bindingverify: a member with a password is bound at once (empty key); one
     * without (a Facebook account) gets the key that sets the password too.
     */
    JsonObject verifyBindingCode(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            Pending p = checkCode(body, Step.BIND_CODE);
            if (p.memberId != m.memberId) throw new ApiError(400, "Please start again");
            if (m.password.isEmpty()) return register(issue(Step.BIND_PASSWORD, p.phone, m.memberId), false);
            m.phone = p.phone;
            return register("", false);
        }
    }

    /** POST v1/users/binding: binds the phone and sets the password. */
    void bind(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            Pending p = take(Json.str(body, "key", ""), Step.BIND_PASSWORD, Json.str(body, "phone", ""));
            if (p.memberId != m.memberId) throw new ApiError(400, "Please start again");
            m.password = requirePassword(Json.str(body, "password", ""));
            m.phone = p.phone;
        }
    }

    /** POST v1/sms/modify: the member's password confirms the change; a code goes to the new number. */
    JsonObject sendModifyCode(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            String phone = Json.str(body, "phone", "");
            requirePhone(phone);
            if (m.password.isEmpty() || !m.password.equals(Json.str(body, "password", ""))) {
                throw new ApiError(400, "The password is not correct");
            }
            if (phone.equals(m.phone)) throw new ApiError(400, "This is already your phone number");
            if (byPhone(phone) != null) throw new ApiError(400, "This number is bound to another account");
            return register(send(Step.MODIFY_CODE, phone, m.memberId), false);
        }
    }

    /** POST v1/users/modifyverify: the right code moves the account to the new number. */
    JsonObject verifyModifyCode(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            Pending p = checkCode(body, Step.MODIFY_CODE);
            if (p.memberId != m.memberId) throw new ApiError(400, "Please start again");
            m.phone = p.phone;
            return register("", false);
        }
    }

    // ---- member info ---------------------------------------------------------------------

    /**
     * GET v1/users: the member centre; the counters count this member's orders (as the order list
     * does), favourites and notices; the balance is the online account's (v1/balance).
     */
    JsonObject memberInfo(ShopState.Member m) {
        synchronized (s) {
            JsonObject c = centre.getOrDefault(m.memberId, new JsonObject());
            JsonObject o = new JsonObject();
            o.addProperty("name", m.name);
            o.addProperty("balance", s.orderBook.balance(m.memberId));
            o.addProperty("lastBalanceRecordId", s.orderBook.lastBalanceRecordId(m.memberId));
            o.addProperty("favoriteQty", m.favoriteIds.size());
            Map<String, Integer> mine = noticesOf(m.memberId);
            o.addProperty("itemArrivedQty", mine.size());
            JsonObject arrived = new JsonObject();
            for (String sn : mine.keySet()) arrived.addProperty(sn, inStock(sn));
            o.add("itemArrivedList", arrived);
            o.add("filters", s.orderBook.filters(m.memberId));
            if (c.has("bulletin")) o.add("bulletin", c.get("bulletin").deepCopy());
            if (c.has("forbiddenPayment")) o.add("forbiddenPayment", c.get("forbiddenPayment").deepCopy());
            o.addProperty("news", Json.str(c, "news", ""));
            o.addProperty("profileImage", m.headImgUrl);
            o.addProperty("avatar", m.headImgUrl);
            return o;
        }
    }

    /** GET v1/users/info. */
    JsonObject simpleInfo(ShopState.Member m) {
        synchronized (s) {
            JsonObject o = new JsonObject();
            o.addProperty("name", m.name);
            o.addProperty("email", m.email);
            o.addProperty("needBinding", m.phone.isEmpty());
            o.addProperty("serialNumber", serial(m));
            return o;
        }
    }

    /** PUT v1/users: a new name, and a new e-mail when one is given. */
    void updateMember(ShopState.Member m, JsonObject body) {
        synchronized (s) {
            String name = Json.str(body, "name", "").trim();
            if (name.isEmpty() || name.length() > 20) throw new ApiError(400, "Please enter a name of up to 20 characters");
            String email = Json.str(body, "email", null);
            if (email != null) {
                email = email.trim();
                if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "Please enter a valid e-mail address");
                ShopState.Member owner = byEmail(email);
                if (owner != null && owner != m) throw new ApiError(400, "This e-mail address is used by another account");
                m.email = email;
            }
            m.name = name;
        }
    }

    // ---- favourites and arrival notices ---------------------------------------------------

    /** GET v1/users/favorites: the favourites, then the arrival notices (isArrivalNotify). */
    JsonArray favorites(ShopState.Member m) {
        synchronized (s) {
            JsonArray out = new JsonArray();
            for (int id : m.favoriteIds) {
                JsonObject p = s.findProductById(id);
                JsonObject item = favoriteItem(p, id);
                if (p != null) item.addProperty("sn", Json.str(p, "productNo", ""));
                out.add(item);
            }
            for (Map.Entry<String, Integer> n : noticesOf(m.memberId).entrySet()) {
                JsonObject p = s.findProduct(n.getKey());
                JsonObject item = favoriteItem(p, n.getValue());
                item.addProperty("sn", n.getKey());
                item.addProperty("isArrivalNotify", true);
                item.addProperty("isNotified", inStock(n.getKey()));
                item.addProperty("info", sizeText(p, n.getKey()));
                out.add(item);
            }
            return out;
        }
    }

    /** POST v1/users/favorites. */
    void addFavorites(ShopState.Member m, JsonElement body) {
        synchronized (s) {
            for (int id : ids(body)) {
                if (s.findProductById(id) == null) throw new ApiError(404, "Product " + id + " not found");
                if (!m.favoriteIds.contains(id)) m.favoriteIds.add(id);
            }
        }
    }

    /** DELETE v1/users/favorites. */
    void removeFavorites(ShopState.Member m, JsonElement body) {
        synchronized (s) {
            m.favoriteIds.removeAll(ids(body));
        }
    }

    /** POST v1/products/{sn}/notify: a notice for one size of a product. */
    void addNotice(ShopState.Member m, String sn) {
        synchronized (s) {
            JsonObject p = s.findProduct(sn);
            if (p == null || sizeText(p, sn).isEmpty()) throw new ApiError(404, "Size " + sn + " not found");
            noticesOf(m.memberId).put(sn, Json.integer(p, "id", 0));
        }
    }

    /** DELETE v1/products/notify: body ["sn", ...]. */
    void removeNotices(ShopState.Member m, JsonElement body) {
        synchronized (s) {
            if (!body.isJsonArray()) throw new ApiError(400, "Expected a list of sizes");
            for (JsonElement sn : body.getAsJsonArray()) noticesOf(m.memberId).remove(sn.getAsString());
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    private Map<String, Integer> noticesOf(int memberId) {
        return notices.computeIfAbsent(memberId, k -> new LinkedHashMap<>());
    }

    private static JsonObject register(String key, boolean exists) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("isExistAccount", exists);
        o.addProperty("messageTitle", "");
        o.addProperty("message", "");
        return o;
    }

    /** Sends a new 4-digit code to the phone and answers the key that goes with it. */
    private String send(Step step, String phone, int memberId) {
        String code = String.format("%04d", random.nextInt(10000));
        inbox.put(phone, code);
        String key = "k-" + UUID.randomUUID();
        keys.put(key, new Pending(step, phone, memberId, code));
        return key;
    }

    private String issue(Step step, String phone, int memberId) {
        String key = "k-" + UUID.randomUUID();
        keys.put(key, new Pending(step, phone, memberId, ""));
        return key;
    }

    /** The body's key must be of this step and phone, and its code the one sent; the key is spent. */
    private Pending checkCode(JsonObject body, Step step) {
        Pending p = keys.get(Json.str(body, "key", ""));
        if (p == null || p.step != step || !p.phone.equals(Json.str(body, "phone", ""))) {
            throw new ApiError(400, "The verification code has expired, please send a new one");
        }
        if (!p.code.equals(Json.str(body, "code", "").trim())) throw new ApiError(400, "The verification code is not correct");
        keys.remove(Json.str(body, "key", ""));
        return p;
    }

    /** Spends a key of this step (and phone, when given). */
    private Pending take(String key, Step step, String phone) {
        Pending p = keys.get(key);
        if (p == null || p.step != step || (phone != null && !p.phone.equals(phone))) {
            throw new ApiError(400, "Please start again");
        }
        keys.remove(key);
        return p;
    }

    private static void requirePhone(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) throw new ApiError(400, "Please enter a mobile number like 0912345678");
    }

    private static String requirePassword(String password) {
        if (!PASSWORD.matcher(password).matches()) {
            throw new ApiError(400, "A password has 6 to 20 characters with letters and digits");
        }
        return password;
    }

    private ShopState.Member byPhone(String phone) {
        for (ShopState.Member m : s.members.values()) {
            if (!m.phone.isEmpty() && m.phone.equals(phone)) return m;
        }
        return null;
    }

    private ShopState.Member byEmail(String email) {
        for (ShopState.Member m : s.members.values()) {
            if (!m.email.isEmpty() && m.email.equalsIgnoreCase(email)) return m;
        }
        return null;
    }

    /** The last three digits of the bound phone, which the app shows after seven asterisks. */
    private static String serial(ShopState.Member m) {
        return m.phone.length() < 3 ? "" : m.phone.substring(m.phone.length() - 3);
    }

    private static List<Integer> ids(JsonElement body) {
        if (!body.isJsonArray()) throw new ApiError(400, "Expected a list of product ids");
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) out.add(e.getAsInt());
        return out;
    }

    private JsonObject size(String sn) {
        JsonObject p = s.findProduct(sn);
        for (JsonElement d : Json.array(p, "details")) {
            for (JsonElement e : Json.array(d.getAsJsonObject(), "size")) {
                if (Json.str(e.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean inStock(String sn) {
        JsonObject size = size(sn);
        return size != null && Json.integer(size, "inventoryCount", 0) > 0;
    }

    /** "colour / size" of a size sn, or "" when the sn is no size of the product. */
    private static String sizeText(JsonObject p, String sn) {
        for (JsonElement d : Json.array(p, "details")) {
            for (JsonElement e : Json.array(d.getAsJsonObject(), "size")) {
                if (Json.str(e.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn)) {
                    return Json.str(d.getAsJsonObject(), "color", "") + " / " + Json.str(e.getAsJsonObject(), "size", "");
                }
            }
        }
        return "";
    }

    /** A FavoriteProductItem; a product no longer in the catalog shows as not enabled. */
    private static JsonObject favoriteItem(JsonObject p, int id) {
        JsonObject o = new JsonObject();
        JsonArray images = Json.array(p, "images");
        String image = images.size() > 0 ? images.get(0).getAsString() : "";
        o.addProperty("id", id);
        o.addProperty("sn", "");
        o.addProperty("firstImage", image);
        o.addProperty("image", image);
        o.addProperty("name", Json.str(p, "name", ""));
        o.addProperty("info", "");
        o.addProperty("originPrice", Json.integer(p, "originPrice", 0));
        o.addProperty("price", Json.integer(p, "price", 0));
        o.addProperty("isEnabled", p != null);
        o.addProperty("isNotified", false);
        o.addProperty("isArrivalNotify", false);
        o.addProperty("eventName", Json.str(p, "eventName", ""));
        return o;
    }
}
