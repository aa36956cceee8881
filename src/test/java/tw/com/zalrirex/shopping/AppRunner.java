package tw.com.zalrirex.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginSubmitter;
import app.network.ApiClientProvider;
import config.DisplayConfig;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import callback.ApiCallback;
import stubs.server.ShopServer;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * Runs the app as the host would: the stand-in server (once per JVM, with the setting shop.api.base
 * pointing the app's API hosts at it), then the activity that the manifest gives an intent, following
 * each activity it starts. Used by the start (StartApp) and the tests.
 */
public final class AppRunner {

    private static ShopServer server;
    private static Application providersStartedFor;
    /** The activities this runner started in the current app, oldest first. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static Application startedFor;

    private AppRunner() {
    }

    /** Call from @BeforeClass, before Robolectric makes the Application. */
    public static synchronized ShopServer server() {
        if (server == null) {
            // As on a device: libraries that ask which VM runs them (Retrofit hands its callbacks to
            // the main thread only on Android) must see Android's, not the host JVM's.
            System.setProperty("java.vm.name", "Dalvik");
            server = ShopServer.start(0);
        }
        // Robolectric loads these classes once per sandbox (one per test configuration), so each has
        // its own server: the setting follows the server of the tests now running.
        System.setProperty("shop.api.base", server.baseUrl());
        // The VM name Android reports: Retrofit then hands results to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        return server;
    }

    /**
     * As on a device, Retrofit hands the app its answers on the main thread: its platform check,
     * made once when the app first builds a client, reads the VM's name, so it is shown the
     * device's VM name at that moment. Called before the app's first screen or call.
     */
    private static synchronized void answersOnTheMainThread() {
        if (Looper.getMainLooper() == null) {
            return;
        }
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRunner.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in through the app's own token call (LoginSubmitter.loginWithCallback) and stores the
     * result as the login form does (remembered account, then AppUtils.onLoginSuccess).
     */
    public static void signIn(String account, String password) {
        answersOnTheMainThread();
        server();
        startProviders();
        LoginDto[] result = new LoginDto[1];
        String[] error = new String[1];
        new LoginSubmitter().loginWithCallback(account, password, new ApiCallback<LoginDto>() {
            @Override
            public void onSuccess(LoginDto dto) {
                result[0] = dto;
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        settle(() -> result[0] != null || error[0] != null, 8000);
        if (result[0] == null) {
            throw new IllegalStateException("sign-in of " + account + " failed: " + error[0]);
        }
        if (PhoneValidator.isValidEmail(account)) {
            PreferenceStore.Companion.saveLoginEmailMemory(account);
        } else {
            PreferenceStore.Companion.saveLoginPhoneMemory(account);
        }
        AppUtils.onLoginSuccess(result[0]);
        settle(() -> false, 200);
    }

    /** The launcher intent, as a home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(app().getPackageName());
        return intent;
    }

    /** A link, as a browser sends it. */
    public static Intent linkIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(app().getPackageName());
        return intent;
    }

    /** Starts the activity the manifest gives this intent, and follows the activities it starts. */
    public static Activity start(Intent intent) {
        answersOnTheMainThread();
        startProviders();
        // A start applies the language stored so far, as the app's process does when it starts.
        ZalrirexApplication.updateLocale();
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity in the manifest for " + intent);
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return follow(intent);
    }

    /** As the host does when the app's process starts (Robolectric doesn't): the manifest's content providers. */
    public static void startProviders() {
        if (providersStartedFor == app()) {
            return;
        }
        providersStartedFor = app();
        newProcess();
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(cls).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric gives each test a new Application but keeps static fields. The app's HTTP
     * clients are kept in static fields for the process, with the Application they were built
     * from (the token interceptor opens the login page on it): a new process builds them anew,
     * and starts on no particular tab (DisplayConfig.currentPage). Facebook's SDK keeps its
     * session in memory for the process, read from the (here fresh) preferences at its start: a new
     * process has none.
     */
    private static void newProcess() {
        DisplayConfig.currentPage = 0;
        if (com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
        for (String name : new String[]{"authClient", "guestClient", "plainClient"}) {
            try {
                Field field = ApiClientProvider.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Activity follow(Intent intent) {
        return next(launch(intent));
    }

    /** Follows the activities that the current one starts (each one created and resumed), to the last. */
    public static Activity next(Activity current) {
        for (int hop = 0; hop < 10; hop++) {
            // waits for the next screen, which may come after a server call (a short link)
            settle(() -> shadowOf(app()).peekNextStartedActivity() != null, 4000);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            current = launch(next);
        }
        return current;
    }

    private static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (startedFor != app()) {
                started.clear();
                startedFor = app();
            }
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As the host does once the screens on top have finished (say, a login that closes itself):
     * destroys them, and brings back the screen below, which the screens on top had covered
     * (paused and stopped, then restarted and resumed). Returns the screen now on top.
     */
    public static Activity returnToPrevious() {
        settle(() -> false, 200);
        while (started.size() > 1 && started.get(started.size() - 1).get().isFinishing()) {
            started.remove(started.size() - 1).pause().stop().destroy();
            ActivityController<? extends Activity> below = started.get(started.size() - 1);
            if (!below.get().isFinishing()) {
                below.pause().stop().restart().resume();
            }
        }
        return next(started.get(started.size() - 1).get());
    }

    /** Taps the view with this id name (on a showing dialog, else on the screen) and follows what it opens. */
    public static Activity tap(Activity screen, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        Dialog dialog = showingDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = screen.findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        view.performClick();
        return next(screen);
    }

    /** Taps the text on screen (the nearest clickable view around it) and follows what it opens. */
    public static Activity tapText(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new IllegalStateException("no text " + text + " on screen");
        }
        view.performClick();
        return next(screen);
    }

    /** Taps the showing dialog's view with this text (a button by its word). */
    public static void tapOnDialog(String text) {
        View view = withText(showingDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no text " + text + " on the dialog");
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, with the network on its own threads, until the condition holds or time runs out. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts on screen: the activity's views, then a showing dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = showingDialog();
        if (dialog != null && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first view of this type on screen (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (and a showing dialog over it) into a PNG. */
    public static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
