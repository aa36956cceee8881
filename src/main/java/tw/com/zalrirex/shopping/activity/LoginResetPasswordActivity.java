/*
 * Shows the reset-password screen from its layout resource under a titled toolbar. The toolbar's
 * back image and back area both skip the previous screens and return to home. That happens by
 * recording HOME as the current page and closing every other activity. onBackPressed is not
 * overridden, so the system back button keeps the inherited behaviour.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import config.DisplayConfig;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

public class LoginResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_password);
        initToolbar();
    }

    private void initToolbar() {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.reset_password));
        backLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new HomeClickListener());
        backLayout.setOnClickListener(new HomeClickListener());
        titleText.setVisibility(View.VISIBLE);
    }

    private void goHome() {
        // The current page is set to HOME before the other activities close, so home is the
        // recorded page once it is the only one left.
        DisplayConfig.currentPage = PageType.HOME.getValue();
        ZalrirexApplication.finishAllExceptHome();
    }

    private class HomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goHome();
        }
    }

}
