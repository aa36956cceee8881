/*
 * Hosts ForgetPasswordLayout full-screen under a bordered toolbar with a back button and a fixed
 * title. It passes the view an optional email and a from-home flag taken from the intent model.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ForgetPasswordLayout;

import app.util2.AppUtils;

public class ForgetPasswordActivity extends BaseActivity {

    private ForgetPasswordLayout forgetPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.forget_password));
        titleText.setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // Makes the layout fill its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        forgetPasswordLayout =  findViewById(R.id.forget_password_layout);
        forgetPasswordLayout.setLayoutParams(layoutParams);

        if (this.intentModel != null) {
            if (this.intentModel.textK != null) {
                // The email is trimmed before it is handed to the view. Without textK, no email is
                // set.
                String email = this.intentModel.textK;
                forgetPasswordLayout.setEmail(email.trim());
            }
            // Only the exact string "1" sets the from-home flag. Null or any other value leaves
            // the view's default.
            if (this.intentModel.textD != null && this.intentModel.textD.equals("1")) {
                forgetPasswordLayout.setIsFromHome(true);
            }
        }
    }

    /**
     * These lifecycle overrides only call through to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
