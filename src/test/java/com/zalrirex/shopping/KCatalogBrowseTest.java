/*
 * Tests of the home feed and the catalog tab, built on KCatalogProductTest's open, waitFor,
 * scrolledTo and click. tapText adds what these screens need: it closes any dialogs, scrolls the
 * list until the text shows, then clicks the view showing it or that view's nearest clickable
 * parent. A product page is recognised by its options row.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogProductTest.click;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;
import weather.WeatherInfo;

/** The K home feed and the catalog tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogBrowseTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** Taps the text on screen, the lists scrolled to it first; a one-time dialog over it is closed first. */
    static void tapText(Activity main, String text) {
        // Dismisses dialogs until none shows, as click searches only the activity window's views.
        while (AppRunner.showingDialog() != null) {
            AppRunner.showingDialog().dismiss();
        }
        // Each poll scrolls the list one step, for up to 5 s; the text is the failure message.
        assertTrue(text, waitFor(() -> scrolledTo(main, text), 5000));
        click(main.getWindow().getDecorView(), text);
    }

    @Test
    public void homeFeedProductRowOpensItsProductPage() {
        Activity main = open("https://store.example/", "春季新品");
        // The home page starts with no weather state.
        assertEquals(WeatherInfo.WeatherState.NONE, ((MainActivity) main).getWeatherState());
        tapText(main, "女款棉質圓領T恤 NT$290");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));     // the product page's options row
    }

    @Test
    public void catalogTabOpensACategoryListWithItsProductsByTab() throws Exception {
        Activity main = open("https://store.example/", "春季新品");
        AppRunner.tap(main, "nav_catalog");
        tapText(main, "TOPS");
        // The category list must show both its tab titles before its products are looked for.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("上衣") && AppRunner.texts(main).contains("T恤"), 8000));
        assertTrue(waitFor(() -> scrolledTo(main, "女款棉質圓領T恤"), 8000));
        AppRunner.savePng(main, new File("target/screens/k-product-list.png"));
        tapText(main, "女款棉質圓領T恤");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));
    }
}
