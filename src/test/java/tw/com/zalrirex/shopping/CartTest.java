/*
 * Drives the shopping cart end to end under Robolectric against a local test server. Each case
 * signs in or stays a guest through CartSteps, adds pieces from a product page, then checks the
 * cart's counts through CartUtils and the texts the cart screen shows. The server is started once
 * for the class, and every case first runs CartSteps.freshStart. Several cases reopen the cart
 * from a new product page to confirm that a change was stored on the server and not only drawn on
 * screen.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import app.util2.CartUtils;

/** Adding to the cart, the cart, and the rules of the local cart, its merge on login and stock limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CartTest {

    /**
     * The prices drive the totals checked below: two shirts at 290 each give the NT$ 580 line in
     * the first case.
     */
    private static final String SHIRT = "https://www.acme.example/detail/30012341";   // NT$290, stubs/server/seed.json
    private static final String JEANS = "https://www.acme.example/detail/30023451";   // NT$790
    /**
     * The single XL piece is what makes the second XL add in stockLimits fail.
     */
    private static final String SHORTS = "https://www.acme.example/detail/30045671";  // size XL: 1 in stock

    @BeforeClass
    public static void server() {
        // Started once for the whole class; later cases call AppRunner.server() again to read its
        // request log and state.
        AppRunner.server();
    }

    @Before
    public void freshStart() {
        // Runs before every case, so each case begins from whatever freshStart sets up rather than
        // the previous case's cart.
        CartSteps.freshStart();
    }

    @Test
    public void addingTwiceSendsTheNewTotalAndTheBadgeCountsIt() {
        Activity page = CartSteps.signedInAt(SHIRT);
        // Both adds pick the same colour and size, so they must merge into one line of quantity 2
        // instead of two lines.
        CartSteps.addToCart(page, "白色", "M");
        CartSteps.addToCart(page, "白色", "M");

        assertEquals(2, CartUtils.getCartQuantity("3001234102"));
        assertEquals(2, CartUtils.getCartCount());   // what the cart badges show
        page = CartSteps.tap(page, "Shopping cart");
        assertTrue(CartSteps.shows(page, "Checkout(2)"));
        assertTrue(CartSteps.shows(page, "NT$ 580"));
    }

    @Test
    public void guestLinesStayOnTheDeviceAndJoinTheMembersCartAtLogin() {
        Activity page = CartSteps.signedInAt(JEANS);
        CartSteps.addToCart(page, null, "30");
        AppUtils.logout();
        // Marks where the guest's requests begin in the server log, so the check below sees only
        // calls made after logout.
        int calls = AppRunner.server().requestLog().size();

        page = CartSteps.productPage(JEANS);
        CartSteps.addToCart(page, null, "30");
        CartSteps.addToCart(page, null, "34");
        assertEquals(2, CartUtils.getCartCount());
        // No cart request may reach the server while signed out, even though the count above
        // already reads 2: the guest's lines are kept on the device.
        assertTrue(AppRunner.server().requestLog().subList(calls, AppRunner.server().requestLog().size()).stream()
                .noneMatch(l -> l.contains("/v1/users/carts")));

        // Signing in merges the guest lines into the member's cart: the member's 30 plus the
        // guest's 30 and 34 give the 3 pieces checked below.
        AppRunner.signIn(CartSteps.MEMBER, "test1234");
        page = CartSteps.tap(page, "Shopping cart");
        assertTrue(CartSteps.shows(page, "深藍 - 34"));
        assertTrue(CartSteps.shows(page, "Checkout(3)"));   // size 30 twice: the member's and the guest's
    }

    @Test
    public void editingTheCart() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHIRT), "白色", "M");
        page = CartSteps.tap(page, "Shopping cart");
        CartSteps.shows(page, "白色 - M");
        // Opens the quantity picker; 3 is then typed and confirmed with OK.
        AppRunner.tap(page, "shopping_cart_quantity_right_image_view");
        CartSteps.touch(page, "2");
        CartSteps.type(page, "3");
        CartSteps.press(page, "OK");
        assertTrue(CartSteps.shows(page, "Checkout(3)"));
        // Unticking the line drops Checkout to 0; the second tap ticks it again before the size is
        // changed.
        AppRunner.tap(page, "shopping_cart_select_image_view");
        assertTrue(CartSteps.shows(page, "Checkout(0)"));
        AppRunner.tap(page, "shopping_cart_select_image_view");
        CartSteps.press(page, "白色 - M");
        CartSteps.press(page, "S");
        CartSteps.press(page, "Update");
        assertTrue(CartSteps.shows(page, "白色 - S"));
        assertEquals("Cart updated", CartSteps.lastToast());

        page = CartSteps.tap(CartSteps.productPage(SHIRT), "Shopping cart");   // read again from the server
        assertTrue(CartSteps.shows(page, "白色 - S"));
        assertTrue(CartSteps.shows(page, "Checkout(1)"));   // the sheet counts from one for the new size
        // Deleting with the move-to-favourites choice must empty the cart and leave id 101 in the
        // favourites.
        CartSteps.press(page, "Delete");
        CartSteps.press(page, "Move to favourites");
        assertTrue(CartSteps.shows(page, "Your cart is empty"));
        assertTrue(AppUtils.getFavoriteIds().contains(101));
        // Reloaded from a new product page, so the empty cart is confirmed as stored on the
        // server.
        page = CartSteps.tap(CartSteps.productPage(SHIRT), "Shopping cart");
        assertTrue(CartSteps.shows(page, "Your cart is empty"));
    }

    @Test
    public void retypingTheSameQuantityAfterClearingTheFieldKeepsIt() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHIRT), "白色", "M");
        page = CartSteps.tap(page, "Shopping cart");
        CartSteps.shows(page, "白色 - M");
        AppRunner.tap(page, "shopping_cart_quantity_right_image_view");
        CartSteps.touch(page, "2");
        CartSteps.type(page, "3");
        CartSteps.type(page, "");    // the member clears the field
        CartSteps.type(page, "3");   // and types the same number again
        CartSteps.press(page, "OK");
        boolean three = CartSteps.shows(page, "Checkout(3)");
        // The failure message lists every text on the page, so a failing run shows what the
        // checkout button read instead.
        assertTrue(AppRunner.texts(page).toString(), three);
        page = CartSteps.tap(CartSteps.productPage(SHIRT), "Shopping cart");   // read again from the server
        assertTrue(CartSteps.shows(page, "Checkout(3)"));
    }

    @Test
    public void stockLimits() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHORTS), null, "XL");
        // A second XL would exceed the one in stock, so the add is refused with a toast and the
        // line stays at 1.
        CartSteps.addToCart(page, null, "XL");
        assertEquals("Not enough stock", CartSteps.lastToast());
        assertEquals(1, CartUtils.getCartQuantity("3004567103"));
        // The dialog left by the refused add is closed before the guest steps.
        CartSteps.dialog().dismiss();

        AppUtils.logout();
        CartSteps.addToCart(CartSteps.productPage(SHORTS), null, "XL");
        AppRunner.signIn(CartSteps.MEMBER, "test1234");   // the guest's piece joins the member's: 2 of 1
        page = CartSteps.tap(page, "Shopping cart");
        assertTrue(CartSteps.shows(page, "Only 1 left"));
        assertTrue(CartSteps.shows(page, "Some items are low in stock. Please change their quantity."));
        // OK closes the low-stock reminder; the screen that the Checkout tap returns must still be
        // the cart page itself.
        CartSteps.press(page, "OK");
        assertEquals(page, CartSteps.tap(page, "Checkout"));   // the reminder again, no checkout
    }

    @Test
    public void theCartTabShowsItsLoadingIndicatorUntilTheCartArrives() {
        // An empty cart on the server gives a known end state: once the answer is drawn, the tab
        // shows the empty message.
        AppRunner.server().state().emptyCart(CartSteps.MEMBER);
        AppRunner.signIn(CartSteps.MEMBER, "test1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        java.util.ArrayList<android.view.View> labels = new java.util.ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(labels, "Shopping cart", android.view.View.FIND_VIEWS_WITH_TEXT);
        // The label text may not be clickable itself, so the loop climbs parents until it reaches
        // the view that holds the tab's click listener.
        android.view.View tab = labels.get(0);
        while (!tab.hasOnClickListeners()) tab = (android.view.View) tab.getParent();
        tab.performClick();   // the cart is asked for; its answer waits for the main looper to run

        tw.com.zalrirex.shopping.contain_view.custom_layout.ShoppingCartLayout cart = AppRunner.find(
                home.getWindow().getDecorView(), tw.com.zalrirex.shopping.contain_view.custom_layout.ShoppingCartLayout.class);
        // Checked before CartSteps.shows waits for the screen: the indicator must be on while the
        // cart request is pending and off once the empty cart is drawn.
        assertTrue(spinning(cart));
        assertTrue(CartSteps.shows(home, "Your cart is empty"));
        assertTrue(!spinning(cart));
    }

    /** Whether the layout's own loading indicator is on it. */
    private static boolean spinning(android.view.ViewGroup layout) {
        // Looks only at direct children, so a progress bar nested deeper in the layout is not
        // counted.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof android.widget.ProgressBar
                    && layout.getChildAt(i).getVisibility() == android.view.View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void theSheetsDetailListTakesAProductWithoutSizeInfo() {
        Activity page = CartSteps.productPage(SHIRT);
        // Built directly with no attribute set, outside any sheet, so refreshDetailList runs on
        // its own.
        tw.com.zalrirex.shopping.contain_view.custom_view.ProductDetailInfoView info =
                new tw.com.zalrirex.shopping.contain_view.custom_view.ProductDetailInfoView(page, null);
        tw.com.zalrirex.shopping.api.model.ProductItem product = new tw.com.zalrirex.shopping.api.model.ProductItem();
        product.sizeInfo = null;   // a product with no size guide
        // The case has no assertion: it passes when setData and refreshDetailList return without
        // throwing on the null size guide.
        info.setData(product);
        info.refreshDetailList();   // the add-to-cart sheet calls this before it sets the price
    }
}
