/*
 * Robolectric tests that start the app from its manifest's launcher intent through AppRunner and
 * check which screens follow. The class setup starts the shared server before any Application
 * exists. Each test then taps ids or visible texts and uses settle to wait for content that comes
 * from server calls. The stored language picks the first screen: with none, the splash asks for
 * one; with one, the launch goes straight home.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.activity.MagazineListActivity;
import tw.com.zalrirex.shopping.activity.SplashActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.BannerPagerView;
import tw.com.zalrirex.shopping.enum_package.Language;

/** The app starts from its manifest; a first start asks the language, later starts go home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

    /**
     * Runs once before Robolectric makes the Application, so shop.api.base already names this
     * server when the app first builds its HTTP clients.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void firstStartAsksLanguageThenShowsHomeFeed() {
        // No language is stored yet, so the splash stays and shows its language dialog instead of
        // moving on.
        Activity splash = AppRunner.start(AppRunner.launcherIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = AppRunner.showingDialog();
        assertNotNull("the language dialog", dialog);

        // tap follows the activities the choice starts, so it returns the last of them.
        Activity home = AppRunner.tap(splash, "language_english_text_view");

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(Language.英文.getString(), AppUtils.getLanguage());
        // The choice changes the process locale too, not only the stored setting.
        assertEquals("en", Locale.getDefault().getLanguage());
        // Polls up to 5000 ms, since the feed arrives from a server call.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("全館滿 990 元免運費"), 5000));
        // the seed's three banners, in a looped pager that adds a copy at each end
        BannerPagerView banners = AppRunner.find(home.getWindow().getDecorView(), BannerPagerView.class);
        assertEquals(3 + 2, banners.getPagerAdapter().getItemCount());
    }

    @Test
    public void laterStartSkipsTheLanguageChoice() {
        // Stored before start, whose updateLocale applies it as a new process would.
        AppUtils.setLanguage(Language.繁體中文.getString());

        Activity home = AppRunner.start(AppRunner.launcherIntent());

        assertEquals(HomeActivity.class, home.getClass());
        assertNull(AppRunner.showingDialog());
        assertNotEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void homeTabsShowCategoriesAndMagazinesAndAskAGuestToLogIn() {
        AppUtils.setLanguage(Language.英文.getString());
        Activity home = AppRunner.start(AppRunner.launcherIntent());

        // The category tab switches content inside HomeActivity, so no new activity opens.
        Activity categories = AppRunner.tapText(home, home.getString(R.string.category));
        assertEquals(HomeActivity.class, categories.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("上衣"), 5000));   // seed category

        Activity magazines = AppRunner.tapText(home, home.getString(R.string.focus));
        assertEquals(MagazineListActivity.class, magazines.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(magazines).contains("春日輕旅行"), 5000));   // seed magazine

        // A guest has no session, so the cart tab opens the login screen.
        Activity cart = AppRunner.tapText(home, home.getString(R.string.member_shopping_cart));
        assertEquals(LoginActivity.class, cart.getClass());

        // back to the home tab: the chosen tab is app-wide state, kept for the next start in this process
        AppRunner.tapText(home, home.getString(R.string.bottom_home));
    }
}
