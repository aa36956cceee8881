/*
 * Starts the app from links and from the launcher, then checks where each start lands. Product
 * links come in https, short and app-scheme form; the tests also cover the home feed on a second
 * start and a feed tap opening its product. Checks that depend on network data wait through
 * AppRunner.settle with a 5000 ms limit. The server's request log shows which calls the app made.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.PostBorderView;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Opening a link and browsing the home feed, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LinkAndFeedTest {

    /**
     * When this product name appears on a page, the product data has loaded.
     */
    private static final String SHIRT = "女款棉質圓領T恤";   // product 30012341 in stubs/server/seed.json

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        // The language is set before every test, so page texts are compared against the English
        // strings whatever an earlier test left behind.
        AppUtils.setLanguage(Language.英文.getString());
    }

    @Test
    public void productLinkOpensTheProductPage() {
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30012341"));
        assertEquals(ProductActivity.class, page.getClass());
        // The page class is fixed as soon as the page starts, but its text appears only after the
        // product call returns, hence the wait.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).contains(SHIRT), 5000));
    }

    @Test
    public void shortLinkIsResolvedByTheServerThenRouted() {
        // The short link carries no product number, so the app must ask the server to resolve it
        // before routing.
        Activity page = AppRunner.start(AppRunner.linkIntent("https://shop.example/abc"));
        assertEquals(ProductActivity.class, page.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).contains(SHIRT), 5000));
        // The resolving call must appear in the log with the link's code as shortUrl.
        assertTrue(AppRunner.server().requestLog().stream().anyMatch(l -> l.contains("shortUrl=abc")));
    }

    @Test
    public void appSchemeLinkIsReadAsHttps() {
        // The path is the same as the https link; only the scheme differs.
        Activity page = AppRunner.start(AppRunner.linkIntent("shopapp://www.acme.example/detail/30012341"));
        assertEquals(ProductActivity.class, page.getClass());
    }

    @Test
    public void homeFeedIsServedFromItsCacheOnTheNextStart() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("全館滿 990 元免運費"), 5000));
        // These are the home calls made so far, from the first start, kept to compare with the
        // count after the second start.
        long calls = homeCalls();

        Activity again = AppRunner.start(AppRunner.launcherIntent());

        assertEquals(HomeActivity.class, again.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(again).contains("全館滿 990 元免運費"), 5000));
        // An unchanged count means the second start showed the feed, text included, without a new
        // request.
        assertEquals(calls, homeCalls());
    }

    /**
     * Counts the logged lines that start with GET /v1/home, with or without a query.
     */
    private static long homeCalls() {
        return AppRunner.server().requestLog().stream().filter(l -> l.startsWith("GET /v1/home")).count();
    }

    @Test
    public void tappingAFeedItemOpensItsProduct() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        assertEquals(HomeActivity.class, home.getClass());
        // Feed items appear only once the home data arrives, so the test waits for the first one
        // before looking it up.
        assertTrue(AppRunner.settle(() -> AppRunner.find(home.getWindow().getDecorView(), PostBorderView.class) != null, 5000));
        PostBorderView item = AppRunner.find(home.getWindow().getDecorView(), PostBorderView.class);
        ImageView image = AppRunner.find(item, ImageView.class);
        assertNotNull(image);
        // The tap goes to the item's image, which is the view that handles the click.
        image.performClick();

        // next returns the page that home started in response to the click.
        Activity page = AppRunner.next(home);

        assertEquals(ProductActivity.class, page.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).contains(SHIRT), 5000));
        // the tap is counted on the server by the item's countId
        assertTrue(AppRunner.settle(() -> AppRunner.server().state().collected("img", "feed-30012341") == 1, 5000));
    }
}
