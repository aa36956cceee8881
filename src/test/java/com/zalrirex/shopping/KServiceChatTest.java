/*
 * Tests the customer-service chat against a stub service desk held in the running server's state.
 * Messages typed in the app must reach the desk, and the agent's replies must show in the chat. A
 * link opens in the app's web view or leaves the app, depending on its host. A picked photo is
 * uploaded and reaches the desk as a file message. Before each test the desk closes this account's
 * conversation and puts an agent online; the offline test then turns the agent off again before
 * opening the chat.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.text.AnnotatedString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import stubs.server.ServiceDesk;
import tw.com.zalrirex.shopping.AccountBase;
import tw.com.zalrirex.shopping.AppRunner;

/** K chat with customer service over the shop's chat sessions: messages, the agent's replies, links and photos. */
public class KServiceChatTest extends AccountBase {
    private static final int QUINN = 3102;   // quinn@example.com, stubs/server/seed.json "kService"

    @Before
    public void newConversation() {
        // Closes any conversation an earlier test left open, so each test starts a new one.
        desk().agentCloses(QUINN);
        desk().setAgentOnline(true);
    }

    /**
     * Wraps the running server's state again on each call, so setup, the app and the checks all
     * see the same desk.
     */
    private static ServiceDesk desk() {
        return ServiceDesk.of(AppRunner.server().state());
    }

    /**
     * Returns only after the greeting shows, so callers can start typing right away.
     */
    private static Activity chat() {
        AppRunner.signIn("quinn@example.com", "quinn123");
        Activity main = AppRunner.start(AppRunner.linkIntent("https://store.example/customerserviceonline"));
        assertTrue(showsInChat(main, "您好，我是線上小幫手，請問有什麼可以協助您？"));
        return main;
    }

    private static boolean showsInChat(Activity main, String text) {
        // Waits up to 5 s for the exact text among the chat's Compose texts.
        return AppRunner.settle(() -> KMessageCentreTest.composeTexts(main).contains(text), 5000);
    }

    private static void say(Activity main, String text) {
        // The chat input is a Compose field, so the text is put in through its semantics set-text
        // action rather than a view.
        KCompose.node(main, "chat_input").getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                .invoke(new AnnotatedString(text, Collections.emptyList(), Collections.emptyList()));
        // Lets Compose apply the new text before the send tap reads it.
        KCompose.frames();
        KCompose.tap(main, "chat_send");
    }

    @Test
    public void theMessageReachesTheAgentWhoseReplyAndItsShopLinkOpenInTheApp() {
        Activity main = chat();
        say(main, "Is the linen shirt in stock?");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(QUINN).contains("Is the linen shirt in stock?"), 5000));
        assertTrue(showsInChat(main, "您好，我是客服小美，很高興為您服務。"));   // the agent took the conversation

        // A link on the shop's own host, which the test expects to open inside the app.
        desk().agentSays(QUINN, "Yes: https://shop.example/abc");
        assertTrue(showsInChat(main, "Yes: https://shop.example/abc"));
        KCompose.tap(main, "link");
        assertTrue(AppRunner.settle(() -> AppRunner.find(main.getWindow().getDecorView(), WebView.class) != null, 5000));
        WebView page = AppRunner.find(main.getWindow().getDecorView(), WebView.class);
        assertEquals("https://shop.example/abc?app=true", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPhotoPickedInTheChatReachesTheAgentAndOpensFullScreen() throws IOException {
        Activity main = chat();
        File photo = new File(main.getCacheDir(), "shirt.jpg");
        // Writes a small file so the upload has content to send.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        KCompose.tap(main, "chat_photo");
        // Tapping the photo button starts a content picker; getNextStartedActivity takes the
        // intent the app launched.
        Intent pick = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picker's result back as if the file had been chosen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(AppRunner.settle(() -> desk().heardFrom(QUINN).stream().anyMatch(m -> m.startsWith("file:")), 5000));

        KCompose.tap(main, "line_self");                  // the photo opens full screen
        assertTrue(AppRunner.settle(() -> KCompose.screen(main).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.zalrirex.shopping.ui.product.ImagePreviewDialog), 5000));
    }

    @Test
    public void aPhotoThatFailedToUploadIsSentAgainAsAPhoto() throws IOException {
        Activity main = chat();
        File photo = new File(main.getCacheDir(), "coat.jpg");       // not there yet: the upload fails
        KCompose.tap(main, "chat_photo");
        Intent pick = shadowOf(AppRunner.app()).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The file is still missing here, so the first upload fails; the file is written only
        // afterwards, so the resend can succeed.
        AppRunner.settle(() -> false, 500);
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});

        KCompose.tap(main, "line_self");                  // the failed line: resend it
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains("The message was not sent. Send it again?"), 3000));
        ((AlertDialog) AppRunner.showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.settle(() -> desk().heardFrom(QUINN).stream().anyMatch(m -> m.startsWith("file:")), 5000));
        // The resend goes out as a file message, not as the file's local URI sent as plain text.
        assertFalse(desk().heardFrom(QUINN).contains(Uri.fromFile(photo).toString()));
    }

    @Test
    public void withNoAgentOnlineMessagesAreLeftAndOtherLinksLeaveTheApp() {
        // Turned off before the chat opens, so the greeting that shows is the offline one.
        desk().setAgentOnline(false);
        Activity main = chat();
        assertTrue(showsInChat(main, "目前客服人員不在線上，請留下您的問題，我們將盡快回覆。"));
        say(main, "Please call me back");
        // Messages left while no agent is online are kept apart from heardFrom, under leftBy.
        assertTrue(AppRunner.settle(() -> desk().leftBy(QUINN).contains("Please call me back"), 5000));

        desk().setAgentOnline(true);                      // the agent takes up the conversation
        // Gives the app time to notice the agent before the next message is sent.
        AppRunner.settle(() -> false, 300);
        say(main, "Thanks for taking my question");
        assertTrue(AppRunner.settle(() -> desk().heardFrom(QUINN).contains("Thanks for taking my question"), 5000));

        // A link on another host, unlike the shop link in the first test.
        desk().agentSays(QUINN, "Our size chart: https://sizes.example.org/chart");
        assertTrue(showsInChat(main, "Our size chart: https://sizes.example.org/chart"));
        KCompose.tap(main, "link");
        // This link leaves the app through ACTION_VIEW with its URL unchanged, with no app=true
        // added.
        Intent out = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://sizes.example.org/chart", out.getDataString());
    }
}
