/*
 * Robolectric tests of the phone-code login, run through the app's own screens against the server
 * from AppRunner.server(). Each test reaches the code screen through KAccountLoginTest.askCode, or
 * types on the login page itself, then reads the code the server keeps for that phone from its
 * state rather than from a message. The resend countdown is driven by moving the main looper's
 * clock. SMS consent is played by sending the SMS Retriever broadcast and then answering the
 * consent activity the app starts. Each test uses a phone number of its own, so codes recorded by
 * one test are not read by another.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.AppRunner;

/** The rules of the K code log-in: the phone check, the resend countdown, the SMS consent, a wrong number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KAccountCodeTest {

    /**
     * Starts the server once for the class; the tests call AppRunner.server() again later only to
     * read its state.
     */
    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Test
    public void phoneIsCheckedAfterItsSpacesAndCallingCodeAreDropped() {
        Activity main = KCompose.open("https://store.example/login");
        EditText phone = main.findViewById(R.id.et_phone_number);
        // Six digits are too few for a phone, so login stops at the invalid-phone toast and no
        // confirm dialog opens.
        phone.setText("0912-34");
        AppRunner.tap(main, "btn_login");
        assertEquals(KCompose.text(main, R.string.toast_invalid_phone), ShadowToast.getTextOfLatestToast());
        assertNull(AppRunner.showingDialog());

        // With its spaces and the +886 calling code dropped and a leading 0 added, this becomes
        // 0933000011, the number the code screen names and the server keeps a code for.
        phone.setText("+886 933 000 011");
        AppRunner.tap(main, "btn_login");
        AppRunner.tapOnDialog(KCompose.text(main, R.string.sign_up_title));
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.login_phone_code, "0933000011")));
        assertTrue(AppRunner.server().state().accounts().smsCode("0933000011") != null);
    }

    @Test
    public void newCodeIsOfferedOnlyOnceTheCountdownEnds() {
        Activity main = KAccountLoginTest.askCode("0933000012");
        View again = main.findViewById(R.id.tv_try_again);
        // The countdown starts at 60. After 59 seconds it reads 1 and the try-again view is still
        // hidden; only the 60th second shows it.
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.login_verification_try_again_countdown_text, 60)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.login_verification_try_again_countdown_text, 1)));
        assertFalse(again.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.isShown());

        again.performClick();
        // Asking again restarts the countdown at 60 and hides the view again; settle allows up to
        // 15 s for the new request.
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains(KCompose.text(main, R.string.login_verification_try_again_countdown_text, 60)), 15000));
        assertFalse(again.isShown());
        String code = AppRunner.server().state().accounts().smsCode("0933000012");
        ((EditText) main.findViewById(R.id.code)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));   // not the code sent
        assertTrue(KAccountLoginTest.shows(main, "The verification code is not correct"));
        AppRunner.showingDialog().dismiss();
        ((EditText) main.findViewById(R.id.code)).setText(code);
        // No button is tapped: typing the right code is enough for the login to finish within 5 s.
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
    }

    @Test
    public void voiceCallIsAskedFromTheDidntGetTheCodeQuestion() {
        Activity main = KAccountLoginTest.askCode("0933000015");
        // Sixty seconds end the countdown, so the didn't-get-the-code line can be tapped. Its
        // dialog offers a voice call, and asking for one restarts the countdown at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRunner.tap(main, "v_try_again_line");
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.login_verification_try_again_title)));
        AppRunner.tapOnDialog(KCompose.text(main, R.string.login_get_voice));
        assertTrue(AppRunner.settle(() -> AppRunner.texts(main).contains(KCompose.text(main, R.string.login_verification_try_again_countdown_text, 60)), 15000));
    }

    @Test
    public void smsTheMemberLetsTheAppReadFillsTheCode() {
        Activity main = KAccountLoginTest.askCode("0933000013");
        String code = AppRunner.server().state().accounts().smsCode("0933000013");
        // Play services' broadcast: a message arrived, and the screen that asks the user to share it
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // The app itself sends the broadcast, so it is granted the permission that SMS Retriever
        // broadcasts are sent with.
        shadowOf(AppRunner.app()).grantPermissions(SmsRetriever.SEND_PERMISSION);   // the sender here stands for Play services
        main.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // The condition is never true, so this is a plain 300 ms wait for the receiver to start
        // the consent activity.
        AppRunner.settle(() -> false, 300);
        Intent asked;
        do {                                                           // past the notification permission MainActivity asks
            asked = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!consent.getAction().equals(asked.getAction()));
        assertEquals(consent.getAction(), asked.getAction());
        // Answering RESULT_OK with the message text plays the user's consent; the app takes the
        // code out of the text and logs in.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your shop code is " + code + ", valid for 10 minutes."));
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
    }

    @Test
    public void smsEndingWithTheCodeFillsItAndLogsIn() {
        Activity main = KAccountLoginTest.askCode("0933000016");
        String code = AppRunner.server().state().accounts().smsCode("0933000016");
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        shadowOf(AppRunner.app()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        main.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        AppRunner.settle(() -> false, 300);
        Intent asked;
        do {
            asked = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!consent.getAction().equals(asked.getAction()));
        // the code is the message's last text, and an order number comes before it
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Order 20261217 - your shop code is " + code));
        // The field must hold the code, not the eight-digit order number that comes first in the
        // message.
        assertEquals(code, ((EditText) main.findViewById(R.id.code)).getText().toString());
        assertTrue(AppRunner.settle(AppUtils::isLoggedIn, 5000));
    }

    @Test
    public void wrongNumberIsToldHowToGoBack() {
        Activity main = KAccountLoginTest.askCode("0933000014");
        AppRunner.tap(main, "tv_wrong_phone");
        // Only the shown guidance is checked; the test asserts no change of screen.
        assertTrue(AppRunner.texts(main).contains(KCompose.text(main, R.string.login_wrong_phone)));
    }
}
