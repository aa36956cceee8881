/*
 * Drives the login page as a user would: opening it from the member tab or the cart, refusals
 * before and after a server call, a guest cart joined at login, and a Facebook sign-in. Each test
 * starts the app from an intent through AppRunner, acts through AccountSteps, then checks the
 * server's request log, the last toast, AppUtils' login state or CartUtils' cart.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import app.util2.AppUtils;
import app.util2.CartUtils;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.activity.LoginPhoneBindingActivity;
import tw.com.zalrirex.shopping.enum_package.LoginType;

/** Logging in from the actions that need a login. */
public class AccountLoginTest extends AccountBase {

    @Test
    public void memberTabAsksForLoginThenShowsTheMemberCentre() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        // Tapped while signed out, the member tab must open the login page, not the member centre.
        Activity login = AppRunner.tapText(home, home.getString(R.string.member));
        assertEquals(LoginActivity.class, login.getClass());

        AccountSteps.logIn(login, "alice@example.com", "alice1234");

        // Waits up to 5000 for the login page to finish; going back must then give the same home
        // instance, not a new one.
        assertTrue(AppRunner.settle(login::isFinishing, 5000));
        assertSame(home, AppRunner.returnToPrevious());
        AccountSteps.waitForText(home, "Alice Chen");
    }

    @Test
    public void accountThatIsNoEmailOrPhoneAndAWrongPasswordAreRefused() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));
        // Log size before the attempt; an equal size afterwards shows the malformed account was
        // refused in the app with no call.
        int calls = AppRunner.server().requestLog().size();
        AccountSteps.logIn(login, "alice@example", "alice1234");
        assertEquals(login.getString(R.string.account_type_invalid), AccountSteps.toast());
        assertEquals(calls, AppRunner.server().requestLog().size());

        AccountSteps.logIn(login, "alice@example.com", "alice0000");
        // waitForCall matches by prefix, so this waits for the token request answered with exactly
        // 400.
        AccountSteps.waitForCall("POST /v2/tokens -> 400");
        assertEquals("Account or password is incorrect", AccountSteps.toast());
        // Neither may hold: the user is not logged in and stays on the login page to try again.
        assertFalse(AppUtils.isLoggedIn() || login.isFinishing());
    }

    @Test
    public void guestCartGoesWithTheLoginAndTheMembersCartComesBack() {
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30045671"));
        AccountSteps.waitForText(page, "運動快乾短褲");
        // The first add tap brings up the size choice, which tap searches first as the top dialog;
        // then L is picked and added.
        AccountSteps.tap(page, page.getString(R.string.add_shopping_cart));
        AccountSteps.tap(page, "L");
        AccountSteps.tap(page, page.getString(R.string.add_shopping_cart));
        assertEquals(Arrays.asList("3004567102"), cartNumbers());

        Activity cart = AccountSteps.tap(page, page.getString(R.string.member_shopping_cart));
        // The cart screen opens the login page for a guest, so the next screen is followed from
        // the cart.
        Activity login = AppRunner.next(cart);
        assertEquals(LoginActivity.class, login.getClass());
        AccountSteps.logIn(login, "ivy@example.com", "ivy12345");
        assertTrue(AppRunner.settle(login::isFinishing, 5000));
        // After login the guest's line comes first, then the member's own line.
        assertEquals(Arrays.asList("3004567102", "30023451"), cartNumbers());

        // the server kept the guest's line in the member's cart: a login on an empty phone brings both
        AppUtils.logout();
        assertEquals(Arrays.asList(), cartNumbers());
        AppRunner.signIn("ivy@example.com", "ivy12345");
        // Order is now reversed, with the member's older line first, which shows the guest line
        // was stored on the account.
        assertEquals(Arrays.asList("30023451", "3004567102"), cartNumbers());
    }

    @Test
    public void facebookSignInMakesAnAccountWithTheFacebookPictureThenAsksToBindAPhone() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AccountSteps.tap(home, home.getString(R.string.member));
        AccountSteps.press(login.getWindow().getDecorView(), login.getString(R.string.facebook_login));
        // Answers the Facebook screen opened for a result with a granted token for this user id.
        AccountFacebook.grant(login, "fb-token-kate", "10001");

        Activity binding = AppRunner.next(login);
        assertEquals(LoginPhoneBindingActivity.class, binding.getClass());
        assertEquals(LoginType.FaceBook, AppUtils.getCertificateItem().type);
        // The profile picture file must exist and be non-empty.
        assertTrue(new File(AppUtils.getProfileImagePath(login)).length() > 0);
    }

    /**
     * Serial numbers in cart order, because the assertions compare ordered lists.
     */
    private static List<String> cartNumbers() {
        return CartUtils.getCart().products.stream().map(p -> p.sn).collect(Collectors.toList());
    }
}
