/*
 * Walks the style book from its cover list into a book and then into one of its pages, using view
 * ids and the test server's texts. firstPageOfTheBook shares the steps up to the page, after which
 * a page indicator reads 1/2. The tests cover sharing the cover list's link and the product dots
 * on a page, which appear after a tap and open the add-to-cart sheet. They also check that the
 * indicator still follows the page position after that sheet is cancelled, and that no dialog
 * stays over an opened page.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogBrowseTest.tapText;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;
import ui.OutfitViewModel;

/** The K style book: covers, a book's pages and products, a page with its products' dots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogStyleBookTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** The first page of the spring book, opened from its cover and the book. */
    private static Activity firstPageOfTheBook() {
        Activity main = open("https://store.example/stylebook", "春日輕旅行");
        tapText(main, "春日輕旅行");
        // A product name of the book appearing shows that the book's content has loaded; only then
        // is the first page item in recycler_view clicked.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("女款棉質圓領T恤"), 8000));
        ((ViewGroup) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // 1/2 is the page indicator, showing page one of two.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("1/2"), 8000));
        return main;
    }

    @Test
    public void coverToBookToPageWhoseDotOpensTheAddToCartSheet() {
        Activity main = open("https://store.example/stylebook", "春日輕旅行");
        main.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser, and the send intent inside it carries the link as its
        // text.
        Intent send = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://store.example/stylebook"));

        tapText(main, "春日輕旅行");
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("女款棉質圓領T恤"), 8000));   // a product of the book
        View firstPage = ((ViewGroup) main.findViewById(R.id.recycler_view)).getChildAt(0);
        firstPage.performClick();
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("1/2"), 8000));

        ViewGroup frame = main.findViewById(R.id.frame);
        assertTrue(waitFor(() -> frame.getChildCount() == 2, 5000));                       // the page's two products
        // ViewPager2's first child is its internal RecyclerView, and that view's first child is
        // the page now shown.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(0);
        pages.getChildAt(0).performClick();                                                 // a tap on the page shows the dots
        // The dots become clickable only after the page is tapped, so the test waits for that
        // before tapping the first one.
        assertTrue(waitFor(() -> frame.getChildAt(0).isClickable(), 5000));
        frame.getChildAt(0).performClick();
        String add = main.getString(R.string.add_to_cart_confirm);
        // The sheet counts as open when a dialog is showing and the confirm button's text is on
        // screen.
        assertTrue(waitFor(() -> AppRunner.showingDialog() != null && AppRunner.texts(main).contains(add), 8000));
    }

    @Test
    public void aDotsSheetClosedWithoutAddingLeavesTheIndicatorFollowingThePages() {
        Activity main = firstPageOfTheBook();
        // ViewModelProvider returns the instance already stored in the owner that KCompose.screen
        // gives, so the test inspects that OutfitViewModel rather than a new one.
        OutfitViewModel outfit = new ViewModelProvider(KCompose.screen(main)).get(OutfitViewModel.class);

        ViewGroup frame = main.findViewById(R.id.frame);
        assertTrue(waitFor(() -> frame.getChildCount() == 2, 5000));
        ViewPager2 pager = main.findViewById(R.id.pager);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> frame.getChildAt(0).isClickable(), 5000));
        frame.getChildAt(0).performClick();
        assertTrue(waitFor(() -> AppRunner.showingDialog() != null, 8000));
        // Unlike dismiss, cancel also fires the dialog's cancel listener, which is the path of
        // closing without adding anything.
        AppRunner.showingDialog().cancel();                                                 // closed, nothing added
        assertTrue(waitFor(() -> AppRunner.showingDialog() == null, 5000));

        pager.setCurrentItem(1);
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("2/2"), 5000));
        // Besides the 2/2 text, the position LiveData must still have an active observer after the
        // sheet has closed.
        assertTrue(outfit.positionLiveData().hasActiveObservers());                         // the indicator hears the page
    }

    @Test
    public void aPageOfTheBookIsNotLeftUnderItsSpinner() {
        Activity main = firstPageOfTheBook();
        assertTrue(waitFor(() -> AppRunner.showingDialog() == null, 5000));                // the page's spinner is gone
    }
}
