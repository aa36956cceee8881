/*
 * Opens the terms from the settings screen and checks that they load in the app's web view with
 * app=true added. It fetches the same URL to check the page text. It then asks the page's web view
 * client about two links: one is loaded by the web view itself, while the other is handed to an
 * outside ACTION_VIEW and leaves the loaded page unchanged. request builds the stand-alone request
 * those calls take.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/** K web pages: a site page from the settings in the app's web view, and which of its links stay in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KServiceWebTest {

    @BeforeClass
    public static void server() {
        // Starts the server once before any test; the returned value is not used.
        AppRunner.server();
    }

    @Test
    public void theTermsLoadFromTheShopAndOnlyOtherZalrirexLinksLeaveTheApp() throws IOException {
        AppRunner.signIn("rosa@example.com", "rosa1234");
        Activity main = AppRunner.start(AppRunner.linkIntent("https://store.example/member/settings"));
        AppRunner.tap(main, "terms");
        assertTrue(AppRunner.settle(() -> AppRunner.find(main.getWindow().getDecorView(), WebView.class) != null, 5000));
        WebView page = AppRunner.find(main.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the server's base URL plus page/terms, with app=true added.
        assertEquals(AppRunner.server().baseUrl() + "page/terms?app=true", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("使用本服務即表示您同意以下條款。"));
        }

        WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the web view loads this link itself.
        assertFalse(client.shouldOverrideUrlLoading(page, request("https://m.acme.example/page/privacy")));   // loads here
        assertTrue(client.shouldOverrideUrlLoading(page, request("https://www.zalrirex.com/news")));
        Intent out = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.zalrirex.com/news", out.getDataString());
        // The link sent out of the app did not load in the web view, so the terms page is still
        // its last loaded URL.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Fixes every field except the URL (main frame, user gesture, no redirect, GET, no headers),
     * so only the URL differs between the two calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
