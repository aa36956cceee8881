package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.FirstTimeGuideDialog;
import app.order.view.CounterItemView;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginLayout;

/** What a user does on the account screens: type into a form's fields, tap a text, wait for a text or a call. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** On the login page: types the account and password into the login form, taps its button and follows what opens. */
    static Activity logIn(Activity login, String account, String password) {
        LoginLayout form = AppRunner.find(login.getWindow().getDecorView(), LoginLayout.class);
        type(form, 0, account);
        type(form, 1, password);
        return tap(login, form, login.getString(R.string.login));
    }

    /** Types into the index-th shown field under root (0 is the first). */
    static void type(View root, int index, String text) {
        List<EditText> fields = new ArrayList<>();
        collect(root, EditText.class, fields);
        fields.get(index).setText(text);
    }

    /**
     * The screen the app opened for a result (the gallery, the crop, Facebook's sign-in): taken
     * here, to be answered by the test as that screen would answer.
     */
    static Intent openedForResult(Activity screen) {
        shadowOf(AppRunner.app()).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Presses the text under root (its nearest clickable view) and stays on the screen. */
    static void press(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View target = find(root, text);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** Taps the text on the top showing dialog, else on the screen; a first-time guide on top is tapped away first. */
    static Activity tap(Activity screen, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog dialog = topDialog();
        while (dialog instanceof FirstTimeGuideDialog) {
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = topDialog();
        }
        View root = dialog != null && find(dialog.getWindow().getDecorView(), text) != null
                ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        return tap(screen, root, text);
    }

    /**
     * Taps the text under root (its nearest clickable view) and follows the screens it opens. The
     * user takes a moment first (the app drops taps that come too fast after the last one).
     */
    static Activity tap(Activity screen, View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View target = find(root, text);
        if (target == null) {
            throw new IllegalStateException("no text " + text + " in " + AppRunner.texts(screen));
        }
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        return AppRunner.next(screen);
    }

    /** Signed in, from the launcher: the member tab, then (once the member centre has loaded) its row with this title. */
    static Activity memberRow(String account, String password, int title) {
        AppRunner.signIn(account, password);
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        tap(home, home.getString(R.string.member));
        String row = home.getString(title);
        assertTrue(row, AppRunner.settle(() -> {
            View v = find(home.getWindow().getDecorView(), row);
            while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v instanceof CounterItemView;   // the member centre's rows answer once its data is in
        }, 5000));
        return tap(home, row);
    }

    /** The last shown dialog that still shows, or null. */
    static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static TextView find(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (text.contentEquals(v.getText())) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the screen (or a dialog on it) shows the text. */
    static void waitForText(Activity screen, String text) {
        assertTrue("no \"" + text + "\" in " + AppRunner.texts(screen),
                AppRunner.settle(() -> AppRunner.texts(screen).contains(text), 5000));
    }

    /** Waits until the stand-in server has answered a call that starts with this ("PUT /v1/users/changepwd -> 200"). */
    static void waitForCall(String call) {
        assertTrue("no " + call + " in " + AppRunner.server().requestLog(),
                AppRunner.settle(() -> AppRunner.server().requestLog().stream().anyMatch(l -> l.startsWith(call)), 5000));
    }

    /** The text of the last toast shown (the app's toasts carry their own text view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        List<TextView> texts = new ArrayList<>();
        if (toast != null) {
            collect(toast.getView(), TextView.class, texts);
        }
        return texts.isEmpty() ? null : texts.get(0).getText().toString();
    }

    /** The code the stand-in server sent to this phone, as the phone shows it. */
    static String smsCode(String phone) {
        assertTrue(AppRunner.settle(() -> AppRunner.server().state().accounts().smsCode(phone) != null, 5000));
        return AppRunner.server().state().accounts().smsCode(phone);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
