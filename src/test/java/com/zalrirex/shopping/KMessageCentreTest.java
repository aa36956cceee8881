/*
 * Tests of the message centre screen: the categories it lists and the messages under each.
 * Messages are seeded into the stub server through a MessageCentre over the server's state. The
 * screen is opened by its link, and texts are read from views or, for the Compose parts, from
 * semantics nodes. Read state is checked both on the server, through unread counts, and on a
 * second visit, through the new labels.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubs.server.MessageCentre;
import tw.com.zalrirex.shopping.AccountBase;
import tw.com.zalrirex.shopping.AppRunner;

/** K message centre: its categories, shipping updates, sales and customer-service messages, on the shop's message centre. */
public class KMessageCentreTest extends AccountBase {
    /**
     * The member id used both to seed messages and to read unread counts; it must be the member
     * that the test signs in as.
     */
    private static final int PAULA = 3101;   // paula@example.com, stubs/server/seed.json "kService"

    private static MessageCentre centre() {
        // A new MessageCentre over the current server state on each call.
        return MessageCentre.of(AppRunner.server().state());
    }

    private static Activity messages() {
        // Each call starts a new activity, so a second visit reads the server afresh.
        return AppRunner.start(AppRunner.linkIntent("https://store.example/member/notification"));
    }

    private static boolean shows(Activity screen, String text) {
        // Matches a whole text exactly, waiting up to 5 s, unlike KOrderSteps.shows, which matches
        // substrings.
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000);
    }

    @Test
    public void shippingUpdatesShowWhatIsNewAndAreThenRead() {
        centre().notify(PAULA, "logistics", "Parcel P-1 shipped", "It is on its way.");
        AppRunner.signIn("paula@example.com", "paula123");
        Activity main = messages();
        assertTrue(shows(main, "Shopping"));
        assertTrue(AppRunner.texts(main).containsAll(List.of("Records", "Other records", "Other")));

        AppRunner.tapText(main, "Records");
        assertTrue(shows(main, "Parcel P-1 shipped"));
        // Opening the category shows the seeded message as new, and also marks it read on the
        // server, as the next check asserts.
        assertTrue(AppRunner.texts(main).contains("1 new"));
        assertEquals(0, centre().unread(PAULA, "logistics"));   // the shop's message centre: read

        Activity again = messages();
        assertTrue(shows(again, "Records"));
        AppRunner.tapText(again, "Records");
        assertTrue(shows(again, "Parcel P-1 shipped"));
        // On the second visit the same message no longer carries the new label.
        assertFalse(AppRunner.texts(again).contains("1 new"));
    }

    @Test
    public void salesMarkTheEventsThatCameSinceTheLastVisitAndAGuestSeesOnlyThem() {
        Activity main = messages();
        assertTrue(shows(main, "Shopping"));
        assertFalse(AppRunner.texts(main).contains("Records"));   // a guest has no records
        AppRunner.tapText(main, "Shopping");
        assertTrue(shows(main, "夏日特賣 全館 8 折"));
        assertTrue(Collections.frequency(AppRunner.texts(main), "New") >= 2);   // all are new on the first visit

        // nanoTime makes the title unique, so the startsWith match below can only find the event
        // added here.
        centre().addEvent("Autumn sale " + System.nanoTime(), "https://store.example/women");
        Activity again = messages();
        assertTrue(shows(again, "Shopping"));
        AppRunner.tapText(again, "Shopping");
        assertTrue(AppRunner.settle(() -> AppRunner.texts(again).stream().anyMatch(t -> t.startsWith("Autumn sale")), 5000));
        // Exactly one new label on the second visit: only the event added since the first visit.
        assertEquals(1, Collections.frequency(AppRunner.texts(again), "New"));
    }

    @Test
    public void customerServiceMessagesShowTheUnreadOnes() {
        centre().notify(PAULA, "customerservice", "Your question was answered", "The shirt is back in stock.");
        AppRunner.signIn("paula@example.com", "paula123");
        Activity main = messages();
        assertTrue(shows(main, "Other"));
        AppRunner.tapText(main, "Other");
        // This category is drawn in Compose, so its texts come from composeTexts rather than
        // AppRunner.texts.
        assertTrue(AppRunner.settle(() -> composeTexts(main).contains("Your question was answered"), 5000));
        assertTrue(composeTexts(main).contains("New"));
        assertEquals(0, centre().unread(PAULA, "customerservice"));
    }

    @Test
    public void anOnlineServiceMessageHandsItsChatLinkToTheDevice() {
        AppRunner.signIn("member@example.com", "test1234");
        Activity main = messages();
        assertTrue(shows(main, "Other"));
        AppRunner.tapText(main, "Other");
        assertTrue(AppRunner.settle(() -> composeTexts(main).contains("客服回覆"), 5000));   // stubs/server/seed.json "service"
        // Tapping the tagged message does not open a screen in the app; it starts an ACTION_VIEW
        // intent with the chat link, read from the application's started activities.
        KCompose.tap(main, "news_31");
        Intent out = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://store.example/customerserviceonline", out.getDataString());
    }

    /** The texts of the Compose parts on screen. */
    static List<String> composeTexts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A Compose root that is not shown is skipped, so texts from screens underneath are not
        // counted; its child views are still walked.
        if (view instanceof RootForTest && view.isShown()) {
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void collect(SemanticsNode node, List<String> out) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            // The Text property holds a list of strings, and each of them is added.
            for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) out.add(text.getText());
        }
        for (SemanticsNode child : node.getChildren()) collect(child, out);
    }
}
