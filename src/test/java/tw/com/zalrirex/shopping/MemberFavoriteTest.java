/*
 * Exercises favourites and arrival notices from the product page and from the favourites page.
 * Each change is checked by the API call logged with its status and, for favourites, by the ids
 * the app stores through AppUtils. One test reaches login through the favourite button; the others
 * sign in first. The favourites page holds two lists, favourites and arrival notices, switched by
 * a tab. The tests check that clearing or removing in one list leaves the other as it was.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import app.util2.AppUtils;
import app.util2.Preferences;
import tw.com.zalrirex.shopping.activity.FavoriteActivity;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.FavoriteListView;

/** Favourites and arrival notices, from the product page and the favourites page. */
public class MemberFavoriteTest extends AccountBase {

    private static final String SHIRT = "女款棉質圓領T恤";

    @Test
    public void productPageFavouriteAsksForLoginThenAddsAndRemoves() {
        // The page is opened while signed out, so the favourite tap must lead to login.
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30012341"));
        AccountSteps.waitForText(page, SHIRT);
        String favourite = page.getString(R.string.member_favorite);

        // The favourite control is found by its resource label, the same text the page shows.
        Activity login = AccountSteps.tap(page, favourite);
        assertEquals(LoginActivity.class, login.getClass());
        AccountSteps.logIn(login, "carol@example.com", "carol123");
        // Login finishes itself once the member is signed in.
        assertTrue(AppRunner.settle(login::isFinishing, 5000));
        // The same product page instance comes back, so the next taps act on it as a signed-in
        // member.
        assertSame(page, AppRunner.returnToPrevious());

        AccountSteps.tap(page, favourite);
        AccountSteps.waitForCall("POST /v1/users/favorites -> 200");
        // After the 200, the stored ids include 101, the id this product's favourite is kept
        // under.
        assertTrue(AppUtils.getFavoriteIds().contains(101));
        // A second tap on the same control takes the favourite away again.
        AccountSteps.tap(page, favourite);
        AccountSteps.waitForCall("DELETE /v1/users/favorites -> 200");
    }

    @Test
    public void soldOutSizeTakesAnArrivalNotice() {
        AppRunner.signIn("carol@example.com", "carol123");
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30090121"));
        AccountSteps.waitForText(page, "運動機能背心");

        // Add to cart opens the size choice; M is sold out here, so the notice button is offered.
        AccountSteps.tap(page, page.getString(R.string.add_shopping_cart));
        AccountSteps.tap(page, "M");
        AccountSteps.tap(page, page.getString(R.string.arrival_notify_me));
        AccountSteps.tap(page, page.getString(R.string.join_notify));

        // The call names the variant in the path and the product id in the query, and both must
        // match.
        AccountSteps.waitForCall("POST /v1/products/3009012102/notify?productId=109 -> 200");
    }

    @Test
    public void favouritesPageListsBothKindsAndRemovesAndClears() throws Exception {
        AppRunner.signIn("bob@example.com", "bob12345");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        // The count sits on the favourites row, number first and the resource word after it.
        AccountSteps.waitForText(home, "2 " + home.getString(R.string.how_many_product));
        // The flag is read before the page opens: the member tab has flagged the notice whose size
        // is back.
        assertTrue(Preferences.hasUnreadArrival());   // one notice's size is back in stock
        Activity favourites = AccountSteps.tap(home, home.getString(R.string.member_favorite));
        // Opening the favourites page marks the notices as read.
        assertFalse(Preferences.hasUnreadArrival());
        assertEquals(FavoriteActivity.class, favourites.getClass());
        AccountSteps.waitForText(favourites, "童裝刷毛連帽外套");
        AccountSteps.waitForText(favourites, "黑色 / M");   // the notice's colour and size

        // Clear asks before it acts; the delete is sent only after Yes.
        AccountSteps.tap(favourites, favourites.getString(R.string.clear));
        AccountSteps.tap(favourites, favourites.getString(R.string.yes));
        AccountSteps.waitForCall("DELETE /v1/users/favorites -> 200");
        // The empty text shows that the favourites list is cleared on screen as well.
        AccountSteps.waitForText(favourites, favourites.getString(R.string.no_favorite));

        // Switches to the arrival-notice list.
        AccountSteps.tap(favourites, favourites.getString(R.string.arrival_notify));
        FavoriteListView row = AppRunner.find(favourites.getWindow().getDecorView(), FavoriteListView.class);
        // removeImage is private, so it is reached by reflection; if that field is renamed,
        // getDeclaredField throws and the test fails.
        Field remove = FavoriteListView.class.getDeclaredField("removeImage");
        remove.setAccessible(true);
        ((View) remove.get(row)).performClick();
        // Removing a single notice sends its own delete call.
        AccountSteps.waitForCall("DELETE /v1/products/notify -> 200");

        // back and in again: the page reads both lists anew
        favourites.onBackPressed();
        // The back press returns to the same home page instance.
        assertSame(home, AppRunner.returnToPrevious());
        Activity again = AccountSteps.tap(home, home.getString(R.string.member_favorite));
        // The other notice is still listed after the reload, and the removed one is gone.
        AccountSteps.waitForText(again, "白色 / M");
        assertFalse(AppRunner.texts(again).contains("黑色 / M"));
        // The favourites cleared earlier are still empty after the reload, which shows the clear
        // reached the server.
        assertTrue(AppRunner.texts(again).contains(again.getString(R.string.no_favorite)));
    }

    @Test
    public void clearingTheArrivalNoticesKeepsTheStoredFavourites() {
        AppRunner.signIn("henry@example.com", "henry123");
        Activity shirt = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30012341"));
        AccountSteps.waitForText(shirt, SHIRT);
        // The shirt is made a favourite first, so there is a stored id to compare at the end.
        AccountSteps.tap(shirt, shirt.getString(R.string.member_favorite));
        AccountSteps.waitForCall("POST /v1/users/favorites -> 200");
        Activity vest = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30090121"));
        AccountSteps.waitForText(vest, "運動機能背心");
        AccountSteps.tap(vest, vest.getString(R.string.add_shopping_cart));
        AccountSteps.tap(vest, "M");
        AccountSteps.tap(vest, vest.getString(R.string.arrival_notify_me));
        AccountSteps.tap(vest, vest.getString(R.string.join_notify));
        AccountSteps.waitForCall("POST /v1/products/3009012102/notify?productId=109 -> 200");

        // A fresh launcher start opens the member tab with both the favourite and the notice in
        // place.
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        Activity favourites = AccountSteps.tap(home, home.getString(R.string.member_favorite));
        AccountSteps.waitForText(favourites, SHIRT);
        AccountSteps.waitForText(favourites, "黑色 / M");
        // The ids stored before the clear, kept for the comparison at the end.
        List<Integer> stored = AppUtils.getFavoriteIds();
        assertTrue(stored.contains(101));

        // the arrival-notify page's clear takes the notices only: the favourites stay stored
        AccountSteps.tap(favourites, favourites.getString(R.string.arrival_notify));
        AccountSteps.tap(favourites, favourites.getString(R.string.clear));
        AccountSteps.tap(favourites, favourites.getString(R.string.yes));
        // The empty-notice text shows that the notice list is cleared on screen.
        AccountSteps.waitForText(favourites, favourites.getString(R.string.no_favorite_notify));
        AccountSteps.waitForCall("DELETE /v1/products/notify -> 200");
        // After the notices are cleared, the stored list holds the same ids in the same order.
        assertEquals(stored, AppUtils.getFavoriteIds());
    }
}
