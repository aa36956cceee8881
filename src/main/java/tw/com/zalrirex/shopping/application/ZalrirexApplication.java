/*
 * Keeps process-wide application state. It runs startup work: native crash libraries, locale, IM,
 * Bugsnag and deferred deep links. It gives WorkManager a Hilt worker factory. It keeps a list of
 * live activities, which the static helpers use to finish screens and to decide when to fall back
 * to HomeActivity. Lifecycle callbacks registered in onCreate append each created activity and
 * remove each destroyed one, so entries run oldest first. appContext is set in onCreate and then
 * replaced by the localized context from updateLocale, and getScreenSize and updateLocale both
 * need it set first.
 */
package tw.com.zalrirex.shopping.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.bugsnag.android.Bugsnag;

import dagger.hilt.android.HiltAndroidApp;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.facebook.FacebookSdk;

import callback.FinishCallback;

import nativelib.NativeLibLoader;

import logging.Logger;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.im.ImManager;

import app.util2.Preferences;
import app.util2.AppUtils;
import app.util2.LocaleUtils;

import config.DisplayConfig;
import state.ScreenInfo;

import com.facebook.applinks.AppLinkData;

import androidx.multidex.MultiDex;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import javax.inject.Inject;

@HiltAndroidApp(Application.class)
public class ZalrirexApplication extends Hilt_ZalrirexApplication implements Configuration.Provider
{
    /** Makes the K generation's @HiltWorker workers (WorkManager starts on demand with it). */
    @Inject
    HiltWorkerFactory workerFactory;

