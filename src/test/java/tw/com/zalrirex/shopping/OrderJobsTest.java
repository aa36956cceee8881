package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalrirex.shopping.OrderScreens.open;
import static tw.com.zalrirex.shopping.OrderScreens.shows;
import static tw.com.zalrirex.shopping.OrderScreens.tap;
import static tw.com.zalrirex.shopping.OrderScreens.tapId;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.InvoiceApi;
import api.OrderApi;
import app.util2.AppUtils;
import app.util2.PreferenceStore;
import tw.com.zalrirex.shopping.activity.ApplyReceiptActivity;
import tw.com.zalrirex.shopping.activity.LogisticsDetailActivity;
import tw.com.zalrirex.shopping.activity.MessageHistoryActivity;
import tw.com.zalrirex.shopping.activity.MyOrderActivity;
import tw.com.zalrirex.shopping.activity.OrderDetailActivity;
import tw.com.zalrirex.shopping.activity.ReceiptInfoActivity;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/** Jobs D1-D10 (orders, invoices, questions) as the signed-in seed member, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OrderJobsTest {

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
        Activity list = open(OrderScreens.signedIn(), PageType.MY_ORDER, "1");   // the "packing" counter
        assertEquals(MyOrderActivity.class, list.getClass());
        shows(list, "A2611290003");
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
        Activity list = open(OrderScreens.signedIn(), PageType.MY_ORDER, "0");
        shows(list, "A2612020008");
        tap(list, "Cancel order");   // the first row: the newest order, card not authorised
        tapId(list, "cancel_order_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Order cancelled"));
        shows(open(list, PageType.ORDER_DETAIL, "A2612020008"), "訂單已取消");
    }

    @Test
    public void deletingACancelledOrderHidesIt() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611050006"), "訂單已取消");
        tap(detail, "Delete order");
        tapId(detail, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Order deleted"));
        assertTrue(detail.isFinishing());
        Object answer = OrderScreens.answer(cb -> new OrderApi().getOrderDetail("A2611050006", cb));
        assertTrue(answer.toString().contains("404"));
    }

    @Test
    public void buyingAnOrderAgainFillsTheCart() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611010007"), "退款完成");
        Activity cart = tap(detail, "Buy again");
        assertEquals(ShoppingCartActivity.class, cart.getClass());
        assertTrue(AppRunner.server().state().cartOf(OrderScreens.ACCOUNT).contains("3002345101 x1"));
    }

    @Test
    public void trackingAShipment() {
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611250004"), "已送達");
        Activity tracking = tap(detail, "Tracking");
        assertEquals(LogisticsDetailActivity.class, tracking.getClass());
        shows(tracking, "Tracking number: TW8801230004");
        shows(tracking, "已出貨");
    }

    @Test
    public void aReviewShowsInTheProductsReviews() {
        Activity review = open(OrderScreens.signedIn(), PageType.ORDER_COMMENT, "A2611240009");
        shows(review, "童裝刷毛連帽外套");   // lines in sn order: the hoodie first
        OrderScreens.type(review, 0, "Warm and soft.");
        tap(review, "Send");
        assertTrue(OrderScreens.toastSays("Thank you for your review"));
        assertTrue(AppRunner.server().state().reviewsOf("3003456").contains("Warm and soft."));
    }

    @Test
    public void askingAboutAnOrderAndReadingTheHistory() {
        Activity ask = open(OrderScreens.signedIn(), PageType.MESSAGE, "A2611250004");
        tap(ask, "Question type");
        tap(ask, "物流問題");
        OrderScreens.type(ask, 0, "Can it come on Saturday?");
        tap(ask, "Send");
        assertTrue(OrderScreens.toastSays("Your question has been sent"));
        Activity history = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/member/orderinquiryhistory/A2611250004"));
        assertEquals(MessageHistoryActivity.class, history.getClass());
        shows(history, "Can it come on Saturday?");
        shows(history, "您好，已為您通知物流改為下午配送。");
    }

    @Test
    public void downloadingTheInvoicePdf() {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        for (int i = 1; i <= 3; i++) {
            shadowOf(AppRunner.app().getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), pdf);
        }
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611250004"), "已送達");
        for (ImageView icon : OrderScreens.all(detail.getWindow().getDecorView(), ImageView.class)) {
            if (icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.ic_order_more) {
                ((View) icon.getParent()).performClick();
            }
        }
        OrderScreens.tapIn(detail, shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView(), "Download invoice", 0);
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);   // the user allows it
        detail.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        tapId(detail, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Downloaded"));
        String text = new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4") && text.contains("E-INVOICE AB12345678"));
    }

    @Test
    public void requestingThePaperCopyOfAWinningInvoice() {
        // The city table, as the app keeps it once fetched (GET v1/addresses is the address book's)
        PreferenceStore.Companion.saveAddresses(new Gson().fromJson("[{city:'台北市',regions:[{region:'中正區',postcode:'100'}]}]",
                new TypeToken<ArrayList<Address>>() { }.getType()));
        Activity detail = shows(OrderScreens.link(DETAIL + "A2611230010"), "已送達");
        Activity receipt = tap(detail, "Winning invoice");
        assertEquals(ReceiptInfoActivity.class, receipt.getClass());
        Activity apply = tap(shows(receipt, "Request invoice"), "Request invoice");
        assertEquals(ApplyReceiptActivity.class, apply.getClass());
        OrderScreens.type(apply, 0, "測試會員");
        OrderScreens.type(apply, 1, "0912345678");
        OrderScreens.type(apply, 2, "重慶南路一段 1 號");
        tap(apply, "City / district");
        tap(apply, "台北市");
        tap(apply, "中正區");
        tap(apply, "Done");
        tap(apply, "OK");
        tapId(apply, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("An invoice has already been requested for this order"));
        Object invoice = OrderScreens.answer(cb -> new InvoiceApi().fetchInvoiceDetail("A2611230010", cb));
        assertEquals("100 台北市 中正區", ((InvoiceDetail) invoice).userInfo.city);
    }
}
