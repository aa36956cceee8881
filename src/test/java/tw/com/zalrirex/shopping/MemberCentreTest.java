package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.LoginPhoneBindingActivity;
import tw.com.zalrirex.shopping.activity.MemberModifyActivity;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberModifyLayout;
import tw.com.zalrirex.shopping.enum_package.Language;

/** Jobs G1 and G2: the member centre, and editing the profile and the avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MemberCentreTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void english() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    @Test
    public void memberTabCountsTheMembersOwnOrdersFavouritesAndNotices() {
        AppRunner.signIn("alice@example.com", "alice1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        AccountSteps.waitForText(home, "Alice Chen");

        List<String> texts = AppRunner.texts(home);
        // two orders to ship, one shipped, one to review, each count above its label
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("2", home.getString(R.string.awaiting_shipment),
                "1", home.getString(R.string.packing), "1", home.getString(R.string.awaiting_comment))) >= 0);
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList(home.getString(R.string.member_favorite), "2 items",
                home.getString(R.string.arrival_notify), "1 items")) >= 0);
        assertTrue(texts.contains("NT$ 350"));
        assertTrue(texts.contains("Members get free shipping this week"));

        Activity binding = AccountSteps.tap(home, home.getString(R.string.phone_binding_function));
        assertEquals(LoginPhoneBindingActivity.class, binding.getClass());
        AccountSteps.waitForText(binding, "*******001");
    }

    @Test
    public void profileEditSavesNameAndEmail() {
        AppRunner.signIn("jack@example.com", "jack1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        AccountSteps.waitForText(home, "Jack Lo");

        Activity modify = AccountSteps.tap(home, "〔 " + home.getString(R.string.edit) + " 〕");
        assertEquals(MemberModifyActivity.class, modify.getClass());
        AccountSteps.waitForText(modify, "*******010");
        MemberModifyLayout form = AppRunner.find(modify.getWindow().getDecorView(), MemberModifyLayout.class);
        AccountSteps.type(form, 0, "Jack Lin");
        AccountSteps.type(form, 1, "jack.lin@example.com");
        AccountSteps.tap(modify, modify.getString(R.string.save));

        AccountSteps.waitForCall("PUT /v1/users -> 200");
        assertTrue(AppRunner.settle(modify::isFinishing, 5000));
        assertSame(home, AppRunner.returnToPrevious());
        AccountSteps.waitForText(home, "Jack Lin");
        AppRunner.signIn("jack.lin@example.com", "jack1234");   // the new e-mail is the account now
    }
}
