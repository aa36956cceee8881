package com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tw.com.zalrirex.shopping.AppRunner;

/** The K checkout (jobs C2-C8): shipping, address, receipt, payment, card page, LINE Pay, result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KCheckoutTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void signedIn() {
        AppRunner.signIn("member@example.com", "test1234");
        KCheckoutSteps.cart("3001234101", 2, "3001234102", 1);
    }

    @Test
    public void explore() throws Exception {
        Activity main = KCheckoutSteps.cartTab();
        KCheckoutSteps.shows(main, "Subtotal (3): $870");
        AppRunner.tap(main, "checkout");
        AppRunner.settle(() -> false, 3000);
        KCheckoutSteps.tap(main, "Credit card 宅配到府");
        AppRunner.settle(() -> false, 1000);
        System.out.println("TEXTS1 " + KCheckoutSteps.texts(main));
        AppRunner.savePng(main, new File("target/screens/k-shipping.png"));
        AppRunner.tap(main, "btn_next");
        AppRunner.settle(() -> false, 3000);
        System.out.println("TEXTS2 " + KCheckoutSteps.texts(main));
        KCheckoutSteps.type(main, "card_number", "4111111111111111");
        KCheckoutSteps.type(main, "card_expiry", "12/30");
        KCheckoutSteps.type(main, "card_cvc", "123");
        AppRunner.savePng(main, new File("target/screens/k-payment.png"));
        AppRunner.tap(main, "submit");
        System.out.println("TEXTS3 " + KCheckoutSteps.texts(main));
        ((androidx.appcompat.app.AlertDialog) AppRunner.showingDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(() -> false, 3000);
        System.out.println("TEXTS4 " + KCheckoutSteps.texts(main));
        AppRunner.savePng(main, new File("target/screens/k-result.png"));
    }
}
