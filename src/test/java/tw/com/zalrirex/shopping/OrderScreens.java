package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowToast;

import app.navigation.Navigator;
import callback.ApiCallback;
import tw.com.zalrirex.shopping.enum_package.PageType;

/**
 * Steps of the order and return tests: the seed member signed in, pages opened as the app opens them, taps.
 * tap follows the screen a tap opens (waiting a while for one); press stays on the screen.
 */
final class OrderScreens {
    static final String ACCOUNT = "member@example.com";
    static final String PASSWORD = "test1234";

    private OrderScreens() {
    }

    /** The app started from the launcher with the seed member signed in; the home screen. */
    static Activity signedIn() {
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AppRunner.signIn(ACCOUNT, PASSWORD);
        return home;
    }

    /** The seed member signed in, on the member tab once the member's counters and rows are in. */
    static Activity memberCentre() {
        Activity home = signedIn();
        AppRunner.tapText(home, home.getString(R.string.member));
        return shows(home, "測試會員");
    }

    /** Opens a page as the order rows do (Navigator, one text). */
    static Activity open(Activity from, PageType page, String text) {
        new Navigator().openPageWithText(from, page, text);
        return AppRunner.next(from);
    }

    /** Opens the order's "more" menu (the dots beside its buttons); its content view. */
    static View more(Activity detail) {
        for (android.widget.ImageView icon : all(detail.getWindow().getDecorView(), android.widget.ImageView.class)) {
            if (icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.ic_order_more) {
                ((View) icon.getParent()).performClick();
            }
        }
        return shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
    }

    /** The seed member signed in, then the app opened by this link. */
    static Activity link(String url) {
        signedIn();
        return AppRunner.start(AppRunner.linkIntent(url));
    }

    static Activity shows(Activity screen, String text) {
        assertTrue(text + " not on " + screen.getClass().getSimpleName() + ": " + AppRunner.texts(screen),
                AppRunner.settle(() -> AppRunner.texts(screen).stream().anyMatch(t -> t.contains(text)), 5000));
        return screen;
    }

    /** Taps a text (on a showing dialog, else on the screen) once the app's click throttle (half a second) lets a tap through. */
    static Activity tap(Activity screen, String text) {
        return tap(screen, text, 0);
    }

    /** Taps the n-th (from 0) view showing this text. */
    static Activity tap(Activity screen, String text, int n) {
        press(screen, text, n);
        return AppRunner.next(screen);
    }

    static void press(Activity screen, String text) {
        press(screen, text, 0);
    }

    /** Taps the n-th view showing this text (a showing dialog's first), waiting a while for it to show. */
    static void press(Activity screen, String text, int n) {
        View[] root = {screen.getWindow().getDecorView()};
        AppRunner.settle(() -> {
            android.app.Dialog dialog = AppRunner.showingDialog();
            View top = dialog == null ? root[0] : dialog.getWindow().getDecorView();
            for (View r : List.of(top, screen.getWindow().getDecorView())) {
                if (all(r, TextView.class).stream().filter(t -> text.contentEquals(t.getText()) && t.isShown()).count() > n) {
                    root[0] = r;
                    return true;
                }
            }
            return false;
        }, 5000);
        click(root[0], text, n);
    }

    /** Taps a view by id name (a dialog's first), once the click throttle lets it through. */
    static Activity tapId(Activity screen, String idName) {
        pressId(screen, idName);
        return AppRunner.next(screen);
    }

    /** Taps a view by id name (a showing dialog's first), waiting a while for it to show. */
    static void pressId(Activity screen, String idName) {
        throttle();
        int id = AppRunner.app().getResources().getIdentifier(idName, "id", AppRunner.app().getPackageName());
        View[] view = new View[1];
        AppRunner.settle(() -> {
            android.app.Dialog dialog = AppRunner.showingDialog();
            view[0] = dialog == null ? null : dialog.findViewById(id);
            if (view[0] == null) view[0] = screen.findViewById(id);
            return view[0] != null && view[0].isShown();
        }, 5000);
        assertTrue("no view " + idName, view[0] != null);
        view[0].performClick();
        AppRunner.settle(() -> false, 0);
    }

    /** Taps the text in the list row that also shows rowText (the row's nearest view holding both). */
    static void pressInRow(Activity screen, String rowText, String text) {
        View row = null;
        for (TextView t : all(screen.getWindow().getDecorView(), TextView.class)) {
            if (row == null && t.isShown() && t.getText().toString().contains(rowText)) row = t;
        }
        assertTrue("no row " + rowText, row != null);
        while (all(row, TextView.class).stream().noneMatch(t -> text.contentEquals(t.getText()) && t.isShown())) {
            row = (View) row.getParent();
        }
        click(row, text, 0);
    }

    /** The app drops taps closer than half a second (ClickThrottle): the user's pause. */
    static void throttle() {
        AppRunner.settle(() -> false, 550);
    }

    /** Taps a text inside a popup or other view tree (its nearest clickable view), then follows the screen. */
    static Activity tapIn(Activity screen, View root, String text, int n) {
        click(root, text, n);
        return AppRunner.next(screen);
    }

    private static void click(View root, String text, int n) {
        throttle();
        List<TextView> matches = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) {
            if (text.contentEquals(t.getText()) && t.isShown()) {
                matches.add(t);
            }
        }
        assertTrue("no " + text, matches.size() > n);
        TextView found = matches.get(n);
        View view = found;
        while (!view.hasOnClickListeners() && !(view instanceof RecyclerView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            touch(found);   // rows of a list that takes touches, not clicks
        }
        AppRunner.settle(() -> false, 0);
    }

    /** The screen comes back, as the host brings it back when the one above it closes. */
    static Activity back(Activity screen) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        host.callActivityOnResume(screen);
        return screen;
    }

    /** A finger down and up on the middle of the view. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.settle(() -> false, 200);
    }

    /** The text of the app's latest toast (ToastHelper shows its own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView text = t == null ? null : AppRunner.find(t.getView(), TextView.class);
        return text == null ? "" : text.getText().toString();
    }

    static boolean toastSays(String text) {
        return AppRunner.settle(() -> text.equals(toast()), 5000);
    }

    /** Types into the n-th edit box on the screen. */
    static void type(Activity screen, int n, String text) {
        all(screen.getWindow().getDecorView(), EditText.class).get(n).setText(text);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Runs an app call and waits for its answer: the value, or the error text the app's callback gets. */
    static Object answer(java.util.function.Consumer<ApiCallback<Object>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "" : data);
            }

            @Override
            public void onError(String message) {
                result.set(new Error(message));
            }
        });
        assertTrue("no answer", AppRunner.settle(() -> result.get() != null, 5000));
        return result.get();
    }

    /** The server's refusal as the app's callback gets it. */
    static final class Error {
        final String message;

        Error(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
