/*
 * Robolectric tests of the member profile. They cover reaching it from the member tab, the member
 * card page in a WebView, editing the name, and the photo chooser. Most tests open the profile
 * directly by link through profile(). Results are checked both on screen and, where the server
 * keeps them, on a freshly opened screen or a direct fetch of the card page. The photo test signs
 * out of Firebase Auth and restores an anonymous session in a finally block, so later tests still
 * have a Firebase user.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.AppRunner;

/** K profile: the member's page, name and photo, member card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KMemberProfileTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /**
     * Each call starts a new activity, so a second call reads the profile from the server again.
     */
    private static Activity profile() {
        return KCompose.open("https://store.example/member/profile");
    }

    @Test
    public void memberTabLeadsToTheProfileWithNameCardAndPhoneCode() {
        AppRunner.signIn("kim@example.com", "kim12345");
        Activity main = KCompose.open("https://store.example/");
        // A language choice may appear on launch; English is picked only if it shows within 3 s,
        // otherwise the test goes on.
        if (AppRunner.settle(() -> AppRunner.texts(main).contains("English"), 3000)) {
            AppRunner.tap(main, "language_english_text_view");
        }
        AppRunner.tap(main, "nav_member");
        String row = KCompose.text(main, R.string.member_management);
        assertTrue(KAccountLoginTest.shows(main, row));
        AppRunner.tapText(main, row);
        assertTrue(KAccountLoginTest.shows(main, "Kim Ho"));
        // The card line is the member_card_type resource formatted with the card level, matched as
        // a whole text.
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.member_card_type, "Gold")));
        assertTrue(AppRunner.texts(main).contains("+886"));
    }

    @Test
    public void memberCardOpensItsPageInTheWebView() throws Exception {
        AppRunner.signIn("kim@example.com", "kim12345");
        Activity main = profile();
        assertTrue(KAccountLoginTest.shows(main, "Kim Ho"));
        AppRunner.tap(main, "cv_my_card");
        // Waits for both a WebView somewhere in the window and a URL loaded into it, since the
        // view can exist before it loads anything.
        assertTrue(AppRunner.settle(() -> AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class) != null
                && org.robolectric.Shadows.shadowOf(AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl() != null, 5000));
        String page = org.robolectric.Shadows.shadowOf(AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.contains("member/card") && page.contains("cardNo=ZX00003001"));
        // The loaded URL is fetched directly; the \A delimiter makes next() return the whole
        // stream as one token.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("Kim Ho"));          // the server shows the member's card
        }
    }

    @Test
    public void nameEditedInItsDialogIsSaved() {
        AppRunner.signIn("olga@example.com", "olga1234");
        Activity main = profile();
        assertTrue(KAccountLoginTest.shows(main, "Olga Ma"));
        AppRunner.tap(main, "user_name");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) AppRunner.showingDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Olga Ma-Lin");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(KAccountLoginTest.shows(main, "Olga Ma-Lin"));
        assertTrue(KAccountLoginTest.shows(profile(), "Olga Ma-Lin"));   // as the server keeps it
    }

    @Test
    public void photoIsChosenWhileTheChatSessionLastsElseTheMemberLogsInAgain() {
        AppRunner.signIn("mia@example.com", "mia12345");
        Activity main = profile();
        AppRunner.tap(main, "personnel_header");
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.photo)));
        AppRunner.showingDialog().dismiss();

        // Without a Firebase user, tapping the header asks for a phone login instead of showing
        // the photo choice.
        FirebaseAuth.getInstance().signOut();
        try {
            Activity again = profile();
            AppRunner.tap(again, "personnel_header");
            assertTrue(KAccountLoginTest.shows(again, KCompose.text(again, R.string.login_with_phone)));
            assertFalse(AppUtils.isLoggedIn());
        } finally {
            // Runs even when an assertion fails, giving later tests an anonymous Firebase session
            // again.
            FirebaseAuth.getInstance().signInAnonymously();
        }
    }
}
