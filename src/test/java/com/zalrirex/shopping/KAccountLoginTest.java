/*
 * Log-in tests for the phone code and the Facebook SDK, plus the helpers the other account tests
 * build on. askCode opens the login link, types the phone, taps login, confirms the sign-up dialog
 * and waits for the code screen. logInWithCode goes on to type the code the server recorded for
 * that phone and waits for the login. shows polls the screen's texts for up to 5 s and returns the
 * outcome, leaving the assertion to its caller.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.AppRunner;
import tw.com.zalrirex.shopping.enum_package.LoginType;

/** K log-in by SMS code and by Facebook, from the login link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KAccountLoginTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    static boolean shows(Activity screen, String text) {
        // Returns false rather than failing when 5 s pass, so callers choose whether to assert.
        return AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000);
    }

    /** Types the phone, confirms it, and types the code the server sent to it. */
    static Activity logInWithCode(String phone) {
        Activity main = askCode(phone);
        String code = AppRunner.server().state().accounts().smsCode(phone);
        ((EditText) main.findViewById(R.id.code)).setText(code);
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
        return main;
    }

    /** Types the phone on the login screen and confirms it: the code screen shows. */
    static Activity askCode(String phone) {
        Activity main = KCompose.open("https://store.example/login");
        ((EditText) main.findViewById(R.id.et_phone_number)).setText(phone);
        AppRunner.tap(main, "btn_login");
        // The sign-up dialog is confirmed here even for a number that already has a member, such
        // as 0933000001 of member 3001.
        AppRunner.tapOnDialog(KCompose.text(main, R.string.sign_up_title));
        assertTrue(shows(main, KCompose.text(main, R.string.login_phone_code, phone)));
        return main;
    }

    @Test
    public void facebookLoginDeliveredByTheSdkLogsTheMemberIn() {
        Activity main = KCompose.open("https://store.example/login");
        main.findViewById(R.id.login_button).performClick();         // Facebook's login screen opens
        Intent toFacebook;
        do {                                                           // past the notification permission MainActivity asks
            toFacebook = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!String.valueOf(toFacebook.getComponent()).contains("facebook"));
        // what Facebook's login screen answers: the user's token for this app (a Facebook user of the stand-in)
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(Arrays.asList("public_profile")), DefaultAudience.FRIENDS, "rerequest", "000000000000000", "auth-1");
        AccessToken token = new AccessToken("fb-token-kate", "000000000000000", "10001", Arrays.asList("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null, null);
        Intent answer = new Intent().putExtras(new Bundle());
        // The token result goes under LoginFragment.RESULT_KEY, the extra the SDK reads from its
        // login activity's answer.
        answer.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));
        // Delivered to the activity as the answer of the Facebook activity it started.
        org.robolectric.Shadows.shadowOf(main).receiveResult(toFacebook, Activity.RESULT_OK, answer);
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
        // Beyond being logged in, the stored certificate must record the Facebook login type.
        assertEquals(LoginType.FaceBook, AppUtils.getCertificateItem().type);
    }

    @Test
    public void codeSentToThePhoneLogsItsMemberIn() {
        logInWithCode("0933000001");
        // The server's member for 0933000001 is 3001, so the code log-in reached that existing
        // member.
        assertEquals(3001, AppUtils.getCertificateItem().memberId);
    }
}
