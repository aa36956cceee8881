/*
 * Robolectric tests that drive the member address book through the app against the stub server.
 * The server is started once for the class. Each test signs in its own account and opens a screen
 * by its link. The address form is filled through KOrderSteps.type and the city/district picker
 * dialog. Checks are made on texts that appear after saving or deleting. Both form tests go
 * through newAddress, which requires an empty address book. The overseas test starts from settings
 * and reads the result back on a fresh address-book screen.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/**
 * K address book: a home address added in its form, listed, then deleted; an overseas one added from
 * settings; the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KMemberAddressTest {

    @BeforeClass
    public static void server() {
        // Called for its effect of starting the stub server before any test; the returned server
        // is not used here.
        AppRunner.server();
    }

    /** The address book, then the new home address form. */
    private static void newAddress(Activity main) {
        // Precondition: the signed-in account has no saved address, or this assertion fails before
        // the form is opened.
        assertTrue(KCompose.shows(main, KCompose.text(main, R.string.no_address)));
        AppRunner.tap(main, "add_address_button");
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.address_manage_add)));
    }

    /** Taipei, then its district at [district], in the form's picker. */
    private static void cityArea(Activity main, int district) {
        // The picker is one dialog list used twice: first it lists cities, then, after a city is
        // clicked, its districts.
        KCompose.tap(main, "cityArea");
        assertTrue(KAccountLoginTest.shows(main, "台北市"));
        ListView cities = ((AlertDialog) AppRunner.showingDialog()).getListView();
        // Row 0 is the city that the assertion above waited for.
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        // An always-false condition makes settle run the main looper for the full 200 ms, so the
        // list can be refilled with districts before the second click.
        AppRunner.settle(() -> false, 200);
        // getChildAt counts laid-out rows, so [district] must be a row on screen; district 1 gives
        // the field text checked in the first test.
        cities.performItemClick(cities.getChildAt(district), district, district);
    }

    @Test
    public void homeAddressIsAddedListedAndDeleted() {
        AppRunner.signIn("kim@example.com", "kim12345");
        Activity main = KCompose.open("https://store.example/member/address");
        newAddress(main);
        KOrderSteps.type(main, "name", "Kim Ho");
        KOrderSteps.type(main, "phone", "0933000001");
        KOrderSteps.type(main, "detail", "No. 1, Lane 2");
        cityArea(main, 1);
        // The form joins city and district with a space, while the saved list row at the next
        // check joins city, district and detail with none.
        assertTrue(KCompose.shows(main, "台北市 大安區"));
        KCompose.tap(main, "save");

        assertTrue(KCompose.shows(main, "台北市大安區No. 1, Lane 2"));
        // Selection mode must be on before a row can be marked; the row is found by the prefix of
        // its test tag.
        AppRunner.tap(main, "selection_toggle");
        KCompose.tap(main, KCompose.tagStartingWith(main, "address:"));
        AppRunner.tap(main, "delete_button");
        // Delete asks first; the list only empties after the dialog's delete button is tapped.
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.dialog_title_delete_address)));
        AppRunner.tapOnDialog(KCompose.text(main, R.string.delete));
        assertTrue(KCompose.shows(main, KCompose.text(main, R.string.no_address)));
    }

    @Test
    public void overseasAddressIsAddedFromSettingsForTheCountryPicked() {
        AppRunner.signIn("leo@example.com", "leo12345");
        Activity main = KCompose.open("https://store.example/member/settings");
        AppRunner.tap(main, "oversea_address");
        // The country list appears in a dialog once loaded; settle waits up to 5 s for one of its
        // entries.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains("香港"), 5000));
        ListView countries = ((AlertDialog) AppRunner.showingDialog()).getListView();
        // Row 1 is picked; the next two checks confirm the country code and calling code it filled
        // in.
        countries.performItemClick(countries.getChildAt(1), 1, 1);
        assertTrue(KCompose.shows(main, "HK"));
        assertTrue(KCompose.shows(main, "852"));                       // the country's calling code
        KCompose.saveOverseaAddress(main, "Leo Pan", "91234567", "1 Queen's Road Central");
        assertTrue(AppRunner.settle(() -> main.findViewById(R.id.oversea_address) != null, 5000));   // back in settings

        // A new activity reads the book again, showing the overseas number as calling code, a
        // space, then the number.
        Activity book = KCompose.open("https://store.example/member/address");
        assertTrue(KCompose.shows(book, "Leo Pan"));
        assertTrue(KCompose.shows(book, "852 91234567"));
    }

    @Test
    public void formRefusesAnAddressWithoutAMobileNumber() {
        AppRunner.signIn("mia@example.com", "mia12345");
        Activity main = KCompose.open("https://store.example/member/address");
        newAddress(main);
        KOrderSteps.type(main, "name", "Mia Su");
        // A number starting 02 is refused with input_phone_error, which shows in a dialog that has
        // to be dismissed before typing again.
        KOrderSteps.type(main, "phone", "0212345678");
        cityArea(main, 0);
        KOrderSteps.type(main, "detail", "No. 3");
        KCompose.tap(main, "save");
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.input_phone_error)));
        AppRunner.showingDialog().dismiss();
        // Clearing the field gives a different message, input_phone_plz, so the form distinguishes
        // an empty number from a refused one.
        KOrderSteps.type(main, "phone", "");
        KCompose.tap(main, "save");
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.input_phone_plz)));
        KCompose.node(main, "save");                                    // still on the form
    }
}
