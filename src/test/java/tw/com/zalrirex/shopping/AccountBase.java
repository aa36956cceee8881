package tw.com.zalrirex.shopping;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.enum_package.Language;

/** The account, member, message and service tests: the stand-in server, and the app in English (no language question). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AccountBase {

    @BeforeClass
    public static void server() {
        AppRunner.server();
    }

    @Before
    public void english() {
        AppUtils.setLanguage(Language.英文.getString());
    }
}
