/*
 * Robolectric tests of the order screens, each opened by link through KOrderSteps.open with the
 * app in English. Before every test the same account is signed in. They cover the order list with
 * its tabs, holiday notice and search; order detail with refund progress, shipment tracking and
 * the product link; retry after a failed load; writing a review; and the e-invoice file. Results
 * are checked on screen, through the destination name, in the stub server's request log, or by
 * calling the server or its upload host directly.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KOrderSteps.open;
import static com.zalrirex.shopping.KOrderSteps.shows;
import static com.zalrirex.shopping.KOrderSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.CommentService;
import app.network.ApiClientProvider;
import tw.com.zalrirex.shopping.AppRunner;

/** The K order screens, opened by their links as MainActivity is. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KOrderTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void signIn() {
        // Runs before each test, so every screen opens for the same signed-in member.
        AppRunner.signIn("orders@example.com", "test1234");
    }

    @Test
    public void orderListShowsTheTabsOrdersTheNoticeOnceAndSearches() throws Exception {
        // tab=5 in the link picks the list's starting tab; the holiday notice shows over it on
        // this first visit.
        Activity main = open("https://store.example/member/orders?tab=5");
        assertTrue(shows(main, "K2612020011"));
        assertTrue(texts(main).contains("Orders placed over the holidays ship from 2 January."));

        // a tap on the tab "To review": the delivered orders
        main.runOnUiThread(() -> ((TabLayout) main.findViewById(R.id.order_state_tab)).getTabAt(2).select());
        assertTrue(shows(main, "K2611250014"));
        assertFalse(texts(main).contains("K2611290013"));

        // Search text goes into the Compose field tagged order_search; the Search button then
        // narrows the list to the matching order.
        KOrderSteps.type(main, "order_search", "0013");
        KOrderSteps.tap(main, "Search");
        assertTrue(shows(main, "K2611290013"));
        assertFalse(texts(main).contains("K2611250014"));

        AppRunner.tapText(main, "Close");
        Activity again = open("https://store.example/member/orders?tab=5");
        // An always-false condition waits the full 2 s, giving the notice time to appear if it
        // were going to, before checking it stays hidden.
        AppRunner.settle(() -> false, 2000);
        assertFalse(texts(again).contains("Orders placed over the holidays ship from 2 January."));
    }

    @Test
    public void orderDetailOpensItsProductAndRefundProgress() {
        Activity main = open("https://store.example/member/orderdetail?orderid=K2611010017");
        assertTrue(shows(main, "退款完成"));
        KOrderSteps.tap(main, "Refund progress");
        assertTrue(shows(main, "已退款至信用卡"));
        assertTrue(shows(main, "退款處理中"));                          // each step of the refund
        assertEquals("refundTrackingFragment", KOrderSteps.destination(main));

        Activity order = open("https://store.example/member/orderdetail?orderid=K2611290013");
        assertTrue(shows(order, "已出貨"));
        KOrderSteps.tap(order, "Track shipment");
        assertTrue(shows(order, "Tracking number: TW8802220013"));
        // A fresh detail screen is opened, since the previous one has moved on to tracking.
        Activity product = open("https://store.example/member/orderdetail?orderid=K2611290013");
        AppRunner.settle(() -> false, 500);
        // The line's name comes from the order API rather than being written into the test.
        String name = KOrderSteps.firstLineName(product);
        KOrderSteps.tap(product, name);
        assertTrue(AppRunner.settle(() -> "productFragment".equals(KOrderSteps.destination(product)), 5000));
    }

    @Test
    public void orderDetailThatFailedToLoadIsAskedAgainByTryAgain() {
        // The trailing space limits matches to requests for exactly this path, so a path that
        // continues after the order number is not counted.
        String asked = "GET /v1/users/orders/K2600000000 ";
        Activity main = open("https://store.example/member/orderdetail?orderid=K2600000000");
        assertTrue(AppRunner.settle(() -> AppRunner.showingDialog() != null, 8000));
        // Requests made so far; after Try again the count has to rise above this.
        long calls = AppRunner.server().requestLog().stream().filter(l -> l.startsWith(asked)).count();
        // Try again is the dialog's negative button.
        android.widget.Button again = ((androidx.appcompat.app.AlertDialog) AppRunner.showingDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Try again", again.getText().toString());
        again.performClick();
        assertTrue(AppRunner.settle(() -> AppRunner.server().requestLog().stream().filter(l -> l.startsWith(asked)).count() > calls, 8000));
    }

    @Test
    public void shipmentTrackingShowsCarrierNumberAndSteps() throws Exception {
        Activity main = open("https://store.example/member/logistics?orderid=K2611290013");
        assertTrue(shows(main, "Carrier: 新竹物流"));
        assertTrue(texts(main).contains("Tracking number: TW8802220013"));
        assertTrue(texts(main).contains("已出貨"));
        assertTrue(texts(main).contains("訂單成立"));
    }

    @Test
    public void reviewOfAnOrderLineShowsInTheProductsReviews() throws Exception {
        Activity main = open("https://store.example/member/orderdetail?orderid=K2611250014");
        assertTrue(shows(main, "Review items"));
        KOrderSteps.tap(main, "Review items");
        // the second line, of a style whose reviews no other test counts
        assertTrue(AppRunner.settle(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 1, 5000));
        EditText box = AppRunner.find(((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(1), EditText.class);
        box.setText("Soft and warm, a good fit.");
        AppRunner.tap(main, "submit_button");
        // Leaving ratingAddingFragment is taken as the sign that the review was submitted.
        assertTrue(AppRunner.settle(() -> !"ratingAddingFragment".equals(KOrderSteps.destination(main)), 5000));

        // Same order and line index as the reviewed row, read back through the plain client's
        // first page of comments.
        String productNo = KOrderSteps.productNoOf("K2611250014", 1);
        CommentService comments = new ApiClientProvider(AppRunner.app()).plainClient().create(CommentService.class);
        // The response is turned back into JSON so the text can be searched whatever its
        // structure.
        String all = new com.google.gson.Gson().toJson(comments.getSaleComments(productNo, 0).execute().body());
        assertTrue(productNo + " " + all.substring(all.indexOf("comments")), all.contains("Soft and warm, a good fit."));
    }

    @Test
    public void receiptShowsTheInvoiceAndOpensItsFileOnTheUploadHost() throws Exception {
        Activity main = open("https://store.example/member/orderdetail?orderid=K2611250014");
        KOrderSteps.tap(main, "E-invoice");
        assertTrue(shows(main, "Invoice KB22220014"));
        main.findViewById(R.id.action_button).performClick();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take on
        // the next line.
        assertTrue(texts(main).toString(), AppRunner.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent view = shadowOf(main).getNextStartedActivity();
        String url = view.getData().toString();
        // The file must be on the stub server's upload path under receipts.
        assertTrue(url, url.startsWith(AppRunner.server().baseUrl() + "upload-v1/receipts/"));
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, file.code());
            // ISO-8859-1 turns each byte into one char, so the first four bytes of the file are
            // compared as the text %PDF.
            assertTrue(new String(file.body().bytes(), "ISO-8859-1").startsWith("%PDF"));
        }
    }
}
