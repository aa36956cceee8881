/*
 * Checks the rules behind the order and return jobs: which actions an order's detail page shows
 * for each status, the sold-out prompt when buying again, the return form's item, reason,
 * description and quantity checks, and the bank-account form's name, bank and number checks. Each
 * rule is checked on screen and then, where the server enforces it too, by sending a request
 * straight through the app's API classes with OrderScreens.answer and looking for the server's
 * message in the answer.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.zalrirex.shopping.OrderScreens.answer;
import static tw.com.zalrirex.shopping.OrderScreens.open;
import static tw.com.zalrirex.shopping.OrderScreens.press;
import static tw.com.zalrirex.shopping.OrderScreens.shows;
import static tw.com.zalrirex.shopping.OrderScreens.tap;
import static tw.com.zalrirex.shopping.OrderScreens.toastSays;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.ApiClient;
import api.OrderCancelApi;
import app.navigation.Navigator;
import app.util2.AppUtils;
import returns.ReturnOrderApi;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.api.model.ReturnProduct;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/** The rules under the order and return jobs: actions by order status, return quantities and reasons, bank-account checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OrderRulesTest {

    /**
     * The action labels actions() looks for; any other visible text on the page is ignored.
     */
    private static final List<String> ACTIONS = Arrays.asList("Cancel order", "Delete order", "Buy again", "Tracking", "Return request", "Returns");

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    /** The order actions an order's page offers. */
    private static Set<String> actions(Activity home, String orderNo) {
        // Waits for the customer-service label so the page has loaded, then keeps the shown texts
        // that are action labels; the TreeSet drops duplicates and sorts, so comparisons with
        // set() ignore order.
        Activity detail = open(home, PageType.ORDER_DETAIL, orderNo);
        shows(detail, "Contact customer service");
        Set<String> shown = new TreeSet<>();
        for (TextView t : OrderScreens.all(detail.getWindow().getDecorView(), TextView.class)) {
            if (t.isShown() && ACTIONS.contains(t.getText().toString())) {
                shown.add(t.getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void eachOrderStatusAllowsItsActions() {
        Activity home = OrderScreens.signedIn();
        assertEquals(set("Cancel order"), actions(home, "A2612020001"));                                 // awaiting payment
        assertEquals(set("Tracking"), actions(home, "A2611290003"));                                     // shipped
        assertEquals(set("Buy again", "Return request", "Tracking"), actions(home, "A2611250004"));      // delivered
        assertEquals(set("Buy again", "Returns", "Tracking"), actions(home, "A2611100005"));             // returned, window closed
        assertEquals(set("Buy again", "Delete order"), actions(home, "A2611030013"));                    // cancelled
        // The server itself refuses to cancel the shipped order, not just the page hiding the
        // button.
        Object refused = answer(cb -> new OrderCancelApi().cancelOrder("A2611290003", false, cb));
        assertTrue(refused.toString().contains("此訂單已無法取消"));
    }

    private static Set<String> set(String... s) {
        return new TreeSet<>(Arrays.asList(s));
    }

    @Test
    public void buyingAgainAsksFirstWhenSomethingIsSoldOut() {
        Activity detail = open(OrderScreens.signedIn(), PageType.ORDER_DETAIL, "A2611030013");
        // Waits for the button to show before pressing it.
        press(shows(detail, "Buy again"), "Buy again");
        shows(detail, "以下商品已售完：女款棉質圓領T恤 黑色/L");
        OrderScreens.pressId(detail, "zalrirex_cancel_text_view");
        // Cancelling the prompt leaves the sold-out item's sn out of the cart.
        assertTrue(AppRunner.server().state().cartOf(OrderScreens.ACCOUNT).stream().noneMatch(l -> l.startsWith("3001234203")));
    }

    @Test
    public void returnQuantitiesAndReasons() {
        Activity detail = open(OrderScreens.signedIn(), PageType.ORDER_DETAIL, "A2611250004");
        Activity form = tap(shows(detail, "Return request"), "Return request");
        // Sending with nothing ticked is refused first.
        press(shows(form, "女款棉質圓領T恤"), "Send");
        assertTrue(toastSays("Please choose the items to return"));
        ReturnJobsTest.tick(form, 0);
        // Ticking the first line brings up a dialog, dismissed here so the line has no reason yet.
        AppRunner.showingDialog().dismiss();   // no reason chosen
        press(form, "Send");
        assertTrue(toastSays("Please choose a reason for each item"));
        press(form, "Choose a reason");
        press(form, "商品瑕疵");
        press(form, "Send");
        assertTrue(toastSays("Please describe the quality problem"));
        // Three presses on a line bought twice would pass the limit, yet the confirmation that
        // follows asks about 2 items.
        for (int i = 0; i < 3; i++) {
            ReturnJobsTest.plus(form, 0);   // 2 were bought
        }
        OrderScreens.type(form, 0, "A loose seam");
        press(form, "Send");
        shows(form, "Return 2 items?");   // the plus stopped at what was bought
        // The same limit on the server: a direct request for 3 of that line is answered with the
        // allowed range.
        CreateReturnOrder tooMany = new CreateReturnOrder();
        tooMany.orderNo = "A2611250004";
        tooMany.returnType = 3;
        ReturnProduct line = new ReturnProduct();
        line.sn = "3001234102";
        line.count = 3;
        line.reason = 1;
        tooMany.details.add(line);
        assertTrue(answer(cb -> new ReturnOrderApi().submit(tooMany, cb)).toString().contains("退貨數量需在 1 到 2 件之間"));
        // With a valid count, reason 3 sent without a description is refused by the server.
        line.count = 1;
        line.reason = 3;
        assertTrue(answer(cb -> new ReturnOrderApi().submit(tooMany, cb)).toString().contains("請說明退貨原因"));
    }

    @Test
    public void bankAccountChecks() {
        Activity home = OrderScreens.signedIn();
        OnlineAccount account = (OnlineAccount) answer(cb -> new ApiClient().getOnlineAccount(cb));
        new Navigator().openEditBankAccount(home, account, true, 0);   // as the online account does without an account
        Activity form = AppRunner.next(home);
        // Each check types a name in field 0 and expects its toast; the 21-character name is over
        // the limit, and the valid name gets past the name check to fail on the missing bank.
        String[][] checks = {
                {"", "", "Please enter the account holder name"},
                {"一二三四五六七八九十一二三四五六七八九十一", "", "The account holder name is too long"},
                {"測試會員", "", "Please select a bank"},
        };
        for (String[] c : checks) {
            OrderScreens.type(form, 0, c[0]);
            press(form, "Save");
            assertTrue(c[2], toastSays(c[2]));
        }
        press(form, "Bank");
        press(form, "700 中華郵政");
        press(form, "Done");
        // With bank 700 chosen, field 1 is tried empty, with 7 digits, with 15 digits, and with 13
        // digits, which that bank refuses because it needs 14.
        String[][] numbers = {
                {"", "Please enter the full account number"},
                {"1234567", "The account number is too short"},
                {"123456789012345", "The account number is too long"},
                {"1234567890123", "A post office account number has 14 digits"},
        };
        for (String[] n : numbers) {
            OrderScreens.type(form, 1, n[0]);
            press(form, "Save");
            assertTrue(n[1], toastSays(n[1]));
        }
        // The server applies the 14-digit rule itself: the same 13-digit account sent directly is
        // refused.
        SettleAccount post = new SettleAccount();
        post.bankAccountName = "測試會員";
        post.bankId = 700;
        post.bankAccount = "1234567890123";
        assertTrue(answer(cb -> new ApiClient().submitOnlineAccount(post, cb)).toString().contains("郵局帳號請輸入 14 位數字"));
    }
}
