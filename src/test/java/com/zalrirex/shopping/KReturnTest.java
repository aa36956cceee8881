/*
 * Drives the return, refund-account, balance and withdrawal screens under Robolectric. Each test
 * opens a screen from a store link and steps through it with taps, typing and dialog answers. The
 * stub server starts once for the class, and every test runs signed in as the same account. Two
 * helpers answer dialogs: choose picks a row from a list dialog, and confirm presses a button
 * named by a string resource. Each waits for its dialog first. Several tests read their results
 * back by opening a second screen from a link, so what they check is what the server now reports,
 * not what the first screen still holds.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KOrderSteps.open;
import static com.zalrirex.shopping.KOrderSteps.shows;
import static com.zalrirex.shopping.KOrderSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tw.com.zalrirex.shopping.AppRunner;

/** The K return, refund and online account screens and their rules, opened by their links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KReturnTest {

    /**
     * Runs once before any test in the class; the call's result is dropped, and it is made only so
     * the server is up before the first test.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void signIn() {
        // Signs in again before every test, so each test opens its links as the same account
        // whatever the previous test did.
        AppRunner.signIn("orders@example.com", "test1234");
    }

    /**
     * Waits up to 3000 ms for a list dialog with more than item rows, so the index exists:
     * choose(1) needs at least two rows. It then clicks that row, passing item as both position
     * and id.
     */
    private static void choose(int item) {
        AppRunner.settle(() -> AppRunner.showingDialog() instanceof AlertDialog
                && ((AlertDialog) AppRunner.showingDialog()).getListView().getCount() > item, 3000);
        ListView list = ((AlertDialog) AppRunner.showingDialog()).getListView();
        // getView with a null recycled view builds a fresh row, which performItemClick needs as
        // its clicked view.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // The condition never holds, so this only lets the click's effects run for 300 ms before
        // the caller goes on.
        AppRunner.settle(() -> false, 300);
    }

    /**
     * Fails if no dialog appears within 3000 ms and puts the latest toast in the message, so a
     * validation toast shown instead of the dialog is visible in the failure.
     */
    private static void confirm(Activity screen, int word) {
        assertTrue("no dialog; toast: " + ShadowToast.getTextOfLatestToast(),
                AppRunner.settle(() -> AppRunner.showingDialog() instanceof AlertDialog, 3000));
        // word is a string resource id, resolved through screen so the button label matches
        // whatever language the app shows.
        AppRunner.tapOnDialog(screen.getString(word));
        AppRunner.settle(() -> false, 500);
    }

    /** A new account for Lin Mei, filled in from the bank accounts screen and saved, up to its question. */
    private static void saveNewAccount(Activity main) {
        // Stops right after Save without answering the confirmation, so each caller decides: one
        // presses OK, another inspects the dialog itself.
        KOrderSteps.tap(main, "Add refund account");
        assertTrue(AppRunner.settle(() -> "editAccountFragment".equals(KOrderSteps.destination(main)), 5000));
        KOrderSteps.type(main, "account_name", "Lin Mei");
        KOrderSteps.tap(main, "Please select a bank");
        // Index 0 takes the first bank in the list.
        choose(0);
        KOrderSteps.type(main, "account_number", "1234567890");
        KOrderSteps.tap(main, "Save");
    }

    @Test
    public void returnSentBackByTheMemberIsAppliedForAndListed() throws Exception {
        // A full self-shipped return: tick the first line, give a reason, submit, pick sending it
        // back oneself, submit again and land back on the order's detail.
        Activity main = open("https://store.example/member/orderdetail?orderid=K2611250014");
        KOrderSteps.tap(main, "Apply for a return");
        assertTrue(AppRunner.settle(() -> "multipleReturnFragment".equals(KOrderSteps.destination(main)), 5000));
        // The tick box appears only once the product list has loaded, so the test waits for it
        // before clicking.
        assertTrue(AppRunner.settle(() -> main.findViewById(R.id.return_check) != null, 5000));
        // Ticking a line opens the reason list that choose(0) answers.
        main.findViewById(R.id.return_check).performClick();
        choose(0);
        AppRunner.tap(main, "bt_return_submit");
        confirm(main, R.string.return_submit_confirm_button);
        assertTrue(shows(main, "Send it back myself"));
        KOrderSteps.tap(main, "Send it back myself");
        assertTrue(AppRunner.settle(() -> "selfReturnFragment".equals(KOrderSteps.destination(main)), 5000));
        AppRunner.tap(main, "submit_button");
        confirm(main, R.string.confirm);
        assertTrue(AppRunner.settle(() -> "orderDetailFragment".equals(KOrderSteps.destination(main)), 5000));

        // Opens the tracking page as a new screen, so the status shown comes from a fresh load for
        // the same order.
        Activity returns = open("https://store.example/member/returntracking?orderid=K2611250014");
        assertTrue(shows(returns, "退貨申請中"));
        // contains finds the delivery method inside a longer line of text.
        assertTrue(texts(returns).stream().anyMatch(t -> t.contains("自行寄回")));
    }

    @Test
    public void returnCollectedAtHomeEndsOnItsCompletePageAndDetail() throws Exception {
        Activity main = open("https://store.example/member/return?orderid=K2611260016");
        // Waits for more than one laid-out row so getChildAt(1), the second product, exists; the
        // next line ticks that second line.
        assertTrue(AppRunner.settle(() -> ((RecyclerView) main.findViewById(R.id.rv_products)).getChildCount() > 1, 5000));
        ((RecyclerView) main.findViewById(R.id.rv_products)).getChildAt(1).findViewById(R.id.return_check).performClick();
        // Index 1 picks the second reason in the list.
        choose(1);
        AppRunner.tap(main, "bt_return_submit");
        confirm(main, R.string.return_submit_confirm_button);
        KOrderSteps.tap(main, "Home pickup");
        assertTrue(AppRunner.settle(() -> "homePickupFragment".equals(KOrderSteps.destination(main)), 5000));
        KOrderSteps.type(main, "pickup_name", "訂單會員");
        KOrderSteps.type(main, "pickup_phone", "0922333444");
        KOrderSteps.tap(main, main.getString(R.string.input_city_district));
        choose(0);                                                           // the city, then its district
        choose(0);
        KOrderSteps.type(main, "pickup_detail", "重慶南路一段 1 號");
        main.findViewById(R.id.submit_button).performClick();
        // Sends the pickup form with the send button, not OK or Yes.
        confirm(main, R.string.common_dialog_btn_send);
        assertTrue(shows(main, "Return applied for"));
        KOrderSteps.tap(main, "View my returns");
        assertTrue(AppRunner.settle(() -> "returnDetailFragment".equals(KOrderSteps.destination(main)), 5000));
        assertTrue(shows(main, "宅配取件"));
    }

    @Test
    public void returnDetailShowsTheOrdersReturnsAndTheirSteps() throws Exception {
        Activity main = open("https://store.example/member/returntracking?orderid=K2611100015");
        assertTrue(shows(main, "退款完成"));
        assertTrue(texts(main).stream().anyMatch(t -> t.contains("已退款至線上帳戶")));
    }

    @Test
    public void balanceShowsItsChangesAndOpensTheirOrders() throws Exception {
        Activity main = open("https://store.example/member/balance");
        assertTrue(shows(main, "退貨退款"));
        // Tapping the balance change opens its order, and the order number below shows which order
        // that was.
        KOrderSteps.tap(main, "退貨退款");
        assertTrue(AppRunner.settle(() -> "orderDetailFragment".equals(KOrderSteps.destination(main)), 5000));
        assertTrue(shows(main, "K2611100015"));
    }

    @Test
    public void bankAccountsAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        // One account is listed at the start. The test then adds a second one, renames it, makes
        // it the default and deletes it, in that order.
        Activity main = open("https://store.example/member/bankaccounts");
        assertTrue(shows(main, "訂單會員"));
        saveNewAccount(main);
        confirm(main, R.string.dialog_ok);
        assertTrue(shows(main, "Lin Mei"));

        // Index 1 chooses among the repeated Edit buttons, so this step depends on where the new
        // account sits in the list.
        KOrderSteps.tapNth(main, "Edit", 1);
        KOrderSteps.type(main, "account_name", "Lin Mei-Hua");
        KOrderSteps.tap(main, "Save");
        confirm(main, R.string.dialog_ok);
        assertTrue(shows(main, "Lin Mei-Hua"));

        KOrderSteps.tap(main, "Use this account");
        // Nothing on screen is awaited after making it the default, so this gives the change a
        // second before the list is reopened.
        AppRunner.settle(() -> false, 1000);
        Activity list = open("https://store.example/member/bankaccounts");
        // Reopening the list reads the default marker from a fresh load; the label has two spaces
        // before the marker, exactly as written.
        assertTrue(shows(list, "Lin Mei-Hua  (default)"));
        KOrderSteps.tapNth(list, "Delete", 1);
        confirm(list, R.string.action_yes);
        // Waits until no text holds the name at all; then the first account is expected to be the
        // default again.
        assertTrue(AppRunner.settle(() -> !texts(list).stream().anyMatch(t -> t.contains("Lin Mei-Hua")), 5000));
        assertTrue(shows(list, "訂單會員  (default)"));
    }

    @Test
    public void withdrawalPaysTheWholeBalanceOutOnceAndIsInTheHistory() throws Exception {
        // Pays out the whole balance, then checks that a second payout is refused, both from the
        // payout page and from the balance page.
        Activity main = open("https://store.example/member/balance/settle");
        assertTrue(shows(main, "$590"));
        KOrderSteps.tap(main, "Pay out to my bank account");
        confirm(main, R.string.dialog_proceed);
        // After proceeding, the app moves to the withdrawal record, which is expected to show the
        // same amount as the payout.
        assertTrue(AppRunner.settle(() -> "settlementRecordFragment".equals(KOrderSteps.destination(main)), 5000));
        assertTrue(shows(main, "$590"));

        // Reopening the payout page reads the balance left after the payout.
        Activity again = open("https://store.example/member/balance/settle");
        assertTrue(shows(again, "$0"));
        KOrderSteps.tap(again, "Pay out to my bank account");
        assertTrue(shows(again, "No balance to pay out"));
        Activity balance = open("https://store.example/member/balance");
        KOrderSteps.tap(balance, "Pay out to my bank account");
        assertTrue(shows(balance, "No balance to pay out"));
        // Lets pending updates run, so the check below sees the screen after the error is shown,
        // not before.
        AppRunner.settle(() -> false, 500);
        assertTrue(texts(balance).stream().anyMatch(t -> t.contains("$0")));   // the balance stays under the error
    }

    @Test
    public void withdrawalHistoryListsEachWithdrawal() throws Exception {
        // The history is expected to list a withdrawal of $200 together with its status text.
        Activity main = open("https://store.example/settlerecord");
        assertTrue(shows(main, "$200"));
        assertTrue(texts(main).stream().anyMatch(t -> t.contains("已入帳")));
    }

    @Test
    public void returnFormTakesOnlyUnitsLeftAndAsksForLinesReasonsAndNotes() {
        Activity late = open("https://store.example/member/return?orderid=K2611100015");
        assertTrue(shows(late, "此訂單已無法申請退貨"));                 // delivered 26 days ago: past the return window

        Activity main = open("https://store.example/member/return?orderid=K2611260016");
        assertTrue(AppRunner.settle(() -> main.findViewById(R.id.return_check) != null, 5000));
        // "2 of 2" is the quantity to return out of the units still returnable for that line.
        assertTrue(texts(main).contains("2 of 2"));
        AppRunner.tap(main, "bt_return_submit");
        // Submitting with no line ticked gives the item-missing toast; comparing it to getString
        // keeps the check independent of the app's language.
        assertEquals(main.getString(R.string.return_validate_item_none), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.return_check).performClick();
        // Cancelling the reason list leaves the line ticked but without a reason, which the next
        // submit reports.
        AppRunner.showingDialog().cancel();
        AppRunner.tap(main, "bt_return_submit");
        assertEquals(main.getString(R.string.return_validate_reason_none), ShadowToast.getTextOfLatestToast());

        // From 2, one minus gives 1 and a second minus keeps it at 1, so the count never drops
        // below 1; the check just after expects "1 of 2".
        main.findViewById(R.id.return_minus).performClick();
        main.findViewById(R.id.return_minus).performClick();
        AppRunner.settle(() -> false, 200);
        assertTrue(texts(main).contains("1 of 2"));
        // From 1, one plus gives 2 and a second plus stays at 2, the units left, so "2 of 2" comes
        // back.
        main.findViewById(R.id.return_plus).performClick();
        main.findViewById(R.id.return_plus).performClick();
        AppRunner.settle(() -> false, 200);
        assertTrue(texts(main).contains("2 of 2"));
    }

    @Test
    public void accountFormChecksTheHolderBankAndNumber() {
        // Checks the account form's rules in the order it applies them: empty name, a name with a
        // digit, no bank, a short account number. Each one blocks the save with its own toast.
        Activity main = open("https://store.example/member/bankaccounts");
        KOrderSteps.tap(main, "Add refund account");
        assertTrue(AppRunner.settle(() -> "editAccountFragment".equals(KOrderSteps.destination(main)), 5000));
        KOrderSteps.tap(main, "Save");
        assertEquals(main.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        // "Lin 2" holds a digit, which the name check rejects as an invalid character.
        KOrderSteps.type(main, "account_name", "Lin 2");
        KOrderSteps.tap(main, "Save");
        assertEquals(main.getString(R.string.invalid_char), ShadowToast.getTextOfLatestToast());
        KOrderSteps.type(main, "account_name", "Lin Mei");
        KOrderSteps.tap(main, "Save");
        assertEquals(main.getString(R.string.err_bank_not_selected), ShadowToast.getTextOfLatestToast());
        KOrderSteps.tap(main, "Please select a bank");
        choose(0);
        // Five digits are rejected here, while the ten-digit number in saveNewAccount is accepted.
        KOrderSteps.type(main, "account_number", "12345");
        KOrderSteps.tap(main, "Save");
        assertEquals(main.getString(R.string.invalid_account_number), ShadowToast.getTextOfLatestToast());
        // None of the failed saves went on to the confirmation dialog.
        assertFalse(AppRunner.showingDialog() instanceof AlertDialog);
    }

    @Test
    public void accountSaveAsksItsQuestionAboveCancelAndOk() {
        Activity main = open("https://store.example/member/bankaccounts");
        // Checks the layout of the save question: message text, Cancel as the negative button, OK
        // as the positive one.
        saveNewAccount(main);
        assertTrue(AppRunner.settle(() -> AppRunner.showingDialog() instanceof AlertDialog, 3000));
        AlertDialog dialog = (AlertDialog) AppRunner.showingDialog();
        // The message is read from the dialog's own dialog_message view.
        assertEquals(main.getString(R.string.add_account_confirm), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(main.getString(R.string.lbl_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(main.getString(R.string.dialog_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
