/*
 * Launch screen. It installs the system splash screen or the app theme, starts push registration
 * and analytics, and then either starts the app directly or first asks the user for a language.
 * startApp gives an incoming URL or a stored Facebook target first claim. If one exists, that page
 * is opened through UrlRouter. Otherwise the home page is opened right away, with the splash
 * finished, while a home fetch runs in the background and its error path reloads home data and
 * categories.
 */
package tw.com.zalrirex.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import callback.ApiCallback;

import com.facebook.FacebookSdk;

import app.dialog.LanguageDialog;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Home;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.model.IntentModel;

import app.util2.AppUtils;
import app.util2.AnalyticsTracker;
import app.util2.Preferences;
import app.util2.PushRegistration;
import app.util2.PreferenceStore;
import app.util2.UrlRouter;

import navigation.IntentRouter;
import app.navigation.Navigator;

import app.loader.CategoriesLoader;

import home.HomeCacheCleaner;

import androidx.core.splashscreen.SplashScreen;

import config.DisplayConfig;

import com.facebook.bolts.AppLinks;

public class SplashActivity extends Activity {

    private Context context;
    private LanguageDialog languageDialog;

    // 確認是否有需要開啟的網址
    // launch = true 表示同時啟動目標頁面
    // launch = false 表示只確認網址是否存在

    private boolean handleIntentUrl(boolean launch) {

        Intent intent = getIntent();
        String url = intent.getDataString();

        // Uses the intent's data URI first and falls back to the "url" extra.
        if (url == null) {
            url = intent.getStringExtra("url");
        }

        // 有一般網址連結
        if (url != null) {

            try {

                FacebookSdk.sdkInitialize(this);

                // If the intent carries Facebook app link data, its target_url replaces the URL
                // found above; any exception here leaves the URL unchanged.
                Bundle bundle = AppLinks.getAppLinkData(getIntent());
                if (bundle != null) {
                    url = bundle.getString("target_url");
                }

            } catch (Exception ignored) {
            }

            if (launch) {
                launchTargetPage(url);
            }
            return true;
        }

        // Facebook Target 連結
        Uri uri = Preferences.getUri("PRF_FACEBOOK_TARGET");
        if (uri != null) {
            if (launch) {
                // The stored target is cleared before launching, so it is used once.
                Preferences.setString("PRF_FACEBOOK_TARGET", "");
                launchTargetPage(uri.toString());
            }
            return true;
        }

        // false means neither an intent URL nor a stored Facebook target exists.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // From Android S, SplashScreen is installed instead of the theme. Both must run before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.installSplashScreen(this);
        } else {
            setTheme(R.style.ZalrirexAppTheme);
        }

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);

        // 初始化 push 與分析
        PushRegistration.initialize();
        AnalyticsTracker.init(context, getApplication());

        // Reset on every launch of this screen.
        ZalrirexApplication.skipHomeRedirect = false;

        String language = AppUtils.getLanguage();

        // && binds tighter than ||, so the app starts directly when a non-empty language is
        // stored, or whenever the is_product string is "0", even if no language is set.
        if (language != null && !language.isEmpty() || AppUtils.getString(R.string.is_product).equals("0")) {

            startApp();

        } else {

            // Only checks for a URL without opening it; if one exists the home cache is cleared
            // before the language dialog is shown.
            if (handleIntentUrl(false)) {
                new HomeCacheCleaner().clearCache();
            }

            languageDialog = new LanguageDialog(context, R.style.FullHeightDialog);
            languageDialog.show();

            languageDialog.setTraditionalListener(new LanguageOptionListener(Language.繁體中文.getString()));
            languageDialog.setEnglishListener(new LanguageOptionListener(Language.英文.getString()));
        }
    }

    private class LanguageOptionListener implements View.OnClickListener {

        String language;

        private LanguageOptionListener(String language) {
            this.language = language;
        }

        @Override
        public void onClick(View v) {

            // Only these two language values are saved; the locale update and startApp below run
            // for any listener.
            if (language.equals(Language.英文.getString())) {
                AppUtils.setLanguage(Language.英文.getString());
            }

            else if (language.equals(Language.繁體中文.getString())) {
                AppUtils.setLanguage(Language.繁體中文.getString());
            }

            if (languageDialog != null) {
                languageDialog.dismiss();
            }

            ZalrirexApplication.updateLocale();

            startApp();
        }
    }

    private void startApp() {

        // URL / Facebook 連結已處理 → 不需啟動首頁
        if (handleIntentUrl(true)) {
            return;
        }

        // onSuccess does nothing; only a failed fetch reloads home data and categories.
        PreferenceStore.Companion.fetchHome(new ApiCallback<Home>() {
            @Override
            public void onError(String e)
            {
                loadHomeData();
                loadCategories();
            }

            @Override
            public void onSuccess(Home data)  {}
        });

        // Runs at once, without waiting for the fetch above, so the home page opens while the
        // fetch may still be running.
        goHome();
    }

    private void goHome() {
        // Opens home with the clear-top navigation and finishes the splash so it is not left on
        // the back stack.
        new Navigator().openPageClearTop(context, PageType.HOME);
        finish();
    }

    private void loadHomeData() {
        new HomeCacheCleaner().reload(false, true, false);
    }

    private void loadCategories() {
        new CategoriesLoader().load(true);
    }

    // URL 啟動目標頁

    private void launchTargetPage(String url) {

        // The listener receives the resolved page type and intent model and starts the matching
        // activity itself.
        new UrlRouter().route(
                context,
                url,
                null,
                true,
                null,
                new UrlRouter.NavigationListener() {
                    @Override
                    public void navigate(PageType pageType, IntentModel target) {

                        try {
                            Class<?> targetActivity = new Navigator().activityFor(pageType);
                            // flagL is passed on so the target page knows it was opened from a
                            // link; WebViewActivity hands it to loadUrlAllowingHost.
                            target.flagL = true;

                            Intent intent = new Intent();
                            intent.setClass(context, targetActivity);
                            intent.putExtra(DisplayConfig.intentModelKey, target);

                            // The start animation is turned off by the flag, and the slide
                            // transition is then set explicitly right after startActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                            // After the activity is started, the same page type and model are also
                            // passed to IntentRouter.route.
                            IntentRouter.route(pageType, target);

                        } catch (Exception ignored) {
                        }
                    }
                });
    }
}
