/*
 * Registers a new phone number through the sign-up tab of the login page, then a code page and a
 * password page. signUpWith() gives each test that start with the number typed in. The tests check
 * a full sign-up ending logged in by phone, a number refused in the app with no request, and
 * refusals of a wrong code, a password the rule rejects and unequal passwords.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.LoginCertifiedActivity;
import tw.com.zalrirex.shopping.activity.PasswordSettingActivity;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginRegisterLayout;
import tw.com.zalrirex.shopping.enum_package.LoginType;

/** Registering with a phone number, and the phone and password checks on the way. */
public class AccountRegisterTest extends AccountBase {

    /** The login page on its sign-up tab, with this number typed in. */
    private static Activity signUpWith(String phone) {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));
        // The sign-up tab opens on the same login page, so the activity tap returns is not kept.
        AccountSteps.tap(login, login.getString(R.string.register));
        // Typing is confined to the registration form, so index 0 is its first field and not the
        // login form's.
        LoginRegisterLayout form = AppRunner.find(login.getWindow().getDecorView(), LoginRegisterLayout.class);
        AccountSteps.type(form, 0, phone);
        return login;
    }

    @Test
    public void newNumberGetsACodeSetsAPasswordAndIsLoggedIn() {
        Activity login = signUpWith("0944000001");
        Activity certify = AccountSteps.tap(login, login.getString(R.string.continue_text));
        assertEquals(LoginCertifiedActivity.class, certify.getClass());

        AccountSteps.type(certify.getWindow().getDecorView(), 0, AccountSteps.smsCode("0944000001"));
        Activity password = AccountSteps.tap(certify, certify.getString(R.string.verification));
        assertEquals(PasswordSettingActivity.class, password.getClass());
        AccountSteps.type(password.getWindow().getDecorView(), 0, "new1234");
        AccountSteps.type(password.getWindow().getDecorView(), 1, "new1234");
        // The success button sends the new password, and the account is logged in once it is
        // accepted.
        AccountSteps.tap(password, password.getString(R.string.success));

        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
        // The saved certificate records a phone login.
        assertEquals(LoginType.Phone, AppUtils.getCertificateItem().type);
        assertTrue(password.isFinishing());
    }

    @Test
    public void numberThatIsNoMobileNumberIsRefusedBeforeAnyCall() {
        Activity login = signUpWith("0812345678");
        // Request-log size before the tap; an equal size afterwards shows the app refused this
        // number with no server call.
        int calls = AppRunner.server().requestLog().size();
        AccountSteps.tap(login, login.getString(R.string.continue_text));
        assertEquals(login.getString(R.string.phone_fail), AccountSteps.toast());
        assertEquals(calls, AppRunner.server().requestLog().size());
    }

    @Test
    public void wrongCodeAndWeakOrUnequalPasswordsAreRefused() {
        Activity login = signUpWith("0944000002");
        Activity certify = AccountSteps.tap(login, login.getString(R.string.continue_text));
        String code = AccountSteps.smsCode("0944000002");
        // Always types a code other than the one sent: 2222 when the sent code is 1111, else 1111.
        AccountSteps.type(certify.getWindow().getDecorView(), 0, code.equals("1111") ? "2222" : "1111");
        AccountSteps.tap(certify, certify.getString(R.string.verification));
        // The registration check answers 400 for the wrong code, and the toast gives the server's
        // message.
        AccountSteps.waitForCall("POST /v1/users/registerverify -> 400");
        assertEquals("The verification code is not correct", AccountSteps.toast());

        // The right code on the same page moves on to the password page.
        AccountSteps.type(certify.getWindow().getDecorView(), 0, code);
        Activity password = AccountSteps.tap(certify, certify.getString(R.string.verification));
        // Seven letters and no digit: both fields are equal, so the refusal comes from the
        // password rule.
        AccountSteps.type(password.getWindow().getDecorView(), 0, "abcdefg");
        AccountSteps.type(password.getWindow().getDecorView(), 1, "abcdefg");
        AccountSteps.tap(password, password.getString(R.string.success));
        assertEquals(password.getString(R.string.password_rule_fail), AccountSteps.toast());
        // Only the confirmation changes, so the two fields now differ and that message is shown.
        AccountSteps.type(password.getWindow().getDecorView(), 1, "abc1234");
        AccountSteps.tap(password, password.getString(R.string.success));
        assertEquals(password.getString(R.string.password_must_be_same), AccountSteps.toast());
        // No refusal along the way logged anything in.
        assertFalse(AppUtils.isLoggedIn());
    }
}
