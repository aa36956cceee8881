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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps of the cart and checkout tests, as a user takes them: taps on what the screen shows (on a
 * showing dialog first), typing, and the clock going on while the app waits (delayed posts run).
 */
final class CartSteps {

    private CartSteps() {
    }

    static final String MEMBER = "member@example.com";

    /**
     * A fresh start of the app's process, which Robolectric doesn't give between tests: the screens
     * of earlier tests, still subscribed to the app's static event bus, leave it; English is chosen.
     */
    static void freshStart() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.util2.AppUtils.setLanguage(tw.com.zalrirex.shopping.enum_package.Language.英文.getString());
    }

    /** The seed member signed in with an empty cart, on the page of this product link. */
    static Activity signedInAt(String link) {
        AppRunner.server().state().emptyCart(MEMBER);
        AppRunner.signIn(MEMBER, "test1234");
        return productPage(link);
    }

    /** A link opened as a browser or another app opens it: the activity the manifest gives it, then what that opens. */
    static Activity openLink(String link) {
        AppRunner.startProviders();
        Intent intent = AppRunner.linkIntent(link);
        android.content.pm.ResolveInfo info = AppRunner.app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        shadowOf(AppRunner.app()).getNextStartedActivity();
        AppRunner.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return follow(null);
    }

    static Activity productPage(String link) {
        Activity page = openLink(link);
        // loaded once its price shows
        if (!waitFor(() -> AppRunner.texts(page).stream().anyMatch(t -> t.startsWith("$ ")), 6000)) {
            throw new IllegalStateException("no product page: " + AppRunner.texts(page));
        }
        waitFor(() -> false, 1000);   // the page binds the product once more from its second read
        return page;
    }

    /** On a product page: opens the size sheet, picks the colour (or null) and the size, adds. */
    static Activity addToCart(Activity page, String colour, String size) {
        press(page, "Add to cart");
        if (colour != null) press(page, colour);
        press(page, size);
        press(page, "Add to cart");
        return page;
    }

    /** From a product page: the cart, its checkout, the payment type, then the order confirmation. */
    static Activity toConfirmation(Activity page, String payment) {
        page = tap(page, "Shopping cart");
        if (!shows(page, "Delete")) throw new IllegalStateException("empty cart: " + AppRunner.texts(page));
        page = tap(page, "Checkout");
        press(page, payment);
        return tap(page, "Next");
    }

    /**
     * The hosted card page in the card screen's web view, as the web view does it: loads the page,
     * sends its form with this card, and reports each URL it goes to to the app's web view client.
     */
    static Activity payOnCardPage(Activity screen, String cardNumber) {
        android.webkit.WebView web = AppRunner.find(screen.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        String page = browse(url, null);
        String key = page.replaceAll("(?s).*name=p value=\"([^\"]*)\".*", "$1");
        String result = browse(url.substring(0, url.indexOf('?')), "p=" + key + "&cardNumber=" + cardNumber + "&expiry=1239&cvc=123");
        shadowOf(web).getWebViewClient().onPageStarted(web, result, null);
        return follow(screen);
    }

    /** The LINE Pay page the app handed to LINE: Pay or Cancel; LINE Pay then opens the app's return link. */
    static Activity onLinePay(boolean pay) {
        String url = openedUrl();
        if (url == null) throw new IllegalStateException("LINE Pay was not opened");
        browse(url, null);
        return openLink(browse(url + (pay ? "/approve" : "/cancel"), ""));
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
        waitFor(() -> false, 550);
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
        return waitFor(() -> AppRunner.texts(screen).stream().anyMatch(t -> t.equals(text)), 10000);
    }

    /** Taps the visible text (the same text, else one starting with it), on a showing dialog first, then follows what opens. */
    static Activity tap(Activity screen, String text) {
        press(screen, text);
        return follow(screen);
    }

    /** A finger's tap on the visible text (for lists that watch touches rather than clicks). */
    static void touch(Activity screen, String text) {
        View v = locate(screen, text);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        pause();
    }

    /** Taps the text inside the smallest part of the screen that also shows rowText (one row of a list), then follows. */
    static Activity tapIn(Activity screen, String rowText, String text) {
        View v = find(screen.getWindow().getDecorView(), rowText, true);
        View target = null;
        for (; v != null && target == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            target = find(v, text, true);
        }
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        if (target == null) throw new IllegalStateException("no " + text + " by " + rowText);
        target.performClick();
        return follow(screen);
    }

    /** Taps the visible text as tap does, staying on the screen (a choice on it or on its dialog). */
    static void press(Activity screen, String text) {
        View v = locate(screen, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        pause();
    }

    /** The visible text (the same text, else one starting with it), on a showing dialog first; guides closed first. */
    private static View locate(Activity screen, String text) {
        closeGuides();
        Dialog d = dialog();
        View v = null;
        for (boolean exact : new boolean[]{true, false}) {
            if (v == null && d != null) v = find(d.getWindow().getDecorView(), text, exact);
            if (v == null) v = find(screen.getWindow().getDecorView(), text, exact);
        }
        if (v == null) {
            List<String> shown = new java.util.ArrayList<>();
            if (d != null) collectTexts(d.getWindow().getDecorView(), shown);
            throw new IllegalStateException("no " + text + " on " + screen.getClass().getSimpleName() + ": " + AppRunner.texts(screen)
                    + (d != null ? " and " + d.getClass().getSimpleName() + ": " + shown : ""));
        }
        return v;
    }

    /** The link the app last handed to another app (a browser or LINE) by ACTION_VIEW. */
    private static String opened;

    /** Follows the screens the app opens; a link handed to another app is kept for openedUrl. */
    static Activity follow(Activity screen) {
        Activity current = screen;
        for (long wait = 4000; waitFor(() -> shadowOf(AppRunner.app()).peekNextStartedActivity() != null, wait); wait = 800) {
            Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
            if (next.getComponent() == null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) opened = next.getDataString();
                break;
            }
            current = launch(next);
        }
        return back(current);
    }

    /** The screens open, the last on top, as the host keeps them (for this test's app). */
    private static final List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();
    private static android.app.Application screensOf;

    /** Starts the screen over the current one, which pauses, then stops once covered. */
    private static Activity launch(Intent intent) {
        if (screensOf != AppRunner.app()) {
            screens.clear();
            screensOf = AppRunner.app();
        }
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        try {
            screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.get().isFinishing()) below.stop();
        return screens.get(screens.size() - 1).get();
    }

    /** Screens that finished leave; the one they uncover comes back (restarted and resumed). */
    private static Activity back(Activity current) {
        if (screensOf != AppRunner.app() || screens.isEmpty()) return current;
        boolean left = false;
        while (!screens.isEmpty() && screens.get(screens.size() - 1).get().isFinishing()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
            left = true;
        }
        if (!left || screens.isEmpty()) return screens.isEmpty() ? current : screens.get(screens.size() - 1).get();
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        top.restart().resume();
        pause();
        return follow(top.get());
    }

    /** Taps the picture button (a clickable image) inside the first view of this type, then follows what opens. */
    static Activity tapImageIn(Activity screen, Class<? extends ViewGroup> type) {
        ViewGroup group = AppRunner.find(screen.getWindow().getDecorView(), type);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof android.widget.ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
                v.performClick();
                return follow(screen);
            }
        }
        throw new IllegalStateException("no picture button in " + type.getSimpleName());
    }

    private static View find(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            if (exact ? t.equals(text) : t.startsWith(text)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Types into the visible text fields of a showing dialog, else of the screen, in their order. */
    static void type(Activity screen, String... values) {
        List<EditText> fields = new java.util.ArrayList<>();
        Dialog d = dialog();
        collect(d != null ? d.getWindow().getDecorView() : screen.getWindow().getDecorView(), fields);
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

    /** The text of the last toast (the app draws its toasts in its own view), or null. */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView text = toast.getView().findViewById(R.id.toast_text_view);
        return text == null ? null : text.getText().toString();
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

    /** The URL the app last handed to another app (a browser or LINE) by ACTION_VIEW, once. */
    static String openedUrl() {
        String url = opened;
        opened = null;
        return url;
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
