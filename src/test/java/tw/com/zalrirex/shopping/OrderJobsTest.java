/*
 * Runs the order jobs end to end as the signed-in seed member: opening orders from the member
 * centre or from detail links, cancelling, deleting, buying again, tracking, reviewing, asking
 * questions, downloading an invoice PDF and requesting a paper invoice. Screen work goes through
 * the OrderScreens helpers, and outcomes are checked both on screen and by calling the app's own
 * API classes through OrderScreens.answer, which returns what the callback received. The server is
 * set up once per class and English is set before each test, so labels and toasts match English
 * strings while order data stays as seeded.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalrirex.shopping.OrderScreens.open;
import static tw.com.zalrirex.shopping.OrderScreens.press;
import static tw.com.zalrirex.shopping.OrderScreens.pressId;
import static tw.com.zalrirex.shopping.OrderScreens.shows;
import static tw.com.zalrirex.shopping.OrderScreens.tap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.InvoiceApi;
import api.OrderApi;
import app.api.consignee.AddressListTask;
import app.loader.BrandPageLoader;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.PreferenceStore;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.activity.ApplyReceiptActivity;
import tw.com.zalrirex.shopping.activity.LogisticsDetailActivity;
import tw.com.zalrirex.shopping.activity.MessageHistoryActivity;
import tw.com.zalrirex.shopping.activity.MyOrderActivity;
import tw.com.zalrirex.shopping.activity.OrderDetailActivity;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;
import tw.com.zalrirex.shopping.api.model.UserQuestionListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.MessageHistoryView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/** Orders, invoices and questions as the signed-in seed member, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OrderJobsTest {

    /**
     * The order number is appended to this prefix to form a link that should open the order's
     * detail screen.
     */
    private static final String DETAIL = "https://www.acme.example/member/orderdetail?orderid=";

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    @Test
    public void memberCentreCounterOpensItsTab() {
        Activity home = OrderScreens.memberCentre();
        Activity list = tap(home, home.getString(R.string.packing));
        assertEquals(MyOrderActivity.class, list.getClass());
        shows(list, "A2611290003");
        // The packing counter opens the order list on the pager's second page, index 1, with the
        // packing order listed.
        assertEquals(1, AppRunner.find(list.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
    }

    @Test
    public void orderLinkOpensItsDetail() {
        Activity detail = OrderScreens.link(DETAIL + "A2611250004");   // the app lower-cases the number
        assertEquals(OrderDetailActivity.class, detail.getClass());
        shows(detail, "女款棉質圓領T恤");
        shows(detail, "已送達");
    }

    @Test
    public void cancellingAnOrderFromTheList() {
        Activity home = OrderScreens.memberCentre();
        // The awaiting-shipment counter opens the list, and the order's row must show before its
        // button is pressed.
        Activity list = shows(tap(home, home.getString(R.string.awaiting_shipment)), "A2612020008");   // card not authorised
        OrderScreens.pressInRow(list, "A2612020008", "Cancel order");
        // The cancel only goes through after this confirmation press.
        pressId(list, "cancel_order_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Order cancelled"));
        // Reopening the order's detail shows the cancelled status, so the cancel reached the
        // server.
        shows(open(list, PageType.ORDER_DETAIL, "A2612020008"), "訂單已取消");
    }

    @Test
    public void deletingACancelledOrderHidesIt() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611050006"), "訂單已取消");
        press(detail, "Delete order");
        pressId(detail, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Order deleted"));
        // Deleting closes the detail screen, and afterwards the server answers a detail request
        // for the order with a 404.
        assertTrue(detail.isFinishing());
        Object answer = OrderScreens.answer(cb -> new OrderApi().getOrderDetail("A2611050006", cb));
        assertTrue(answer.toString().contains("404"));
    }

    @Test
    public void buyingAnOrderAgainFillsTheCart() {
        // The cart is emptied first so its exact contents can be compared afterwards.
        AppRunner.server().state().emptyCart(OrderScreens.ACCOUNT);
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611010007"), "退款完成");
        Activity cart = tap(detail, "Buy again");
        assertEquals(ShoppingCartActivity.class, cart.getClass());
        shows(cart, "男款彈性直筒牛仔褲");
        // Cart lines read as sn and count; a single line with count 1 means only this order's item
        // was added.
        assertEquals(List.of("3002345101 x1"), AppRunner.server().state().cartOf(OrderScreens.ACCOUNT));
    }

    @Test
    public void trackingAShipment() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611250004"), "已送達");
        // Tracking opens the logistics screen, which shows the tracking number and the shipping
        // steps.
        Activity tracking = tap(detail, "Tracking");
        assertEquals(LogisticsDetailActivity.class, tracking.getClass());
        shows(tracking, "Tracking number: TW8801230004");
        shows(tracking, "已出貨");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReviewShowsInTheProductsReviews() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611240009"), "已送達");
        // The post-comment entry is tapped within the view OrderScreens.more returns for the
        // detail.
        Activity review = OrderScreens.tapIn(detail, OrderScreens.more(detail), detail.getString(R.string.post_comment), 0);
        shows(review, "童裝刷毛連帽外套");   // lines in sn order: the hoodie first
        OrderScreens.type(review, 0, "Warm and soft.");
        press(review, "Send");
        assertTrue(OrderScreens.toastSays("Thank you for your review"));
        // the reviews the product page lists (GET v1/comments/{styleNo}), newest first
        Object reviews = OrderScreens.answer(cb -> new BrandPageLoader().load("30034", 0, cb));
        assertEquals("Warm and soft.", ((List<ProductCommentItem>) reviews).get(0).content);
    }

    @Test
    public void askingAboutAnOrderAndReadingTheHistory() {
        Activity ask = open(OrderScreens.signedIn(), PageType.MESSAGE, "A2611250004");
        press(ask, "Question type");
        press(ask, "物流問題");
        OrderScreens.type(ask, 0, "Can it come on Saturday?");
        tap(ask, "History").onBackPressed();   // a look at the history and back: the question is still there
        // returnToPrevious brings the ask screen back to the front, where the typed question must
        // still show before it is sent.
        AppRunner.returnToPrevious();
        shows(ask, "Can it come on Saturday?");
        press(ask, "Send");
        assertTrue(OrderScreens.toastSays("Your question has been sent"));
        // The history is opened from a link rather than the ask screen, and shows both the sent
        // question and the seeded reply.
        Activity history = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/member/orderinquiryhistory/A2611250004"));
        assertEquals(MessageHistoryActivity.class, history.getClass());
        shows(history, "Can it come on Saturday?");
        shows(history, "您好，已為您通知物流改為下午配送。");
    }

    @Test
    public void downloadingTheInvoicePdf() {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Download URIs 1 to 3 all write into the same stream, so the file lands in pdf whichever
        // of those ids the new download is given.
        for (int i = 1; i <= 3; i++) {
            shadowOf(AppRunner.app().getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), pdf);
        }
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611250004"), "已送達");
        OrderScreens.tapIn(detail, OrderScreens.more(detail), "Download invoice", 0);
        // The permission is granted on the shadow app and the result callback invoked directly
        // with request code 0, in place of the user answering a prompt.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);   // the user allows it
        detail.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        pressId(detail, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Downloaded"));
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text
        // without decoding errors.
        String text = new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4") && text.contains("E-INVOICE AB12345678"));
    }

    @Test
    public void requestingThePaperCopyOfAWinningInvoice() {
        Activity home = OrderScreens.signedIn();
        // The city table the form's picker reads, as the app keeps it once fetched (checkout refreshes it)
        new AddressListTask().refreshAddresses(true);
        // Waits until the stored address table, as fetchAddresses(false) returns it, is non-empty,
        // so the form's city picker has entries to choose.
        assertTrue(AppRunner.settle(() -> !((List<?>) OrderScreens.answer(cb -> PreferenceStore.Companion.fetchAddresses(false, (ApiCallback) cb))).isEmpty(), 5000));
        new Navigator().openPageWithTwoStrings(home, PageType.APPLY_RECEIPT, "A2611230010", "AB12340010");   // no row of the app opens it
        Activity apply = AppRunner.next(home);
        assertEquals(ApplyReceiptActivity.class, apply.getClass());
        // Fields 0 to 2 take the name, phone and street in that order.
        OrderScreens.type(apply, 0, "測試會員");
        OrderScreens.type(apply, 1, "0912345678");
        OrderScreens.type(apply, 2, "重慶南路一段 1 號");
        press(apply, "City / district");
        press(apply, "台北市");
        press(apply, "中正區");
        press(apply, "Done");
        press(apply, "OK");
        pressId(apply, "zalrirex_confirm_text_view");
        // Both the toast and the saved invoice are checked: the invoice detail then holds the
        // chosen city and district behind a postal code.
        assertTrue(OrderScreens.toastSays("An invoice has already been requested for this order"));
        Object invoice = OrderScreens.answer(cb -> new InvoiceApi().fetchInvoiceDetail("A2611230010", cb));
        assertEquals("100 台北市 中正區", ((InvoiceDetail) invoice).userInfo.city);
    }

    @Test
    public void aServiceNoticeKeepsItsOwnLinkInAHistoryRowThatShowedAPlainOne() {
        OrderScreens.signedIn();
        Activity history = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/member/orderinquiryhistory/A2611250004"));
        assertEquals(MessageHistoryActivity.class, history.getClass());
        // The row is built directly and bound twice, as a recycled row would be, to check that the
        // second notice's link survives the first, plain one.
        MessageHistoryView row = new MessageHistoryView(history, null);
        UserQuestionListItem plain = new UserQuestionListItem();   // a notice, as the list merges them in
        plain.isServiceCustom = true;
        plain.createTime = "2024/05/17 11:00";
        plain.content = "請來電客服";
        row.setData(plain);
        UserQuestionListItem linked = new UserQuestionListItem();
        linked.isServiceCustom = true;
        linked.createTime = "2024/05/18 09:30";
        linked.content = "請看<a href=\"https://www.acme.example/detail/30012341\">這件商品</a>";
        row.setData(linked);   // the recycled row shows the next notice
        TextView content = null;
        List<View> views = new ArrayList<>();
        views.add(row);
        while (!views.isEmpty()) {
            View v = views.remove(0);
            // Finds the text view whose plain text is the notice with its anchor markup removed.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("請看這件商品")) content = (TextView) v;
            else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        Spanned text = (Spanned) content.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // Exactly one URLSpan must remain, carrying the second notice's address.
        assertEquals(1, links.length);
        assertEquals("https://www.acme.example/detail/30012341", links[0].getURL());
    }
}
