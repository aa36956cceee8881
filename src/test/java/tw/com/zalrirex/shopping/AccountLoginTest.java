package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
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
}
