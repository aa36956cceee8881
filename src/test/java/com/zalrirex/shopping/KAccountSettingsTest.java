/*
 * Tests of the settings page's log-out and account deletion. settings signs in before it opens the
 * page by its link. Each test checks the outcome by the app's login state and, for deletion, by
 * whether the server still holds the member's phone.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.AppRunner;

/** K settings: log out and delete my account with its typed confirmation code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KAccountSettingsTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    private static Activity settings(String account, String password) {
        AppRunner.signIn(account, password);
        return KCompose.open("https://store.example/member/settings");
    }

    @Test
    public void logOutEndsTheLogin() {
        Activity main = settings("olga@example.com", "olga1234");
        AppRunner.tap(main, "logout");
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.confirm_logout_message)));
        // Logging out waits for the confirm dialog's OK.
        AppRunner.tapOnDialog(KCompose.text(main, R.string.dialog_ok));
        assertTrue(AppRunner.settle(() -> !AppUtils.isLoggedIn(), 5000));
    }

    @Test
    public void accountWithAnOpenOrderIsDeletedOnTheWebPage() {
        Activity main = settings("alice@example.com", "alice1234");       // an order awaits payment
        AppRunner.tap(main, "delete_account");
        // Polls until a WebView is in the window and has loaded a page, since at first either can
        // be missing.
        assertTrue(AppRunner.settle(() -> AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class) != null
                && org.robolectric.Shadows.shadowOf(AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl() != null, 5000));
        String page = org.robolectric.Shadows.shadowOf(AppRunner.find(main.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        // With an order awaiting payment, delete leads to this web page instead of the code
        // dialog, and the member stays logged in.
        assertTrue(page, page.contains("member/deleteaccount"));
        assertTrue(AppUtils.isLoggedIn());
    }

    @Test
    public void accountIsDeletedOnlyOnceTheShownCodeIsTyped() {
        Activity main = settings("ned@example.com", "ned12345");
        AppRunner.tap(main, "delete_account");
        assertTrue(AppRunner.settle(() -> AppRunner.showingDialog() != null, 5000));
        Dialog dialog = AppRunner.showingDialog();
        EditText code = dialog.findViewById(R.id.code);
        TextView confirm = dialog.findViewById(R.id.confirm);
        // The code to type is the input's hint, and the dialog's message shows the same code.
        String shown = code.getHint().toString();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains(shown));

        // Only an exact match enables confirm: with a shown code of 1234, both 234 and 1234
        // followed by a space leave it disabled, and 1234 enables it.
        code.setText(shown.substring(1));                       // a digit short
        assertFalse(confirm.isEnabled());
        code.setText(shown + " ");
        assertFalse(confirm.isEnabled());
        // Member 3004 still has a phone, so the wrong inputs deleted nothing.
        assertTrue(AppRunner.server().state().memberPhone(3004) != null);   // the dry run deleted nothing

        code.setText(shown);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(AppRunner.settle(() -> !AppUtils.isLoggedIn(), 5000));
        // After deletion the server holds no phone for member 3004.
        assertNull(AppRunner.server().state().memberPhone(3004));
    }
}
