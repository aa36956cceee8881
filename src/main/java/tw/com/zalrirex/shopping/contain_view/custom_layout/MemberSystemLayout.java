/*
 * Builds the member settings screen in code when setData is called. A scroll view wraps a
 * RelativeLayout whose rows are chained with BELOW rules, so the add methods must run in the order
 * buildItems uses, because each one reads the id of a row created before it. Switch rows write
 * changes through AppUtils or MemberSettingsApi and keep enabled state in fields.
 * remindNotificationSetting and remindV1Notification later read those fields to set preference
 * flags. Other rows open web pages or app pages, check for updates, clear caches, change the
 * language by restarting the app, or log out.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.dialog.ListDialog;
import app.dialog.MessageDialog;
import app.dialog.UpdateDialog;
import app.account.StatusLoader;
import app.gesture.SwipeGestureListener;
import app.navigation.CacheCleaner;
import app.navigation.Navigator;
import app.ui.view.NoOverscrollScrollView;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.PhoneValidator;
import app.util2.Preferences;
import app.util2.PushRegistration;
import app.util2.ToastHelper;

import api.MemberSettingsApi;
import callback.ApiCallback;
import callback.ProductCallback;
import com.facebook.CallbackManager;
import config.DisplayConfig;
import androidx.core.app.NotificationManagerCompat;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.SplashActivity;
import tw.com.zalrirex.shopping.api.model.MemberSettings;
import tw.com.zalrirex.shopping.api.model.Version;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * The constructor builds no children. The view tree exists only after setData runs buildItems, so
 * every row field stays null until then.
 */
public class MemberSystemLayout extends RelativeLayout {

    private CallbackManager callback;

    //區域變數
    private boolean isManager = true;

    //宣告元件
    private NoOverscrollScrollView touchLayout;
    /**
     * Parent of every row. It sits inside touchLayout with a wrap-content height, so a list taller
     * than the screen scrolls.
     */
    private RelativeLayout container;
    private ZalrirexArrowListView pushNotifyView;
    private ZalrirexArrowListView orderNotifyView;
    private ZalrirexArrowListView epaperView;
    private ZalrirexArrowListView shareAppView;
    private ZalrirexArrowListView versionView;
    private ZalrirexArrowListView serviceAgreeView;
    private ZalrirexArrowListView privacyPolicyView;
    private ZalrirexArrowListView deleteAccountView;
    private ZalrirexArrowListView clearCacheView;
    private ZalrirexArrowListView languageView;
    private ZalrirexTextView logoutView;
    private ListDialog languageDialog;
    /**
     * A scratch field that each add method reassigns to a fresh LayoutParams before applying it,
     * so no two rows share one instance.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Kept as a field so the dialog's own button listeners can reach it to dismiss it.
     */
    private UpdateDialog updateDialog;

    //私域-區域變數
    private boolean pushEnabled = false;
    /**
     * Mirrors the order switch. setData seeds it from the API, the switch listener updates it, and
     * remindNotificationSetting reads it.
     */
    private boolean orderPushEnabled = false;
    /**
     * Set to true when the push or order switch goes from off to on. remindV1Notification reads it
     * afterwards.
     */
    private boolean needRemind = false;
    /**
     * Read once in the constructor, so a change to the preference later in the screen's life is
     * not seen by remindNotificationSetting.
     */
    private boolean notificationFirst;
    /**
     * Row height in dp, converted with dpToPx for every row.
     */
    private int itemHeight = 55;

