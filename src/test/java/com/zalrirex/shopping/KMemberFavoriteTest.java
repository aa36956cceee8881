/*
 * Robolectric test of the member favourites list and the restock-alert list. It first creates an
 * alert through the app's own product service client, so the alert list has an entry. It then
 * opens each list by link, checks the products shown, and empties the list through the remove-all
 * confirmation. Both lists use removeAll, and the alert tab is reached by the position query on
 * the same link.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ProductService;
import app.network.ApiClientProvider;
import tw.com.zalrirex.shopping.AppRunner;

/** K favourites and restock alerts: the lists, and removing all of each after a confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KMemberFavoriteTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * The action button opens a confirmation dialog; nothing is removed until its OK button is
     * tapped.
     */
    private static void removeAll(Activity main) {
        AppRunner.tap(main, "action_button");
        AppRunner.tapOnDialog(KCompose.text(main, R.string.dialog_ok));
    }

    @Test
    public void favouritesAndRestockAlertsAreListedAndRemovedAll() throws Exception {
        AppRunner.signIn("olga@example.com", "olga1234");
        // execute() runs synchronously on the test thread, so the alert already exists on the
        // server when the screen loads.
        new ApiClientProvider(AppRunner.app()).authClient().create(ProductService.class)
                .subscribeProductNotify("3001234103", 101).execute();          // an alert, as the product page asks it

        Activity main = KCompose.open("https://store.example/member/favorite");
        assertTrue(KAccountLoginTest.shows(main, "童裝刷毛連帽外套"));
        assertTrue(AppRunner.texts(main).contains("女款棉質圓領T恤"));
        removeAll(main);
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.no_favorite)));

        // position=1 opens the second tab, the restock alerts.
        Activity alerts = KCompose.open("https://store.example/member/favorite?position=1");
        assertTrue(KAccountLoginTest.shows(alerts, KCompose.text(alerts, R.string.arrival_info)));
        // The arrival_info dialog shows first on this tab and has to be dismissed before the list
        // can be checked.
        AppRunner.showingDialog().dismiss();
        assertTrue(KAccountLoginTest.shows(alerts, "女款棉質圓領T恤"));
        removeAll(alerts);
        assertTrue(KAccountLoginTest.shows(alerts, KCompose.text(alerts, R.string.no_favorite_notify)));
    }
}
