/*
 * Checks what reaches the app from outside: an install-referrer broadcast and a link's pid query
 * are stored as the pid, and the link's pid is reported to the server; a screen view is logged
 * under the GoogleAnalytics tag; and a cancelled WeChat sign-in answer, sent through the SDK to
 * WXEntryActivity, closes the login and sets the current page to home. The server is started once
 * for the class, and English is set before each test.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.Preferences;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.wxapi.WXEntryActivity;

/** Attribution, analytics and WeChat callbacks: what the host and other apps hand the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ServiceBackgroundTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    @Test
    public void anInstallReferrerOrALinksPidIsKeptAndReported() {
        AppRunner.startProviders();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppRunner.app().getPackageName())
                .putExtra("referrer", "utm_source=ad&PID=spring24");
        AppRunner.app().sendBroadcast(referrer);
        // A short settle lets the broadcast be delivered and handled before the stored pid is
        // read.
        AppRunner.settle(() -> false, 100);
        assertEquals("spring24", Preferences.getPid());

        // A link's pid replaces the one from the referrer, and the server must record exactly one
        // "ad"/"summer24" collection, waited for up to five seconds.
        Activity page = AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30012341?pid=summer24"));
        assertEquals(ProductActivity.class, page.getClass());
        assertEquals("summer24", Preferences.getPid());
        assertTrue(AppRunner.settle(() -> AppRunner.server().state().collected("ad", "summer24") == 1, 5000));
    }

    @Test
    public void eachScreenIsCountedWithoutLeavingTheMachine() {
        // Clearing the captured logs leaves only this test's screen view to match.
        ShadowLog.clear();
        AppRunner.start(AppRunner.linkIntent("https://www.acme.example/detail/30012341"));
        // The screen counts if any log line under the GoogleAnalytics tag names ProductActivity as
        // its screenName.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("screenName=ProductActivity")));
    }

    /** A WeChat sign-in answer, sent to the app's WXEntryActivity as the WeChat app sends it (through the SDK's own sender). */
    private static Activity weChatAnswers(int errCode) {
        // Built as a real answer: errCode set, written into a Bundle by toBundle, and sent by
        // MMessageActV2 aimed at WXEntryActivity with the app's app_id in the content.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppRunner.app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + AppRunner.app().getString(R.string.app_id);
        args.bundle = bundle;
        MMessageActV2.send(AppRunner.app(), args);
        // Robolectric records started activities instead of running them, so the SDK's intent is
        // taken here and launched by the test.
        Intent answer = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");   // WeChat marks what it delivers
        return AppRunner.start(answer);
    }

    @Test
    public void aCancelledWeChatSignInClosesTheLoginAndGoesHome() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        new Navigator().openPage(home, PageType.LOGIN);
        Activity login = AppRunner.next(home);
        assertEquals(LoginActivity.class, login.getClass());
        // The current page is set to the member centre so the final assertion proves the app moved
        // it back to home.
        DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();

        Activity entry = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // Both the WeChat entry and the login beneath it must be finishing after the cancel.
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(PageType.HOME.getValue(), DisplayConfig.currentPage);
    }
}
