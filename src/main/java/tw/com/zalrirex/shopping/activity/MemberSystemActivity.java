/*
 * Shows member settings in MemberSystemLayout. The settings are fetched through MemberSettingsApi
 * when the screen is created. For managers, tapping the title opens UrlTestDialog, which either
 * opens a typed link or starts a QR scan through ZXing's IntentIntegrator. onActivityResult opens
 * a scanned link and hands every other result to the base class and callbackManager. onStop asks
 * the layout for its notification reminders, and onDestroy clears the WebView cache.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import app.dialog.UrlTestDialog;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MemberSettings;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberSystemLayout;

import app.util2.AppUtils;
import app.util2.Preferences;

import app.navigation.LinkOpener;
import app.navigation.ClickThrottle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import api.MemberSettingsApi;

public class MemberSystemActivity extends BaseActivity {

    //#region Field
    private MemberSystemLayout memberSystemLayout;
    private RelativeLayout.LayoutParams layoutParams;
    //#endregion Field

    //#region Initial
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_system);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        titleText.setText(AppUtils.getString(R.string.member_system));
        titleText.setVisibility(View.VISIBLE);
        // Managers get a dialog to open a typed link or scan one.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.allowSlowClick()) {
                    return;
                }
                // The manager flag is read on each tap, so a change to it takes effect without
                // reopening the screen.
                boolean isManager = Preferences.getBoolean("PRF_V1_IS_MANAGER");
                if (!isManager) {
                    return;
                }
                UrlTestDialog dialog = new UrlTestDialog(context, R.style.FullHeightDialog);
                dialog.showCentered(context);
                dialog.setCancelListener(view -> dismissDialog(dialog, view));
                // Scan dismisses the dialog and starts the QR scanner; confirm dismisses it and
                // opens the typed link.
                dialog.setScanListener(view -> showConfirmDialog(dialog, view));
                dialog.setConfirmListener(view -> shareText(dialog, view));
            }

            private void dismissDialog(UrlTestDialog dialog, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            private void shareText(UrlTestDialog dialog, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String url = dialog.getUrl();
                // An empty or null link opens nothing.
                if (url == null || url.isEmpty()) {
                    return;
                }
                // The link opens in this activity's context, with false passed as the flag.
                new LinkOpener().openWithFlag(MemberSystemActivity.this.context, url, false);
            }

            private void showConfirmDialog(UrlTestDialog dialog, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                IntentIntegrator scanIntegrator = new IntentIntegrator(MemberSystemActivity.this);
                // The scan accepts only QR codes, plays no beep, saves the barcode image and
                // allows rotation.
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scanIntegrator.setPrompt("");
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.initiateScan();
            }
        });

        backLayout.setVisibility(View.VISIBLE);

        memberSystemLayout = findViewById(R.id.member_system_layout);
        // The layout shares callbackManager, so results for requests it starts can come back
        // through onActivityResult.
        memberSystemLayout.setCallback(callbackManager);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        memberSystemLayout.setLayoutParams(layoutParams);

        loadSettings();
    }
    //#endregion Initial

    //#region Methods
    private void loadSettings() {
        new MemberSettingsApi().getSettings(new ApiCallback<MemberSettings>() {
            @Override
            public void onSuccess(MemberSettings data) {
                // On error the layout stays unfilled, and nothing is shown.
                memberSystemLayout.setData(data);
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }
    //#endregion Methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns non-null only for the scanner's request code. A cancelled
        // scan has null contents, so nothing is opened.
        IntentResult resultData = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (resultData != null) {
            if (resultData.getContents() != null) {
                new LinkOpener().open(context, resultData.getContents());
            }
        } else {
            // Results that are not from the scanner go to the base class and then to
            // callbackManager; an exception thrown there is ignored.
            super.onActivityResult(requestCode, resultCode, data);
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) also removes disk files, and the WebView cache is shared across the
        // app, so a throwaway WebView is enough to clear it.
        new WebView(context).clearCache(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (memberSystemLayout != null) {
            // Both reminders run every time the screen stops, including when the user only
            // switches away from it.
            memberSystemLayout.remindV1Notification();
            memberSystemLayout.remindNotificationSetting();
        }
    }
}