    public MemberSystemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loads the first-time flag before any view exists, because remindNotificationSetting
        // depends on it rather than on the view tree.
        notificationFirst = Preferences.getBoolean("PRF_NOTIFICATION_SETTING_FIRST");
    }

    //更新登出按鈕顯示
    private void updateLogoutVisibility() {
        // Exceptions from the login check or the view are swallowed, and the logout row keeps
        // whatever visibility it already had (GONE right after creation).
        try {
            if (AppUtils.isLoggedIn()) logoutView.setVisibility(VISIBLE);
            else logoutView.setVisibility(GONE);
        } catch (Exception e) {
        }
    }

    // =========================
    // UI 相關私有方法
    // =========================

    //設定系統設定頁面背景色
    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    //建立推播通知 item
    private void addPushNotifyItem() {
        pushNotifyView = new ZalrirexArrowListView(getContext());
        pushNotifyView.setId(generateViewId());
        pushNotifyView.layoutTextWithLeftMargin();
        pushNotifyView.hideArrowIcon();
        pushNotifyView.showSwitch();
        pushNotifyView.setTextColor(R.color.light_black);
        pushNotifyView.setTextSize(R.dimen.font_x_large);
        pushNotifyView.setIconAndText(0, AppUtils.getString(R.string.push_notification));
        // The switch value is set before the listener is attached, so showing the stored state
        // does not re-save it or re-run PushRegistration.
        pushNotifyView.setSwitchButtonValue(AppUtils.isReceivePush());
        // Seeds the previous state so the listener can detect an off-to-on change.
        pushEnabled = AppUtils.isReceivePush();
        pushNotifyView.setSwitchOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Compares against the previous value. Turning the switch on from off flags a
                // reminder; any change from on does not.
                if (!pushEnabled && isChecked) needRemind = true;
                AppUtils.setReceivePush(isChecked);
                // Push registration is re-run after the preference is saved, so it sees the new
                // setting.
                PushRegistration.initialize();
                pushEnabled = isChecked;
            }
        });

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        // Depends on orderNotifyView already existing, which is why buildItems adds the order row
        // first.
        itemLayoutParams.addRule(BELOW, orderNotifyView.getId());
        pushNotifyView.setLayoutParams(itemLayoutParams);

        container.addView(pushNotifyView);
    }

    //建立訂單通知 item
    private void addOrderNotifyItem() {
        orderNotifyView = new ZalrirexArrowListView(getContext());
        orderNotifyView.setId(generateViewId());
        orderNotifyView.layoutTextWithLeftMargin();
        orderNotifyView.hideArrowIcon();
        orderNotifyView.showSwitch();
        orderNotifyView.setTextColor(R.color.light_black);
        orderNotifyView.setTextSize(R.dimen.font_x_large);
        orderNotifyView.setIconAndText(0, AppUtils.getString(R.string.order_notify));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        // No BELOW rule, so this row sits at the top of the container and anchors the chain.
        orderNotifyView.setLayoutParams(itemLayoutParams);

        container.addView(orderNotifyView);
    }

    //訂單通知切換事件
    private void bindOrderNotifySwitch() {
        // Bound from setData only after the switch shows the API value, so that initial value is
        // not sent back through setOrderPush.
        orderNotifyView.setSwitchOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same off-to-on check as the push switch, using orderPushEnabled as the previous
                // state.
                if (!orderPushEnabled && isChecked) needRemind = true;
                orderPushEnabled = isChecked;
                new MemberSettingsApi().setOrderPush(isChecked);
            }
        });
    }

    //建立個資收集告知 item
    private void addPrivacyPolicyItem() {
        privacyPolicyView = new ZalrirexArrowListView(getContext());
        privacyPolicyView.setId(generateViewId());
        privacyPolicyView.layoutTextWithLeftMargin();
        privacyPolicyView.setTextColor(R.color.light_black);
        privacyPolicyView.setTextSize(R.dimen.font_x_large);
        privacyPolicyView.setIconAndText(0, AppUtils.getString(R.string.privacy_policy));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        // Anchors below serviceAgreeView, so addServiceAgreeItem must run before this method.
        itemLayoutParams.addRule(BELOW, serviceAgreeView.getId());
        privacyPolicyView.setLayoutParams(itemLayoutParams);

        privacyPolicyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator navigator = new Navigator();
                String privacyPolicyUrl = AppUtils.getString(R.string.privacy_policy_url);
                // Appends a month-day-hour stamp from the MMddHH pattern as a v query parameter,
                // so the URL changes from hour to hour.
                String v_date = "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH"));
                String finalUrl = privacyPolicyUrl + v_date;
                navigator.openWebView(getContext(), finalUrl, AppUtils.getString(R.string.privacy_policy));
            }
        });

        container.addView(privacyPolicyView);
    }

    //初始化觸控容器與主要內容容器
    private void initContainer() {
        touchLayout = new NoOverscrollScrollView(getContext());
        itemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchLayout.setLayoutParams(itemLayoutParams);
        // The touch listener feeds each event to a swipe gesture detector while the scroll view
        // keeps scrolling.
        touchLayout.setOnTouchListener(new OnTouchListener() {
            //手勢觸控
            GestureDetector detector = new GestureDetector(new SwipeGestureListener(getContext()));

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                // Returning false leaves the event unconsumed, so the scroll view still handles it
                // after the detector sees it.
                return false;
            }
        });
        addView(touchLayout);

        //主容器(Layout)
        container = new RelativeLayout(getContext());
        // Wrap-content height lets the container grow with its rows, so the scroll view has
        // something to scroll.
        itemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(itemLayoutParams);
        touchLayout.addView(container);
    }

    //建立服務條款 item
    private void addServiceAgreeItem() {
        serviceAgreeView = new ZalrirexArrowListView(getContext());
        serviceAgreeView.setId(generateViewId());
        serviceAgreeView.layoutTextWithLeftMargin();
        serviceAgreeView.setTextColor(R.color.light_black);
        serviceAgreeView.setTextSize(R.dimen.font_x_large);
        serviceAgreeView.setIconAndText(0, AppUtils.getString(R.string.zalrirex_service_agree));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        // Needs versionView's id, so addVersionItem must run before this method.
        itemLayoutParams.addRule(BELOW, versionView.getId());
        serviceAgreeView.setLayoutParams(itemLayoutParams);
        serviceAgreeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator navigator = new Navigator();
                String privacyPolicyUrl = AppUtils.getString(R.string.login_service_agree_url);
                String v_date = "?v=" + DateUtils.formatNow(AppUtils.createDateFormat("MMddHH"));
                String finalUrl = privacyPolicyUrl + v_date;
                navigator.openWebView(getContext(), finalUrl, AppUtils.getString(R.string.zalrirex_service_agree));
            }
        });

        container.addView(serviceAgreeView);
    }

    //建立分享 app item
    private void addShareAppItem() {
        shareAppView = new ZalrirexArrowListView(getContext());
        shareAppView.setId(generateViewId());
        shareAppView.layoutTextWithLeftMargin();
        shareAppView.setTextColor(R.color.light_black);
        shareAppView.setTextSize(R.dimen.font_x_large);
        shareAppView.setIconAndText(0, AppUtils.getString(R.string.share_app));
        // Shown only when buildItems set isManager to true. addVersionItem reads the same flag to
        // pick its anchor.
        shareAppView.setVisibility(isManager ? VISIBLE: GONE);

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        itemLayoutParams.addRule(BELOW, epaperView.getId());
        shareAppView.setLayoutParams(itemLayoutParams);
        shareAppView.setOnClickListener(view -> shareApp(view));

        container.addView(shareAppView);
    }

    //建立登出 item
    private void addLogoutItem() {
        logoutView = new ZalrirexTextView(getContext());
        logoutView.setId(generateViewId());
        logoutView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        logoutView.setTextColor(AppUtils.getColor(R.color.light_black));
        logoutView.setBackgroundColor(AppUtils.getColor(R.color.white));
        logoutView.setGravity(Gravity.CENTER);
        logoutView.setText(AppUtils.getString(R.string.login_out));
        logoutView.setVisibility(GONE);

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        // The larger 10dp top margin separates the logout row from the language row above it.
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
        // Hangs below languageView even when the language row is hidden by addLanguageItem.
        itemLayoutParams.addRule(BELOW, languageView.getId());
        logoutView.setLayoutParams(itemLayoutParams);

        container.addView(logoutView);
    }

    //變更語系並提示使用者
    private void changeLanguage(Language language) {
        // Any language other than 繁體中文 is shown with the English label.
        String langText = AppUtils.getString(language == Language.繁體中文 ? R.string.language_traditional : R.string.language_english);
        MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
        dialog.setCancelText(AppUtils.getString(R.string.cancel));
        dialog.setConfirmText(AppUtils.getString(R.string.confirm));
        // Fills the language label into the language_change format string as the dialog's message.
        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), String.format(AppUtils.getString(R.string.language_change), langText));
        dialog.show();
        dialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The language is saved before the restart, so the new process starts with it.
                AppUtils.setLanguage(language.getString());
                restartApp();
            }
        });
    }

    //顯示更新 Dialog
    private void showUpdateDialog(Context context, String title, String content) {
        // A new dialog replaces the field on every call, so the listeners dismiss whichever dialog
        // was shown last.
        updateDialog = new UpdateDialog(context, R.style.FullHeightDialog);
        updateDialog.setTexts(title, content);
        updateDialog.setConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After dismissing, the confirm button opens the store page; cancel only
                // dismisses.
                if (updateDialog != null) updateDialog.dismiss();
                AppUtils.openPlayStore(context);
            }
        });
        updateDialog.setCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null) updateDialog.dismiss();
            }
        });
        updateDialog.showDialog(getContext());
    }

    //建立各項目
    private void buildItems() {
        // Computed before any row is built, because addShareAppItem and addVersionItem read
        // isManager while they run.
        isManager = AppUtils.shouldShowWeChatOption(Preferences.getBoolean("PRF_V1_IS_MANAGER"));
        applyBackground();
        initContainer();
        // The order of these calls is required. Each later row anchors BELOW a row created
        // earlier, and reading the id of a row not yet created would throw.
        addOrderNotifyItem();
        addPushNotifyItem();
        addEpaperItem();
        addShareAppItem();
        addVersionItem();
        addServiceAgreeItem();
        addPrivacyPolicyItem();
        addDeleteAccountItem();
        addClearCacheItem();
        addLanguageItem();
        addLogoutItem();
        // Runs after addLogoutItem, which hides the row, so the row becomes visible only when the
        // user is logged in.
        updateLogoutVisibility(); //更新登出 Visibility
        // Click handlers for clear cache and logout are bound only after their views exist.
        bindClearCacheClick();
        bindLogoutClick();
    }

    //分享 app 功能
    private void shareApp(View view) {
        AppUtils.shareText(getContext(), AppUtils.getString(R.string.shareapp_msg), AppUtils.getString(R.string.app_share_link));
    }

    //重啟 app
    private void restartApp() {
        // Only reached from the language dialog path, where languageDialog was assigned in the
        // language row's click listener.
        new MemberSettingsApi().reset();
        languageDialog.dismiss();
        Intent i = new Intent(getContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task stack so the app starts fresh from the
        // splash screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(i);
        // Kills this process once the splash activity has been requested.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    //建立版本檢查 item
    private void addVersionItem() {
        versionView = new ZalrirexArrowListView(getContext());
        versionView.setId(generateViewId());
        versionView.layoutTextWithLeftMargin();
        versionView.hideArrowIcon();
        versionView.setArrowTextViewVisible(true);
        versionView.setTextColor(R.color.light_black);
        versionView.setTextSize(R.dimen.font_x_large);
        versionView.setIconAndText(0, AppUtils.getString(R.string.app_version) + "\u30001.85");
        versionView.setArrowTextViewTextSize(R.dimen.font_xs_large);
        versionView.setArrowTextViewText(AppUtils.getString(R.string.check_update));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        // When isManager is false the share row is hidden, so the version row anchors to
        // epaperView instead.
        itemLayoutParams.addRule(BELOW, isManager ? shareAppView.getId(): epaperView.getId());
        versionView.setLayoutParams(itemLayoutParams);

        versionView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new version request. The result shows either an update dialog
                // or a toast.
                new MemberSettingsApi().getVersion(new ProductCallback<Version>() {
                    @Override
                    public void onSuccess(Version data) {
                        boolean hasUpdate = false;

                        if (data != null) {
                            // The server's version is converted to an Integer. A result above 90
                            // counts as an update, so "95" opens the dialog, while "90", a null
                            // result or a null Version shows the no-update toast.
                            Integer latestProductVersion = PhoneValidator.toInteger(data.version);

                            if (latestProductVersion != null && latestProductVersion > 90) {
                                hasUpdate = true; //有新版本
                            }
                        }

                        //判斷結果
                        if (hasUpdate) {
                            //有新版本，顯示 Dialog
                            showUpdateDialog(getContext(), data.title, data.content);
                        } else {
                            //已是最新版本
                            ToastHelper.show(AppUtils.getString(R.string.no_update));
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A failed request shows the same no-update toast, so the user sees no
                        // error.
                        ToastHelper.show(AppUtils.getString(R.string.no_update)); //發生錯誤
                    }
                });
            }
        });

        container.addView(versionView);
    }

    //建立清除快取 item
    private void addClearCacheItem() {
        clearCacheView = new ZalrirexArrowListView(getContext());
        clearCacheView.setId(generateViewId());
        clearCacheView.layoutTextWithLeftMargin();
        clearCacheView.setTextColor(R.color.light_black);
        clearCacheView.setTextSize(R.dimen.font_x_large);
        clearCacheView.setIconAndText(0, AppUtils.getString(R.string.clear_cache));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
        // Anchors below deleteAccountView, with a 10dp gap that starts a new group of rows.
        itemLayoutParams.addRule(BELOW, deleteAccountView.getId());
        clearCacheView.setLayoutParams(itemLayoutParams);

        container.addView(clearCacheView);
    }

    //清除快取按鈕事件
    private void bindClearCacheClick() {
        clearCacheView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from CacheCleaner are printed and skipped, so the Glide cleanup below
                // still runs.
                try {
                    CacheCleaner.clearAll(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The toast and the "0.0 M" label are set at once, without waiting for the
                // background task to finish.
                new CacheClearTask().execute();
                ToastHelper.show(AppUtils.getString(R.string.clear_cache_success));
                clearCacheView.setArrowTextViewText("0.0 M");
            }
        });
    }

    //背景清除 Glide 磁碟快取，完成後清除記憶體快取
    private class CacheClearTask extends AsyncTask<Void, Void, Void> {
        /**
         * Glide's disk cache is cleared off the main thread; memory is cleared back on the main
         * thread in onPostExecute. Both casts require the layout's context to be an Activity.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Glide.get((Activity) getContext()).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Glide.get((Activity) getContext()).clearMemory();
        }
    }

    //建立刪除帳號 item
    private void addDeleteAccountItem() {
        deleteAccountView = new ZalrirexArrowListView(getContext());
        deleteAccountView.setId(generateViewId());
        deleteAccountView.layoutTextWithLeftMargin();
        deleteAccountView.setTextColor(R.color.light_black);
        deleteAccountView.setTextSize(R.dimen.font_x_large);
        deleteAccountView.setIconAndText(0, AppUtils.getString(R.string.delete_account));

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        // A 10dp gap sets the delete-account row apart from the privacy row above.
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
        itemLayoutParams.addRule(BELOW, privacyPolicyView.getId());
        deleteAccountView.setLayoutParams(itemLayoutParams);
        deleteAccountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator navigator = new Navigator();
                navigator.openPage(getContext(), PageType.DELETE_ACCOUNT);
            }
        });

        container.addView(deleteAccountView);
    }

    //建立電子報通知 item
    private void addEpaperItem() {
        epaperView = new ZalrirexArrowListView(getContext());
        epaperView.setId(generateViewId());
        epaperView.layoutTextWithLeftMargin();
        epaperView.hideArrowIcon();
        epaperView.showSwitch();
        epaperView.setTextColor(R.color.light_black);
        epaperView.setTextSize(R.dimen.font_x_large);
        epaperView.setIconAndText(0, AppUtils.getString(R.string.epaper_notify));
        // Hidden by default. setData shows it only when the API reports showEpaper.
        epaperView.setVisibility(GONE);

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        // Anchors below pushNotifyView, so the push row must exist first.
        itemLayoutParams.addRule(BELOW, pushNotifyView.getId());
        epaperView.setLayoutParams(itemLayoutParams);

        container.addView(epaperView);
    }

    //電子報通知切換事件
    private void bindEpaperSwitch() {
        // Bound only in setData, after the switch shows the API value, so that value is not
        // re-sent. Unlike the other switches, it does not set needRemind.
        epaperView.setSwitchOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new MemberSettingsApi().setEpaper(isChecked);
            }
        });
    }

    //建立語系切換 item
    private void addLanguageItem() {
        languageView = new ZalrirexArrowListView(getContext());
        languageView.setId(generateViewId());
        languageView.layoutTextWithLeftMargin();
        languageView.hideArrowIcon();
        languageView.setArrowTextViewVisible(true);
        languageView.setTextColor(R.color.light_black);
        languageView.setTextSize(R.dimen.font_x_large);
        languageView.setIconAndText(0, AppUtils.getString(R.string.language));
        // The label stays empty when the stored language is null or matches neither enum value.
        String langText = "";
        if (AppUtils.getLanguage() != null) {
            if (AppUtils.getLanguage().equals(Language.繁體中文.getString())) langText = AppUtils.getString(R.string.language_traditional);
            else if (AppUtils.getLanguage().equals(Language.英文.getString())) langText = AppUtils.getString(R.string.language_english);
        }
        languageView.setArrowTextViewTextSize(R.dimen.font_xs_large);
        languageView.setArrowTextViewText(langText);

        // 設定 layout
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(itemHeight));
        itemLayoutParams.setMargins(0, AppUtils.dpToPx(1.0F), 0, 0);
        itemLayoutParams.addRule(BELOW, clearCacheView.getId());
        languageView.setLayoutParams(itemLayoutParams);
        languageView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> items = new ArrayList<>();
                items.add(AppUtils.getString(R.string.language_traditional));
                items.add(AppUtils.getString(R.string.language_english));
                languageDialog = new ListDialog(getContext(), R.style.FullHeightDialog);
                // Preselects row 0 for 繁體中文 and row 1 for any other stored language.
                languageDialog.setSelectedPosition((AppUtils.getLanguage()).equals(Language.繁體中文.getString()) ? 0 : 1);
                languageDialog.setItems(items);
                languageDialog.showFromBottom(getContext());
                // The list height is 25% of screen width, rounded up: a width of 1080 gives 270,
                // and 1081 gives 271.
                languageDialog.setListHeight(AppUtils.ceilToInt(AppUtils.getScreenSize().width / 100d * 25d));
                languageDialog.setOnItemSelectListener(new ListDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        // A pick runs only when it differs from the current language, so choosing
                        // the active language leaves the list dialog open.
                        if (!(AppUtils.getLanguage()).equals(Language.繁體中文.getString()) && item.equals(AppUtils.getString(R.string.language_traditional))) {
                            changeLanguage(Language.繁體中文);
                            languageDialog.dismiss();
                        } else if (!(AppUtils.getLanguage()).equals(Language.英文.getString()) && item.equals(AppUtils.getString(R.string.language_english))) {
                            changeLanguage(Language.英文);
                            languageDialog.dismiss();
                        }
                    }
                });
            }
        });

        container.addView(languageView);
        // The row is hidden when the is_product string is "0", though the logout row still anchors
        // below it.
        if (AppUtils.getString(R.string.is_product).equals("0")) languageView.setVisibility(GONE);
    }

    //登出按鈕事件
    private void bindLogoutClick() {
        logoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status request's callbacks are empty, and logout and navigation go ahead
                // without waiting for it.
                new StatusLoader().loadStatus(new ApiCallback() {
                    @Override
                    public void onFailure(String message) {}
                    @Override
                    public void onSuccess(Object object) {}
                });
                AppUtils.logout();
                // The current-page marker is reset to HOME before the home page opens. The
                // activity is then finished, which requires the context to be an Activity.
                DisplayConfig.currentPage = PageType.HOME.getValue();
                new Navigator().openPage(getContext(), PageType.HOME);
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * 設定首次顯示提醒旗標
     * */
    public void remindNotificationSetting() {
        //非首次顯示
        if (!notificationFirst) {
            // Only when the first-time flag was false: order push on clears the remind flag; off
            // sets both the first-time and remind flags.
            if (orderPushEnabled) { //己開啟
                Preferences.setBoolean("PRF_NEED_NOTIFICATION_SETTING_REMIND", false);
            } else { //己關閉
                //首次
                Preferences.setBoolean("PRF_NOTIFICATION_SETTING_FIRST", true);
                //需提醒
                Preferences.setBoolean("PRF_NEED_NOTIFICATION_SETTING_REMIND", true);
            }
        }
    }

    /**
     * 系統通知未開啟時關閉 V1 通知提醒旗標
     * */
    public void remindV1Notification() {
        // The flag is cleared only if a switch was turned on in this screen and system
        // notifications are disabled for the app.
        if (needRemind && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            Preferences.setBoolean("PRF_V1_NOTIFICATION_REMIND", false);
        }
    }

    public void setCallback(CallbackManager callback) {
        this.callback = callback;
    }

    public void setData(MemberSettings setting) {
        // Builds the entire view tree on each call, so it must run before any row field is used.
        buildItems();

        //處理 api 資料
        if (setting != null) {
            // Marks that API settings were received, but only when setting is non-null.
            Preferences.setBoolean("PRF_NOTIFICATION_SETTING_API_FIRST", true);

            //電子報
            if (setting.showEpaper) {
                // Shows the switch and sets its value before binding its listener.
                epaperView.setVisibility(VISIBLE);
                epaperView.setSwitchButtonValue(setting.epaper);
                bindEpaperSwitch();
            } else {
                epaperView.setVisibility(GONE);
            }

            //訂單通知
            orderNotifyView.setSwitchButtonValue(setting.orderPush);
            // Seeds the previous-state field used by the order switch's off-to-on check.
            orderPushEnabled = setting.orderPush;
        }
        // Bound even when setting is null. The switch then shows only the initial view state, and
        // orderPushEnabled stays false.
        bindOrderNotifySwitch();
    }
}
