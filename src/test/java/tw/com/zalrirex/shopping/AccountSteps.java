package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the account screens: type into a form's fields, tap a text, wait for a text or a call. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** Types into the index-th shown field under root (0 is the first). */
    static void type(View root, int index, String text) {
        List<EditText> fields = new ArrayList<>();
        collect(root, EditText.class, fields);
        fields.get(index).setText(text);
    }

    /** Taps the text under root (its nearest clickable view) and follows the screens it opens. */
    static Activity tap(Activity screen, View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (text.contentEquals(v.getText())) {
                View target = v;
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return AppRunner.next(screen);
            }
        }
        throw new IllegalStateException("no text " + text + " under " + root);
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
