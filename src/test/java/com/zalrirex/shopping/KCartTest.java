/*
 * Tests of the cart tab against the test server. Before each test the member signs in and the cart
 * is set to two lines, three pieces in all. Screen checks go through KCheckoutSteps.shows, while
 * line state is read from the server's cart. The stock rules are checked by calling
 * ShoppingCartViewModel.calculate directly on built items.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import androidx.room.Room;

import app.util2.AppUtils;
import auth.AuthManager;
import com.zalrirex.shopping.data.provider.cache.ZalrirexCacheDb;
import core.ShoppingCartViewModel;
import model.CartSummary;
import network.CartRepository;
import network.KApi;
import okhttp3.OkHttpClient;
import proto.ShoppingCart;
import tw.com.zalrirex.shopping.AppRunner;

/** The K cart tab: the member's lines, select, quantity, delete, the announcement, login first; the stock rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCartTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void signedIn() {
        AppRunner.signIn("member@example.com", "test1234");
        // Two pieces of 3001234101 and one of 3001234102, at 290 each, give the Subtotal (3): $870
        // the tests expect.
        KCheckoutSteps.cart("3001234101", 2, "3001234102", 1);
    }

    @Test
    public void linesAreSelectedCountedAndDeletedOnTheMembersCart() throws Exception {
        Activity main = KCheckoutSteps.cartTab();
        assertTrue(KCheckoutSteps.shows(main, "Subtotal (3): $870"));
        AppRunner.savePng(main, new File("target/screens/k-cart.png"));

        AppRunner.tap(main, "cart_line_select");                  // the first line (S, 2 pieces) left out
        // With the first line left out, only 1 × 290 remains.
        assertTrue(KCheckoutSteps.shows(main, "Subtotal (1): $290"));
        AppRunner.tap(main, "plus_background");                   // its stepper: 3 pieces
        // The server, not the screen, must show the unselected first line at 3 pieces.
        assertTrue(AppRunner.settle(() -> line(0).getQuantity() == 3 && !line(0).getSelected(), 5000));

        AppRunner.tap(main, "cart_line_delete");
        AppRunner.tapOnDialog(KCompose.text(main, R.string.cart_delete));
        // Confirming the delete dialog leaves one line on the server, the second SKU.
        assertTrue(AppRunner.settle(() -> KCheckoutSteps.serverCart().getItemsCount() == 1, 5000));
        assertEquals("3001234102", line(0).getSkuId());
    }

    @Test
    public void closedAnnouncementStaysClosed() {
        Activity main = KCheckoutSteps.cartTab();
        assertTrue(KCheckoutSteps.shows(main, "年末出貨高峰，訂單約 3 個工作天內出貨。"));
        AppRunner.tapText(main, "Close");
        Activity again = KCheckoutSteps.cartTab();
        // Waiting for the subtotal makes sure the cart has loaded, so a missing announcement is
        // not just a page yet to draw.
        assertTrue(KCheckoutSteps.shows(again, "Subtotal (3): $870"));
        assertFalse(AppRunner.texts(again).contains("年末出貨高峰，訂單約 3 個工作天內出貨。"));
    }

    @Test
    public void linesShortOfStockOrNotForSaleAreLeftOutOfTheTotal() {
        AuthManager auth = new AuthManager();
        // A real repository and an in-memory Room database; calculate gets its items from the
        // test.
        ShoppingCartViewModel model = new ShoppingCartViewModel(new CartRepository(new KApi(new OkHttpClient(), auth), AppRunner.app()),
                Room.inMemoryDatabaseBuilder(AppRunner.app(), ZalrirexCacheDb.class).build(), auth);
        // Line a counts 2 × 100 = 200 and 2 pieces. Line b asks for 3 of a stock of 2 and line c
        // is not for sale, so both are unavailable. Line d is unselected, so it is neither counted
        // nor unavailable.
        CartSummary summary = model.calculate(AppRunner.app(), Arrays.asList(
                item("a", 2, 5, true, true, "100"),
                item("b", 3, 2, true, true, "50"),       // more than the stock
                item("c", 1, 5, false, true, "70"),      // not for sale
                item("d", 4, 9, true, false, "10")), false);   // not selected
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), summary.getUnavailableSkuIds());
        assertEquals("200", summary.getTotal().getPrice());
        assertEquals(2, summary.getTotal().getCount());
    }

    @Test
    public void loggedOutMemberLogsInForTheCart() {
        AppUtils.logout();
        Activity main = KCheckoutSteps.open("https://store.example/");
        AppRunner.tap(main, "nav_shoppingcart");
        // Logged out, the cart tab shows the phone login prompt.
        assertTrue(KCheckoutSteps.shows(main, "Log in or sign up with your phone"));
    }

    private static ShoppingCart.Item line(int index) {
        // Reads the line from the server's cart, not from the screen.
        return KCheckoutSteps.serverCart().getItems(index);
    }

    private static ShoppingCart.Item item(String sku, int quantity, int stock, boolean purchasable, boolean selected, String price) {
        return ShoppingCart.Item.newBuilder().setSkuId(sku).setQuantity(quantity).setStock(stock)
                .setPurchasable(purchasable).setSelected(selected).setPrice(price).build();
    }
}
