/*
 * Walks from the contact page through the help centre. It checks the phone number, the hours and a
 * popular question, then opens all questions, a question type and one question. The answer loads
 * in a web view from the stub server. The test then reports the page as finished, checks the
 * screen's title and opens the chat from the action button.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import tw.com.zalrirex.shopping.AccountBase;
import tw.com.zalrirex.shopping.AppRunner;

/** K customer service: the contact page, the help centre's questions by type and an answer, on the shop's help centre. */
public class KServiceHelpTest extends AccountBase {

    /**
     * Waits up to 5 s for the exact text among the screen's views.
     */
    private static boolean shows(Activity screen, String text) {
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000);
    }

    @Test
    public void contactPageLeadsThroughTheHelpCentreToAnAnswerAndOnToTheChat() throws IOException {
        AppRunner.signIn("quinn@example.com", "quinn123");
        Activity main = AppRunner.start(AppRunner.linkIntent("https://store.example/member/customerservice"));
        assertTrue(shows(main, "02-2345-6789"));
        assertTrue(AppRunner.texts(main).contains("服務時間：週一至週五 09:00-18:00（國定假日除外）"));
        assertTrue(AppRunner.texts(main).contains("多久可以收到商品？"));          // a popular question

        AppRunner.tap(main, "all_qa_button");
        assertTrue(shows(main, "配送與退換貨"));
        AppRunner.tapText(main, "配送與退換貨");
        assertTrue(shows(main, "如何聯絡客服？"));
        AppRunner.tapText(main, "如何聯絡客服？");

        assertTrue(AppRunner.settle(() -> AppRunner.find(main.getWindow().getDecorView(), WebView.class) != null, 5000));
        WebView page = AppRunner.find(main.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The question is URL-encoded and app=true is added after it.
        assertEquals(AppRunner.server().baseUrl() + "help/answer?question=" + Uri.encode("如何聯絡客服？") + "&app=true", url);
        // The shadow web view only records the URL, so the answer's content is checked by fetching
        // that URL directly.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("請來電客服專線 +886 2 2345 6789，或使用線上客服。"));
        }

        shadowOf(page).getWebViewClient().onPageFinished(page, url);   // as the device's web view reports it
        assertTrue(shows(main, "配送與退換貨"));                            // its title: the question's type
        AppRunner.tap(main, "action_button");
        // The action button leads to the chat, shown by its greeting.
        assertTrue(AppRunner.settle(() -> KMessageCentreTest.composeTexts(main).contains("您好，我是線上小幫手，請問有什麼可以協助您？"), 5000));
    }
}
