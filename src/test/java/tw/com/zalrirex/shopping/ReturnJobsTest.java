/*
 * Drives return requests, return edits, refund tracking, the online account, bank accounts and
 * settlement through the app's own screens as the seed member, then checks the outcome both on
 * screen and by asking the server through the app's API classes. MethodSorters.NAME_ASCENDING
 * fixes the run order, because the tests share the server started once in @BeforeClass and later
 * tests see what earlier ones changed. Every test signs in afresh through OrderScreens, and
 * English is set before each one so the button labels the tests press match.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.zalrirex.shopping.OrderScreens.open;
import static tw.com.zalrirex.shopping.OrderScreens.press;
import static tw.com.zalrirex.shopping.OrderScreens.pressId;
import static tw.com.zalrirex.shopping.OrderScreens.shows;
import static tw.com.zalrirex.shopping.OrderScreens.tap;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.ApiClient;
import app.base2.BaseActivity;
import app.order.view.QuantityStepper;
import app.util2.AppUtils;
import returns.ReturnOrderApi;
import tw.com.zalrirex.shopping.activity.ApplyForSettleActivity;
import tw.com.zalrirex.shopping.activity.BankManagementActivity;
import tw.com.zalrirex.shopping.activity.EditBankAccountActivity;
import tw.com.zalrirex.shopping.activity.OnlineAccountActivity;
import tw.com.zalrirex.shopping.activity.OrderRefundTrackingActivity;
import tw.com.zalrirex.shopping.activity.ReturnActivity;
import tw.com.zalrirex.shopping.activity.ReturnApplicationActivity;
import tw.com.zalrirex.shopping.activity.ReturnDetailActivity;
import tw.com.zalrirex.shopping.activity.SettleHistoryActivity;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.api.model.OrderReturn;
import tw.com.zalrirex.shopping.contain_view.custom_view.ReturnProductCountDetailView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/**
 * Returns, refunds and the online account as the signed-in seed member, against the stand-in server.
 * By name: the bank accounts are reached only while there is a balance, which withdrawingTheBalance pays out.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReturnJobsTest {

    /**
     * Runs once for the whole class, so the server's data carries over from one test to the next.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * Labels such as Send and Apply for settlement are pressed by their English text, while texts
     * that come from the server's data, such as statuses and product names, are matched as they
     * are.
     */
    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    /** The online account, from the member centre's balance row. */
    private static Activity onlineAccount() {
        // memberCentre waits for the member's name, so the balance row is in place before the tap.
        Activity home = OrderScreens.memberCentre();
        return tap(home, home.getString(R.string.online_account));
    }

    /** Ticks the n-th line of the return form (its picture), which opens the reason list. */
    static void tick(Activity form, int n) {
        // Lines are counted in depth-first view-tree order, so n = 0 is the first form line the
        // tree holds.
        ReturnProductCountDetailView line = OrderScreens.all(form.getWindow().getDecorView(), ReturnProductCountDetailView.class).get(n);
        // The pause lets the tap past the app's half-second click throttle.
        OrderScreens.throttle();
        AppRunner.find(line, ZalrirexLoadImageView.class).performClick();
        // Waits up to three seconds for the reason dialog; nothing is asserted, so a missing
        // dialog only shows up when the next press finds no reason.
        AppRunner.settle(() -> AppRunner.showingDialog() != null, 3000);
    }

    /** The plus of the n-th line's quantity. */
    static void plus(Activity form, int n) {
        ReturnProductCountDetailView line = OrderScreens.all(form.getWindow().getDecorView(), ReturnProductCountDetailView.class).get(n);
        ((ViewGroup) AppRunner.find(line, QuantityStepper.class)).getChildAt(2).performClick();
        // A short settle lets the click's work run before the next step reads the form.
        AppRunner.settle(() -> false, 100);
    }

    @Test
    public void applyingForAReturn() {
        // The link first signs the member in; the status text is waited for, up to five seconds,
        // before the return button is tapped.
        Activity detail = shows(OrderScreens.link("https://www.acme.example/member/orderdetail?orderid=A2611220011"), "已送達");
        Activity form = tap(detail, "Return request");
        assertEquals(ReturnActivity.class, form.getClass());
        shows(form, "女款棉質圓領T恤");
        // Ticking opens the reason list; the reason, then Send, then the confirm dialog's button
        // submit the request.
        tick(form, 0);
        press(form, "尺寸不合");
        press(form, "Send");
        Activity applied = OrderScreens.tapId(form, "zalrirex_confirm_text_view");
        assertEquals(ReturnApplicationActivity.class, applied.getClass());
        shows(applied, "退貨便寄回");
        // The server is asked directly; answer waits up to five seconds and returns either an
        // OrderReturn or an OrderScreens.Error, so the cast fails loudly on a refusal.
        Object again = OrderScreens.answer(cb -> new ReturnOrderApi().fetch("A2611220011", "0", cb));
        assertEquals(1, ((OrderReturn) again).details.get(0).maxCount);   // 2 bought, 1 on its way back
    }

    @Test
    public void editingAReturnFromItsDetail() {
        Activity detail = OrderScreens.link("https://www.acme.example/member/returntracking?orderid=A2611210012");
        assertEquals(ReturnDetailActivity.class, detail.getClass());
        shows(detail, "自行寄回");
        // From a return's detail, Cancel return leads to the same form, shown in edit mode by its
        // Edit return text.
        Activity form = tap(detail, "Cancel return");
        assertEquals(ReturnActivity.class, form.getClass());
        shows(form, "Edit return");
        // One plus on the first line; the fetch below expects that line's count to be 2
        // afterwards.
        plus(form, 0);
        press(form, "Send");
        // pressId rather than tapId: the form stays, and success is read from the toast.
        pressId(form, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Return request sent"));
        // The intent model's textD is read as this return's id and passed to fetch, so the edited
        // return itself is read back.
        String id = ((BaseActivity) form).intentModel.textD;
        Object edited = OrderScreens.answer(cb -> new ReturnOrderApi().fetch("A2611210012", id, cb));
        assertEquals(2, ((OrderReturn) edited).details.get(0).count);
    }

    @Test
    public void trackingARefund() {
        Activity detail = shows(OrderScreens.link("https://www.acme.example/member/orderdetail?orderid=A2611010007"), "退款完成");
        // The refund status text in the order detail is itself the tap target that opens refund
        // tracking.
        Activity refund = tap(detail, "退款完成");
        assertEquals(OrderRefundTrackingActivity.class, refund.getClass());
        // shows matches substrings, so the amount passes wherever 850 appears inside a longer
        // text.
        shows(refund, "850");
        shows(refund, "已退款至信用卡");
    }

    @Test
    public void theOnlineAccountListsItsRecords() {
        Activity account = onlineAccount();
        assertEquals(OnlineAccountActivity.class, account.getClass());
        shows(account, "退貨退款");
        // The signed "+590" record is the balance that the bank and settlement tests below rely
        // on.
        shows(account, "+590");
    }

    @Test
    public void addingChoosingAndDeletingABankAccount() {
        // From the 590 balance, the settlement screen's bank row opens the member's bank account
        // list.
        Activity settle = tap(shows(onlineAccount(), "+590"), "Apply for settlement");
        Activity accounts = tap(settle, "812 台新銀行");
        assertEquals(BankManagementActivity.class, accounts.getClass());
        Activity edit = tap(accounts, "Add bank account");
        assertEquals(EditBankAccountActivity.class, edit.getClass());
        fillBankForm(edit);
        pressId(edit, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Bank account added"));
        // back replays restart, start and resume on the list, as the host does when the edit
        // screen above it closes, so the list can show the new account's masked number.
        shows(OrderScreens.back(accounts), "*******2345");
        Activity change = tap(accounts, "Edit", 1);   // the new account, second in the list
        // The first Switch on the edit screen is set directly, marking this account as the default
        // before saving.
        AppRunner.find(change.getWindow().getDecorView(), android.widget.Switch.class).setChecked(true);   // the default
        press(change, "Save");
        pressId(change, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Bank account updated"));
        press(OrderScreens.back(accounts), "Delete", 0);   // the first: the account that was the default
        pressId(accounts, "zalrirex_confirm_text_view");
        assertTrue(OrderScreens.toastSays("Bank account deleted"));
        // The server, not the screen, confirms that one account is left after deleting the old
        // default, and that it is now the default.
        Object left = OrderScreens.answer(cb -> new ApiClient().getOnlineAccount(cb));
        assertEquals(1, ((MemberBankAccounts) left).bankAccounts.size());
        assertTrue(((MemberBankAccounts) left).bankAccounts.get(0).isDefault);
        press(accounts, "Delete", 0);   // the last: the online account then asks for one before the settlement
        pressId(accounts, "zalrirex_confirm_text_view");
        // Leaving the list and the settlement screen, returnToPrevious brings back the online
        // account; with no account left, Apply for settlement must open the bank form first.
        accounts.onBackPressed();
        settle.onBackPressed();
        Activity first = tap(shows(AppRunner.returnToPrevious(), "+590"), "Apply for settlement");
        assertEquals(EditBankAccountActivity.class, first.getClass());
        fillBankForm(first);
        // tapId follows the screen the save opens: with the first account saved, the app goes
        // straight on to the settlement for it.
        Activity toIt = OrderScreens.tapId(first, "zalrirex_confirm_text_view");
        assertEquals(ApplyForSettleActivity.class, toIt.getClass());   // the settlement, to that account
        shows(toIt, "808 玉山銀行");
    }

    /** The bank form filled for the member's 808 account, then saved. */
    private static void fillBankForm(Activity form) {
        OrderScreens.type(form, 0, "測試會員");
        OrderScreens.type(form, 1, "80800012345");
        press(form, "Bank");
        press(form, "808 玉山銀行");
        press(form, "Done");
        press(form, "Save");
    }

    @Test
    public void withdrawingTheBalance() {
        Activity settle = tap(shows(onlineAccount(), "+590"), "Apply for settlement");
        // The whole balance of 590 is offered for settlement before Send and the confirm dialog's
        // button.
        shows(settle, "590");
        press(settle, "Send");
        Activity history = OrderScreens.tapId(settle, "zalrirex_confirm_text_view");
        assertEquals(SettleHistoryActivity.class, history.getClass());
        shows(history, "已申請，約 7 個工作天入帳");
        // Navigator opens the online account with no text, as order rows open pages; its records
        // must now include the -590 payout.
        Activity account = open(history, PageType.ONLINE_ACCOUNT, null);
        shows(account, "-590");
        // The balance read back from the server must be 0 after the payout.
        assertEquals(0, ((OnlineAccount) OrderScreens.answer(cb -> new ApiClient().getOnlineAccount(cb))).amount);
        press(account, "Apply for settlement");   // nothing left to pay out
        assertTrue(OrderScreens.toastSays("No balance in your online account"));
    }

    @Test
    public void settlementHistoryLink() {
        OrderScreens.signedIn();
        // Signed in first, a settlement-record link opens the history directly and its paid-out
        // record must show.
        Activity history = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/settlerecord?page=1"));
        assertEquals(SettleHistoryActivity.class, history.getClass());
        shows(history, "已入帳");
        shows(history, "200");
    }
}
