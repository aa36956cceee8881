package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import home.HomeCacheCleaner;
import app.util2.AppUtils;
import stubs.server.MessageCentre;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.MemberSystemActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.activity.SplashActivity;
import tw.com.zalrirex.shopping.activity.SystemMaintenanceActivity;
import tw.com.zalrirex.shopping.activity.WebViewActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/** The settings screen, language, web pages, cache, staff tools, maintenance and the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

    /**
     * The server is set up once for the whole class, and tests reach the same instance later
     * through AppRunner.server() to change or read its state.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * Runs before each test, so a test that switches to traditional Chinese does not carry that
     * language into the next one.
     */
    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    /** The settings row with this title (its start: the version row adds the version). */
    static ZalrirexArrowListView rowOf(Activity settings, int title) {
        // Searches from the window's decor view, so a row nested at any depth is found; the result
        // is null when no row matches.
        return find(settings.getWindow().getDecorView(), settings.getString(title));
    }

    /**
     * Depth-first in child order, returning the first match; a prefix match lets a row whose text
     * is the title followed by more text, such as the version row, still be found.
     */
    private static ZalrirexArrowListView find(View v, String title) {
        if (v instanceof ZalrirexArrowListView && ((ZalrirexArrowListView) v).getTextView().getText().toString().startsWith(title)) {
            return (ZalrirexArrowListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ZalrirexArrowListView found = find(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The on/off switch of the settings row with this title. */
    static CompoundButton switchOf(Activity settings, int title) {
        return AppRunner.find(rowOf(settings, title), CompoundButton.class);
    }

    /** Signed in, from the home screen: the member tab, then its settings row. */
    static Activity openSettings() {
        // The ordinary member account; the staff test calls the two-argument form with a manager
        // account instead.
        return openSettings("member@example.com", "test1234");
    }

    static Activity openSettings(String account, String password) {
        Activity settings = AccountSteps.memberRow(account, password, R.string.member_system);
        assertEquals(MemberSystemActivity.class, settings.getClass());
        // The rows may appear only some time after the screen opens, so this waits up to 5000 ms;
        // returning earlier would leave rowOf returning null.
        assertTrue(AppRunner.settle(() -> rowOf(settings, R.string.order_notify) != null, 5000));
        return settings;
    }

    @Test
    public void aSwitchChangedIsTheOneReadBackNextTime() {
        Activity settings = openSettings();
        // Reads the current states instead of assuming defaults, so the test holds whichever way
        // the stored values start.
        boolean orderPush = switchOf(settings, R.string.order_notify).isChecked();
        boolean epaper = switchOf(settings, R.string.epaper_notify).isChecked();
        switchOf(settings, R.string.order_notify).setChecked(!orderPush);
        switchOf(settings, R.string.epaper_notify).setChecked(!epaper);
        // Gives the app a second to store both changes before the screen is opened again.
        AppRunner.settle(() -> false, 1000);

        // A fresh activity from the same intent, so the switch states come from whatever the app
        // stored, not from the old views.
        Activity again = AppRunner.follow(settings.getIntent());
        assertTrue(AppRunner.settle(() -> rowOf(again, R.string.order_notify) != null, 5000));
        assertEquals(!orderPush, switchOf(again, R.string.order_notify).isChecked());
        assertEquals(!epaper, switchOf(again, R.string.epaper_notify).isChecked());
    }

    /** Taps a text on the showing dialog. */
    private static void tapInDialog(String text) {
        AppRunner.settle(() -> false, 550);   // past the app's double-tap guard
        AppRunner.tapOnDialog(text);
    }

    /** The app ends its process after asking the host to restart it; here the test's JVM goes on. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void aLanguageChangedInTheSettingsIsSentAndTheRestartedAppShowsIt() {
        Activity settings = openSettings();
        AppRunner.settle(() -> false, 550);
        rowOf(settings, R.string.language).performClick();
        tapInDialog("繁體中文");
        // Installed only around the confirming tap and removed in finally, so no other code runs
        // with it in place.
        System.setSecurityManager(new NoExit());
        try {
            tapInDialog(settings.getString(R.string.confirm));
        } catch (SecurityException exit) {
            // the process ends here on a device
        } finally {
            System.setSecurityManager(null);
        }
        // Waits up to 5 s until the server's message centre holds "1" as the language for member
        // 1001, which shows the change reached the server.
        assertTrue(AppRunner.settle(() -> MessageCentre.of(AppRunner.server().state()).language(1001).equals("1"), 5000));

        // The restart is checked as an intent aimed at SplashActivity; starting it stands for the
        // new process, whose home tabs must show the traditional Chinese labels.
        Intent restart = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Activity home = AppRunner.start(restart);   // the new process
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AppRunner.texts(home).containsAll(Arrays.asList("首頁", "分類", "會員")));
    }

    /**
     * Sets the server's latest version before the screen opens, then resets toasts so only a toast
     * raised by this click is seen, and waits up to 5 s for either a dialog or a toast.
     */
    private static void checkVersion(String latest) {
        AppRunner.server().state().setLatestVersion(latest);
        Activity settings = openSettings();
        ShadowToast.reset();
        AppRunner.settle(() -> false, 550);
        rowOf(settings, R.string.app_version).performClick();
        AppRunner.settle(() -> AppRunner.showingDialog() != null || ShadowToast.getLatestToast() != null, 5000);
    }

    /** The texts of the latest toast (the app's toasts carry their own view). */
    private static List<String> toast() {
        List<String> out = new ArrayList<>();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) collect(toast.getView(), out);
        return out;
    }

    /**
     * Depth-first, so texts are listed in view-tree order.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aNewerVersionOffersTheStorePageAndTheSameOrOlderIsTheLatest() {
        // With "91" an update dialog must appear, and its update button must start the market URI
        // for this package; with "90" only the no-update toast appears, with no dialog.
        checkVersion("91");
        assertNotNull(AppRunner.showingDialog());
        tapInDialog(AppRunner.app().getString(R.string.update_now));
        assertEquals("market://details?id=tw.com.zalrirex.shopping", shadowOf(AppRunner.app()).getNextStartedActivity().getDataString());

        checkVersion("90");
        assertTrue(toast().contains(AppRunner.app().getString(R.string.no_update)));
        assertNull(AppRunner.showingDialog());
    }

    /** The web view's page: the URL it loaded, and that page as the server serves it. */
    private static String page(Activity screen) throws IOException {
        // The URL must begin with the server's base URL, and the page is then fetched again and
        // decoded as UTF-8, so the check is on the served content rather than on anything
        // rendered.
        WebView web = AppRunner.find(screen.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppRunner.server().baseUrl()));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void termsPrivacyAndSitePagesOpenInTheAppFromTheServer() throws IOException {
        Activity settings = openSettings();
        AppRunner.settle(() -> false, 550);
        rowOf(settings, R.string.zalrirex_service_agree).performClick();
        Activity terms = AppRunner.next(settings);
        assertEquals(WebViewActivity.class, terms.getClass());
        assertTrue(page(terms).contains("使用本服務即表示您同意以下條款。"));
        AppRunner.settle(() -> false, 550);
        rowOf(settings, R.string.privacy_policy).performClick();
        assertTrue(page(AppRunner.next(settings)).contains("我們重視並保護您的個人資料。"));
        new Navigator().openPage(settings, PageType.ABOUT_US);             // no row or link of the app opens it
        Activity about = AppRunner.next(settings);
        assertTrue(page(about).contains("我們提供舒適平價的日常服飾。"));

        // A link to the site's edm path, started as the host would start it, must open a
        // WebViewActivity showing the server's promotion page.
        Activity edm = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/edm/summer"));
        assertEquals(WebViewActivity.class, edm.getClass());
        assertTrue(page(edm).contains("全館 8 折，限時三天。"));
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws IOException {
        Activity settings = openSettings();
        // A file placed in the cache directory gives the clearing something that can be seen to
        // disappear.
        File cached = new File(settings.getCacheDir(), "page.html");
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        AppRunner.settle(() -> false, 550);
        ShadowToast.reset();
        rowOf(settings, R.string.clear_cache).performClick();
        // Checked straight after the click, with no wait, so the deletion must finish within the
        // click itself.
        assertFalse(cached.exists());
        assertTrue(toast().contains(settings.getString(R.string.clear_cache_success)));
    }

    @Test
    public void staffOpenATypedOrAScannedLink() {
        Activity settings = openSettings("staff@example.com", "staff1234");   // a manager in the seed
        AppRunner.settle(() -> false, 550);
        // For a manager account, tapping the screen's title opens the staff tools dialog.
        AppRunner.tapText(settings, settings.getString(R.string.member_system));   // the screen's title
        Dialog tools = AppRunner.showingDialog();
        ((EditText) tools.findViewById(R.id.test_edit_view)).setText("https://www.acme.example/detail/30012341");
        // Taps the dialog's confirm view by its resource id name and gets back the activity it
        // opens.
        Activity product = AppRunner.tap(settings, "test_confirm_text_view");
        assertEquals(ProductActivity.class, product.getClass());

        AppRunner.settle(() -> false, 550);
        AppRunner.tapText(settings, settings.getString(R.string.member_system));
        AppRunner.showingDialog().findViewById(R.id.test_scan_text_view).performClick();
        // The scan button only starts the scanner activity; receiveResult then hands back a
        // SCAN_RESULT extra the way the scanner would.
        Intent scan = shadowOf(AppRunner.app()).getNextStartedActivity();   // the scanner, as the user sees it
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://www.acme.example/detail/30023451"));
        Activity scanned = AppRunner.next(settings);
        assertEquals(ProductActivity.class, scanned.getClass());
        // The product name comes from the server, so this waits up to 5 s for it.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(scanned).contains("男款彈性直筒牛仔褲"), 5000));
    }

    @Test
    public void duringMaintenanceTheAppShowsTheNoticeAndAfterItTheHome() throws IOException {
        AppRunner.server().state().setMaintenance("系統維護中，預計 10:00 恢復服務");
        // With no stored home feed, this start has to go to the server, which is where the
        // maintenance notice comes from.
        new HomeCacheCleaner().clearCache();   // no home feed kept from an earlier start
        AppRunner.settle(() -> false, 300);
        try {
            Activity notice = AppRunner.start(AppRunner.launcherIntent());
            assertEquals(SystemMaintenanceActivity.class, notice.getClass());
            assertTrue(page(notice).contains("系統維護中，預計 10:00 恢復服務"));
        } finally {
            // Cleared in finally so a failed assertion cannot leave later starts and tests in
            // maintenance mode.
            AppRunner.server().state().setMaintenance("");
        }
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        assertEquals(HomeActivity.class, home.getClass());
        // Once maintenance is cleared, the same launcher intent must reach home and show the
        // server's free-shipping banner text.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("全館滿 990 元免運費"), 5000));
    }
}
