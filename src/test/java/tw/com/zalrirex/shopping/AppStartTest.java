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
import tw.com.zalrirex.shopping.activity.SplashActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.BannerPagerView;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Jobs A1 and L2: the app starts from its manifest; a first start asks the language, later starts go home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void firstStartAsksLanguageThenShowsHomeFeed() {
        Activity splash = AppRunner.start(AppRunner.launcherIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = AppRunner.showingDialog();
        assertNotNull("the language dialog", dialog);

        Activity home = AppRunner.tap(splash, "language_english_text_view");

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(Language.英文.getString(), AppUtils.getLanguage());
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("全館滿 990 元免運費"), 5000));
        // the seed's three banners, in a looped pager that adds a copy at each end
        BannerPagerView banners = AppRunner.find(home.getWindow().getDecorView(), BannerPagerView.class);
        assertEquals(3 + 2, banners.getPagerAdapter().getItemCount());
    }

    @Test
    public void laterStartSkipsTheLanguageChoice() {
        AppUtils.setLanguage(Language.繁體中文.getString());

        Activity home = AppRunner.start(AppRunner.launcherIntent());

        assertEquals(HomeActivity.class, home.getClass());
        assertNull(AppRunner.showingDialog());
        assertNotEquals("en", Locale.getDefault().getLanguage());
    }
}
