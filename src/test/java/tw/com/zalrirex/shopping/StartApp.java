package tw.com.zalrirex.shopping;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server, then the app from its manifest, as the host starts it: the
 * launcher activity by the launcher intent, or, given -Dstart.link=URL, the activity the manifest gives
 * that link; -Dstart.tap=ID,... taps views by resource id name first (text:WORDS taps a text on screen);
 * -Dstart.signin=ACCOUNT:PASSWORD signs a member in through the app's login call before. Prints the texts on the screen
 * and saves a PNG of it (-Dstart.png, default
 * target/screens/start.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        System.out.println("stand-in server: " + AppRunner.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        String link = System.getProperty("start.link", "");
        String signIn = System.getProperty("start.signin", "");
        if (signIn.contains(":")) {
            AppRunner.signIn(signIn.substring(0, signIn.indexOf(':')), signIn.substring(signIn.indexOf(':') + 1));
        }
        Intent intent = link.isEmpty() ? AppRunner.launcherIntent() : AppRunner.linkIntent(link);
        Activity screen = AppRunner.start(intent);
        // -Dstart.tap=id1,id2: taps the views with these resource ids (on a showing dialog, else on the
        // screen) in turn, as a user would, following the screens they open; text:Label taps a text on the
        // screen. Each waits out the app's click throttle (half a second) first.
        for (String id : System.getProperty("start.tap", "").split(",")) {
            if (!id.trim().isEmpty()) {
                AppRunner.settle(() -> false, 600);
                screen = id.trim().startsWith("text:") ? AppRunner.tapText(screen, id.trim().substring(5)) : AppRunner.tap(screen, id.trim());
            }
        }
        AppRunner.settle(() -> false, Long.getLong("start.wait", 3000L));
        File png = new File(System.getProperty("start.png", "target/screens/start.png"));
        AppRunner.savePng(screen, png);
        System.out.println("== screen: " + screen.getClass().getName()
                + (AppRunner.showingDialog() != null ? " (with a dialog)" : ""));
        for (String text : AppRunner.texts(screen)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        System.out.println("== PNG: " + png.getAbsolutePath());
    }
}
