// Stand-in shop server for tests and the app start, not the real server: the K generation's member calls.
package stubs.server;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import proto.BindPhoneRequest;
import proto.DeleteAddressesRequest;
import proto.SaveAddressRequest;
import proto.DeleteAccountRequest;
import proto.DeleteAccountResponse;
import proto.MemberCardResponse;
import proto.ModifyPhoneRequest;
import proto.ResendCodeRequest;
import proto.SignUpRequest;
import proto.SignUpResponse;
import proto.VerificationResponse;
import proto.VerifyRequest;

/**
 * The K calls post a protobuf message and get one back (network.KApi); the member is the one of the
 * AUTHORIZATION token, as in the J calls. Log out, favourites and arrival notices go through the J
 * calls (ShopApi, MemberRoutes).
 */
final class KMemberRoutes {
    private KMemberRoutes() {
    }

    static void register(Router r, ShopState s, KAccounts k) {
        // Log-in by SMS code; a phone with no account becomes a member
        r.add("POST", "k/v1/auth/code", c -> proto(SignUpResponse.newBuilder()
                .setCountdownSeconds(k.sendLoginCode(parse(c, SignUpRequest.parser()).getPhone())).build()));
        r.add("POST", "k/v1/auth/code/resend", c -> proto(VerificationResponse.newBuilder()
                .setCountdownSeconds(k.resend(parse(c, ResendCodeRequest.parser()).getPhone())).build()));
        r.add("POST", "k/v1/auth/verify", c -> {
            VerifyRequest v = parse(c, VerifyRequest.parser());
            return proto(k.verifyLogin(v.getPhone(), v.getCode(), c.header("DEVICE_ID")));
        });
        // Bind a phone, change it, and the code that does it
        r.add("POST", "k/v1/member/phone", c -> proto(VerificationResponse.newBuilder()
                .setCountdownSeconds(k.sendBindCode(member(s, c), parse(c, BindPhoneRequest.parser()).getPhone())).build()));
        r.add("POST", "k/v1/member/phone/modify", c -> {
            ModifyPhoneRequest m = parse(c, ModifyPhoneRequest.parser());
            return proto(VerificationResponse.newBuilder()
                    .setCountdownSeconds(k.sendModifyCode(member(s, c), m.getNewPhone(), m.getConfirmPhone())).build());
        });
        r.add("POST", "k/v1/member/phone/verify", c -> {
            VerifyRequest v = parse(c, VerifyRequest.parser());
            return proto(k.verifyPhone(member(s, c), v.getPhone(), v.getCode()));
        });
        // Profile and member card: the card page is on the site
        r.add("POST", "k/v1/member/profile", c -> proto(k.profile(member(s, c))));
        r.add("POST", "k/v1/member/card", c -> proto(MemberCardResponse.newBuilder()
                .setMemberCard(k.card(member(s, c), "https://" + s.siteHost() + "/member/card")).build()));
        r.add("GET", "member/card", c -> Reply.html(k.cardPage(c.requireQuery("token"), c.requireQuery("cardNo"))));
        // The member's overseas addresses; home addresses are the J consignee calls
        r.add("POST", "k/v1/addresses", c -> proto(k.overseaAddresses(member(s, c))));
        r.add("POST", "k/v1/addresses/oversea", c -> {
            SaveAddressRequest a = parse(c, SaveAddressRequest.parser());
            return proto(k.saveOversea(member(s, c), a.getId(), a.getAddress().getOversea()));
        });
        r.add("POST", "k/v1/addresses/delete", c -> proto(k.deleteOverseas(member(s, c), parse(c, DeleteAddressesRequest.parser()).getIdsList())));
        // Delete the account: a dry run first, then the deletion
        r.add("POST", "k/v1/member/delete", c -> {
            k.deleteAccount(member(s, c), parse(c, DeleteAccountRequest.parser()).getDryRun());
            return proto(DeleteAccountResponse.getDefaultInstance());
        });
    }

    private static <T> T parse(Call c, com.google.protobuf.Parser<T> parser) {
        try {
            return parser.parseFrom(c.bytes);
        } catch (InvalidProtocolBufferException e) {
            throw new ApiError(400, "Not a protobuf message");
        }
    }

    private static Reply proto(MessageLite message) {
        return Reply.bytes("application/x-protobuf", message.toByteArray());
    }

    /** The member signed in with the call's access token, or 401. */
    private static ShopState.Member member(ShopState s, Call c) {
        return s.memberFor(c.header("AUTHORIZATION"));
    }
}
