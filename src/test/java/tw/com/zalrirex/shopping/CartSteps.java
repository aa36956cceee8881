package tw.com.zalrirex.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps of the cart and checkout tests, as a user takes them: taps on what the screen shows (on a
 * showing dialog first), typing, and the clock going on while the app waits (delayed posts run).
 */
final class CartSteps {

    private CartSteps() {
    }

    /** Runs the main looper as time passes, until the condition holds or time runs out. */
    static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    static void pause() {
        waitFor(() -> false, 600);
    }

    /** The dialog shown last of those still showing, or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The first-time guides the app lays over a page, closed as a user taps them away. */
    static void closeGuides() {
        for (int i = 0; i < 5; i++) {
            Dialog d = dialog();
            if (d == null || !d.getClass().getSimpleName().contains("Guide")) return;
            d.dismiss();
            pause();
        }
    }

    /** Waits until the text shows on the screen (or a dialog over it). */
    static boolean shows(Activity screen, String text) {
        return waitFor(() -> AppRunner.texts(screen).stream().anyMatch(t -> t.equals(text)), 6000);
    }

    /** Taps the visible text (exactly, or as the start of a text), on a showing dialog first, then follows what opens. */
    static Activity tap(Activity screen, String text) {
        closeGuides();
        Dialog d = dialog();
        View v = d != null && d.getWindow() != null ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(screen.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) throw new IllegalStateException("no " + text + " on " + screen.getClass().getSimpleName() + ": " + AppRunner.texts(screen));
        v.performClick();
        pause();
        return AppRunner.next(screen);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the visible text fields of the screen, in their order on screen. */
    static void type(Activity screen, String... values) {
        List<EditText> fields = new java.util.ArrayList<>();
        collect(screen.getWindow().getDecorView(), fields);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) fields.get(i).setText(values[i]);
        }
    }

    private static void collect(View view, List<EditText> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A PNG of the screen, under target/screens/. */
    static void png(Activity screen, String name) {
        try {
            AppRunner.savePng(screen, new File("target/screens/" + name + ".png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The LINE app on the device, as LINE Pay needs it (version 230 or later). */
    static void installLine() {
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.naver.line.android";
        info.versionCode = 300;
        shadowOf(AppRunner.app().getPackageManager()).installPackage(info);
    }

    /** The URL the app last sent out to another app (a browser or LINE), or null. */
    static String openedUrl() {
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        }
        return intent == null ? null : intent.getDataString();
    }

    /** A browser's request: GET, or POST with a form body; answers the Location of a redirect, else the page. */
    static String browse(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            String location = c.getHeaderField("Location");
            if (location != null) return new URL(new URL(url), location).toString();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
