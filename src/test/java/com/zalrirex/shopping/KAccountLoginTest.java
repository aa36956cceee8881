package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.AppRunner;

/** K log-in by SMS code (F2) and sign-up of a new phone (F4), from the login link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KAccountLoginTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    static boolean shows(Activity screen, String text) {
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000);
    }

    /** Types the phone, confirms it, and types the code the server sent to it. */
    static Activity logInWithCode(String phone) {
        Activity main = AppRunner.start(AppRunner.linkIntent("https://store.example/login"));
        ((EditText) main.findViewById(R.id.et_phone_number)).setText(phone);
        AppRunner.tap(main, "btn_login");
        ((androidx.appcompat.app.AlertDialog) AppRunner.showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(main, "A code was sent to " + phone));
        String code = AppRunner.server().state().accounts().smsCode(phone);
        ((EditText) main.findViewById(R.id.code)).setText(code);
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
        return main;
    }

    @Test
    public void codeSentToThePhoneLogsItsMemberIn() {
        logInWithCode("0933000001");
        assertEquals(3001, AppUtils.getCertificateItem().memberId);
    }
}
