package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogBrowseTest.tapText;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/** The K reviews screen: paged, a review opens its product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogRatingTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void allReviewsLoadTheirNextPageAtTheEndAndOpenTheProduct() {
        Activity main = open("https://store.example/ratings", AppRunner.app().getString(R.string.all_rating));
        // the seed has 12 reviews and the server pages them by 10: the oldest is on the second page
        assertTrue(waitFor(() -> scrolledTo(main, "布料柔軟，洗了也不變形。"), 10000));
        tapText(main, "布料柔軟，洗了也不變形。");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));
    }
}
