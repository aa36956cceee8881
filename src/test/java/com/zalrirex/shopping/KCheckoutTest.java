/*
 * Drives the checkout that starts from the cart tab, end to end, against the local test server.
 * Each test signs in, fills the cart and walks the screens by tapping tags and texts. It then
 * checks both what the screen shows and what the server holds afterwards for the order, consignee
 * or cart. The server is started once for the class, while sign-in and the cart are set again
 * before every test, so a test that needs other lines calls cart with its own. Card entry, reading
 * the order number, registering LINE and the LINE Pay round trip are helpers that several tests
 * share.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.time.Duration;

import kotlin.Pair;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalrirex.shopping.ui.shoppingcart.receipt.ReceiptFragment;
import proto.Receipt;
import proto.ReceiptInfo;
import tw.com.zalrirex.shopping.AppRunner;

/** The K checkout from the cart tab: shipping, address, receipt, order, card page, LINE Pay, result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCheckoutTest {

    /**
     * Labels of the payment-and-delivery options that KCheckoutSteps.checkout picks by their shown
     * text; each of the two is used by two tests.
     */
    private static final String CARD = "Credit card 宅配到府";
    private static final String LINE_PAY = "LINE Pay 宅配到府";

    /**
     * Started once for the whole class rather than per test.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * Before every test the member is signed in with a cart of two product lines, quantities 2 and
     * 1.
     */
    @Before
    public void signedIn() {
        AppRunner.signIn("member@example.com", "test1234");
        KCheckoutSteps.cart("3001234101", 2, "3001234102", 1);
    }

    @Test
    public void overseasDestinationIsPickedAndALineNotShippedThereSendsTheMemberBack() throws Exception {
        KCheckoutSteps.cart("3001234101", 1, "3001234201", 1);            // 3001234201 is not shipped overseas (seed)
        Activity main = KCheckoutSteps.cartTab();
        AppRunner.tap(main, "checkout");
        assertTrue(KCheckoutSteps.showsText(main, "Overseas delivery"));
        KCheckoutSteps.tap(main, "Overseas delivery");
        ((AlertDialog) AppRunner.showingDialog()).getListView().performItemClick(null, 0, 0);   // HK 香港 Hong Kong
        assertTrue(KCheckoutSteps.showsText(main, "Overseas delivery (HK)"));
        // The overseas shipping fee is now on the summary.
        assertTrue(KCheckoutSteps.texts(main).contains("Shipping: $250"));
        AppRunner.savePng(main, new File("target/screens/k-shipping.png"));

        // Going on with a line that cannot go overseas raises a dialog instead of moving to the
        // next step.
        AppRunner.tap(main, "btn_next");
        assertTrue(KCheckoutSteps.shows(main, "This item cannot be shipped overseas"));   // the dialog
        // Its positive button returns the member to the cart, where the subtotal counts two items
        // and the line that cannot go overseas carries the same warning text.
        KCheckoutSteps.positive(main, R.string.next);
        assertTrue(KCheckoutSteps.shows(main, "Subtotal (2): $580"));
        assertTrue(AppRunner.texts(main).contains("This item cannot be shipped overseas"));   // the line, marked
    }

    @Test
    public void overseasOrderGoesToTheAddressEnteredForItsCountryAndIsPaidByCard() throws Exception {
        // One line only, so nothing blocks overseas delivery.
        KCheckoutSteps.cart("3001234101", 1);
        Activity main = KCheckoutSteps.cartTab();
        AppRunner.tap(main, "checkout");
        assertTrue(KCheckoutSteps.showsText(main, "Overseas delivery"));
        KCheckoutSteps.tap(main, "Overseas delivery");
        ((AlertDialog) AppRunner.showingDialog()).getListView().performItemClick(null, 0, 0);   // HK
        // With no saved address for that country, Next opens the address form, which is Compose,
        // so KCompose reads and fills it.
        AppRunner.tap(main, "btn_next");
        assertTrue(KCompose.shows(main, "852"));                           // no HK address yet: its form
        KCompose.saveOverseaAddress(main, "Amy Chan", "91234567", "1 Queen's Road Central");
        // The assertion message lists every text on screen, so a failure shows which total was
        // there instead.
        assertTrue(String.valueOf(KCheckoutSteps.texts(main)), KCheckoutSteps.showsText(main, "Total: $540"));   // $290 and $250 delivery
        AppRunner.savePng(main, new File("target/screens/k-payment-oversea.png"));
        card(main, "4111111111111111");
        // Submitting before agreeing to the overseas terms is refused with a toast; the order is
        // placed only after agree is tapped.
        AppRunner.tap(main, "submit");
        assertEquals(main.getString(R.string.oversea_terms_required), ShadowToast.getTextOfLatestToast());
        KCheckoutSteps.tap(main, "agree");
        KCheckoutSteps.placeOrder(main);
        assertTrue(KCheckoutSteps.showsText(main, "Payment received"));
        // The server's order record, read by the number shown on the result screen, must carry the
        // street line entered in the form.
        String order = KCheckoutSteps.get("v1/users/orders/" + orderNumber(main));
        assertTrue(order, order.contains("Queen's Road Central"));
    }

    @Test
    public void chosenStoreIsTheOneOrdersGoTo() {
        // Opened straight from an address-selection link that carries a payment number; the screen
        // then lists pickup addresses.
        Activity main = KCheckoutSteps.open("https://store.example/address/select?paymentNumber=3");
        assertTrue(KCheckoutSteps.shows(main, "Select address: 7-Eleven pickup"));
        KCheckoutSteps.tap(main, "recipient_2");                            // the member's 7-11 store (seed)
        // The choice reaches the server with no further taps; settle polls the consignee record
        // for up to 5000 ms until it is marked selected.
        assertTrue(AppRunner.settle(() -> KCheckoutSteps.get("v1/users/consignees/2").contains("\"isSelect\":true"), 5000));
    }

    @Test
    public void receiptOptionsComeBackToThePaymentAndGoWithTheOrder() {
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.checkout(main, CARD);
        // Opens the receipt options and picks a mobile barcode, typed twice because the screen
        // checks that both entries match.
        KCheckoutSteps.tap(main, "receipt");
        KCheckoutSteps.tap(main, "Mobile barcode");
        KCheckoutSteps.type(main, "mobile_barcode", "/ABC1234");           // known to the invoice service (seed)
        KCheckoutSteps.type(main, "mobile_barcode_confirm", "/ABC1234");
        AppRunner.tap(main, "e");
        // Back on the payment screen, the chosen receipt is summarised as its type and barcode.
        assertTrue(KCheckoutSteps.showsText(main, "Mobile barcode /ABC1234"));

        card(main, "4111111111111111");
        KCheckoutSteps.placeOrder(main);
        assertTrue(KCheckoutSteps.showsText(main, "Payment received"));
        // The barcode travels with the order to the server.
        assertTrue(KCheckoutSteps.get("v1/users/orders/" + orderNumber(main)).contains("/ABC1234"));
    }

    @Test
    public void placedOrderIsInTheOrderListAndItsLinesLeaveTheCart() throws Exception {
        Activity main = KCheckoutSteps.cartTab();
        // Cash on delivery needs no card details, so the order is placed straight from the payment
        // screen.
        KCheckoutSteps.checkout(main, "Cash on delivery 宅配到府，貨到付款");
        assertTrue(KCheckoutSteps.texts(main).contains("Total: $950"));     // $870 and $80 delivery
        AppRunner.savePng(main, new File("target/screens/k-payment.png"));
        KCheckoutSteps.placeOrder(main);
        assertTrue(KCheckoutSteps.showsText(main, "Order placed"));
        AppRunner.savePng(main, new File("target/screens/k-result.png"));
        String order = orderNumber(main);
        // The new order is listed on the server, and the server's cart holds no lines afterwards.
        assertTrue(KCheckoutSteps.get("v1/users/orders").contains(order));
        assertEquals(0, KCheckoutSteps.serverCart().getItemsCount());
    }

    @Test
    public void resultOfAnOrderTheServerCannotFindGoesBackToTheCart() throws Exception {
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.checkout(main, "Cash on delivery 宅配到府，貨到付款");
        KCheckoutSteps.placeOrder(main);
        assertTrue(KCheckoutSteps.showsText(main, "Order placed"));
        // Pausing, switching account and resuming makes the result screen fetch the order again as
        // a member who cannot see it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AppRunner.signIn("alice@example.com", "alice1234");               // another account on the device: the order is not hers
        // callActivityOnResume runs onResume only; onPostResume, where a FragmentActivity resumes
        // its fragments, is invoked next by reflection.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ReflectionHelpers.callInstanceMethod(main, "onPostResume");       // the result loads its order again
        assertTrue(KCheckoutSteps.shows(main, main.getString(R.string.payment_missing_order)));
        AppRunner.savePng(main, new File("target/screens/k-result-missing.png"));
        // The dialog's back-to-cart button leaves the result for the home destination, with the
        // cart tab selected.
        KCheckoutSteps.positive(main, R.string.back_to_cart);
        NavController nav = Navigation.findNavController(main, R.id.nav_host);
        assertEquals(R.id.homeFragment, nav.getCurrentDestination().getId());   // the home tabs ...
        BottomNavigationView tabs = AppRunner.find(main.getWindow().getDecorView(), BottomNavigationView.class);
        // The assertion message lists the screen's texts to show where the app ended up if the tab
        // is wrong.
        assertEquals(String.valueOf(KCheckoutSteps.texts(main)), R.id.nav_shoppingcart, tabs.getSelectedItemId());   // ... on the cart
    }

    @Test
    public void refusedCardIsPaidAgainOnTheCardPage() throws Exception {
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.checkout(main, CARD);
        card(main, "4000000000000002");                                    // declined by the card service (seed)
        KCheckoutSteps.placeOrder(main);
        // A refused card still creates the order; the result screen offers to pay again.
        assertTrue(KCheckoutSteps.showsText(main, "Pay now"));
        String order = orderNumber(main);
        KCheckoutSteps.tap(main, "pay");

        // The card page is a WebView; Robolectric's WebView loads nothing, so the test fetches its
        // last loaded URL through the test server and posts the card form itself.
        WebView page = AppRunner.find(main.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(KCheckoutSteps.browse("GET", url, null).contains("Card payment (stand-in)"));
        String answer = KCheckoutSteps.browse("POST", url, "cardNumber=4111111111111111&expiry=1230&cvc=123");
        // The answer's second space-separated word is the address the page would go to next; it
        // must be the site's finish-order path for this order.
        String done = answer.split(" ")[1];
        assertEquals("https://store.example/shopping/finishorder/" + order, done);
        // Handing that URL to the WebView and calling its client's onPageFinished by hand is what
        // makes the app react, since no real page loads here.
        page.loadUrl(done);
        shadowOf(page).getWebViewClient().onPageFinished(page, done);
        assertTrue(KCheckoutSteps.showsText(main, "Payment received"));
        AppRunner.savePng(main, new File("target/screens/k-result-paid.png"));
    }

    @Test
    public void linePayPaysInLinePayAndTheResultShowsIt() {
        // Registers the LINE package before the checkout starts.
        installLine();
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.checkout(main, LINE_PAY);
        KCheckoutSteps.placeOrder(main);
        // Approving on the LINE Pay page and returning to the app leads to a paid result.
        linePay(main, "approve");
        assertTrue(KCheckoutSteps.showsText(main, "Payment received"));
    }

    @Test
    public void cancelledLinePayIsPaidAgainFromTheResult() {
        installLine();
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.checkout(main, LINE_PAY);
        KCheckoutSteps.placeOrder(main);
        // Cancelling leaves the order unpaid: the result offers Pay now, which opens LINE Pay a
        // second time.
        linePay(main, "cancel");
        assertTrue(KCheckoutSteps.showsText(main, "Pay now"));
        KCheckoutSteps.tap(main, "pay");
        linePay(main, "approve");
        assertTrue(KCheckoutSteps.showsText(main, "Payment received"));
    }

    @Test
    public void cardPageLeavesOnTheSitesResultUrlsOrAfterFiveMinutes() {
        // Opened on the home page, then navigated straight to the card page for order id A1,
        // bypassing checkout.
        Activity main = KCheckoutSteps.open("https://store.example/");
        NavController nav = Navigation.findNavController(main, R.id.nav_host);
        nav.navigate(R.id.creditCardFragment, BundleKt.bundleOf(new Pair<>("orderId", "A1")));
        // settle with a condition that never holds, used only for its wait.
        AppRunner.settle(() -> false, 500);
        WebView page = AppRunner.find(main.getWindow().getDecorView(), WebView.class);
        // Neither the card page's own URL nor an outside host's URL that merely contains
        // finishorder makes the page leave; each is loaded and its onPageFinished called by hand.
        for (String stay : new String[]{"https://store.example/payment/card/A1", "https://bank.example/creditcard/finishorder"}) {
            page.loadUrl(stay);
            shadowOf(page).getWebViewClient().onPageFinished(page, stay);
            AppRunner.settle(() -> false, 200);
            assertEquals(R.id.creditCardFragment, nav.getCurrentDestination().getId());
        }
        // The site's card-pay-fail path does move the app to the payment result.
        page.loadUrl("https://store.example/shopping/creditcardpayfail/A1");
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://store.example/shopping/creditcardpayfail/A1");
        AppRunner.settle(() -> false, 200);
        assertEquals(R.id.paymentResultFragment, nav.getCurrentDestination().getId());

        // Opened again for the timeout: at 4 min 50 s on the main looper's clock it is still
        // there, and 11 s later, 5 min 1 s in, it has moved to the result, so the limit lies
        // between those two times.
        nav.navigate(R.id.creditCardFragment, BundleKt.bundleOf(new Pair<>("orderId", "A1")));
        AppRunner.settle(() -> false, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4).plusSeconds(50));
        assertEquals(R.id.creditCardFragment, nav.getCurrentDestination().getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(R.id.paymentResultFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void receiptOptionsAreCheckedBeforeTheyGoBack() {
        Activity main = KCheckoutSteps.open("https://store.example/");
        NavController nav = Navigation.findNavController(main, R.id.nav_host);
        // The receipt screen is opened directly with an empty receipt and one donation unit, so
        // donating has a charity to fill in.
        ReceiptInfo info = ReceiptInfo.newBuilder().addDonations(ReceiptInfo.Donation.newBuilder().setUnitId("25885").setName("伊甸")).build();
        ReceiptFragment.Companion.open(nav, Receipt.getDefaultInstance(), info, true);
        AppRunner.settle(() -> false, 500);

        // Tapping the view tagged e with nothing chosen is refused with a toast; each following
        // step fixes one fault and tries again, so the checks run as type chosen, tax ID format,
        // barcode match, then the service's lookup.
        AppRunner.tap(main, "e");
        assertEquals("Please choose an invoice type", ShadowToast.getTextOfLatestToast());
        KCheckoutSteps.tap(main, "Company tax ID");
        KCheckoutSteps.type(main, "tax_id", "12345678");                  // fails the checksum
        AppRunner.tap(main, "e");
        assertEquals("The tax ID number has a wrong format", ShadowToast.getTextOfLatestToast());
        KCheckoutSteps.tap(main, "Mobile barcode");
        KCheckoutSteps.type(main, "mobile_barcode", "/ZZZ9999");
        KCheckoutSteps.type(main, "mobile_barcode_confirm", "/ZZZ9998");
        AppRunner.tap(main, "e");
        assertEquals("The two mobile barcodes do not match", ShadowToast.getTextOfLatestToast());
        KCheckoutSteps.type(main, "mobile_barcode_confirm", "/ZZZ9999");   // well formed, unknown to the service
        AppRunner.tap(main, "e");
        assertTrue(KCheckoutSteps.shows(main, "This mobile barcode is not registered"));   // the service's answer
        // The service's refusal keeps the member on the receipt screen.
        assertEquals(R.id.receiptFragment, nav.getCurrentDestination().getId());

        // Closing that dialog and switching to donating lets the options pass, and the screen goes
        // back.
        KCheckoutSteps.positive(main, R.string.dialog_ok);
        KCheckoutSteps.tap(main, "Donate the invoice");
        AppRunner.tap(main, "e");                                           // the first charity, filled in
        assertFalse(nav.getCurrentDestination().getId() == R.id.receiptFragment);
    }

    /**
     * Types the given number, with a fixed expiry and CVC, into the card fields of the payment
     * screen.
     */
    private static void card(Activity main, String number) {
        KCheckoutSteps.type(main, "card_number", number);
        KCheckoutSteps.type(main, "card_expiry", "12/30");
        KCheckoutSteps.type(main, "card_cvc", "123");
    }

    /**
     * Scans the screen's texts in order and returns what follows the label in the first text
     * starting with it, so a text reading Order no. A1 gives A1; with no such text it throws.
     */
    private static String orderNumber(Activity main) {
        for (String text : KCheckoutSteps.texts(main)) {
            if (text.startsWith("Order no. ")) return text.substring("Order no. ".length());
        }
        throw new IllegalStateException("no order number on screen");
    }

    /** LINE (a version that pays) on the device. */
    private static void installLine() {
        // A bare PackageInfo, name and version code only, registered with Robolectric's package
        // manager.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        shadowOf(AppRunner.app().getPackageManager()).installPackage(line);
    }

    /** LINE Pay as the app opened it: its page, the member's choice there, then back to the app. */
    private static void linePay(Activity main, String choice) {
        // Waits up to 5000 ms for the app to start an activity, then takes that intent off
        // Robolectric's queue; its data URI is the LINE Pay page on the test server.
        assertTrue(AppRunner.settle(() -> shadowOf(AppRunner.app()).peekNextStartedActivity() != null, 5000));
        Intent opened = shadowOf(AppRunner.app()).getNextStartedActivity();
        String page = opened.getData().toString();
        assertTrue(KCheckoutSteps.browse("GET", page, null).contains("LINE Pay (stand-in)"));
        // The choice is posted to the page's path followed by the choice name.
        KCheckoutSteps.browse("POST", page + "/" + choice, "");
        // Pausing and resuming the activity plays the member's return to the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ReflectionHelpers.callInstanceMethod(main, "onPostResume");       // the screens on it resume too
    }
}
