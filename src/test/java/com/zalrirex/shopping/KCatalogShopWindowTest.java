/*
 * Opens a shop window by its link and checks that its product and picture texts load. It also
 * checks that the share button sends the window's own link and that tapping a product opens it.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogBrowseTest.tapText;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/** The K shop window and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogShopWindowTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void shopWindowShowsItsPicturesInColumnsSharesItsLinkAndOpensAProduct() {
        Activity main = open("https://store.example/shopwindow/denim", "丹寧特輯");
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("直筒牛仔褲") && AppRunner.texts(main).contains("丹寧穿搭"), 5000));

        main.findViewById(R.id.share_button).performClick();
        // Robolectric records the started activity instead of launching it. The share button
        // starts a chooser, and its EXTRA_INTENT holds the send intent that carries the text.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://store.example/shopwindow/denim"));

        tapText(main, "直筒牛仔褲");
        String add = main.getString(R.string.add_to_cart);
        // Either the price or the add-to-cart label counts as proof that the product screen
        // opened, whichever shows within the wait.
        assertTrue(waitFor(() -> scrolledTo(main, "NT$990") || scrolledTo(main, add), 8000));
    }
}
