package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import app.util2.CartUtils;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Job F1: logging in from the actions that need a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AccountLoginTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void english() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    @Test
    public void memberTabAsksForLoginThenShowsTheMemberCentre() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity login = AppRunner.tapText(home, home.getString(R.string.member));
        assertEquals(LoginActivity.class, login.getClass());

        AccountSteps.logIn(login, "alice@example.com", "alice1234");

        assertTrue(AppRunner.settle(login::isFinishing, 5000));
        assertSame(home, AppRunner.returnToPrevious());
        AccountSteps.waitForText(home, "Alice Chen");
    }

    @Test
    public void guestCartGoesWithTheLoginAndTheMembersCartComesBack() {
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30045671"));
        AccountSteps.waitForText(page, "運動快乾短褲");
        AccountSteps.tap(page, page.getString(R.string.add_shopping_cart));
        AccountSteps.tap(page, "L");
        AccountSteps.tap(page, page.getString(R.string.add_shopping_cart));
        assertEquals(Arrays.asList("3004567102"), cartNumbers());

        Activity cart = AccountSteps.tap(page, page.getString(R.string.member_shopping_cart));
        Activity login = AppRunner.next(cart);
        assertEquals(LoginActivity.class, login.getClass());
        AccountSteps.logIn(login, "ivy@example.com", "ivy12345");
        assertTrue(AppRunner.settle(login::isFinishing, 5000));
        assertEquals(Arrays.asList("3004567102", "30023451"), cartNumbers());

        // the server kept the guest's line in the member's cart: a login on an empty phone brings both
        AppUtils.logout();
        assertEquals(Arrays.asList(), cartNumbers());
        AppRunner.signIn("ivy@example.com", "ivy12345");
        assertEquals(Arrays.asList("30023451", "3004567102"), cartNumbers());
    }

    private static List<String> cartNumbers() {
        return CartUtils.getCart().products.stream().map(p -> p.sn).collect(Collectors.toList());
    }
}
