/*
 * Plays whole purchases through the app's pages against AppRunner's server. It covers picking a
 * product's colour and size, paying by card on the hosted card page or by LINE Pay, paying again
 * after a decline or a cancel, free shipping from the threshold, the store pickup paid from the
 * balance, and the invoice carrier check. After a payment, the order helper asks the server for
 * the order's state through the app's own LinePayApi, with DisplayConfig.orderId read as the
 * number of the order just placed. One test builds an OkHttp client from the app's authenticated
 * one to see the headers actually sent.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import api.LinePayApi;
import app.dialog.FreePayDialog;
import app.dialog.PaymentMethodDialog;
import app.network.ApiClientProvider;
import app.util2.CartUtils;
import callback.ApiCallback;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.activity.CreditCardWebViewActivity;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.LINEPayCancelActivity;
import tw.com.zalrirex.shopping.activity.OrderConfirmActivity;
import tw.com.zalrirex.shopping.activity.PaymentActivity;
import tw.com.zalrirex.shopping.activity.PaymentFailActivity;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.PaymentSummaryView;

/**
 * From a product to a placed and paid order, by card and by LINE Pay, paying
 * again after a failure, and the invoice carrier check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CheckoutTest {

    private static final String SHIRT = "https://www.acme.example/detail/30012341";   // NT$290, stubs/server/seed.json
    private static final String JEANS = "https://www.acme.example/detail/30023451";   // NT$790

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void freshStart() {
        CartSteps.freshStart();
    }

    @Test
    public void cardPaymentOnTheHostedPage() {
        Activity page = CartSteps.signedInAt(SHIRT);
        // The png calls only record the page as it stands and take no part in the asserts.
        CartSteps.png(page, "checkout-1-product");
        page = CartSteps.addToCart(page, "白色", "M");
        page = CartSteps.tap(page, "Shopping cart");
        assertTrue(CartSteps.shows(page, "白色 - M"));
        CartSteps.png(page, "checkout-2-cart");
        page = CartSteps.tap(page, "Checkout");
        CartSteps.press(page, "Credit card");
        // Free shipping starts at 990, so a 290 cart is 990 − 290 = 700 short.
        assertTrue(CartSteps.shows(page, "Spend 700 more for free shipping"));
        CartSteps.png(page, "checkout-3-payment");
        page = CartSteps.tap(page, "Next");
        assertEquals(OrderConfirmActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "NT$ 370"));   // 290 and 80 shipping below the 990 threshold
        CartSteps.type(page, "0912345678");
        CartSteps.png(page, "checkout-4-confirm");
        page = CartSteps.tap(page, "Place order");

        assertEquals(CreditCardWebViewActivity.class, page.getClass());
        // The card page is answered with a number it accepts; the decline test uses a different
        // number at the same step.
        page = CartSteps.payOnCardPage(page, "4111111111111111");

        assertEquals(PaymentActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "Order total：NT$ 370"));
        CartSteps.png(page, "checkout-5-paid");
        // The payment is confirmed by the server as well as by the page, and the cart count of 0
        // shows that paying emptied the cart.
        assertTrue(order(DisplayConfig.orderId).isConfirmSuccess);
        assertEquals(0, CartUtils.getCartCount());
        page = CartSteps.tap(page, "Orders");   // the order list, this order's detail over it
        assertTrue(CartSteps.shows(page, "處理中"));   // paid: processing, as the orders area says
    }

    @Test
    public void declinedCardGoesBackToTheCartAndIsPaidAgain() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHIRT), "黑色", "S");
        page = CartSteps.toConfirmation(page, "Credit card");
        CartSteps.type(page, "0912345678");
        page = CartSteps.payOnCardPage(CartSteps.tap(page, "Place order"), "4000000000000002");
        // The order number is kept here because the second attempt below writes its own number
        // into DisplayConfig.orderId.
        String failed = DisplayConfig.orderId;

        assertEquals(PaymentFailActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "Your card payment did not go through."));
        page = CartSteps.tap(page, "View cart");
        // View cart leads back to the home page, where the cart is shown.
        assertEquals(HomeActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "黑色 - S"));   // the lines are back in the cart

        page = CartSteps.tap(page, "Checkout");
        CartSteps.press(page, "Credit card");
        page = CartSteps.tap(page, "Next");
        page = CartSteps.payOnCardPage(CartSteps.tap(page, "Place order"), "4111111111111111");
        assertEquals(PaymentActivity.class, page.getClass());
        // The declined order stays unpaid on the server, and the retry is a separate order with
        // its own number.
        assertFalse(order(failed).isConfirmSuccess);
        assertTrue(order(DisplayConfig.orderId).isConfirmSuccess);
    }

    @Test
    public void linePay() {
        // Both LINE Pay tests call installLine before they build the cart.
        CartSteps.installLine();
        // The colour is null because this product is chosen by waist size only.
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(JEANS), null, "32");
        page = CartSteps.toConfirmation(page, "LINE Pay");
        CartSteps.type(page, "0912345678");
        CartSteps.png(page, "checkout-6-linepay-confirm");
        // The LINE Pay button in the summary is an image, so it is found by its type inside
        // PaymentSummaryView rather than by a label.
        CartSteps.tapImageIn(page, PaymentSummaryView.class);

        // onLinePay(true) plays the shopper approving the payment and returns the page the app
        // lands on; onLinePay(false), used in the next test, plays a cancel.
        page = CartSteps.onLinePay(true);
        assertEquals(PaymentActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "Payment method：LINE Pay"));
        CartSteps.png(page, "checkout-7-linepay-paid");
        assertTrue(order(DisplayConfig.orderId).isConfirmSuccess);
    }

    @Test
    public void cancelledLinePayIsPaidAgain() {
        CartSteps.installLine();
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(JEANS), null, "30");
        page = CartSteps.toConfirmation(page, "LINE Pay");
        CartSteps.type(page, "0912345678");
        CartSteps.tapImageIn(page, PaymentSummaryView.class);

        page = CartSteps.onLinePay(false);
        assertEquals(LINEPayCancelActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "Amount"));
        // All texts are counted rather than checked with shows, so a second copy of the button
        // would fail the check.
        assertEquals(1, AppRunner.texts(page).stream().filter("Pay again"::equals).count());   // the page is built once
        CartSteps.png(page, "checkout-8-linepay-cancelled");
        CartSteps.tap(page, "Pay again");
        page = CartSteps.tap(CartSteps.onLinePay(false), "View order");   // cancelled again: the order waits
        assertTrue(CartSteps.shows(page, "待付款"));
        CartSteps.tap(page, "Pay now");   // the order detail's LINE Pay button, while time is left
        page = CartSteps.onLinePay(true);
        assertEquals(PaymentActivity.class, page.getClass());
        // After two cancels, paying from the order detail still ends on the payment page with the
        // order in progress.
        assertTrue(CartSteps.shows(CartSteps.tap(page, "Orders"), "處理中"));
    }

    @Test
    public void productPaymentRowAddsLinePayToTheCardDelivery() {
        Activity page = CartSteps.productPage(SHIRT);
        // The product details form one scrolling list, and the payment row lies below the first
        // screen.
        app.ui.view.ScrollRecyclerView details = AppRunner.find(page.getWindow().getDecorView(), app.ui.view.ScrollRecyclerView.class);
        // The loop makes at most 10 scrolls of 600 px, 6,000 px in all, and stops as soon as the
        // row's text is on screen; pause gives the list time to lay out the new rows before the
        // next check.
        for (int i = 0; i < 10 && !AppRunner.texts(page).contains("Pay now"); i++) {
            details.scrollBy(0, 600);   // down to the payment row
            CartSteps.pause();
        }
        CartSteps.press(page, "Pay now");
        // The press opens a dialog, not a page, so the check reads the dialog in front.
        assertEquals(PaymentMethodDialog.class, CartSteps.dialog().getClass());
        assertTrue(CartSteps.shows(page, "LINE Pay"));   // the product's canUseLINEPay; no row of its own
        assertTrue(CartSteps.shows(page, "7-Eleven pickup"));
    }

    @Test
    public void storePickupPaidByTheBalanceAsksNoPayment() {
        // member@example.com has NT$ 590 in the online account (seed); the order is only looked at
        Activity page = CartSteps.addToCart(CartSteps.signedInAt("member@example.com", SHIRT), "白色", "S");
        page = CartSteps.toConfirmation(page, "7-Eleven pickup");   // 290 and 60 delivery
        // The order comes to 290 + 60 = 350, which is within the 590 balance, so the app shows
        // FreePayDialog instead of asking for a payment.
        assertEquals(FreePayDialog.class, CartSteps.dialog().getClass());
        assertTrue(CartSteps.shows(page, page.getString(R.string.free_pay_remind)));
    }

    @Test
    public void shippingIsFreeFromTheThreshold() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(JEANS), null, "34");
        // The second product is added by opening its page in the same session, and the cart keeps
        // the first line.
        page = CartSteps.addToCart(CartSteps.productPage(SHIRT), "黑色", "M");   // 790 + 290 = 1,080 from 990 on
        page = CartSteps.toConfirmation(page, "Cash on delivery");
        // 1,080 is at least 990, so no fee is added; below the threshold, 80 would be added as in
        // the card test.
        assertTrue(CartSteps.shows(page, "NT$ 1,080"));
        CartSteps.type(page, "0912345678");
        page = CartSteps.tap(page, "Place order");
        assertTrue(CartSteps.shows(page, "Order total：NT$ 1,080"));   // the server's total: no shipping fee
    }

    @Test
    public void mobileBarcodeInvoiceIsCheckedByThePlatform() {
        Activity page = CartSteps.addToCart(CartSteps.signedInAt(SHIRT), "白色", "S");
        page = CartSteps.toConfirmation(page, "Cash on delivery");
        page = CartSteps.tap(page, "Personal e-invoice");
        CartSteps.press(page, "Mobile barcode carrier");
        // The carrier code is typed twice: once as the code and once as its confirmation.
        CartSteps.type(page, "/ZZZ9999", "/ZZZ9999");   // well formed, unknown to the invoice platform
        // Confirm with a carrier the platform does not know keeps the same page in front.
        assertEquals(page, CartSteps.tap(page, "Confirm"));
        CartSteps.type(page, "/ABC1234", "/ABC1234");
        page = CartSteps.tap(page, "Confirm");

        assertEquals(OrderConfirmActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "/ABC1234"));
        CartSteps.type(page, "0912345678");
        page = CartSteps.tap(page, "Place order");
        assertEquals(PaymentActivity.class, page.getClass());
        assertTrue(CartSteps.shows(page, "Invoice：手機條碼載具"));
        // Each Confirm sends one carrier check, so the rejected attempt and the accepted one give
        // at least 2 log lines.
        assertTrue(AppRunner.server().requestLog().stream().filter(l -> l.startsWith("POST /v1/validate/carrier")).count() >= 2);
    }

    @Test
    public void orderPostAsksForTheConnectionToClose() throws Exception {
        CartSteps.signedInAt(SHIRT);
        // A one-slot array carries the header out of the interceptor lambda, which can capture
        // only effectively final locals.
        String[] sent = new String[1];
        // newBuilder keeps the app client's own interceptors and settings. The added network
        // interceptor sees the request after OkHttp's bridge step, with the headers as they go
        // out.
        OkHttpClient client = ((OkHttpClient) new ApiClientProvider(ZalrirexApplication.getAppContext())
                .authClient().callFactory()).newBuilder().addNetworkInterceptor(chain -> {
                    sent[0] = chain.request().header("Connection");
                    return chain.proceed(chain.request());
                }).build();
        // The body is a bare {} because only the headers matter here; close releases the response
        // and its connection.
        client.newCall(new Request.Builder().url(AppRunner.server().baseUrl() + "v1/orders")
                .post(RequestBody.create("{}", MediaType.get("application/json"))).build()).execute().close();
        // Had the app not set this header, OkHttp would send Connection: Keep-Alive, so "close"
        // shows that the app's client asks for it.
        assertEquals("close", sent[0]);
    }

    /** The order's payment state as the app reads it after LINE Pay (POST v1/orders/{no}/info). */
    private static OrderItem order(String orderNo) {
        // The one-slot array lets the anonymous callback hand back the item. Only onSuccess is
        // handled, so an error leaves the slot null.
        OrderItem[] out = new OrderItem[1];
        new LinePayApi().getOrderStatus(orderNo, new ApiCallback<OrderItem>() {
            @Override
            public void onSuccess(OrderItem item) {
                out[0] = item;
            }
        });
        // getOrderStatus answers through the callback, so the helper polls for up to 5000 ms until
        // the slot is filled before reading it.
        CartSteps.waitFor(() -> out[0] != null, 5000);
        return out[0];
    }
}
