/*
 * Drives the app under Robolectric against a server set up once per class, seeding messages
 * through MessageCentre and checking the message centre, the home notice badge, push notifications
 * and push-token registration. Screens are reached by tapping real views. openNewsCentre finds the
 * tool-bar icon beside the search field, and click waits out the tap guard and returns the
 * activity the tap started. row and rowView walk the view tree to read a category row's visible
 * texts. Each test first sets English, so row titles and labels match English strings while seeded
 * message texts stay as the server holds them. Unread counts and tokens read through centre() are
 * compared with what the screens show.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import stubs.server.MessageCentre;
import tw.com.zalrirex.shopping.activity.NewsCenterActivity;
import tw.com.zalrirex.shopping.activity.NewsCustomerServiceActivity;
import tw.com.zalrirex.shopping.activity.NewsLogisticsActivity;
import tw.com.zalrirex.shopping.activity.NewsProductArrivalActivity;
import tw.com.zalrirex.shopping.activity.NewsSaleEventActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsCenterListView;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsTypeLogisticsView;
import tw.com.zalrirex.shopping.contain_view.custom_view.ToolbarSearchEditTextView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.google.ZalrirexFirebaseMessagingService;

/** The message centre, a push and its link, and push registration, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MessageCentreTest {

    /**
     * The id that the server-side queries (notify, unread, pushTokens) take for the account the
     * tests sign in with.
     */
    private static final int MEMBER = 1001;   // member@example.com in stubs/server/seed.json

    /**
     * Calls AppRunner.server() once before any test runs, so the server exists before centre() or
     * any activity needs it.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * Runs before each test so screens render English strings, which the row titles, labels and
     * toasts below are matched against.
     */
    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    /**
     * Built anew on each call from the server's state; the tests use it both to seed messages and
     * to read unread counts and tokens.
     */
    private static MessageCentre centre() {
        return MessageCentre.of(AppRunner.server().state());
    }

    /** Taps the notice icon on the home tool bar (right of the search bar). */
    private static Activity openNewsCentre(Activity home) {
        // The notice icon is taken to be the first child of the search field's parent, the same
        // view homeBadge reads, so both helpers depend on that tool-bar order.
        View search = AppRunner.find(home.getWindow().getDecorView(), ToolbarSearchEditTextView.class);
        return click(home, ((ViewGroup) search.getParent()).getChildAt(0));
    }

    /** A tap, after the app's double-tap guard has let go, following what it opens. */
    private static Activity click(Activity screen, View view) {
        // The condition is never true, so this amounts to a plain 550 ms wait before the click.
        AppRunner.settle(() -> false, 550);
        view.performClick();
        // Returns the activity the click started after screen, as AppRunner.next reports it.
        return AppRunner.next(screen);
    }

    /** The texts of the message-centre row with this title: title, newest message, time, unread badge. */
    private static List<String> row(Activity centre, String title) {
        // Null when no row carries the title, which the guest test relies on; otherwise the
        // visible non-empty texts in view order, so a row with a badge has four entries and one
        // without has three.
        View row = rowView(centre, title);
        if (row == null) return null;
        List<String> texts = new ArrayList<>();
        texts(row, texts);
        return texts;
    }

    /**
     * Collects every message-centre row in the window and returns the first whose visible texts
     * include the title exactly; a hidden title never matches, since texts skips invisible views.
     */
    private static View rowView(Activity centre, String title) {
        List<NewsCenterListView> rows = new ArrayList<>();
        collect(centre.getWindow().getDecorView(), rows);
        for (NewsCenterListView row : rows) {
            List<String> texts = new ArrayList<>();
            texts(row, texts);
            if (texts.contains(title)) return row;
        }
        return null;
    }

    /**
     * Stops descending at a row, so views nested inside a row are not collected as rows of their
     * own.
     */
    private static void collect(View v, List<NewsCenterListView> out) {
        if (v instanceof NewsCenterListView) out.add((NewsCenterListView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void texts(View v, List<String> out) {
        // An invisible or gone view is skipped together with all its children, so a hidden badge
        // drops out instead of leaving an entry.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so a badge view with no text does not count as an entry
        // either.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns the first visible text inside the notice icon, or an empty string when none shows;
     * the tests compare it with the summed row badges, e.g. a badge of 2 on shipping and 1 on
     * events should show "3".
     */
    private static String homeBadge(Activity home) {
        View search = AppRunner.find(home.getWindow().getDecorView(), ToolbarSearchEditTextView.class);
        List<String> out = new ArrayList<>();
        texts(((ViewGroup) search.getParent()).getChildAt(0), out);
        return out.isEmpty() ? "" : out.get(0);
    }

    /**
     * Rows fill in after the screen starts, so this waits up to 5 s for the named row; the class
     * check fails early if the tap opened a different screen.
     */
    private static Activity openCentre(Activity home, String waitFor) {
        Activity centre = openNewsCentre(home);
        assertEquals(NewsCenterActivity.class, centre.getClass());
        assertTrue(AppRunner.settle(() -> row(centre, waitFor) != null, 5000));
        return centre;
    }

    /** The unread badges of all rows, added up. */
    private static int badges(Activity centre) {
        // Only a row with exactly four texts has a badge, whose fourth text is parsed as the
        // count; a missing row, as for a guest, adds nothing.
        int sum = 0;
        for (String title : new String[]{"Customer service messages", "Sales and events", "Shipping updates", "Back in stock"}) {
            List<String> texts = row(centre, title);
            if (texts != null && texts.size() == 4) sum += Integer.parseInt(texts.get(3));
        }
        return sum;
    }

    @Test
    public void readingACategoryClearsItsBadgeHereOnTheServerAndOnTheHomeIcon() {
        // Seeds an unread shipping message before the app starts, so it is the newest in that
        // category when the centre loads.
        centre().notify(MEMBER, "logistics", "訂單已送達", "您的包裹已送達。");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.signIn("member@example.com", "test1234");
        // The expected badge comes from the server's count after sign-in, so the test does not
        // depend on how many shipping messages the seed data already holds.
        int unread = centre().unread(MEMBER, "logistics");
        Activity centre = openCentre(home, "Shipping updates");
        List<String> logistics = row(centre, "Shipping updates");
        assertEquals("訂單已送達", logistics.get(1));   // the newest message
        assertEquals(Integer.toString(unread), logistics.get(3));
        assertEquals(Integer.toString(badges(centre)), homeBadge(home));

        // Opening the category list is what clears it: once the message text shows, the server's
        // unread count for shipping is zero.
        Activity list = click(centre, rowView(centre, "Shipping updates"));
        assertEquals(NewsLogisticsActivity.class, list.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(list).contains("您的包裹已送達。"), 5000));
        assertEquals(0, centre().unread(MEMBER, "logistics"));

        // A fresh centre is opened rather than the old one reread, so the row reflects the count
        // after reading.
        Activity again = openCentre(home, "Shipping updates");
        assertEquals(3, row(again, "Shipping updates").size());   // no badge any more
        assertEquals(Integer.toString(badges(again)), homeBadge(home));
    }

    @Test
    public void saleEventsCountUntilTheNewestHasBeenSeen() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.signIn("member@example.com", "test1234");
        Activity centre = openCentre(home, "Sales and events");
        assertEquals(4, row(centre, "Sales and events").size());   // none seen yet on this device

        Activity events = click(centre, rowView(centre, "Sales and events"));
        assertEquals(NewsSaleEventActivity.class, events.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(events).contains("會員日 滿千折百"), 5000));
        // After the event list has shown the seeded event, a reopened centre drops the events
        // badge; the wait allows for the row to update.
        Activity seen = openCentre(home, "Sales and events");
        assertTrue(AppRunner.settle(() -> row(seen, "Sales and events").size() == 3, 5000));

        // One event added on the server becomes the row's newest message, with a badge of 1 since
        // only it is newer than what was seen.
        centre().addEvent("週末快閃", "https://www.acme.example/sports");
        Activity later = openCentre(home, "Sales and events");
        assertEquals("週末快閃", row(later, "Sales and events").get(1));
        assertEquals("1", row(later, "Sales and events").get(3));
    }

    @Test
    public void eachCategoryOpensItsOwnListAndAGuestSeesTheEventsOnly() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        // Without sign-in the centre still opens and lists events, but it has no shipping or
        // customer-service rows, so row returns null for both.
        Activity guest = openCentre(home, "Sales and events");
        assertNull(row(guest, "Shipping updates"));
        assertNull(row(guest, "Customer service messages"));

        AppRunner.signIn("member@example.com", "test1234");
        Activity centre = openCentre(home, "Back in stock");
        // Both lists are opened from the same centre activity, each tap followed to the activity
        // it starts.
        Activity service = click(centre, rowView(centre, "Customer service messages"));
        assertEquals(NewsCustomerServiceActivity.class, service.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(service).contains("您好，您詢問的商品已補貨。"), 5000));
        Activity arrivals = click(centre, rowView(centre, "Back in stock"));
        assertEquals(NewsProductArrivalActivity.class, arrivals.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(arrivals).contains("您關注的商品已到貨。"), 5000));
    }

    /** A data message as FCM hands it to the app's messaging service (the manifest's MESSAGING_EVENT). */
    private static ZalrirexFirebaseMessagingService deliver(String... pairs) {
        ZalrirexFirebaseMessagingService service = Robolectric.setupService(ZalrirexFirebaseMessagingService.class);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("google.message_id", "m-" + System.nanoTime());
        for (int i = 0; i < pairs.length; i += 2) message.putExtra(pairs[i], pairs[i + 1]);
        service.handleIntent(message);
        return service;
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensItsLink() {
        // No activity is started before the first push, so the providers are started explicitly
        // before the service handles messages.
        AppRunner.startProviders();
        NotificationManager notifications = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("title", "新品上市", "content", "圓領T恤新色到貨");   // no url: dropped
        assertNull(shadowOf(notifications).getNotification(626));

        // The same title and content with a url do produce notification 626, whose content text is
        // the message content.
        deliver("title", "新品上市", "content", "圓領T恤新色到貨", "url", "https://www.acme.example/detail/30012341");
        Notification shown = shadowOf(notifications).getNotification(626);
        assertNotNull(shown);
        assertEquals("圓領T恤新色到貨", shadowOf(shown).getContentText().toString());

        // The tap is reproduced by taking the intent saved in the notification's content
        // PendingIntent and starting it, which should land on the linked product page.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity page = AppRunner.follow(tap);
        assertEquals(ProductActivity.class, page.getClass());
        assertTrue(AppRunner.settle(() -> AppRunner.texts(page).contains("女款棉質圓領T恤"), 5000));
    }

    @Test
    public void theDeviceIsRegisteredAtLoginAndWithdrawnWhenPushIsTurnedOff() {
        AppRunner.startProviders();
        deliver().onNewToken("device-token-1");   // FCM hands the app its token
        AppRunner.start(AppRunner.launcherIntent());
        // While nobody is signed in the token is not sent to the server.
        assertFalse(centre().pushTokens(MEMBER).contains("device-token-1"));

        Activity settings = SettingsTest.openSettings();   // signs in
        // Signing in through the settings screen registers the token; the server may receive it
        // after a delay, hence settle.
        assertTrue(AppRunner.settle(() -> centre().pushTokens(MEMBER).contains("device-token-1"), 5000));
        SettingsTest.switchOf(settings, R.string.push_notification).setChecked(false);
        // Turning the push switch off leaves the server holding no token at all for the member.
        assertTrue(AppRunner.settle(() -> centre().pushTokens(MEMBER).isEmpty(), 5000));
    }

    @Test
    public void aShippingUpdateWithoutTextDoesNotKeepTheButtonOfTheCardItReuses() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.signIn("member@example.com", "test1234");
        Activity centre = openCentre(home, "Shipping updates");
        Activity list = click(centre, rowView(centre, "Shipping updates"));
        // Waits for the seed update's button text, so its card exists before the search.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(list).contains("查看訂單"), 5000));
        NewsTypeLogisticsView card = null;   // the seed update's card, with its "view order" button
        List<View> views = new ArrayList<>();
        views.add(list.getWindow().getDecorView());
        // Breadth-first walk from the window root: a card showing the button is kept and not
        // descended into, any other view group is descended, and the last match wins.
        while (!views.isEmpty()) {
            View v = views.remove(0);
            List<String> texts = new ArrayList<>();
            texts(v, texts);
            if (v instanceof NewsTypeLogisticsView && texts.contains("查看訂單")) card = (NewsTypeLogisticsView) v;
            else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        LogisticsMessageDto update = new LogisticsMessageDto();   // an update the server sends with no text
        update.title = "訂單已取消";
        update.content = null;
        // Clearing and rebinding the same card with a text-less update mimics reuse; afterwards
        // the new title must show and the earlier update's button must be gone.
        card.clearItems();   // the list rebinding a scrolled-away card
        card.setData(update);
        List<String> shown = new ArrayList<>();
        texts(card, shown);
        assertTrue(shown.contains("訂單已取消"));
        assertFalse(shown.contains("查看訂單"));
    }
}
