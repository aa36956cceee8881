/*
 * Opens catalog screens the way a user or a link would and checks what they show or what they ask
 * the server for. AppRunner starts a screen from a site link or the launcher, AppRunner.settle
 * polls a condition up to a timeout, and called() searches the server's request log by prefix; the
 * open helper combines these. Other cases bind custom views twice and check that their child
 * counts stay the same, and check the search history's rules and the order of items on screen.
 * Each case first sets the app language to English.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog.ProductDetailCommentDialog;
import app.order.view.FilletImageView;
import app.order.view.RecommendationItemView;
import app.base2.BaseActivity;
import app.util2.AppUtils;
import app.ui.view.SpeedViewPager;
import navigation.IntentRouter;
import recommend.RecommendStyleApi;
import tw.com.zalrirex.shopping.activity.CommentSaleActivity;
import tw.com.zalrirex.shopping.activity.FastCommentActivity;
import tw.com.zalrirex.shopping.activity.FocusGridActivity;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.LimitedTimeActivity;
import tw.com.zalrirex.shopping.activity.MagazineActivity;
import tw.com.zalrirex.shopping.activity.PhotoGridActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.activity.ProductListActivity;
import tw.com.zalrirex.shopping.activity.RecommendStyleActivity;
import tw.com.zalrirex.shopping.activity.SearchActivity;
import tw.com.zalrirex.shopping.activity.SearchResultActivity;
import tw.com.zalrirex.shopping.activity.SpecialActivity;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.api.model.NoteList;
import tw.com.zalrirex.shopping.api.model.ProductCategoryListDetailItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.CategoryBesideView;
import tw.com.zalrirex.shopping.contain_view.custom_view.NoteListView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ProductShoppingCartView;
import tw.com.zalrirex.shopping.contain_view.custom_view.RecommendStyleBesideView;

/** Catalog jobs from the start, against the stand-in server and its seed (stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // a result screen left open by one search would take the next link's answer
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CatalogJobsTest {

    /**
     * Product names matched as exact on-screen texts; JEANS is the item that women-only screens
     * must not show.
     */
    private static final String TEE = "女款棉質圓領T恤", SHIRT = "女款亞麻長袖襯衫", PANTS = "女款寬版休閒長褲";
    private static final String JEANS = "男款彈性直筒牛仔褲", MEN_TEE = "男款素色圓領T恤";

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        // Runs before every case, so each one starts in English whatever an earlier case left.
        AppUtils.setLanguage(Language.英文.getString());
    }

    /**
     * Starts the screen a site path links to and fails unless exactly the expected activity class
     * answers, then waits up to 10 s for every given text. With no texts the wait passes at once,
     * because containsAll of an empty list is true. The failure message lists everything on
     * screen.
     */
    private static Activity open(String path, Class<?> expected, String... shown) {
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example" + path));
        assertEquals(expected, page.getClass());
        boolean shows = AppRunner.settle(() -> AppRunner.texts(page).containsAll(Arrays.asList(shown)), 10000);
        assertTrue(Arrays.toString(shown) + " not in " + AppRunner.texts(page), shows);
        return page;
    }

    /**
     * True when any logged request begins with start, so a prefix such as a method and path
     * matches whatever query or suffix follows it.
     */
    private static boolean called(String start) {
        return AppRunner.server().requestLog().stream().anyMatch(l -> l.startsWith(start));
    }

    @Test
    public void miniHomeShowsItsMainCategoryOnly() {
        // The women's home must show women's items and leave out the men's jeans.
        Activity home = open("/women", HomeActivity.class, TEE, SHIRT);
        assertFalse(AppRunner.texts(home).contains(JEANS));
    }

    @Test
    public void categoryTabOpensTheItemCategoryList() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        // The tab label comes from resources, so the tap follows whatever language the strings
        // resolve to.
        AppRunner.tapText(home, home.getString(R.string.category));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(home).contains("T恤"), 5000));

        Activity list = AppRunner.tapText(home, "T恤");

        assertEquals(ProductListActivity.class, list.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(list).containsAll(Arrays.asList("短袖T恤", TEE)), 5000));
        assertFalse(AppRunner.texts(list).contains(JEANS));

        // the list shows each colour or each model, and its toggle switches between them
        boolean byModel = AppUtils.isFunctionByModel();
        // The tee comes in two colours, so a by-colour list shows its name twice and a by-model
        // list once; the header's right button flips the setting, and within 3 s the count must
        // follow the new mode.
        assertEquals(byModel ? 1 : 2, count(list, TEE));   // the tee comes in two colours
        ((BaseActivity) list).rightLayout.performClick();
        assertEquals(!byModel, AppUtils.isFunctionByModel());
        assertTrue(AppRunner.settle(() -> count(list, TEE) == (byModel ? 2 : 1), 3000));
    }

    @Test
    public void productPageDrawsTheServersPictures() {
        // Only the image request is checked, not that the picture was drawn.
        open("/detail/30012341", ProductActivity.class, TEE);
        // the pictures come from the stand-in server over http (AppUtils.toWebpUrl keeps the set host)
        assertTrue(AppRunner.settle(() -> called("GET /img/30012341-wht.png"), 5000));
    }

    @Test
    public void productPageRecommendationReadsItsLabelInfo() {
        Activity page = open("/detail/30012341", ProductActivity.class, TEE);
        // The first recommendation label found under the page's root view is the one clicked.
        RecommendationItemView label = AppRunner.find(page.getWindow().getDecorView(), RecommendationItemView.class);
        assertNotNull("a recommendation on the style picture", label);

        label.performClick();

        // the seed's other women's products, the shirt (id 105) first
        assertTrue(AppRunner.settle(() -> called("GET /v1/products/labelinfo/105"), 5000));
    }

    @Test
    public void styleReviewsShowItsCountAndNewestFirst() {
        // The title carries the style's review count: four reviews give the resource text followed
        // by (4).
        Activity page = open("/commentsale/30012", CommentSaleActivity.class, "白色不透，很滿意。");
        assertTrue(AppRunner.texts(page).contains(page.getString(R.string.comment_sale) + "(4)"));
        assertFalse(AppRunner.texts(page).contains("彈性很好，久坐也舒服。"));   // another style's review
    }

    @Test
    public void productPageReviewsOpenAllReviewsOfTheStyle() {
        Activity page = open("/detail/30012341", ProductActivity.class, TEE);
        // Scrolls at most 20 times until View all is on screen; each settle with an always-false
        // condition only waits 100 ms for the page to lay out.
        for (int i = 0; i < 20 && !AppRunner.texts(page).contains(page.getString(R.string.view_all)); i++) {
            scrollDown(page.getWindow().getDecorView());
            AppRunner.settle(() -> false, 100);
        }

        AppRunner.tapText(page, page.getString(R.string.view_all));

        assertTrue(AppRunner.settle(() -> AppRunner.showingDialog() instanceof ProductDetailCommentDialog, 5000));
        // The dialog must load the style's reviews from the start, with lastId=0.
        assertTrue(AppRunner.settle(() -> called("GET /v1/comments/30012?lastId=0"), 5000));
    }

    @Test
    public void latestReviewsFeedShowsEveryProductsReviews() {
        // Reviews of two different products must both show in the feed.
        open("/comments", FastCommentActivity.class, "白色不透，很滿意。", "顏色很正，不太褪色。");
    }

    @Test
    public void limitedTimeSaleShowsItsProducts() {
        open("/onsale/spring/tops", LimitedTimeActivity.class, "春季限時特賣", TEE, JEANS);
    }

    @Test
    public void specialIssueShowsItsFirstCategorysProducts() {
        Activity page = open("/specialissue/2024spring", SpecialActivity.class, "春日穿搭特輯", "輕薄上衣", TEE, SHIRT);
        // away from the app and back (the host stops the page, then brings it back): its products show again
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
        OrderScreens.back(page);
        // The same products must come back within 5 s after the page returns from being stopped.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).containsAll(Arrays.asList(TEE, SHIRT)), 5000));
    }

    @Test
    public void focusGridShowsItsItems() {
        open("/focusdetail/denim", FocusGridActivity.class, "丹寧特輯", "直筒牛仔褲");
    }

    @Test
    public void magazineGridShowsTheChosenMagazine() {
        open("/magazine/202404/grid", PhotoGridActivity.class, "春日輕旅行");
    }

    @Test
    public void magazineReaderLoadsThePagesLabelledProducts() {
        // No texts are required, so open only checks that the reader class answers the link.
        Activity reader = open("/magazine/202404/slide/1", MagazineActivity.class);
        RecommendationItemView label = AppRunner.find(reader.getWindow().getDecorView(), RecommendationItemView.class);
        assertNotNull("a label on the page", label);

        label.performClick();

        // page 1 labels the tee (stubs/server/seed.json) by its first size
        assertTrue(AppRunner.settle(() -> called("GET /v3/products/3001234101"), 5000));
    }

    @Test
    public void recommendedStylesShowTheirLatestReview() {
        open("/recommend", RecommendStyleActivity.class, "人氣穿搭推薦", TEE, "白色不透，很滿意。");
    }

    @Test
    public void recommendedStylesPulledAgainDropTheOldItems() {
        Activity page = open("/recommend", RecommendStyleActivity.class, TEE);
        RecyclerView list = AppRunner.find(page.getWindow().getDecorView(), RecyclerView.class);
        // Keeps the first row's first child, so the wait below can tell when the reload releases
        // it.
        ViewGroup first = (ViewGroup) AppRunner.find(list, RecommendStyleBesideView.class).getChildAt(0);

        new RecommendStyleApi(page).load();   // as a pull on the list does
        // The wait's result is not asserted; the loop below checks whatever rows are bound when it
        // ends.
        AppRunner.settle(() -> first.getChildCount() == 0, 5000);   // released by the new binding

        // Every row still on screen must have non-empty children after the reload, so no binding
        // is left with its content cleared.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecommendStyleBesideView row = AppRunner.find(list.getChildAt(i), RecommendStyleBesideView.class);
            for (int j = 0; row != null && j < row.getChildCount(); j++) {
                assertNotEquals(0, ((ViewGroup) row.getChildAt(j)).getChildCount());
            }
        }
    }

    @Test
    public void productNotesSetAgainReplaceTheirRows() {
        // Built directly on the application context, outside any screen.
        NoteListView notes = new NoteListView(AppRunner.app(), null);
        NoteList note = new NoteList();
        note.desc = "不可烘乾";
        ArrayList<String> texts = new ArrayList<>(Arrays.asList("手洗", "陰乾"));
        notes.setNotes("注意事項", texts, new ArrayList<>(Arrays.asList(note)));
        int rows = notes.getChildCount();

        notes.setNotes("注意事項", texts, new ArrayList<>(Arrays.asList(note)));   // the product page binds it again

        // The second setNotes must replace the rows and not add to them, so the child count equals
        // the first binding's.
        assertEquals(rows, notes.getChildCount());
    }

    @Test
    public void categoryRowBoundAgainShowsItsTilesOnce() {
        CategoryBesideView row = new CategoryBesideView(AppRunner.app(), null);
        ProductCategoryListDetailItem tee = new ProductCategoryListDetailItem();
        tee.name = "T恤";
        ArrayList<ProductCategoryListDetailItem> items = new ArrayList<>(Arrays.asList(tee));
        // Binds one tile with the same arguments that are used again below.
        row.setItems(false, items, 3, 0, null);
        int tiles = row.getChildCount();

        row.setItems(false, items, 3, 0, null);   // the category grid binds a reused row again as it scrolls

        // A second binding must not add tiles next to the first ones.
        assertEquals(tiles, row.getChildCount());
    }

    @Test
    public void searchFromTheHomeBarShowsResultsAndKeepsTheKeyword() {
        // Cleared first so that afterwards the history holds only this case's keyword.
        AppUtils.clearSearchHistory();
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity search = AppRunner.tap(home, "search_edit_text_relative_layout");
        assertEquals(SearchActivity.class, search.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(search).contains("牛仔褲"), 5000));   // a hot keyword

        EditText field = search.findViewById(R.id.search_edit_text_center_edit_text);
        field.setText("牛仔");
        // An Enter key-down on the field starts the search; AppRunner.next picks up the screen it
        // opens.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity results = AppRunner.next(search);

        assertEquals(SearchResultActivity.class, results.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(results).contains(JEANS), 5000));
        // Exactly the keyword searched is saved, as a single entry.
        assertEquals(Arrays.asList("牛仔"), AppUtils.getSearchHistory());
    }

    @Test
    public void searchByLinkShowsTabsPerMainCategory() {
        // The results must show an all tab plus one tab per main category, with both women's and
        // men's tees.
        Activity results = open("/search?keyword=T恤", SearchResultActivity.class, "全部", "女裝", "男裝", TEE, MEN_TEE);

        AppRunner.tapText(results, "男裝");

        // The men's tab must request the search categories with category=men.
        assertTrue(AppRunner.settle(() -> called("GET /v1/search/categories?keyword=t%E6%81%A4&category=men"), 5000));
    }

    @Test
    public void searchResultDeliveredAgainKeepsItsTabs() {
        Activity results = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/search?keyword=T恤"));
        assertEquals(SearchResultActivity.class, results.getClass());
        // a result screen left open by an earlier case can take the link's answer; then it is routed once more
        if (!AppRunner.settle(() -> AppRunner.texts(results).containsAll(Arrays.asList(TEE, MEN_TEE)), 5000)) {
            IntentRouter.route(PageType.SEARCH_RESULT, ((BaseActivity) results).intentModel);
        }
        assertTrue(AppRunner.settle(() -> AppRunner.texts(results).containsAll(Arrays.asList(TEE, MEN_TEE)), 5000));
        View screen = results.getWindow().getDecorView();
        // Keeps the pager now shown, so the wait below can tell when a rebind replaces it.
        SpeedViewPager shown = AppRunner.find(screen, SpeedViewPager.class);

        // the same search comes again while its results are shown, as a route to it posts it
        IntentRouter.route(PageType.SEARCH_RESULT, ((BaseActivity) results).intentModel);
        // The outcome is not asserted: the pager may be kept or replaced.
        AppRunner.settle(() -> AppRunner.find(screen, SpeedViewPager.class) != shown, 5000);

        // Three pages and a single all tab: delivering the search again rebuilds the tabs instead
        // of adding to them.
        assertEquals(3, AppRunner.find(screen, SpeedViewPager.class).getAdapter().getCount());
        assertEquals(1, count(results, "全部"));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(results).containsAll(Arrays.asList(TEE, MEN_TEE)), 5000));
    }

    @Test
    public void shareSendsTheProductsLink() {
        Activity page = open("/detail/30012341", ProductActivity.class, TEE);

        View share = withText(page.getWindow().getDecorView(), page.getString(R.string.share));
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));   // a touch listener shares

        // The share starts a chooser whose wrapped intent is a send; its text must contain the
        // product URL prefix from resources followed by the product number.
        Intent chooser = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page.getString(R.string.product_url) + "30012341"));
    }

    @Test
    public void cartSheetPictureZoomedAgainIsNotARecycledOne() {
        Activity page = open("/detail/30012341", ProductActivity.class, TEE);
        CartSteps.press(page, "Add to cart");   // the size sheet, whose picture zooms
        // Guides are closed first so they don't cover the sheet.
        CartSteps.closeGuides();
        Dialog sheet = CartSteps.dialog();
        View picture = AppRunner.find(AppRunner.find(sheet.getWindow().getDecorView(), ProductShoppingCartView.class), FilletImageView.class);
        picture.performClick();
        // Waits until the zoom view has a picture loaded.
        assertTrue(AppRunner.settle(() -> zoomed(sheet) != null, 5000));
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));   // the zoom closes
        // Lets the closed zoom finish before the picture is opened again.
        CartSteps.pause();

        picture.performClick();
        assertTrue(AppRunner.settle(() -> zoomed(sheet) != null, 5000));
        assertFalse("a device can't draw it", zoomed(sheet).isRecycled());
        page.finish();   // the page closes, and releases its sheet
        // AppRunner.returnToPrevious then leaves this screen behind.
        AppRunner.returnToPrevious();
    }

    /** The picture the sheet's zoom view holds (its bitmap), once it is in, or null. */
    private static Bitmap zoomed(Dialog sheet) {
        SubsamplingScaleImageView image = AppRunner.find(sheet.getWindow().getDecorView(), SubsamplingScaleImageView.class);
        // Null until the zoom view exists and has a picture set.
        if (image == null || !image.hasImage()) return null;
        try {
            // hasImage only says a picture is set; the private field gives the Bitmap itself, so
            // isRecycled can be checked. A missing field becomes an IllegalStateException that
            // fails the case.
            Field bitmap = SubsamplingScaleImageView.class.getDeclaredField("bitmap");
            bitmap.setAccessible(true);
            return (Bitmap) bitmap.get(image);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given string exactly;
        // contentEquals compares a styled CharSequence by its characters. Returns null when
        // nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls each vertical list on screen by a screen's height, as a finger drag would. */
    private static void scrollDown(View view) {
        // Only shown RecyclerViews that can still move down are scrolled, by their own height, and
        // the recursion goes into every child, so nested lists move too.
        if (view instanceof RecyclerView && view.isShown() && view.canScrollVertically(1)) view.scrollBy(0, view.getHeight());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) scrollDown(((ViewGroup) view).getChildAt(i));
    }

    /** A finger drag from the bottom of the view to its top. */
    private static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger moves down the middle of the view.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() - 5, 0));
        // Ten moves of a tenth of (height − 10) each carry the finger from 5 px above the bottom
        // to 5 px from the top, 10 ms apart, and the up event lands at 200 ms. On a 610 px view
        // each step is 60 px, from y=605 down to y=5.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, view.getHeight() - 5 - i * (view.getHeight() - 10) / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 5, 0));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void latestReviewsLoadTheNextPageAfterTheLastShown() {
        Activity feed = open("/comments", FastCommentActivity.class, "白色不透，很滿意。");
        RecyclerView list = AppRunner.find(feed.getWindow().getDecorView(), RecyclerView.class);

        // Up to ten swipes, each followed by a 200 ms wait, until the request for the page after
        // review 3 appears.
        for (int i = 0; i < 10 && !called("GET /v1/comments?lastId=3"); i++) {
            swipeUp(list);
            AppRunner.settle(() -> false, 200);
        }

        // the first page ends at review 3, the next one starts after it
        assertTrue(AppRunner.settle(() -> called("GET /v1/comments?lastId=3"), 3000));
        // The list must then hold at least 12 items, so the next page was appended to it.
        assertTrue(AppRunner.settle(() -> list.getAdapter().getItemCount() >= 12, 3000));
    }

    @Test
    public void searchHistoryIsShownAndCleared() {
        AppUtils.clearSearchHistory();
        // One saved keyword gives a known history to show.
        AppUtils.saveSearchHistory("亞麻");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        Activity search = AppRunner.tap(home, "search_edit_text_relative_layout");
        assertTrue(AppRunner.settle(() -> AppRunner.texts(search).containsAll(Arrays.asList(search.getString(R.string.search_history), "亞麻")), 5000));

        View title = withText(search.getWindow().getDecorView(), search.getString(R.string.search_history));
        ViewGroup section = (ViewGroup) title.getParent();
        // The clear control is the clickable ImageView beside the history title; every such
        // sibling is clicked.
        for (int i = 0; i < section.getChildCount(); i++) {
            if (section.getChildAt(i) instanceof ImageView && section.getChildAt(i).hasOnClickListeners()) section.getChildAt(i).performClick();
        }

        assertTrue(AppUtils.getSearchHistory().isEmpty());
        assertFalse(AppRunner.texts(search).contains("亞麻"));
    }

    @Test
    public void miniHomePriceSortTurnsOnASecondTap() throws Exception {
        Activity home = open("/women", HomeActivity.class, TEE, SHIRT, PANTS);
        AppRunner.tapText(home, home.getString(R.string.sort_price));
        // After the first tap the order is tee, shirt, pants; the second tap must reverse it.
        assertTrue(order(home, TEE, SHIRT, PANTS));
        Thread.sleep(600);   // taps closer than the app's click throttle are dropped

        AppRunner.tapText(home, home.getString(R.string.sort_price));

        assertTrue(AppRunner.settle(() -> order(home, PANTS, SHIRT, TEE), 3000));
    }

    @Test
    public void miniHomePutsRecentlyViewedFirst() {
        // Viewing the pants first makes them the recently viewed item, so they must lead the
        // women's home afterwards.
        open("/detail/30067891", ProductActivity.class, PANTS);

        Activity home = open("/women", HomeActivity.class, TEE, SHIRT, PANTS);

        assertTrue(order(home, PANTS, TEE, SHIRT));
    }

    /**
     * True when each name is on screen and its first occurrence comes no later than the next
     * name's. A missing name fails too: with texts [A, B] and names A, C, index 0 is greater than
     * -1, so the result is false. A single name always gives true.
     */
    private static boolean order(Activity screen, String... names) {
        List<String> texts = AppRunner.texts(screen);
        for (int i = 1; i < names.length; i++) {
            if (texts.indexOf(names[i - 1]) < 0 || texts.indexOf(names[i - 1]) > texts.indexOf(names[i])) return false;
        }
        return true;
    }

    private static long count(Activity screen, String text) {
        // Counts exact matches only, so longer texts that contain the name are not counted.
        return AppRunner.texts(screen).stream().filter(text::equals).count();
    }

    @Test
    public void searchHistoryKeepsTenNewestFirstWithoutRepeats() {
        AppUtils.clearSearchHistory();
        // Eleven keywords, then k5 again: the list keeps ten, newest first, k5 moves to the front
        // instead of repeating, and k1, the oldest, is dropped.
        for (int i = 1; i <= 11; i++) AppUtils.saveSearchHistory("k" + i);
        AppUtils.saveSearchHistory("k5");

        List<String> history = AppUtils.getSearchHistory();

        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history);
        // Clearing must leave an empty list.
        AppUtils.clearSearchHistory();
        assertTrue(AppUtils.getSearchHistory().isEmpty());
    }

    @Test
    public void productListDeliveredAgainKeepsItsPages() {
        Activity list = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/women/tops/tshirts"));
        assertEquals(ProductListActivity.class, list.getClass());
        // a list screen left open by an earlier case can take the link's answer; then it is routed once more
        if (!AppRunner.settle(() -> AppRunner.texts(list).contains(TEE), 5000)) {
            IntentRouter.route(PageType.PRODUCTLIST, ((BaseActivity) list).intentModel);
        }
        assertTrue(AppRunner.settle(() -> AppRunner.texts(list).contains(TEE), 5000));
        // Keeps the pager's page count and the child now shown, to compare with what follows the
        // second delivery.
        SpeedViewPager pager = AppRunner.find(list.getWindow().getDecorView(), SpeedViewPager.class);
        int pages = pager.getAdapter().getCount();
        View shown = pager.getChildAt(0);

        // the same list comes again while it is shown, as a route to it posts it
        IntentRouter.route(PageType.PRODUCTLIST, ((BaseActivity) list).intentModel);
        // Waits until the pager is emptied or its first child changes; the outcome is not
        // asserted.
        AppRunner.settle(() -> pager.getChildCount() == 0 || pager.getChildAt(0) != shown, 5000);

        // The page count must match the first delivery's, so the pages are not duplicated.
        assertEquals(pages, pager.getAdapter().getCount());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(list).contains(TEE), 5000));
    }
}
