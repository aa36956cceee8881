/*
 * Tests of binding and changing a member's phone. A signed-in member opens the form by its link,
 * types the number and submits, and enterCode types the code the server recorded for that number.
 * Success is read from the server's state, which must show the number as the member's phone within
 * 5 s.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.zalrirex.shopping.AppRunner;

/**
 * K phone binding and change: the number typed into the form, then the code sent to the
 * phone, gives the member the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KAccountPhoneTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    /** Types the code the server sent to the phone into the code screen. */
    static void enterCode(Activity main, String phone) {
        // The code screen must name this phone before the code is typed; the assertion fails after
        // 5 s otherwise.
        assertTrue(KAccountLoginTest.shows(main, KCompose.text(main, R.string.login_phone_code, phone)));
        ((EditText) main.findViewById(R.id.code)).setText(AppRunner.server().state().accounts().smsCode(phone));
    }

    @Test
    public void memberWithoutPhoneBindsOne() {
        AppRunner.signIn("leo@example.com", "leo12345");
        Activity main = KCompose.open("https://store.example/member/binding");
        // The condition is never true: a fixed 300 ms wait for the form to load.
        AppRunner.settle(() -> false, 300);
        KOrderSteps.type(main, "phone", "0933000022");
        KCompose.tap(main, "submit");
        enterCode(main, "0933000022");
        assertTrue(AppRunner.settle(() -> "0933000022".equals(AppRunner.server().state().memberPhone(3002)), 5000));
    }

    @Test
    public void memberChangesPhoneToTheNewNumberTypedTwice() {
        AppRunner.signIn("mia@example.com", "mia12345");
        Activity main = KCompose.open("https://store.example/member/phone");
        AppRunner.settle(() -> false, 300);
        // The change form takes the new number in both fields.
        KOrderSteps.type(main, "newPhone", "0933000033");
        KOrderSteps.type(main, "confirmPhone", "0933000033");
        KCompose.frames();
        KCompose.tap(main, "submit");
        enterCode(main, "0933000033");
        assertTrue(AppRunner.settle(() -> "0933000033".equals(AppRunner.server().state().memberPhone(3003)), 5000));
    }
}
