/*
 * Covers what keeps or ends a session: a refreshed access token, a refresh the server refuses,
 * logging out, and the account deletion page. Tests sign in through AppRunner, then change server
 * state (expired tokens, ended sessions) before the app's calls. The server's request log, kept as
 * METHOD path -> status lines, is read to prove the order of those calls. memberTab() gives the
 * settings tests a signed-in member centre.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.DeleteAccountActivity;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.activity.MemberSystemActivity;

/** Staying signed in, logging out and deleting the account. */
public class AccountSessionTest extends AccountBase {

    /** The member tab of a signed-in member. */
    private static Activity memberTab() {
        AppRunner.signIn("member@example.com", "test1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        return home;
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        AppRunner.signIn("member@example.com", "test1234");
        // Kept to show that a new token replaced it.
        String before = AppUtils.getCertificateItem().accessToken;
        // Tokens expire on the server, and the log size marks where later calls begin.
        AppRunner.server().state().expireAccessTokens();
        int expired = AppRunner.server().requestLog().size();
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));

        AccountSteps.waitForText(home, "測試會員");
        List<String> calls = AppRunner.server().requestLog();
        // Only the calls made after the expiry are examined.
        List<String> after = calls.subList(expired, calls.size());
        // the first authorised call after the expiry is refused, the token refreshed, and that call sent again
        String refused = after.stream().filter(c -> c.endsWith(" -> 401")).findFirst().orElse(" -> none");
        // The refresh is the token route answered 200.
        int refreshed = after.indexOf("PUT /v1/tokens -> 200");
        // Cuts off " -> status", leaving the method and path, so the retried call can be found
        // under any status.
        String call = refused.substring(0, refused.lastIndexOf(" -> "));
        // The refresh must come after the refused call, and that same call must then be answered
        // with something other than 401.
        assertTrue(after.toString(), refreshed > after.indexOf(refused) && after.subList(refreshed, after.size()).stream()
                .anyMatch(c -> c.startsWith(call + " -> ") && !c.endsWith(" -> 401")));
        // The member profile is fetched after the refresh; the log is shown if either check fails.
        assertTrue(after.toString(), after.subList(refreshed, after.size()).contains("GET /v1/users -> 200"));
        assertTrue(AppUtils.isLoggedIn());
        assertFalse(before.equals(AppUtils.getCertificateItem().accessToken));
    }

    @Test
    public void refusedRefreshLogsOutAndOpensTheLogin() {
        AppRunner.signIn("member@example.com", "test1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        // Sessions end after launch, so the refresh the member tab sets off is refused.
        AppRunner.server().state().endSessions();
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));

        // The refused refresh is answered 401, and the member tab's tap has led to the login page,
        // now logged out.
        AccountSteps.waitForCall("PUT /v1/tokens -> 401");
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(AppUtils.isLoggedIn());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheLogin() {
        Activity home = memberTab();
        Activity settings = AccountSteps.tap(home, home.getString(R.string.member_system));
        assertEquals(MemberSystemActivity.class, settings.getClass());
        Activity after = AccountSteps.tap(settings, settings.getString(R.string.login_out));

        assertEquals(HomeActivity.class, after.getClass());
        // Logging out deletes the token on the server and lands on the home screen.
        AccountSteps.waitForCall("DELETE /v1/tokens -> 200");
        assertFalse(AppUtils.isLoggedIn());
        // The stored access token is emptied, not left as the old one.
        assertEquals("", AppUtils.getCertificateItem().accessToken);
    }

    @Test
    public void deleteAccountShowsTheAccountDeletionPage() {
        Activity home = memberTab();
        Activity settings = AccountSteps.tap(home, home.getString(R.string.member_system));
        Activity delete = AccountSteps.tap(settings, settings.getString(R.string.delete_account));
        assertEquals(DeleteAccountActivity.class, delete.getClass());
        WebView page = AppRunner.find(delete.getWindow().getDecorView(), WebView.class);
        // The deletion page loads its configured address with the view=app query appended.
        assertEquals(delete.getString(R.string.delete_account_url) + "?view=app", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void phoneLinkOnTheDeletionPageGoesToTheSystemAndThePageStays() {
        Activity home = memberTab();
        Activity settings = AccountSteps.tap(home, home.getString(R.string.member_system));
        Activity delete = AccountSteps.tap(settings, settings.getString(R.string.delete_account));
        WebView page = AppRunner.find(delete.getWindow().getDecorView(), WebView.class);
        // Clears any activity already started, so the next one read is the one the link starts.
        shadowOf(AppRunner.app()).getNextStartedActivity();
        // true means the WebView does not load the tel: link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678"));
        assertFalse("the deletion page closed", delete.isFinishing());
        // The link is handed to the system as a VIEW intent carrying the same tel: URI.
        Intent dial = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }
}
