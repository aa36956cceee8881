/*
 * Drives the sales events screen from its link with Robolectric against the test server, which is
 * started once per class. The first test checks that the event's categories and products appear.
 * The second test reads and sets the refresh time, in epoch seconds, on the activity-scoped
 * MainViewModel from ViewModelProvider. Between settings, leaveAndComeBack leaves for a product
 * and comes back, so each return is a chance for the events to be read again.
 */
package com.zalrirex.shopping;

import static com.zalrirex.shopping.KCatalogBrowseTest.tapText;
import static com.zalrirex.shopping.KCatalogProductTest.open;
import static com.zalrirex.shopping.KCatalogProductTest.scrolledTo;
import static com.zalrirex.shopping.KCatalogProductTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.time.Instant;

import main.MainViewModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/** The K sales events and their 12-hour refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCatalogSalesEventTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** To a product of the event and back: the events screen resumes. */
    private static void leaveAndComeBack(Activity main) {
        // Waiting for the product screen's option text proves the product really opened before
        // going back.
        tapText(main, "女款棉質圓領T恤");
        assertTrue(waitFor(() -> scrolledTo(main, "白色 /"), 8000));
        AppRunner.tap(main, "back");
        // The event's title showing again confirms the return, which is when a refresh may happen.
        assertTrue(waitFor(() -> AppRunner.texts(main).contains("春季限時特賣"), 5000));
    }

    @Test
    public void eventLinkShowsTheEventsCategoriesAndTheirProducts() {
        Activity main = open("https://store.example/onsale/spring", "春季限時特賣");
        assertTrue(AppRunner.texts(main).contains("上衣"));
        assertTrue(AppRunner.texts(main).contains("下身"));
        assertTrue(waitFor(() -> scrolledTo(main, "女款棉質圓領T恤"), 5000));
        leaveAndComeBack(main);
    }

    @Test
    public void eventsAreReadAgainOnlyOnceTwelveHoursHavePassed() {
        Activity main = open("https://store.example/onsale/spring", "春季限時特賣");
        MainViewModel shared = new ViewModelProvider((ComponentActivity) main).get(MainViewModel.class);
        long now = Instant.now().getEpochSecond();
        // The link has just been opened for the first time, so the refresh time is about now; 60
        // seconds of slack allow for a slow run.
        assertTrue(Math.abs(shared.getLastRefresh() - now) < 60);              // never read before: read at once

        // This is sixty seconds short of twelve hours: with now at 100000 it is 56860, and coming
        // back must leave that value untouched.
        shared.setLastRefresh(now - 12 * 3600 + 60);
        leaveAndComeBack(main);
        assertEquals(now - 12 * 3600 + 60, shared.getLastRefresh());          // within 12 hours: kept

        // Exactly twelve hours back counts as due, so the bound is inclusive, and the value is
        // replaced by a time no earlier than now.
        shared.setLastRefresh(now - 12 * 3600);
        leaveAndComeBack(main);
        assertTrue(shared.getLastRefresh() >= now);                           // 12 hours on: read again
    }
}
