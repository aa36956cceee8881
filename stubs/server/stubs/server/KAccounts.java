// Stand-in shop server for tests and the app start, not the real server: the K generation's member calls on the shop's members: log-in codes, phone binding and change, profile, member card, account deletion.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import proto.Address;
import proto.AddressList;
import proto.MemberCard;
import proto.OverseaAddress;
import proto.Recipient;
import proto.MemberSession;
import proto.Profile;
import proto.VerifyResponse;

/**
 * Works on ShopState's members (the same members the J calls see) and is locked on the ShopState.
 * A code is put in the phone's inbox in Accounts, where a test reads it as the phone would show it.
 * Seed (top-level key "kMember"): "members" (ShopState's member fields), "countdownSeconds" (how
 * long the app waits before it offers to send a code again), "companyId" and "cardTypes" (member id
 * to its card's type; others have a "Regular" card).
 */
final class KAccounts {

    private static final Pattern PHONE = Pattern.compile("^09\\d{8}$");

    /** A code sent and not yet used: to log in (memberId 0), or to give a member this phone. */
    private static final class Pending {
        final int memberId;
        String code;

        Pending(int memberId, String code) {
            this.memberId = memberId;
            this.code = code;
        }
    }

    private final ShopState s;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<Integer, String> cardTypes = new HashMap<>();
    private final Map<String, Integer> cardTokens = new HashMap<>();
    /** Each member's overseas addresses by id ("o1", ...), in the order added. */
    private final Map<Integer, Map<String, OverseaAddress>> overseas = new HashMap<>();
    private int nextOverseaId = 1;
    private final int countdownSeconds;
    private final String companyId;

