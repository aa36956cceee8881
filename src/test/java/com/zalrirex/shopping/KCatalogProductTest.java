package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tw.com.zalrirex.shopping.AppRunner;

/** The K product page, opened by its link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogProductTest {
    static final String TEE = "https://store.example/detail/30012341";

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** Opens a K link and waits for the text; the product page's swipe guide is tapped away. */
    static Activity open(String link, String text) {
        Activity main = AppRunner.start(AppRunner.linkIntent(link));
        assertTrue(text + " in " + AppRunner.texts(main), waitFor(() -> scrolledTo(main, text), 8000));
        // the product page's swipe guide: two taps on its mask, its two steps
        for (int step : new int[] {R.string.guide_swipe_product_bottom, R.string.guide_swipe_product_top}) {
            String guide = main.getString(step);
            if (AppRunner.showingDialog() != null && AppRunner.texts(main).contains(guide)) {
                click(AppRunner.showingDialog().getWindow().getDecorView(), guide);
                waitFor(() -> false, 200);
            }
        }
        return main;
    }

    /** Whether the text is on screen; if not, the screen's list scrolls down a step (back to the top at its end). */
    static boolean scrolledTo(Activity main, String text) {
        if (AppRunner.texts(main).contains(text)) {
            return true;
        }
        androidx.recyclerview.widget.RecyclerView list = AppRunner.find(main.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        if (list != null) {
            if (list.canScrollVertically(1)) list.scrollBy(0, 200); else list.scrollToPosition(0);
        }
        return false;
    }

    /** Like AppRunner.settle, but the main looper's clock moves on too, so delayed work runs. */
    static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
        return AppRunner.settle(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        }, millis);
    }

    /** Clicks the view showing this text (or its nearest clickable parent) under root. */
    static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog dialogWith(Activity main, String text) {
        assertTrue(text + " " + AppRunner.showingDialog() + AppRunner.texts(main), waitFor(() -> AppRunner.showingDialog() != null
                && withText(AppRunner.showingDialog().getWindow().getDecorView(), text) != null, 5000));
        return AppRunner.showingDialog();
    }

    @Test
    public void productPageShowsTheProductItsColoursAndItsInfoSheets() throws Exception {
        Activity main = open(TEE, "女款棉質圓領T恤");
        assertTrue(waitFor(() -> scrolledTo(main, "黑色"), 5000));        // the colours row
        AppRunner.savePng(main, new File("target/screens/k-product.png"));

        String material = main.getString(R.string.product_material);
        assertTrue(waitFor(() -> scrolledTo(main, material), 5000));
        click(main.getWindow().getDecorView(), material);
        Dialog sheet = dialogWith(main, "棉100%");                 // the fabric sheet, from the product's material
        sheet.dismiss();
    }

    /** Whether the cart button shows this count, within a few seconds (the page reads it from the server). */
    static boolean badgeShows(Activity main, String count) {
        TextView badge = main.findViewById(R.id.cart_badge);
        return waitFor(() -> count.contentEquals(badge.getText()) && badge.isShown(), 5000);
    }

    @Test
    public void addToCartPutsTheChosenSizeInTheMembersCart() {
        AppRunner.signIn("member@example.com", "test1234");
        AppRunner.server().state().emptyCart("member@example.com");    // other tests' lines stay in the shared server's cart
        Activity main = open(TEE, "女款棉質圓領T恤");
        AppRunner.tap(main, "add_to_cart");
        Dialog sheet = dialogWith(main, "M");
        click(sheet.getWindow().getDecorView(), "M");
        click(AppRunner.showingDialog().getWindow().getDecorView(), "+");
        AppRunner.tap(main, "add_to_cart_confirm");
        assertTrue(badgeShows(main, "2"));

        // the same cart: another page reads its count from the server
        assertTrue(badgeShows(open(TEE, "女款棉質圓領T恤"), "2"));
    }

    @Test
    public void cartsOptionsSheetReplacesTheLineWithTheChosenSize() {
        AppRunner.server().state().emptyCart("member@example.com");                 // its one line is the first
        AppRunner.signIn("member@example.com", "test1234");
        Activity main = open(TEE, "女款棉質圓領T恤");
        AppRunner.tap(main, "add_to_cart");
        click(dialogWith(main, "M").getWindow().getDecorView(), "M");
        AppRunner.tap(main, "add_to_cart_confirm");
        assertTrue(waitFor(() -> AppRunner.showingDialog() == null, 5000));

        AppRunner.tap(main, "cart");                                                // the cart page
        String medium = main.getString(R.string.cart_line_option, "白色", "M");
        assertTrue(waitFor(() -> AppRunner.texts(main).contains(medium), 8000));
        AppRunner.tap(main, "cart_line_edit");                                      // the options sheet
        click(dialogWith(main, "S").getWindow().getDecorView(), "S");
        AppRunner.tap(main, "add_to_cart_confirm");
        String small = main.getString(R.string.cart_line_option, "白色", "S");
        assertTrue(waitFor(() -> AppRunner.texts(main).contains(small) && !AppRunner.texts(main).contains(medium), 8000));
    }

    @Test
    public void favouriteIsKeptByTheServer() {
        AppRunner.signIn("member@example.com", "test1234");
        Activity page = open(TEE, "女款棉質圓領T恤");
        AppRunner.tap(page, "favorite");
        assertTrue(waitFor(() -> page.getString(R.string.notify_wishlist_add).equals(ShadowToast.getTextOfLatestToast()), 3000));

        Activity again = open(TEE, "女款棉質圓領T恤");
        CheckBox favorite = again.findViewById(R.id.favorite);
        assertTrue(waitFor(favorite::isChecked, 5000));
    }

    @Test
    public void collectionRowOfAProductFromTheHomeFeedOpensTheCollection() {
        Activity main = open("https://store.example/", "春季新品");
        KCatalogBrowseTest.tapText(main, "女款棉質圓領T恤 NT$290");                    // the home feed's product row
        KCatalogBrowseTest.tapText(main, main.getString(R.string.product_collection));
        NavController nav = Navigation.findNavController(main, R.id.nav_host);
        assertTrue(waitFor(() -> nav.getCurrentDestination().getId() == R.id.productListFragment, 5000));
        assertEquals("TSHIRTS", nav.getCurrentBackStackEntry().getArguments().getString("categoryId"));
    }
}
