/*
 * Exercises customer service against ServiceDesk, a view of the running server's state: chat
 * messages reach the agent, the agent's replies and closings show in the chat, a picked photo is
 * sent, help-centre answers link a phone number, order and product links start conversations about
 * them, messages are left while no agent is online, and feedback is stored with the member. Before
 * each test the agent closes member 1001's conversation and goes online, so every test starts a
 * fresh conversation. Taps wait past the app's half-second double-tap guard, and rows that read
 * gestures get raw finger events.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.navigation.Navigator;
import app.order.view.AskInputView;
import app.ui.view.NoOverscrollScrollView;
import app.util2.AppUtils;
import stubs.server.ServiceDesk;
import tw.com.zalrirex.shopping.activity.FeedBackActivity;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.activity.HelpCenterContentActivity;
import tw.com.zalrirex.shopping.activity.HelpCenterMainActivity;
import tw.com.zalrirex.shopping.activity.HelpCenterSubActivity;
import tw.com.zalrirex.shopping.activity.MemberCustomerServiceActivity;
import tw.com.zalrirex.shopping.activity.OnlineServiceActivity;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Customer service, the help centre, chat with an agent, feedback and the phone, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ServiceDeskTest {

    private static final int MEMBER = 1001;   // member@example.com in stubs/server/seed.json

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
        desk().agentCloses(MEMBER);   // each test starts a new conversation
        // Tests that need no agent online switch it off themselves after this.
        desk().setAgentOnline(true);
    }

    private static ServiceDesk desk() {
        // Called at each use, so reads and the agent's actions go through the server's current
        // state.
        return ServiceDesk.of(AppRunner.server().state());
    }

    /** Signed in, from the home screen: the member centre's customer-service row. */
    private static Activity openCustomerService() {
        // memberRow signs in and opens that member-centre row; the known question is waited for so
        // the list has loaded before the next tap.
        Activity service = AccountSteps.memberRow("member@example.com", "test1234", R.string.member_customer_service);
        assertEquals(MemberCustomerServiceActivity.class, service.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(service).contains("多久可以收到商品？"), 5000));
        return service;
    }

    private static Activity tapText(Activity screen, String text) {
        // 550 ms is just over the 500 ms guard, so back-to-back taps are not dropped.
        AppRunner.settle(() -> false, 550);   // past the app's double-tap guard
        return AppRunner.tapText(screen, text);
    }

    /** Types in the chat's input bar and taps send. */
    private static void say(Activity chat, String text) {
        // The text goes straight into the input bar's edit box, and send is tapped by its label in
        // the current language.
        AppRunner.find(chat.getWindow().getDecorView(), AskInputView.class).getEditText().setText(text);
        tapText(chat, chat.getString(R.string.send));
    }

    @Test
    public void theChatReachesTheAgentAndTheAgentsReplyComesBack() {
        Activity chat = tapText(openCustomerService(), AppRunner.app().getString(R.string.contact_service));
        assertEquals(OnlineServiceActivity.class, chat.getClass());
        // Waits for the chat's preset question before typing, so the message is sent into a ready
        // chat.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("．可以使用哪些付款方式？"), 5000));

        say(chat, "請問有現貨嗎？");
        // heardFrom lists what the agent received from the member; the greeting is checked without
        // waiting, so it must already be on screen once the agent has the message.
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).contains("請問有現貨嗎？"), 5000));
        assertTrue(AppRunner.texts(chat).contains("您好，我是客服小美，很高興為您服務。"));

        // agentSays pushes a reply from the server side, which the chat must show within five
        // seconds.
        desk().agentSays(MEMBER, "有的，目前有現貨。");
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("有的，目前有現貨。"), 5000));
    }

    @Test
    public void theAgentClosingWhileTheChatIsPausedIsShownWhenItResumes() {
        Activity chat = tapText(openCustomerService(), AppRunner.app().getString(R.string.contact_service));
        say(chat, "請問有現貨嗎？");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).contains("請問有現貨嗎？"), 5000));

        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The chat is paused, not stopped; the agent closes during the pause and a second passes
        // before resume, so the closing notice must come from what the chat picks up on resuming.
        host.callActivityOnPause(chat);   // e.g. a dialog over it
        desk().agentCloses(MEMBER);
        AppRunner.settle(() -> false, 1000);
        host.callActivityOnResume(chat);
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("客服已結束本次對話，感謝您的詢問。"), 5000));
    }

    @Test
    public void theAgentsGreetingAndClosingNoticeAreToldToTheChatListAsNewRows() {
        Activity chat = tapText(openCustomerService(), AppRunner.app().getString(R.string.contact_service));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("．可以使用哪些付款方式？"), 5000));
        RecyclerView.Adapter<?> rows = AppRunner.find(chat.getWindow().getDecorView(), RecyclerView.class).getAdapter();
        // told follows the adapter's notifications, adding inserts, subtracting removals and
        // recounting on onChanged; after each new row it must equal getItemCount, so a row added
        // without a matching notification leaves the two apart.
        int[] told = {rows.getItemCount()};   // the rows the list knows of, as a RecyclerView counts them
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0] = rows.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });

        say(chat, "請問有現貨嗎？");
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("您好，我是客服小美，很高興為您服務。"), 5000));
        assertEquals(rows.getItemCount(), told[0]);
        desk().agentCloses(MEMBER);
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("客服已結束本次對話，感謝您的詢問。"), 5000));
        assertEquals(rows.getItemCount(), told[0]);
    }

    @Test
    public void aPhotoPickedInTheChatReachesTheAgent() throws IOException {
        Activity chat = tapText(openCustomerService(), AppRunner.app().getString(R.string.contact_service));
        say(chat, "請看照片");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).contains("請看照片"), 5000));
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        // A small file in the cache directory is what the picker hands back below.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});

        View input = AppRunner.find(chat.getWindow().getDecorView(), AskInputView.class);
        // The first ImageView in the input bar is the camera button, and tapping it must start an
        // ACTION_GET_CONTENT picker.
        AppRunner.find(input, ImageView.class).performClick();   // the camera button
        Intent pick = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the pick as the system would; the photo counts as sent once the
        // agent hears a message starting with "file:".
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).stream().anyMatch(m -> m.startsWith("file:")), 5000));
    }

    @Test
    public void theHelpCentreAnswersAndAPhoneNumberInAnAnswerDials() {
        Activity main = tapText(openCustomerService(), AppRunner.app().getString(R.string.see_all_question));
        assertEquals(HelpCenterMainActivity.class, main.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains("配送與退換貨"), 5000));
        // touch rather than a click, because help-centre rows read gestures.
        Activity sub = touch(main, "配送與退換貨");
        assertEquals(HelpCenterSubActivity.class, sub.getClass());
        Activity answer = touch(sub, "如何聯絡客服？");
        assertEquals(HelpCenterContentActivity.class, answer.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(answer).contains("請來電客服專線 +886 2 2345 6789，或使用線上客服。"), 5000));

        TextView text = withText(answer.getWindow().getDecorView(), "請來電客服專線 +886 2 2345 6789，或使用線上客服。");
        // The answer must carry exactly one URLSpan; clicking it must start ACTION_VIEW on the
        // number with its spaces dropped, so "+886 2 2345 6789" becomes "tel:+886223456789".
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent call = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+886223456789", call.getData().toString());
    }

    /** A finger tap on the text (its row reads gestures, not clicks), following what it opens. */
    private static Activity touch(Activity screen, String text) {
        View decor = screen.getWindow().getDecorView();
        TextView target = withText(decor, text);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The touch lands in the middle of the text, in window coordinates, with down and up 50 ms
        // apart.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // a single tap, not a double
        return AppRunner.next(screen);
    }

    private static TextView withText(View v, String text) {
        // Depth-first, first exact match wins and null means none; contentEquals compares styled
        // text by its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anOrderLinkOpensTheChatAboutThatOrderAndOnlyTheMembersOwn() {
        // Signed in without opening any screen; the link then starts the chat directly.
        AppRunner.signIn("member@example.com", "test1234");
        Activity chat = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/customerserviceonline/A2611290003"));
        assertEquals(OnlineServiceActivity.class, chat.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).stream().anyMatch(t -> t.contains("A2611290003")), 5000));
        say(chat, "什麼時候出貨？");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).contains("什麼時候出貨？"), 5000));
        // conversations records each conversation's subject, here "order A2611290003".
        assertTrue(desk().conversations(MEMBER).contains("order A2611290003"));

        // another member's order (orders@example.com's, in the seed)
        Activity other = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/customerserviceonline/K2611290013"));
        // The same member opens an order that is not theirs; after 1.5 seconds neither the desk
        // nor the chat may show that order number.
        say(other, "這是誰的訂單？");
        AppRunner.settle(() -> false, 1500);
        assertFalse(desk().conversations(MEMBER).contains("order K2611290013"));
        assertFalse(AppRunner.texts(other).stream().anyMatch(t -> t.contains("K2611290013")));
    }

    @Test
    public void theChatFromAProductPageIsAboutThatProduct() {
        AppRunner.signIn("member@example.com", "test1234");
        // a product with pre-sale service (seed): the app keeps the flag, and product pages built after it show the chat button
        Activity first = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30034561"));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(first).contains("童裝刷毛連帽外套"), 5000));
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30034561"));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).contains("童裝刷毛連帽外套"), 5000));
        // The product page's chat button is found by its tab_bar_cs label.
        Activity chat = tapText(page, page.getString(R.string.tab_bar_cs));   // the page's chat button
        assertEquals(OnlineServiceActivity.class, chat.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(chat).contains("童裝刷毛連帽外套"), 5000));
        say(chat, "這件會補貨嗎？");
        // The conversation's subject is the product id taken from the page.
        assertTrue(AppRunner.settle(() -> desk().conversations(MEMBER).contains("product 30034561"), 5000));
    }

    @Test
    public void withNoAgentOnlineMessagesAreLeftUntilOneComes() {
        // With no agent online, the message must land in leftBy rather than heardFrom, with the
        // offline notice shown.
        desk().setAgentOnline(false);
        Activity chat = tapText(openCustomerService(), AppRunner.app().getString(R.string.contact_service));
        say(chat, "請幫我查詢退款進度");
        assertTrue(AppRunner.settle(() -> desk().leftBy(MEMBER).contains("請幫我查詢退款進度"), 5000));
        assertTrue(AppRunner.texts(chat).contains("目前客服人員不在線上，請留下您的問題，我們將盡快回覆。"));

        desk().setAgentOnline(true);
        // Back online, a second lets the chat notice before the next message, which must reach the
        // agent live and not be left.
        AppRunner.settle(() -> false, 1000);
        say(chat, "還在嗎？");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(MEMBER).contains("還在嗎？"), 5000));
        assertFalse(desk().leftBy(MEMBER).contains("還在嗎？"));
    }

    @Test
    public void feedbackIsSentWithTheMember() {
        Activity feedback = AccountSteps.memberRow("member@example.com", "test1234", R.string.feed_back);
        assertEquals(FeedBackActivity.class, feedback.getClass());
        AppRunner.find(feedback.getWindow().getDecorView(), EditText.class).setText("結帳頁面可以再快一點");
        tapText(feedback, feedback.getString(R.string.send));
        // Each stored feedback is a JSON object whose content and memberId must both match.
        assertTrue(AppRunner.settle(() -> desk().feedback().stream()
                .anyMatch(f -> f.get("content").getAsString().equals("結帳頁面可以再快一點") && f.get("memberId").getAsInt() == MEMBER), 5000));
    }

    @Test
    public void aTapBesideALongAnswerLeavesItOpen() {
        CSQATemplateItem item = new CSQATemplateItem();
        item.question = "如何申請退貨？";
        // Sixty copies joined by <br> make the answer taller than its scroll area, so the scroll
        // view has room beside the text.
        item.answer = String.join("<br>", java.util.Collections.nCopies(60, "請於收到商品後七天內，在訂單頁面申請退貨。"));
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        new Navigator().openHelpCenterContent(home, item, "配送與退換貨");
        Activity answer = AppRunner.next(home);
        assertEquals(HelpCenterContentActivity.class, answer.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // laid out: the answer is taller than its scroll area

        // a tap in the side margin, beside the answer's text (the text itself takes its own taps, for its links)
        View scroll = AppRunner.find(answer.getWindow().getDecorView(), NoOverscrollScrollView.class);
        int[] at = new int[2];
        scroll.getLocationInWindow(at);
        // Two pixels inside the scroll view's left edge, at half its height: a tap beside the
        // text, which must not close the screen.
        float x = at[0] + 2;
        float y = at[1] + scroll.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        answer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        answer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(answer.isFinishing());
    }
}
