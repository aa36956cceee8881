/*
 * Exercises phone binding: the binding page that follows a login by a member with no phone,
 * leaving it, and changing a bound number from a link. Each flow ends by signing in with the bound
 * number, which shows the server stored it. Codes come from server state through
 * AccountSteps.smsCode, and each confirming call is awaited by its log line before the toast is
 * read.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.ChangePhoneActivity;
import tw.com.zalrirex.shopping.activity.LoginCertifiedActivity;
import tw.com.zalrirex.shopping.activity.LoginPhoneBindingActivity;

/** Binding a phone number, also right after a login, changing it, and the mandatory binding. */
public class AccountPhoneTest extends AccountBase {

    /** Logs in through the member tab; the member has no phone, so the binding page follows. */
    private static Activity logInWithoutPhone(String account, String password) {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));
        // logIn follows whatever opens, here the binding page, since this member has no phone.
        Activity binding = AccountSteps.logIn(login, account, password);
        assertEquals(LoginPhoneBindingActivity.class, binding.getClass());
        return binding;
    }

    @Test
    public void loginWithoutPhoneBindsOneWithACode() {
        Activity binding = logInWithoutPhone("frank@example.com", "frank123");
        AccountSteps.type(binding.getWindow().getDecorView(), 0, "0933000010");
        Activity certify = AccountSteps.tap(binding, binding.getString(R.string.continue_text));
        assertEquals(LoginCertifiedActivity.class, certify.getClass());
        AccountSteps.type(certify.getWindow().getDecorView(), 0, AccountSteps.smsCode("0933000010"));
        // The tap returns nothing to check; the outcome comes through the log, the toast and both
        // pages finishing.
        AccountSteps.tap(certify, certify.getString(R.string.verification));

        AccountSteps.waitForCall("POST /v1/users/bindingverify -> 200");
        assertEquals(certify.getString(R.string.binding_complete), AccountSteps.toast());
        // A completed binding closes both the code page and the binding page.
        assertTrue(certify.isFinishing() && binding.isFinishing());
        // The bound number now logs in with the password the account already had.
        AppRunner.signIn("0933000010", "frank123");   // the bound phone logs in
    }

    @Test
    public void leavingAMandatoryBindingLogsOut() {
        Activity binding = logInWithoutPhone("grace@example.com", "grace123");
        assertTrue(AppUtils.isLoggedIn());
        // The binding is mandatory: cancelling it logs the member out and closes the page.
        AccountSteps.tap(binding, binding.getString(R.string.login_phone_remind_for_validation_cancel));
        assertFalse(AppUtils.isLoggedIn());
        assertTrue(binding.isFinishing());
    }

    @Test
    public void bindingLinkLetsTheBoundPhoneChangeWithACode() {
        AppRunner.signIn("henry@example.com", "henry123");
        // A link intent opens the binding page directly for a member who is already signed in.
        Activity binding = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/member/binding"));
        assertEquals(LoginPhoneBindingActivity.class, binding.getClass());
        // The bound number shows masked, all but its last three digits hidden.
        AccountSteps.waitForText(binding, "*******008");

        Activity change = AccountSteps.tap(binding, binding.getString(R.string.change));
        assertEquals(ChangePhoneActivity.class, change.getClass());
        // The first field is left as it is; the second takes the new number and the third the
        // account password.
        AccountSteps.type(change.getWindow().getDecorView(), 1, "0933000011");
        AccountSteps.type(change.getWindow().getDecorView(), 2, "henry123");
        Activity certify = AccountSteps.tap(change, change.getString(R.string.next_step));
        assertEquals(LoginCertifiedActivity.class, certify.getClass());
        AccountSteps.type(certify.getWindow().getDecorView(), 0, AccountSteps.smsCode("0933000011"));
        AccountSteps.tap(certify, certify.getString(R.string.verification));

        // The code confirms the change, and the toast tells it succeeded.
        AccountSteps.waitForCall("POST /v1/users/modifyverify -> 200");
        assertEquals(certify.getString(R.string.modify_success), AccountSteps.toast());
        // The changed number logs in with the unchanged password.
        AppRunner.signIn("0933000011", "henry123");
    }
}
