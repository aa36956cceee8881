/*
 * Hosts ForgetPasswordEmailLayout full-screen under a bordered toolbar with a back button and a
 * fixed title. It hands the view the intent model's textD.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ForgetPasswordEmailLayout;

import app.util2.AppUtils;

public class ForgetPasswordEmailActivity extends BaseActivity {

    private ForgetPasswordEmailLayout forgetPasswordEmailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_email);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.forget_password_email_title));
        titleText.setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // Makes the email view fill its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        forgetPasswordEmailLayout = findViewById(R.id.forget_password_email_layout);
        forgetPasswordEmailLayout.setLayoutParams(layoutParams);

        // When the intent model or its textD is missing, an empty string is passed instead, so
        // setData never receives null from here.
        forgetPasswordEmailLayout.setData((intentModel != null && intentModel.textD != null) ?
                intentModel.textD : "");
    }

}
