/*
 * Starts MainActivity from store links against the shared test server and checks what each start
 * does, from the home feed and the first-run prompts to update prompts, tracking and background
 * prefetch. Most tests open a link through AppRunner, then poll the screen or the server with
 * settle until a condition holds or the time runs out. The server is started once for the class,
 * and its maintenance message is cleared after every test so the next one finds the shop open. The
 * update test puts a Robolectric shadow over Play Core's factory, so the app gets a fake store
 * whose answers each call sets up.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bugsnag.android.Breadcrumb;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.bugsnag.android.Bugsnag;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import tw.com.zalrirex.shopping.AppRunner;

/** The K generation's MainActivity, started by its store.example links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KMainTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @After
    public void shopOpen() {
        // Maintenance set by one test would otherwise stay on the shared server and send later
        // tests to the maintenance screen.
        AppRunner.server().state().setMaintenance(null);
    }

    private static Activity open(String link) {
        return AppRunner.start(AppRunner.linkIntent(link));
    }

    private static boolean shows(Activity screen, String text) {
        // True once any of the screen's texts equals text exactly, polling for up to 5000 ms.
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000);
    }

    @Test
    public void linkOpensMainActivityOnTheHomeTabWithTheServersFeed() {
        Activity main = open("https://store.example/");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(shows(main, "春季新品"));                       // a banner of the home feed in stubs/server/seed.json
    }

    @Test
    public void categoryLinkOpensTheHomeTabOnThatCategory() {
        Activity main = open("https://store.example/women");
        assertTrue(shows(main, "Women"));
    }

    @Test
    public void languageIsAskedOnTheFirstStartOnly() {
        Activity main = open("https://store.example/");
        String prompt = main.getString(R.string.select_language);   // in the language the app starts in
        assertTrue(shows(main, prompt));
        AppRunner.tap(main, "language_english_text_view");
        // Choosing English closes the language dialog within 3 s.
        assertTrue(AppRunner.settle(() -> AppRunner.showingDialog() == null, 3000));

        // A second launch goes straight to the feed, and the prompt, read in the new activity's
        // language, is absent.
        Activity again = open("https://store.example/");
        assertTrue(shows(again, "春季新品"));
        assertFalse(AppRunner.texts(again).contains(again.getString(R.string.select_language)));
    }

    @Test
    public void maintenancePageOpensAndClosesWhenTheShopIsBack() {
        AppRunner.server().state().setMaintenance("Back at noon");
        Activity shown = open("https://store.example/");
        assertEquals(MaintainActivity.class, shown.getClass());

        // With the shop still down, the page stays open for a full second.
        assertFalse(AppRunner.settle(shown::isFinishing, 1000));

        AppRunner.server().state().setMaintenance(null);
        // After the server reopens, the page is paused and resumed, and then it finishes within 5
        // s.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shown);
        assertTrue(AppRunner.settle(shown::isFinishing, 5000));
    }

    @Test
    public void adTrackingLinkIsReportedToTheServer() {
        String link = "https://store.example/?pid=ad123";
        open(link);
        // The server counts reports per kind and link; exactly one must arrive.
        assertTrue(AppRunner.settle(() -> AppRunner.server().state().collected("ad", link) == 1, 5000));
    }

    @Test
    public void adTrackingLinkReportedOnceIsNotSentAgainOnTheNextLaunch() {
        String link = "https://store.example/?pid=ad456";
        open(link);
        assertTrue(AppRunner.settle(() -> AppRunner.server().state().collected("ad", link) == 1, 5000));
        open("https://store.example/");
        // For 3 s after the second launch, the count must never pass one.
        assertFalse(AppRunner.settle(() -> AppRunner.server().state().collected("ad", link) > 1, 3000));
    }

    @Test
    public void screenEnteredAndLeftIsTracked() {
        Date start = new Date();
        Activity main = open("https://store.example/");
        // Opening a product and pressing back must leave enter and exit breadcrumbs dated from the
        // test's start.
        KCatalogBrowseTest.tapText(main, "女款棉質圓領T恤 NT$290");      // the home feed's product row
        assertTrue(AppRunner.settle(() -> crumbsSince(start).contains("enter product"), 5000));
        ((MainActivity) main).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppRunner.settle(() -> crumbsSince(start).contains("exit product"), 5000));
    }

    /** The store's answers, as Play Core's own fake of the store gives them, handed to the app by its factory. */
    @Implements(AppUpdateManagerFactory.class)
    public static class Store {
        /**
         * Static so that the shadow's static create can hand out whatever fake the latest
         * asksWhenOutFor call set up; main is the activity that call started.
         */
        static FakeAppUpdateManager store;
        static Activity main;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Every call the app makes to the factory while this shadow is active gets the current
            // fake.
            return store;
        }

        /** Starts the app with an update out for that many days; whether the app asked for it. */
        static boolean asksWhenOutFor(int days) {
            store = new FakeAppUpdateManager(AppRunner.app()) {
                @Override   // the store's flow is started through the app's launcher, as the store's own manager starts it
                public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
                    // Launching an IntentSenderRequest through the app's launcher makes
                    // Robolectric record it on the activity, which is how the test later reads its
                    // request code; the broadcast PendingIntent with an empty intent only supplies
                    // an IntentSender.
                    launcher.launch(new IntentSenderRequest.Builder(PendingIntent.getBroadcast(AppRunner.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build());
                    return super.startUpdateFlowForResult(info, launcher, options);
                }
            };
            // An immediate update is on offer; only its age in days changes between calls.
            store.setUpdateAvailable(200, AppUpdateType.IMMEDIATE);
            store.setClientVersionStalenessDays(days);
            main = open("https://store.example/");
            // Asked means the fake's immediate flow became visible within 2 s of the new launch.
            return AppRunner.settle(() -> store.isImmediateFlowVisible(), 2000);
        }
    }

    @Test
    @Config(shadows = Store.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void aDeclinedUpdateIsAskedAgainAfterAWeekOrOnceItIsFiveDaysOld() throws Exception {
        // Out for 2 days the app does not ask; at 3 it does.
        assertFalse(Store.asksWhenOutFor(2));
        assertTrue(Store.asksWhenOutFor(3));
        Store.store.userRejectsUpdate();
        ShadowActivity shown = Shadows.shadowOf(Store.main);   // the store's flow closes declined: its result to MainActivity
        // Returns RESULT_CANCELED for the recorded request, as the store does on a decline.
        shown.callOnActivityResult(shown.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        // The decline stores the next time to ask; it must be within a minute of 7 days from now,
        // so a decline at time t gives about t plus 604 800 000 ms.
        long asked = ((MainActivity) Store.main).dataStoreRepository.getLong("next_ask_update_time", 0L);
        assertTrue(Math.abs(asked - Instant.now().plus(Duration.ofDays(7)).toEpochMilli()) < 60_000);
        // With that time still ahead, an update 4 days out is not asked for, while one 5 days out
        // is.
        assertFalse(Store.asksWhenOutFor(4));
        assertTrue(Store.asksWhenOutFor(5));
    }

    /** The error reporter's breadcrumbs left since then (Bugsnag's own record). */
    private static List<String> crumbsSince(Date start) {
        List<String> out = new ArrayList<>();
        for (Breadcrumb b : Bugsnag.getBreadcrumbs()) {
            // Crumbs stamped at or after start are kept; earlier ones are dropped.
            if (!b.getTimestamp().before(start)) out.add(b.getMessage());
        }
        return out;
    }

    @Test
    public void prefetchWorkerFillsTheCache() throws Exception {
        // Reuses the app's own WorkManager configuration but swaps in a synchronous executor, so
        // the work runs on the calling thread once its constraints are met.
        Configuration config = ((Configuration.Provider) AppRunner.app()).getWorkManagerConfiguration();
        WorkManagerTestInitHelper.initializeTestWorkManager(AppRunner.app(),
                new Configuration.Builder(config).setExecutor(new SynchronousExecutor()).build());
        Intent intent = new Intent(AppRunner.app(), MainActivity.class);   // no link: MainActivity prefetches
        Activity main = AppRunner.start(intent);
        // Exactly one unique work named prefetch is queued; its constraints are then declared met
        // so the test driver runs it.
        List<WorkInfo> work = WorkManager.getInstance(main).getWorkInfosForUniqueWork("prefetch").get();
        assertEquals(1, work.size());
        WorkManagerTestInitHelper.getTestDriver(main).setAllConstraintsMet(work.get(0).getId());
        // The page table gains a categories row and a home row.
        assertTrue(AppRunner.settle(() -> cachedPages().contains("categories"), 5000));
        assertTrue(cachedPages().contains("home"));
    }

    /**
     * The names in the page table of the cache database, separated by spaces; an empty string when
     * the file is absent or cannot be read yet, so callers simply poll again.
     */
    private static String cachedPages() {
        File file = AppRunner.app().getDatabasePath("zalrirex_cache.db");
        if (!file.exists()) return "";
        // Opened read-only, and try-with-resources closes both the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT name FROM page", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
            return names.toString();
        } catch (SQLiteException e) {
            return "";                                              // the database is still being made
        }
    }
}
