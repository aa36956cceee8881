package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.navigation.Navigator;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.MemberSystemActivity;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;

/** Jobs L1-L5, A3 and A4: the settings screen, language, web pages, cache, staff tools, maintenance and the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void languageChosen() {
        AppUtils.setLanguage(Language.英文.getString());
    }

    /** The settings row with this title. */
    static ZalrirexArrowListView rowOf(Activity settings, int title) {
        return find(settings.getWindow().getDecorView(), settings.getString(title));
    }

    private static ZalrirexArrowListView find(View v, String title) {
        if (v instanceof ZalrirexArrowListView && title.contentEquals(((ZalrirexArrowListView) v).getTextView().getText())) {
            return (ZalrirexArrowListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ZalrirexArrowListView found = find(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The on/off switch of the settings row with this title. */
    static CompoundButton switchOf(Activity settings, int title) {
        return AppRunner.find(rowOf(settings, title), CompoundButton.class);
    }

    /** Signed in, from the home screen: the member tab, then its settings row. */
    static Activity openSettings() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.signIn("member@example.com", "test1234");
        // the member centre's settings row (its rows answer once the member centre has loaded)
        new Navigator().openPage(home, PageType.MEMBER_SYSTEM);
        Activity settings = AppRunner.next(home);
        assertEquals(MemberSystemActivity.class, settings.getClass());
        assertTrue(AppRunner.settle(() -> rowOf(settings, R.string.order_notify) != null, 5000));
        return settings;
    }

    @Test
    public void aSwitchChangedIsTheOneReadBackNextTime() {
        Activity settings = openSettings();
        boolean orderPush = switchOf(settings, R.string.order_notify).isChecked();
        boolean epaper = switchOf(settings, R.string.epaper_notify).isChecked();
        switchOf(settings, R.string.order_notify).setChecked(!orderPush);
        switchOf(settings, R.string.epaper_notify).setChecked(!epaper);
        AppRunner.settle(() -> false, 1000);

        Activity again = AppRunner.follow(settings.getIntent());
        assertTrue(AppRunner.settle(() -> rowOf(again, R.string.order_notify) != null, 5000));
        assertEquals(!orderPush, switchOf(again, R.string.order_notify).isChecked());
        assertEquals(!epaper, switchOf(again, R.string.epaper_notify).isChecked());
    }
}
