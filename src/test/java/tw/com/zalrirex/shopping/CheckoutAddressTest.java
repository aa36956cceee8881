/*
 * Drives the app through checkout and the member area to check delivery addresses and pickup
 * stores end to end. Each step goes through CartSteps, whose tap hands back the page in front
 * afterwards, so a class check after a tap shows whether the app moved on or stayed. The server is
 * started once for the class, and each test begins from CartSteps.freshStart so that no test
 * depends on another's cart or address book.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.activity.AddressManagementActivity;
import tw.com.zalrirex.shopping.activity.EditAddressActivity;
import tw.com.zalrirex.shopping.activity.MemberAddressActivity;
import tw.com.zalrirex.shopping.activity.PaymentActivity;

/** The delivery address or store of an order, the address book, and the address checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CheckoutAddressTest {

    private static final String SHIRT = "https://www.acme.example/detail/30012341";   // stubs/server/seed.json

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void freshStart() {
        CartSteps.freshStart();
    }

    @Test
    public void aNewAddressAddedAtCheckoutTakesTheOrder() {
        // Colour and size are picked on the product page before the line goes into the cart, and
        // the shopper is signed in first so that checkout can offer saved recipients.
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHIRT), "黑色", "M");
        page = CartSteps.toConfirmation(page, "Cash on delivery");
        page = CartSteps.tap(page, "Saved recipients");
        assertEquals(AddressManagementActivity.class, page.getClass());
        page = CartSteps.tap(page, "Add");
        assertEquals(EditAddressActivity.class, page.getClass());
        CartSteps.type(page, "王小明", "0922333444", "1號");
        CartSteps.press(page, "City / district");
        CartSteps.touch(page, "台北市");
        CartSteps.touch(page, "信義區");
        CartSteps.press(page, "Done");
        // The street field holds only a house number, so Save is refused and tap hands back the
        // same editor page.
        assertEquals(page, CartSteps.tap(page, "Save"));
        assertEquals("Please enter the full address", CartSteps.lastToast());

        // The nulls leave the name and phone as typed and replace only the third field with a full
        // street.
        CartSteps.type(page, null, null, "忠孝東路五段1號");
        page = CartSteps.tap(page, "Save");
        assertEquals(AddressManagementActivity.class, page.getClass());
        page = CartSteps.tap(page, "王小明");
        // The chosen recipient's city, district and street show on the confirmation page in that
        // order, separated by spaces.
        assertTrue(CartSteps.shows(page, "台北市 信義區 忠孝東路五段1號"));
        page = CartSteps.tap(page, "Place order");

        assertEquals(PaymentActivity.class, page.getClass());
        // The payment page puts a postal code ahead of the address, although none was typed in the
        // editor.
        assertTrue(CartSteps.shows(page, "Delivery address：110 台北市 信義區 忠孝東路五段1號"));
    }

    @Test
    public void addressBook() {
        // The test signs in directly and opens the app from the launcher, so the address book is
        // reached through the member tab rather than through checkout.
        AppRunner.signIn(CartSteps.MEMBER, "test1234");
        Activity page = CartSteps.tap(CartSteps.follow(AppRunner.start(AppRunner.launcherIntent())), "Member");
        assertTrue(CartSteps.shows(page, "購物會員"));   // the member's info is in, its rows answer taps
        page = CartSteps.tap(page, "My addresses");
        assertEquals(MemberAddressActivity.class, page.getClass());
        // A store that is already saved is listed before any change, and it must still be there
        // after the delete at the end.
        assertTrue(CartSteps.shows(page, "7-11 北車門市"));

        page = CartSteps.tap(page, "Add store");
        CartSteps.type(page, "王小明", "0922333444");
        CartSteps.press(page, "Set as default");
        CartSteps.press(page, "Choose a store");
        // The store picker is walked in this order: chain, city, district, road, store.
        for (String step : new String[]{"7-ELEVEN", "台北市", "大安區", "復興南路", "大安門市"}) {
            CartSteps.touch(page, step);
        }
        CartSteps.press(page, "Done");
        page = CartSteps.tap(page, "Save");
        assertEquals(MemberAddressActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "7-11 大安門市"));

        // tapIn presses the Edit control inside the row that shows this store, so the record just
        // added is the one opened.
        page = CartSteps.tapIn(page, "7-11 大安門市", "Edit");
        // Only the first field, the recipient's name, is retyped.
        CartSteps.type(page, "王大明");
        page = CartSteps.tap(page, "Save");
        assertTrue(CartSteps.shows(page, "王大明"));
        assertFalse(AppRunner.texts(page).contains("王小明"));   // the same store record, updated

        // The delete takes four presses: enter deleting, pick the row by its recipient's name,
        // press Delete, then confirm.
        CartSteps.press(page, "Delete");
        CartSteps.press(page, "王大明");
        CartSteps.press(page, "Delete");
        CartSteps.press(page, "Yes");
        // Only the added store is removed, and the store that was there at the start remains.
        assertTrue(CartSteps.shows(page, "7-11 北車門市"));
        assertFalse(AppRunner.texts(page).contains("7-11 大安門市"));
    }
}