    /**
     * WorkManager reads this configuration when it initializes on demand, so its workers are built
     * by the injected Hilt factory instead of by reflection.
     */
    @Override
    public Configuration getWorkManagerConfiguration()
    {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    /**
     * One-shot flag read by finishActivity: when true, the next finishActivity call resets it to
     * false and always opens HomeActivity after finishing.
     */
    public static boolean skipHomeRedirect = false;

    /**
     * Activities in creation order, oldest at index 0. The synchronized wrapper guards single
     * calls, and getPreviousActivity locks the list itself so its size check and get see the same
     * contents.
     */
    private static List<Activity> activityStack = Collections
            .synchronizedList(new LinkedList<>());
    private static Context appContext = null;

    /**
     * Finishes the given activity with a slide-back transition and may start HomeActivity
     * afterwards. Nothing happens unless the list is non-empty and the context is an Activity.
     */
    public static void finishActivity(Context context)
    {
        if (activityStack == null || activityStack.isEmpty())
        {
            return;
        }

        if (context != null && context instanceof Activity)
        {
            Activity activity = (Activity) context;
            AppUtils.hideKeyboardFromFocus(activity);
            activity.finish();
            activity.overridePendingTransition(R.anim.left_to_right_in,
                    R.anim.left_to_right_out);

            if (skipHomeRedirect)
            {
                skipHomeRedirect = false;

                openHome(activity);
            }
            else if (activityStack != null)
            {
                // The list is only trimmed in onActivityDestroyed, so it still holds the activity
                // just finished. Because && binds tighter than ||, this reads as one non-Home
                // entry, or an empty list. Example: [OrderActivity] opens home, while
                // [HomeActivity] or [HomeActivity, OrderActivity] does not.
                if (activityStack.size() == 1
                        && activityStack.get(0).getClass() != HomeActivity.class
                        || activityStack.size() == 0)
                {
                    openHome(activity);
                }
            }
        }
    }

    /**
     * Initializes the Facebook SDK and asks for a deferred app link in the background. A target
     * URI that arrives is stored as a string under PRF_FACEBOOK_TARGET, and any exception inside
     * the callback is ignored.
     */
    private void initDeepLinks()
    {
        FacebookSdk.sdkInitialize(this);

        AppLinkData.fetchDeferredAppLinkData(this, data -> {
            try
            {
                if (data != null)
                {
                    Uri incomingUrl = data.getTargetUri();
                    if (incomingUrl != null)
                    {
                        Preferences.setString("PRF_FACEBOOK_TARGET", incomingUrl.toString());
                    }

                }
            }
            catch (Exception ex)
            {
            }
        });
    }

    // 關閉全部指定activity
    public static void finishActivitiesOf(Class<?> activity)
    {
        if (activityStack == null || activityStack.isEmpty())
        {
            return;
        }

        // Compares exact classes, so subclasses of the given class are left running.
        for (Activity a : activityStack)
        {
            if (a.getClass() == activity)
            {
                a.finish();
            }
        }
    }

    // 關閉類別在清單內的activity，完成後呼叫callback
    public static void finishActivitiesOf(Class<?>[] activityClasses,
                                          FinishCallback callback)
    {
        if (activityStack == null || activityStack.isEmpty())
        {
            return;
        }

        for (Activity a : activityStack)
        {
            // Each activity is checked against every class in the array; a class listed twice just
            // calls finish() twice.
            for (Class c : activityClasses)
            {
                if (a.getClass() == c)
                {
                    a.finish();
                }
            }
        }

        // Runs right after finish() is requested, before those activities are destroyed, and is
        // never reached when the list is empty.
        callback.onFinished();
    }

    public static void finishAllExceptHome()
    {
        if (activityStack == null || activityStack.isEmpty())
        {
            return;
        }

        for (Activity a : activityStack)
        {
            if (a.getClass() == HomeActivity.class) continue; // 不處理HomeActivity

            a.finish();
        }
    }

    // 關閉HomeActivity及目前activity類別以外的所有activity
    public static void finishOtherActivities(Context context)
    {
        if (activityStack == null || activityStack.isEmpty())
        {
            return;
        }

        // Only an Activity context has a class to keep, so any other context finishes nothing.
        if (context instanceof Activity)
        {
            for (Activity a : activityStack)
            {
                // 不處理HomeActivity
                if (a.getClass() != HomeActivity.class
                        && a.getClass() != ((Activity) context).getClass())
                {
                    a.finish();
                }
            }
        }
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static Activity getPreviousActivity()
    {
        synchronized (activityStack)
        {
            int countOfActivity = activityStack.size();
            // Second newest entry: the list [Home, List, Detail] gives index 1, List. A list of
            // one or zero gives a negative index and null.
            int previousIndex = countOfActivity - 2;
            if (previousIndex < 0)
            {
                return null;
            }

            return activityStack.get(previousIndex);
        }
    }

    public static ScreenInfo getScreenSize()
    {
        ScreenInfo info = new ScreenInfo();

        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) // Android 11
        {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();

            WindowInsets windowInsets = windowMetrics.getWindowInsets();

            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            // Window bounds minus system-bar insets, ignoring visibility so hidden bars still
            // count. Example: bounds 1080x2400 with an 80 px top bar and a 120 px bottom bar give
            // 1080x2200.
            info.width = windowMetrics.getBounds().width() - insets.left - insets.right;
            info.height = windowMetrics.getBounds().height() - insets.bottom - insets.top;
        }
        else
        {
            // 扣除狀態列高
            Resources resources = appContext.getResources();
            // Older path: full display metrics minus the platform status_bar_height dimension; the
            // navigation bar is not subtracted here.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            DisplayMetrics dm = new DisplayMetrics();

            if (wm != null)
            {
                wm.getDefaultDisplay().getMetrics(dm);
            }

            info.width = dm.widthPixels;
            info.height = dm.heightPixels - resources.getDimensionPixelSize(resourceId);
        }

        return info;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext so the base context exists, and before onCreate, so
        // classes in secondary dex files can load during startup.
        MultiDex.install(this);
    }

    /**
     * Reached from onActivityDestroyed only for activities already in the list; logs the new size.
     */
    public void onActivityRemoved(Activity activity)
    {
        // 移除每一個被lifecycle close的activity
        activityStack.remove(activity);
        Logger.debug("ZalrirexApplication", "" + activityStack.size());
    }

    public void onActivityAdded(Activity activity)
    {
        // 儲存每一個被lifecycle open的activity
        activityStack.add(activity);
        Logger.debug("ZalrirexApplication", "" + activityStack.size());
    }

    /*
     * Activity的生活週期順序為onCreate() -> onStart() -> onResume() ->
     * onPause() -> onStop() -> onDestroy()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        {
            // Bugsnag's native libraries are loaded before Bugsnag.start runs further down.
            NativeLibLoader.load(this, "bugsnag-ndk");
            NativeLibLoader.load(this, "bugsnag-plugin-android-anr");
        }

        // Must come before getScreenSize and updateLocale, which both read appContext.
        appContext = getApplicationContext();

        {
            AppUtils.getDeviceUuid();
        }

        // Screen size kept for layouts; ApplyForSettleLayout sizes its send button from this
        // width.
        DisplayConfig.contentWidths = getScreenSize();

        // Replaces appContext with the localized context before ImManager receives it.
        updateLocale();

        ImManager.init(appContext);

        Bugsnag.start(this);

        // From here on, every activity creation and destruction updates activityStack.
        registerActivityTracker();

        AppUtils.checkMemory(getApplicationContext());

        initDeepLinks();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // Passes the trim level through so Glide decides how much of its memory cache to release.
        com.bumptech.glide.Glide.get(this).trimMemory(level);
    }

    private void registerActivityTracker()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivityStopped(Activity activity)
                {
                }

                @Override
                public void onActivityStarted(Activity activity)
                {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity,
                                                        Bundle outState)
                {
                }

                @Override
                public void onActivityResumed(Activity activity)
                {
                }

                @Override
                public void onActivityPaused(Activity activity)
                {
                }

                @Override
                public void onActivityDestroyed(Activity activity)
                {
                    // 監聽每一個被lifecycle close的activity
                    if (activityStack == null || activityStack.isEmpty()
                            || !activityStack.contains(activity))
                    {
                        return;
                    }

                    onActivityRemoved(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                {
                    onActivityAdded(activity);
                }
            });
        }
    }

    /**
     * Only FLAG_ACTIVITY_NO_ANIMATION is added, so activities already in the task stay below the
     * new HomeActivity.
     */
    private static void openHome(Activity activity)
    {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    // 關閉全部activity並清空stack
    public static void finishAllActivities()
    {
        if (activityStack == null)
        {
            return;
        }

        for (Activity a : activityStack)
        {
            a.finish();
        }

        // Cleared at once, so the later onActivityDestroyed calls for these activities find
        // nothing and return.
        activityStack.clear();
    }

    public static void finishThirdNewestOf(Class activity)
    {
        // n counts from 0 at the newest match, so 2 selects the third newest.
        finishNthOf(activity, 2);
    }

    /**
     * Walks from newest to oldest, counting exact class matches, finishes the match at zero-based
     * position n, then stops. Example: for [A, B, A, A], finishNthOf(A, 1) skips index 3 and
     * finishes index 2. With fewer than n+1 matches nothing is finished.
     */
    public static void finishNthOf(Class activity, int n)
    {
        int nth = 0;
        for (int i = activityStack.size() - 1; i >= 0; i--)
            if (activityStack.get(i).getClass() == activity) {
                if (nth == n) {
                    activityStack.get(i).finish();
                    return;
                }

                nth++;
            }
    }

    public static void updateLocale()
    {
        // English gives en-US; otherwise the locale is built from Locale.TAIWAN's country code.
        Locale locale = AppUtils.isEnglish() ?
                new Locale("en", Locale.US.getCountry()) :
                new Locale(Locale.TAIWAN.getCountry());

        // Later getAppContext callers receive the context returned by LocaleUtils, not the
        // original one.
        appContext = LocaleUtils.applyLocale(appContext.getApplicationContext(), locale);
    }
}
