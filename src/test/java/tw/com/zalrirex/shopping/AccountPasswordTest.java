/*
 * Walks through password recovery and password change on the screens, then proves by login which
 * password works. forgotten() gives each recovery test the same start: launcher, member tab, login
 * page, forgot link, with the account in the first field. A phone recovery must pass a name check
 * and an SMS code that smsCode reads from server state. A refused login shows up as
 * AppRunner.signIn throwing IllegalStateException.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.ChangePasswordActivity;
import tw.com.zalrirex.shopping.activity.ForgetPasswordActivity;
import tw.com.zalrirex.shopping.activity.ForgetPasswordEmailActivity;
import tw.com.zalrirex.shopping.activity.LoginCertifiedActivity;
import tw.com.zalrirex.shopping.activity.LoginUserNameActivity;
import tw.com.zalrirex.shopping.activity.PasswordSettingActivity;

/** A forgotten password and changing the password: the new password is the one that works. */
public class AccountPasswordTest extends AccountBase {

    /** The forgotten-password page, from the login page, with this account typed in. */
    private static Activity forgotten(String account) {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));
        // The link text ends in "?", and tap needs the whole text to match exactly, so the mark is
        // appended.
        Activity forgot = AccountSteps.tap(login, login.getString(R.string.forget_password) + "?");
        assertEquals(ForgetPasswordActivity.class, forgot.getClass());
        // Index 0 is the first visible EditText under the decor view, since hidden views are
        // skipped.
        AccountSteps.type(forgot.getWindow().getDecorView(), 0, account);
        return forgot;
    }

    @Test
    public void phoneAccountConfirmsTheNameAndACodeThenSetsANewPassword() {
        Activity forgot = forgotten("0922000004");
        Activity name = AccountSteps.tap(forgot, forgot.getString(R.string.continue_text));
        assertEquals(LoginUserNameActivity.class, name.getClass());
        // A phone recovery asks for the account's name before any code is sent.
        AccountSteps.type(name.getWindow().getDecorView(), 0, "Dave Wu");
        Activity certify = AccountSteps.tap(name, name.getString(R.string.continue_text));
        assertEquals(LoginCertifiedActivity.class, certify.getClass());

        // smsCode waits up to 5000 until the server holds a code for this number, then types it
        // in.
        AccountSteps.type(certify.getWindow().getDecorView(), 0, AccountSteps.smsCode("0922000004"));
        Activity password = AccountSteps.tap(certify, certify.getString(R.string.verification));
        assertEquals(PasswordSettingActivity.class, password.getClass());
        AccountSteps.type(password.getWindow().getDecorView(), 0, "dave5678");
        // The second field is the confirmation and must equal the first.
        AccountSteps.type(password.getWindow().getDecorView(), 1, "dave5678");
        AccountSteps.tap(password, password.getString(R.string.success));

        // Setting the password also logs the user in, so no separate sign-in step is made here.
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
        // The same account's old password is now refused, so signIn throws.
        assertThrows(IllegalStateException.class, () -> AppRunner.signIn("dave@example.com", "dave1234"));
    }

    @Test
    public void emailAccountGetsTheMailAndAnythingElseIsRefused() {
        // Input that is neither a phone number nor an email gives the check_account toast and
        // leaves the user on this page.
        Activity forgot = forgotten("not an account");
        AccountSteps.tap(forgot, forgot.getString(R.string.continue_text));
        assertEquals(forgot.getString(R.string.check_account), AccountSteps.toast());

        // Retyped on the same page, where the earlier tap left the user.
        AccountSteps.type(forgot.getWindow().getDecorView(), 0, "erin@example.com");
        Activity mail = AccountSteps.tap(forgot, forgot.getString(R.string.continue_text));
        assertEquals(ForgetPasswordEmailActivity.class, mail.getClass());
    }

    @Test
    public void changedPasswordIsTheOneThatWorks() {
        // Signed in first, so the member tab shows the member centre with its edit link.
        AppRunner.signIn("erin@example.com", "erin1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        // The edit link's text is the string wrapped in these brackets and spaces, and only an
        // exact match is tapped.
        Activity modify = AccountSteps.tap(home, "〔 " + home.getString(R.string.edit) + " 〕");
        Activity change = AccountSteps.tap(modify, modify.getString(R.string.change_password));
        assertEquals(ChangePasswordActivity.class, change.getClass());

        // Fields in order: current password, new password, its confirmation.
        AccountSteps.type(change.getWindow().getDecorView(), 0, "erin0000");
        AccountSteps.type(change.getWindow().getDecorView(), 1, "erin5678");
        AccountSteps.type(change.getWindow().getDecorView(), 2, "erin5678");
        AccountSteps.tap(change, change.getString(R.string.save));
        // A wrong current password is answered 400, and the toast shows the server's message.
        AccountSteps.waitForCall("PUT /v1/users/changepwd -> 400");
        assertEquals("The current password is not correct", AccountSteps.toast());

        // Only the current-password field is retyped; the new password and its confirmation keep
        // their values.
        AccountSteps.type(change.getWindow().getDecorView(), 0, "erin1234");
        AccountSteps.tap(change, change.getString(R.string.save));
        AccountSteps.waitForCall("PUT /v1/users/changepwd -> 200");
        assertTrue(AppRunner.settle(change::isFinishing, 5000));
        // The new password logs in, and the old one no longer does.
        AppRunner.signIn("erin@example.com", "erin5678");
        assertThrows(IllegalStateException.class, () -> AppRunner.signIn("erin@example.com", "erin1234"));
    }
}
