// Stand-in shop server for tests and the app start, not the real server: account and member: SMS codes, register, passwords, phone binding, member info and counters, favourites and arrival notices.
package stubs.server;

import com.google.gson.JsonObject;

/** Paths are the app's Retrofit paths (AccountService, PhoneBindingService, ForgetPasswordService, MemberInfoService, FavoriteService, ProductService). */
final class MemberRoutes {
    private MemberRoutes() {
    }

    static void register(Router r, ShopState s) {
        Accounts a = s.accounts();
        registerFacebook(r, s);
        // Register with a phone: the number (a bare JSON string), the code, the password
        r.add("POST", "v2/sms/register", c -> Reply.ok(a.sendRegisterCode(c.json().getAsString())));
        r.add("POST", "v1/users/registerverify", c -> Reply.ok(a.verifyRegisterCode(c.jsonObject())));
        r.add("POST", "v1/users/register", c -> {
            a.register(c.jsonObject());
            return Reply.ok(true);
        });
        // Forgotten password: account, name check, code, new password
        r.add("POST", "v2/users/forgetpw", c -> Reply.ok(a.forgetPassword(c.jsonObject())));
        r.add("POST", "v2/users/forgetpwverifyname", c -> Reply.ok(a.verifyName(c.jsonObject())));
        r.add("POST", "v1/users/forgetpwverify", c -> Reply.ok(a.verifyResetCode(c.jsonObject())));
        r.add("POST", "v1/users/resetpw", c -> {
            a.resetPassword(c.jsonObject());
            return Reply.ok(true);
        });
        // Change password
        r.add("PUT", "v1/users/changepwd", c -> {
            a.changePassword(member(s, c), c.jsonObject());
            return Reply.ok(true);
        });
        // Phone binding and change of the bound phone
        r.add("GET", "v1/users/bindingcheck", c -> Reply.ok(a.bindingCheck(member(s, c))));
        r.add("POST", "v2/sms/binding", c -> Reply.ok(a.sendBindingCode(member(s, c), c.json().getAsString())));
        r.add("POST", "v1/users/bindingverify", c -> Reply.ok(a.verifyBindingCode(member(s, c), c.jsonObject())));
        r.add("POST", "v1/users/binding", c -> {
            a.bind(member(s, c), c.jsonObject());
            return Reply.ok(true);
        });
        r.add("POST", "v1/sms/modify", c -> Reply.ok(a.sendModifyCode(member(s, c), c.jsonObject())));
        r.add("POST", "v1/users/modifyverify", c -> Reply.ok(a.verifyModifyCode(member(s, c), c.jsonObject())));
        // Member centre and profile
        r.add("GET", "v1/users", c -> Reply.ok(a.memberInfo(member(s, c))));
        r.add("GET", "v1/users/info", c -> Reply.ok(a.simpleInfo(member(s, c))));
        r.add("PUT", "v1/users", c -> {
            a.updateMember(member(s, c), c.jsonObject());
            return Reply.ok(true);
        });
        // Favourites and arrival notices; the literal "notify" is no {sn}
        r.add("GET", "v1/users/favorites", c -> Reply.ok(a.favorites(member(s, c))));
        r.add("POST", "v1/users/favorites", c -> {
            a.addFavorites(member(s, c), c.json());
            return Reply.ok(true);
        });
        r.add("DELETE", "v1/users/favorites", c -> {
            a.removeFavorites(member(s, c), c.json());
            return Reply.ok(true);
        });
        r.add("POST", "v1/products/{sn}/notify", c -> {
            a.addNotice(member(s, c), c.param("sn"));
            return Reply.ok(true);
        });
        r.add("DELETE", "v1/products/notify", c -> {
            a.removeNotices(member(s, c), c.json());
            return Reply.ok(true);
        });
    }

    /**
     * Facebook's Graph "me" (the sign-in service's profile answer, not the shop's): tests route
     * the SDK's https://graph.facebook.com/{version}/me here.
     */
    static void registerFacebook(Router r, ShopState s) {
        r.add("GET", "facebook/{version}/me", c -> s.accounts().facebookMe(c.query.getOrDefault("access_token", "")));
    }

    /** The member signed in with the call's access token, or 401. */
    private static ShopState.Member member(ShopState s, Call c) {
        return s.memberFor(c.header("AUTHORIZATION"));
    }
}
