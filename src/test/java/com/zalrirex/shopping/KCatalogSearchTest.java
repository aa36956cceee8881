/*
 * Exercises search against the test server. It goes from the home tab to the search screen, types
 * and submits a keyword, and checks the results' tabs and the history left by the search before
 * clearing it. Other tests follow a link straight to results and make a search that finds nothing.
 * The last test calls SearchViewModel.Companion.withAdded directly, with no activity, to pin the
 * history list's rules: trimming, ignoring blanks, moving a repeat to the front and the ten-entry
 * cap. Screenshots go under target/screens.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogBrowseTest.tapText;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;
import ui.SearchViewModel;

/** The K search screen and its results, and the history's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogSearchTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void searchFromTheHomeTabShowsResultsAndIsRemembered() throws Exception {
        Activity main = open("https://store.example/", "春季新品");
        AppRunner.tap(main, "center_layout");
        // Hot keywords come from the server, so the test waits for one; on failure the message
        // lists every text on screen.
        assertTrue(AppRunner.texts(main).toString(), waitFor(() -> AppRunner.texts(main).contains("牛仔褲"), 8000)); // a hot keyword
        AppRunner.savePng(main, new File("target/screens/k-search.png"));
        ((EditText) main.findViewById(R.id.o)).setText("T恤");
        AppRunner.tap(main, "n");
        // The results are found by scrolling to the product's name, since a match may be off
        // screen.
        assertTrue(waitFor(() -> scrolledTo(main, "女款棉質圓領T恤"), 8000));        // the results' first tab
        assertTrue(AppRunner.texts(main).contains("All"));
        AppRunner.savePng(main, new File("target/screens/k-search-result.png"));

        AppRunner.tap(main, "keyword");                                             // back to the search screen
        // After a single search the history heading must appear and R.id.d must hold exactly one
        // child; on failure the screen texts are printed.
        assertTrue(AppRunner.texts(main).toString(), waitFor(() -> AppRunner.texts(main).contains(main.getString(R.string.search_history))
                && ((android.view.ViewGroup) main.findViewById(R.id.d)).getChildCount() == 1, 5000));
        AppRunner.tap(main, "k");                                                   // clear the history
        assertTrue(waitFor(() -> !AppRunner.texts(main).contains(main.getString(R.string.search_history)), 5000));
    }

    @Test
    public void searchLinkOpensItsResultsAndAResultOpensTheProduct() {
        Activity main = open("https://store.example/search?keyword=T恤", "All");
        tapText(main, "女款棉質圓領T恤");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));
    }

    @Test
    public void searchWithoutProductsStaysWithTheNoResultNote() {
        Activity main = open("https://store.example/", "春季新品");
        AppRunner.tap(main, "center_layout");
        ((EditText) main.findViewById(R.id.o)).setText("nothing-like-this");
        AppRunner.tap(main, "n");
        assertTrue(waitFor(() -> AppRunner.texts(main).contains(main.getString(R.string.search_result_no_found)), 8000));
        // A search that found nothing must leave no history heading on screen.
        assertFalse(AppRunner.texts(main).contains(main.getString(R.string.search_history)));
    }

    @Test
    public void historyPutsTheLatestFirstOnceAndKeepsTen() {
        List<String> history = Arrays.asList("b", "a");
        // " a " is trimmed and, since it is already present, moves to the front instead of being
        // added twice: [b, a] becomes [a, b].
        assertEquals(Arrays.asList("a", "b"), SearchViewModel.Companion.withAdded(history, " a "));
        // A blank keyword gives back a list equal to the input.
        assertEquals(history, SearchViewModel.Companion.withAdded(history, "  "));
        // Starting from one entry and adding twelve new keywords, k0 to k11, would make thirteen;
        // only the size of 10 and k11 in first place are checked.
        List<String> full = Collections.nCopies(1, "x");
        for (int i = 0; i < 12; i++) {
            full = SearchViewModel.Companion.withAdded(full, "k" + i);
        }
        assertEquals(10, full.size());
        assertEquals("k11", full.get(0));
    }
}