    KAccounts(ShopState s) {
        this.s = s;
        JsonObject seed = s.seedSection("kMember");
        for (JsonElement e : Json.array(seed, "members")) {
            ShopState.Member m = Json.GSON.fromJson(e, ShopState.Member.class);
            s.members.put(m.memberId, m);
        }
        if (seed.has("cardTypes")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cardTypes").entrySet()) {
                cardTypes.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
            }
        }
        countdownSeconds = Json.integer(seed, "countdownSeconds", 60);
        companyId = Json.str(seed, "companyId", "");
    }

    /** A log-in code to this phone; the phone needs no account yet (the log-in then makes one). */
    int sendLoginCode(String phone) {
        synchronized (s) {
            requirePhone(phone);
            send(phone, 0);
            return countdownSeconds;
        }
    }

    /** The code of the phone's last request, again (a voice call reads out the same kind of code). */
    int resend(String phone) {
        synchronized (s) {
            Pending p = pending.get(phone);
            if (p == null) throw new ApiError(400, "Please ask for a code first");
            send(phone, p.memberId);
            return countdownSeconds;
        }
    }

    /**
     * The right code logs in the phone's member; a phone with no account becomes a new member
     * (the app's "sign up").
     */
    VerifyResponse verifyLogin(String phone, String code, String deviceId) {
        synchronized (s) {
            take(phone, code, 0);
            ShopState.Member m = byPhone(phone);
            boolean registered = m == null;
            if (registered) {
                m = new ShopState.Member();
                m.memberId = s.members.keySet().stream().mapToInt(Integer::intValue).max().orElse(1000) + 1;
                m.phone = phone;
                s.members.put(m.memberId, m);
            }
            JsonObject c = s.startSession(m, "1", deviceId);
            MemberSession.Builder session = MemberSession.newBuilder()
                    .setAccessToken(Json.str(c, "accessToken", ""))
                    .setRefreshToken(Json.str(c, "refreshToken", ""))
                    .setMemberId(m.memberId)
                    .setNotificationId(Json.str(c, "notificationId", ""))
                    .setHeadImgUrl(m.headImgUrl)
                    .setIsManager(m.isManager)
                    .setIsBlacklist(m.isBlacklist)
                    .addAllFavoriteIds(m.favoriteIds);
            return VerifyResponse.newBuilder().setPhone(phone).setSession(session).setRegistered(registered).build();
        }
    }

    /** A code to a phone the member wants bound; a phone of another account is refused. */
    int sendBindCode(ShopState.Member m, String phone) {
        synchronized (s) {
            requirePhone(phone);
            ShopState.Member owner = byPhone(phone);
            if (owner == m) throw new ApiError(400, "This is already your phone number");
            if (owner != null) throw new ApiError(400, "This number is bound to another account");
            send(phone, m.memberId);
            return countdownSeconds;
        }
    }

    /** A change of the member's phone: the new number, typed twice the same, gets a code. */
    int sendModifyCode(ShopState.Member m, String phone, String confirm) {
        synchronized (s) {
            requirePhone(phone);
            if (!phone.equals(confirm)) throw new ApiError(400, "The two numbers are not the same");
            return sendBindCode(m, phone);
        }
    }

    /** The right code gives the member the phone. */
    VerifyResponse verifyPhone(ShopState.Member m, String phone, String code) {
        synchronized (s) {
            take(phone, code, m.memberId);
            if (byPhone(phone) != null) throw new ApiError(400, "This number is bound to another account");
            m.phone = phone;
            return VerifyResponse.newBuilder().setPhone(phone).build();
        }
    }

    Profile profile(ShopState.Member m) {
        synchronized (s) {
            return Profile.newBuilder()
                    .setName(m.name)
                    .setPhotoUrl(m.headImgUrl)
                    .setPhone(m.phone)
                    .setAreaCode(m.phone.isEmpty() ? "" : "+886")
                    .setCardType(cardType(m))
                    .build();
        }
    }

    /** The member's card and a one-time token for the card page (pageUrl) to show it. */
    MemberCard card(ShopState.Member m, String pageUrl) {
        synchronized (s) {
            String token = "ct-" + UUID.randomUUID();
            cardTokens.put(token, m.memberId);
            return MemberCard.newBuilder()
                    .setUrl(pageUrl)
                    .setCompanyId(companyId)
                    .setCardType(cardType(m))
                    .setCardNo(cardNo(m))
                    .setToken(token)
                    .build();
        }
    }

    /** The card page: the card of the token's member (the token is spent), or 401. */
    String cardPage(String token, String cardNo) {
        synchronized (s) {
            Integer memberId = cardTokens.remove(token);
            ShopState.Member m = memberId == null ? null : s.members.get(memberId);
            if (m == null || !cardNo(m).equals(cardNo)) throw new ApiError(401, "This card link has expired");
            return "<!doctype html><meta charset=utf-8><title>Member card</title><h1>" + escape(m.name)
                    + "</h1><p>" + escape(cardType(m)) + "</p><p>" + escape(cardNo(m)) + "</p>";
        }
    }

    /**
     * Deletes the member (a dry run only checks): not while an order is on its way or a refund is
     * open, which the web page's customer service handles.
     */
    void deleteAccount(ShopState.Member m, boolean dryRun) {
        synchronized (s) {
            for (JsonObject order : s.orders.values()) {
                if (Json.integer(order, "memberId", 0) != m.memberId) continue;
                int status = Json.integer(order, "status", OrderBook.PROCESSING);
                if (status == OrderBook.AWAITING_PAYMENT || status == OrderBook.PROCESSING || status == OrderBook.SHIPPED
                        || status == OrderBook.REFUND_APPLIED || status == OrderBook.REFUNDING) {
                    throw new ApiError(400, "An order of this account is still open");
                }
            }
            if (dryRun) return;
            s.members.remove(m.memberId);
            s.endSessions(m.memberId);
        }
    }

    /** The member's overseas addresses (the home addresses are the J address book's). */
    AddressList overseaAddresses(ShopState.Member m) {
        synchronized (s) {
            AddressList.Builder list = AddressList.newBuilder();
            for (Map.Entry<String, OverseaAddress> e : overseasOf(m).entrySet()) {
                list.addItems(Address.newBuilder().setId(e.getKey()).setRecipient(Recipient.newBuilder().setAddress(e.getValue())));
            }
            return list.build();
        }
    }

    /** Adds (blank id) or replaces an overseas address; it needs a recipient, a country, a phone and a street. */
    AddressList saveOversea(ShopState.Member m, String id, OverseaAddress a) {
        synchronized (s) {
            if (a.getRecipients().isBlank() || a.getCountry().isBlank() || a.getPhone().isBlank() || a.getAddressLines().isBlank()) {
                throw new ApiError(400, "Please fill in the recipient, country, phone and address");
            }
            Map<String, OverseaAddress> mine = overseasOf(m);
            if (!id.isEmpty() && !mine.containsKey(id)) throw new ApiError(404, "Address " + id + " not found");
            mine.put(id.isEmpty() ? "o" + nextOverseaId++ : id, a);
            return overseaAddresses(m);
        }
    }

    AddressList deleteOverseas(ShopState.Member m, Iterable<String> ids) {
        synchronized (s) {
            for (String id : ids) overseasOf(m).remove(id);
            return overseaAddresses(m);
        }
    }

    private Map<String, OverseaAddress> overseasOf(ShopState.Member m) {
        return overseas.computeIfAbsent(m.memberId, k -> new java.util.LinkedHashMap<>());
    }

    private String cardType(ShopState.Member m) {
        return cardTypes.getOrDefault(m.memberId, "Regular");
    }

    private static String cardNo(ShopState.Member m) {
        return String.format("ZX%08d", m.memberId);
    }

    private void send(String phone, int memberId) {
        String code = String.format("%04d", random.nextInt(10000));
        pending.put(phone, new Pending(memberId, code));
        s.accounts().deliver(phone, code);
    }

    /** The phone's code must be this one and sent for this purpose; it is spent. */
    private void take(String phone, String code, int memberId) {
        Pending p = pending.get(phone);
        if (p == null || p.memberId != memberId) throw new ApiError(400, "The verification code has expired, please send a new one");
        if (!p.code.equals(code.trim())) throw new ApiError(400, "The verification code is not correct");
        pending.remove(phone);
    }

    private ShopState.Member byPhone(String phone) {
        for (ShopState.Member m : s.members.values()) {
            if (!m.phone.isEmpty() && m.phone.equals(phone)) return m;
        }
        return null;
    }

    private static void requirePhone(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) throw new ApiError(400, "Please enter a mobile number like 0912345678");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
