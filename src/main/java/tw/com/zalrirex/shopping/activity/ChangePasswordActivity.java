/*
 * Lets the member change their password in a full-screen form. The Save button in the toolbar
 * hands the work to the layout's changePassword.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ChangePasswordLayout;

import app.util2.AppUtils;

public class ChangePasswordActivity extends BaseActivity {
    private ChangePasswordLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        titleText.setText(AppUtils.getString(R.string.change_password));
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.save));

        this.passwordLayout = findViewById(R.id.change_password_layout);
        //layout set layoutParams
        passwordLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Unlike other screens, this click is not throttled, so each tap calls changePassword.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordLayout.changePassword();
            }
        });
    }

    /**
     * Fields are cleared on every resume, including on return from another screen, so any partly
     * typed input is lost.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.passwordLayout.resetFields();
    }
}
